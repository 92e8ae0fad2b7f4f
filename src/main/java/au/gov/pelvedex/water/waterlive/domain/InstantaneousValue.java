/*
 * Persisted ORMLite row for a site's latest reading of one variable type, with its trend and a
 * sequence copied from the type's priority at construction. Staleness is judged against the device
 * clock. Readings whose type uses either instantaneous query range count as late after 2 hours,
 * and all others after 26 hours. A separate 7-day limit applies to isLastUpdateTimeTooLate
 * regardless of type. Discharge point status values are shown as labelled states instead of
 * numbers.
 */
package au.gov.pelvedex.water.waterlive.domain;

import android.util.Log;

import au.gov.pelvedex.water.waterlive.service.SitesService;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@DatabaseTable
public class InstantaneousValue implements Serializable {
    public static final long UPDATE_TIME_LIMIT_INSTANTANEOUS = TimeUnit.HOURS.toMillis(2);
    private static final long UPDATE_TIME_LIMIT_24HOUR = TimeUnit.HOURS.toMillis(26);
    private static final long NO_SHOW_UPDATE_TIME_LIMIT = TimeUnit.DAYS.toMillis(7);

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
    private Trend trend;

    @DatabaseField
    private int sequence;

    /**
     * ORMLite needs this no-argument constructor to load rows.
     */
    public InstantaneousValue() {
    }

    public InstantaneousValue(SiteVariableType type, String siteId, Date time, double value, Trend trend) {
        this.type = type;
        this.siteId = siteId;
        this.time = time;
        this.value = value;
        this.trend = trend;
        // The priority is copied once here, and sequence has no setter, so a row keeps the value
        // it was created with.
        this.sequence = type.getPriority();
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
     * When the shared formatter's text ends in "00:00", those last five characters are removed and
     * the rest is kept as is.
     */
    public String getFormattedTime() {
        String formatted = SitesService.LAST_UPDATE_FORMAT.format(getTime());
        if (formatted.endsWith("00:00")) {
            formatted = formatted.subSequence(0, formatted.length() - 5).toString();
        }
        return formatted;
    }

    /**
     * For example, a reading at 10:00 checked at 12:30 is 2.5 hours old. That is late for an
     * instantaneous range (over 2 hours) but not for any other range (26 hours). The comparisons
     * are strict, so a reading exactly 2 hours old is not late.
     */
    public boolean isLastUpdateTimeLate() {

        Log.e("Blah","36 InstantaneousValue isLastUpdateTimeLate  "+ getType() + " range " +  getType().getQueryRange());

        return getType().getQueryRange() == HistoricalQueryRange.InstantaneousValueRange
                || getType().getQueryRange() == HistoricalQueryRange.AllInstantaneousValueRange ?
                System.currentTimeMillis() - getTime().getTime() > UPDATE_TIME_LIMIT_INSTANTANEOUS :
                System.currentTimeMillis() - getTime().getTime() > UPDATE_TIME_LIMIT_24HOUR;
    }

    /**
     * Measured against the device clock, independent of the type's query range.
     */
    public boolean isLastUpdateTimeTooLate() {
        return System.currentTimeMillis() - getTime().getTime() > NO_SHOW_UPDATE_TIME_LIMIT;
    }

    public double getValue() {
        return value;
    }

    public String getFormattedValue() {
        // Discharge point status gets a text label; every other type uses its DecimalFormat.
        if (isDischargePointStatus()) {
            return getFormattedValueForDischargePointStatus();
        } else {
            return getType().getDecimalFormat().format(value);
        }
    }

    /**
     * Returns the state legend for discharge point status; every other type gets a newline, a
     * space and a newline instead.
     */
    public String getMiniInfoValue() {
       if (isDischargePointStatus()) {
           return "0 = Idle \n1 = Discharging\n2 = Simulation Testing";
       }  else
       {
           return "\n \n";
       }
    }

    private String getFormattedValueForDischargePointStatus() {
        // The cast truncates toward zero, so 1.7 shows as "Discharging (1)". Any value that
        // truncates outside 0 to 2, such as 3 or -1, shows as "-".
        switch ((int)value) {
            case 0:
                return "Idle (0)";
            case 1:
                return "Discharging (1)";
            case 2:
                return "Simulation/Testing (2)";
            default:
                return "-";
        }
    }

    private boolean isDischargePointStatus(){
        return getType() == SiteVariableType.DischargePointStatus;
    }

    public Trend getTrend() {
        return trend;
    }

    public static enum Trend {Steady, Rising, Falling, Unknown}

}
