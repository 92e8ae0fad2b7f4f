/*
 * Stores a dam's storage band for the state overview map. The time the object is built is saved
 * with it, and getLevel uses that time to report old readings as NoData.
 */
package au.gov.pelvedex.water.waterlive.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class DamStorageLevel extends StateOverviewLevel {

    /**
     * Bands by how full the dam is; NoData also covers a reading that is too old.
     */
    public enum Level {
        Over80Percent, SixtyTo80Percent, TwentyTo60Percent, LessThan20PercentFull, NoData
    }

    @DatabaseField
    private Level level;

    public DamStorageLevel() {}

    public DamStorageLevel(String siteId, String shortName, double latitude, double longitude, Level level) {
        this.siteId = siteId;
        this.shortName = shortName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.level = level;
        // The time is set only here, so a row loaded from the database keeps the time at which it
        // was first built.
        this.time = new Date();
    }

    /**
     * As for river flood levels, a stored level older than the instantaneous update limit
     * reports NoData.
     */
    public Level getLevel() {
        // The age in milliseconds must be strictly below the limit; an age equal to the limit
        // already counts as stale.
        if ((System.currentTimeMillis() - time.getTime()) < InstantaneousValue.UPDATE_TIME_LIMIT_INSTANTANEOUS) {
            return level;
        } else {
            return Level.NoData;
        }
    }
}
