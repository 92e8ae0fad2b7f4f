/*
 * Maps a monitoring site to an ORMLite table keyed by siteId and exposes it as a map cluster item.
 * Name, location, basin and type come from the constructors. Flood levels and cross-section bounds
 * are filled in later through setters, which also raise flags that tell callers whether those
 * values are present. The LatLng used for clustering is built lazily from latitude and longitude
 * and is left out of serialization.
 */
package au.gov.pelvedex.water.waterlive.domain;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Site implements Serializable, ClusterItem {
    public enum SiteType {
        River,
        Dam,
        Ground_Water;
    }

    /**
     * siteId is the primary key, stored in a column named _id that may not be null.
     */
    @DatabaseField(columnName = "_id", id = true, canBeNull = false)
    private String siteId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String shortName;

    @DatabaseField
    private double latitude;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private String riverBasin;

    @DatabaseField
    private SiteType siteType;

    @DatabaseField
    private double crossSectionMinValue;

    @DatabaseField
    private double crossSectionMaxValue;

    /**
     * Set only by setCrossSectionValues; while it is false, both bounds keep the default 0.0.
     */
    @DatabaseField
    private boolean hasCrossSetionMinMax;

    @DatabaseField
    private double minorFloodLevel;

    @DatabaseField
    private double moderateFloodLevel;

    @DatabaseField
    private double majorFloodLevel;

    /**
     * Together with hasInvalidFloodLevels this gives three states: no levels (false, false), valid
     * levels (true, false) and invalid levels (true, true).
     */
    @DatabaseField
    private boolean hasFloodLevels;

    @DatabaseField
    private boolean hasInvalidFloodLevels;

    /**
     * Transient, so Java serialization skips it and getPosition rebuilds it on first use after
     * deserialization.
     */
    private transient LatLng position;


    // ORMLite requires this no-arg constructor so objects can be automatically mapped.
    public Site() {
    }

    /**
     * Takes the name before the siteId, unlike the seven-argument constructor, and defaults the
     * type to River.
     */
    public Site(String name, String siteId, String riverBassin) {
        this(name, siteId, riverBassin, SiteType.River);
    }

    /**
     * Uses the full name as the short name as well, and places the site at latitude 0, longitude
     * 0.
     */
    public Site(String name, String siteId, String riverBasin, SiteType siteType) {
        this.siteId = siteId;
        this.name = name;
        this.shortName = name;
        this.latitude = 0;
        this.longitude = 0;
        this.riverBasin = riverBasin;
        this.siteType = siteType;
    }

    public Site(String siteId, String name, String shortName, double latitude, double longitude, String riverBasin, SiteType siteType) {
        this.siteId = siteId;
        this.name = name;
        this.shortName = shortName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.riverBasin = riverBasin;
        this.siteType = siteType;
    }

    public String getName() {
        return this.name;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getShortName() {
        return shortName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public LatLng getPosition() {
        // Caches the LatLng on the first call; latitude and longitude have no setters, so the
        // cached value stays in step with them.
        if (position == null) {
            position = new LatLng(latitude, longitude);
        }
        return position;
    }

    public SiteType getSiteType() {
        return siteType;
    }

    public String getRiverBasin() {
        return riverBasin;
    }

    public double getMinorFloodLevel() {
        return minorFloodLevel;
    }

    public double getMajorFloodLevel() {
        return majorFloodLevel;
    }

    public double getModerateFloodLevel() {
        return moderateFloodLevel;
    }

    public boolean hasFloodLevels() {
        return hasFloodLevels;
    }

    public boolean hasInvalidLevels() {
        return hasInvalidFloodLevels;
    }

    public void setFloodLevels(double minorFloodLevel, double moderateFloodLevel, double majorFloodLevel) {
        this.minorFloodLevel = minorFloodLevel;
        this.moderateFloodLevel = moderateFloodLevel;
        this.majorFloodLevel = majorFloodLevel;
        this.hasFloodLevels = true;
        this.hasInvalidFloodLevels = false;
    }

    /**
     * Marks the levels as present but invalid; the three stored level values are left as they
     * were.
     */
    public void setInvalidFloodLevels() {
        this.hasFloodLevels = true;
        this.hasInvalidFloodLevels = true;
    }

    public void setRiverBasin(String riverBasin) {
        this.riverBasin = riverBasin;
    }

    /**
     * Until this is called, hasCrossSetionMinMax returns false and both bounds read 0.0.
     */
    public void setCrossSectionValues(double crossSectionMinValue, double crossSectionMaxValue) {
        this.crossSectionMinValue = crossSectionMinValue;
        this.crossSectionMaxValue = crossSectionMaxValue;
        this.hasCrossSetionMinMax = true;
    }

    public boolean hasCrossSetionMinMax() {
        return hasCrossSetionMinMax;
    }

    public double getCrossSectionMinValue() {
        return crossSectionMinValue;
    }

    public double getCrossSectionMaxValue() {
        return crossSectionMaxValue;
    }
}
