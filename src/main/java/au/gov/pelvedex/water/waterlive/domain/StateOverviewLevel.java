package au.gov.pelvedex.water.waterlive.domain;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * A site's banded level shown on the state overview map. Subclasses are stored in their own
 * tables with these columns.
 */
public abstract class StateOverviewLevel implements ClusterItem {

    @DatabaseField(generatedId = true)
    protected int id;

    @DatabaseField
    protected String siteId;

    @DatabaseField
    protected String shortName;

    @DatabaseField
    protected double latitude;

    @DatabaseField
    protected double longitude;

    @DatabaseField
    protected Date time;

    public String getSiteId() {
        return siteId;
    }

    public String getShortName() {
        return shortName;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }
}
