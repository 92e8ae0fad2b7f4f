/*
 * Stores a site's flood classification as a map cluster item, stamping the creation time so that
 * an entry which has aged out reads as NoData.
 */
package au.gov.pelvedex.water.waterlive.domain;

import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class RiverFloodLevel extends StateOverviewLevel implements ClusterItem {

    public enum Level {
        Major, ModerateToMajor, MinorToModerate, BelowMinor, NoData
    }

    @DatabaseField
    private Level level;

    public RiverFloodLevel() {}

    public RiverFloodLevel(String siteId, String shortName, double latitude, double longitude, Level level) {
        this.siteId = siteId;
        this.shortName = shortName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.level = level;
        this.time = new Date();
    }

    /**
     * Returns the stored level only while fewer than
     * InstantaneousValue.UPDATE_TIME_LIMIT_INSTANTANEOUS milliseconds have passed since time was
     * set; an older entry reports NoData whatever was stored.
     */
    public Level getLevel() {
        if ((System.currentTimeMillis() - time.getTime()) < InstantaneousValue.UPDATE_TIME_LIMIT_INSTANTANEOUS) {
            return level;
        } else {
            return Level.NoData;
        }
    }

}
