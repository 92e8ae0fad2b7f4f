/*
 * Persisted ORMLite row holding one historical reading for a site, tagged with its variable type,
 * timeframe and use, and able to format its own time and value. The time format depends on which
 * HistoricalQueryRange constant the type returns, compared by reference. Readings from the
 * all-instantaneous range, or from the instantaneous range in Day and Week, show date and time;
 * all others show the date only.
 */
package au.gov.pelvedex.water.waterlive.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@DatabaseTable
public class HistoricalValue  implements Serializable {

    /**
     * Marks whether a row was fetched for graph or table display; HistoricalQueryRange returns
     * different query strings for each.
     */
    public static enum HistoricalValueUse {Graph, Table};

    public static final SimpleDateFormat LAST_UPDATE_FORMAT_LONG = new SimpleDateFormat("d/MM/yyyy H:mm");
    public static final SimpleDateFormat LAST_UPDATE_FORMAT = new SimpleDateFormat("d/MM/yyyy");

    private static final long UPDATE_TIME_LIMIT = TimeUnit.HOURS.toMillis(24);

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private SiteVariableType type;

    @DatabaseField
    private String siteId;

    @DatabaseField
    private Date time;

    @DatabaseField
    private double value;

    @DatabaseField
    private SiteHistoryTimeFrame timeFrame;

    @DatabaseField
    protected HistoricalValueUse use;

    /**
     * ORMLite creates rows through this no-argument constructor and then fills in the annotated
     * fields.
     */
    public HistoricalValue() {
    }

    public HistoricalValue(SiteVariableType type, String siteId, Date time, double value, SiteHistoryTimeFrame timeFrame, HistoricalValueUse use) {
        this.type = type;
        this.siteId = siteId;
        this.time = time;
        this.value = value;
        this.timeFrame = timeFrame;
        this.use = use;
    }

    public int getId() {
        return id;
    }

    public SiteVariableType getType() {
        return type;
    }

    public String getSiteId() {
        return siteId;
    }

    public Date getTime() {
        return time;
    }

    /**
     * For example, an instantaneous-range reading in a Month timeframe prints as "d/MM/yyyy",
     * while the same type in a Week timeframe also gets "H:mm".
     */
    public String getFormattedTime() {
        if (getType().getQueryRange() == HistoricalQueryRange.AllInstantaneousValueRange) {
            return LAST_UPDATE_FORMAT_LONG.format(getTime());
        }
        else if (getType().getQueryRange() == HistoricalQueryRange.InstantaneousValueRange
                && (timeFrame == SiteHistoryTimeFrame.Day
                || timeFrame == SiteHistoryTimeFrame.Week)) {
            return LAST_UPDATE_FORMAT_LONG.format(getTime());
        }

        return LAST_UPDATE_FORMAT.format(getTime());
    }

    public double getValue() {
        return value;
    }

    public String getFormattedValue() {
        // Number formatting is delegated to the variable type's DecimalFormat.
        return getType().getDecimalFormat().format(value);
    }

    public HistoricalValueUse getUse() {
        return use;
    }

}
