/*
 * Persists, one row per string key, the millisecond time at which a cached data set was last
 * refreshed. It also holds the key names stored in that id column and the cache lifetimes that go
 * with them. Every duration constant is in milliseconds, derived through TimeUnit.
 */
package au.gov.pelvedex.water.waterlive.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.concurrent.TimeUnit;

@DatabaseTable
public class LastUpdatedTime {
    public static final String SITE_INSTANTANEOUS_VALES_KEY = "SITE_INSTANTANEOUS_VALES_KEY";
    public static final String SITE_LIST_KEY = "SITE_LIST_KEY";
    public static final String SITE_HISTORY_KEY = "SITE_CROSS_SECTION_KEY";
    public static final String DISCLAIMER_KEY = "DISCLAIMER_KEY";
    public static final String GRAPH_HELP_KEY = "GRAPH_HELP_KEY";
    public static final String DAM_STORAGE_KEY = "DAM_STORAGE_KEY";
    public static final String FLOOD_LEVELS_KEY = "FLOOD_LEVELS_KEY";

    /**
     * Thirty minutes is 1,800,000 ms; the site values, dam storage and flood levels lifetimes all
     * share this length.
     */
    public static final long SITE_VALUES_CACHE_TIME = TimeUnit.MINUTES.toMillis(30);
    public static final long DAM_STORAGE_CACHE_TIME = TimeUnit.MINUTES.toMillis(30);
    public static final long FLOOD_LEVELS_CACHE_TIME = TimeUnit.MINUTES.toMillis(30);
    public static final long SITE_LIST_CACHE_TIME = TimeUnit.DAYS.toMillis(1);

    /**
     * History lifetimes grow with the span shown, from one hour for a day view up to seven days
     * (604,800,000 ms) for a year view.
     */
    public static final long DAY_HISTORY_CACHE_TIME = TimeUnit.HOURS.toMillis(1);
    public static final long WEEK_HISTORY_CACHE_TIME = TimeUnit.HOURS.toMillis(6);
    public static final long MONTH_HISTORY_CACHE_TIME = TimeUnit.DAYS.toMillis(1);
    public static final long YEAR_HISTORY_CACHE_TIME = TimeUnit.DAYS.toMillis(7);


    /**
     * Two hours is 7,200,000 ms and seven hours is 25,200,000 ms.
     */
    public static final long WATCHES_EXCLAMATION_TIME = TimeUnit.HOURS.toMillis(2);
    public static final long WATCHES_ERROR_TIME = TimeUnit.HOURS.toMillis(7);

    @DatabaseField(id = true)
    private String key;

    @DatabaseField
    private long lastUpdateTime;

    /**
     * ORMLite uses this no-arg constructor to build objects from rows read from the table.
     */
    public LastUpdatedTime() {
    }

    public LastUpdatedTime(String key, long lastUpdateTime) {
        this.key = key;
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getKey() {
        return key;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
