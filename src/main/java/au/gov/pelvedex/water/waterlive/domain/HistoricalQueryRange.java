/*
 * Supplies the query parameters and time window used to fetch a site's history. Each strategy maps
 * a SiteHistoryTimeFrame and a HistoricalValueUse to interval, data type and multiplier strings,
 * and maps the timeframe plus a caller-supplied current time to start and end dates. Four shared
 * instances are exposed as interface constants, and HistoricalValue and InstantaneousValue tell
 * strategies apart by comparing references against these constants. The two instantaneous
 * strategies answer Day through Year, while the two aggregated strategies throw
 * UnsupportedOperationException for Day and report this through supportsDayRange. For the
 * aggregated pair the start time is derived from the end time, so a subclass that overrides
 * getEndTime moves both ends of the window.
 */
package au.gov.pelvedex.water.waterlive.domain;

import android.util.Log;

import au.gov.pelvedex.water.waterlive.domain.HistoricalValue.HistoricalValueUse;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementations keep no fields, so the constant instances below can be shared by every caller.
 */
public interface HistoricalQueryRange {

    /**
     * The instantaneous strategies return null from these three string getters for any timeframe
     * they do not list, such as Current. The aggregated strategies throw for Day. Callers
     * therefore have to cope with both a null result and an exception.
     */
    public String getInterval(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use);
    public String getGetDataType(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use);
    public String getMultiplier(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use);
    /**
     * Both date getters take the reference time from the caller rather than reading the clock, so
     * the same currentTime should be passed to each to get one consistent window. Dates are built
     * with Calendar.getInstance, which uses the device's default time zone.
     */
    public Date getStartTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime);
    public Date getEndTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime);
    /**
     * Check this before offering a Day timeframe, because the aggregated strategies throw on Day
     * in every method.
     */
    public boolean supportsDayRange();

    /**
     * Interface fields are implicitly public static final, so these are singletons. Code that
     * classifies a variable type compares against them with ==, so a newly created instance of one
     * of these classes would not match.
     */
    public static HistoricalQueryRange InstantaneousValueRange = new InstantaneousValueRange();
    public static HistoricalQueryRange AllInstantaneousValueRange = new AllInstantaneousValueRange();
    public static HistoricalQueryRange AggregatedNineToNineRange = new AggregatedNineToNineRange();
    public static HistoricalQueryRange AggregatedMidnightToMidnightRange = new AggregatedMidnightToMidnightRange();

    /**
     * Strategy for instantaneous readings: raw points for Day and means for the longer timeframes.
     */
    static class InstantaneousValueRange implements HistoricalQueryRange {

        /**
         * Graph and Table get the same unit everywhere except Month, where a graph asks for "hour"
         * and a table for "day". Current and any other unlisted timeframe fall through to null.
         */
        @Override
        public String getInterval(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                if (use == HistoricalValueUse.Graph) {
                    return "day";
                } else {
                    return "day";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                if (use == HistoricalValueUse.Graph) {
                    return "hour";
                } else {
                    return "hour";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month) {
                if (use == HistoricalValueUse.Graph) {
                    return "hour";
                } else {
                    return "day";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                if (use == HistoricalValueUse.Graph) {
                    return "day";
                } else {
                    return "day";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth) {
                if (use == HistoricalValueUse.Graph) {
                    return "day";
                } else {
                    return "day";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                if (use == HistoricalValueUse.Graph) {
                    return "day";
                } else {
                    return "day";
                }
            }
            return null;
        }

        /**
         * Day asks for "point" data and every other listed timeframe asks for "mean"; the result
         * does not depend on use.
         */
        @Override
        public String getGetDataType(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                if (use == HistoricalValueUse.Graph) {
                    return "point";
                } else {
                    return "point";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                if (use == HistoricalValueUse.Graph) {
                    return "mean";
                } else {
                    return "mean";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month) {
                if (use == HistoricalValueUse.Graph) {
                    return "mean";
                } else {
                    return "mean";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                if (use == HistoricalValueUse.Graph) {
                    return "mean";
                } else {
                    return "mean";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth) {
                if (use == HistoricalValueUse.Graph) {
                    return "mean";
                } else {
                    return "mean";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                if (use == HistoricalValueUse.Graph) {
                    return "mean";
                } else {
                    return "mean";
                }
            }
            return null;
        }

        /**
         * Only Table use changes the answer: Week returns "6" and Year returns "7", while every
         * other listed case returns "1". Unlisted timeframes such as Current return null.
         */
        @Override
        public String getMultiplier(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                if (use == HistoricalValueUse.Graph) {
                    return "1";
                } else {
                    return "1";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                if (use == HistoricalValueUse.Graph) {
                    return "1";
                } else {
                    return "6";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month
                    || historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth
                    || historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                if (use == HistoricalValueUse.Graph) {
                    return "1";
                } else {
                    return "1";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                if (use == HistoricalValueUse.Graph) {
                    return "1";
                } else {
                    return "7";
                }
            }
            return null;
        }

        /**
         * Steps back by the timeframe, then truncates. Day and Current keep the hour but zero
         * minutes and seconds, so 14:37:52 on the 10th gives 14:00:00 on the 9th. The longer
         * timeframes also zero the hour, so Week from Wednesday 14:37 gives the previous Wednesday
         * at 00:00:00. The millisecond field is left as it was.
         */
        @Override
        public Date getStartTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day
                    || historyTimeFrame == SiteHistoryTimeFrame.Current) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                // Calendar.add rolls over month and year boundaries, so stepping a day back from
                // the 1st lands on the last day of the previous month.
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                // Month arithmetic clamps to the end of a shorter month, so one month back from 31
                // March gives the last day of February.
                cal.add(Calendar.MONTH, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.MONTH, -3);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.MONTH, -6);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                Log.e("blah","36 HistoricalqueryRange #199  "+ historyTimeFrame);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.YEAR, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            }
            return null;
        }

        /**
         * Day returns the given currentTime object itself, so the window ends at that exact
         * instant. Week through Year end at the start of the current hour, so 14:37:52 becomes
         * 14:00:00. Current is not listed here and yields null, even though getStartTime accepts
         * it.
         */
        @Override
        public Date getEndTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                return currentTime;
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week
                    || historyTimeFrame == SiteHistoryTimeFrame.Month
                    || historyTimeFrame == SiteHistoryTimeFrame.Year
                    || historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth
                    || historyTimeFrame == SiteHistoryTimeFrame.SixMonth
                    ) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            }
            return null;
        }

        @Override
        public boolean supportsDayRange() {
            return true;
        }
    }


    /**
     * Strategy that asks for a "day" interval for every listed timeframe. It requests raw points
     * up to Month and maxima from ThreeMonth upward. None of its methods handle Current, which
     * yields null.
     */
    static class AllInstantaneousValueRange implements HistoricalQueryRange {
        /**
         * Every listed timeframe and use return "day"; only an unlisted timeframe changes the
         * result, to null.
         */
        @Override
        public String getInterval(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                if (use == HistoricalValueUse.Graph) {
                    return "day";
                } else {
                    return "day";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                if (use == HistoricalValueUse.Graph) {
                    return "day";
                } else {
                    return "day";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month
                    || historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth
                    || historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                if (use == HistoricalValueUse.Graph) {
                    return "day";
                } else {
                    return "day";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                if (use == HistoricalValueUse.Graph) {
                    return "day";
                } else {
                    return "day";
                }
            }
            return null;
        }

        /**
         * Differs from the instantaneous strategy only for Day, which returns "15" for both uses.
         * Week and Year Table use return "6" and "7" just as there.
         */
        @Override
        public String getMultiplier(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                if (use == HistoricalValueUse.Graph) {
                    return "15";
                } else {
                    return "15";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                if (use == HistoricalValueUse.Graph) {
                    return "1";
                } else {
                    return "6";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month
                    || historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth
                    || historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                if (use == HistoricalValueUse.Graph) {
                    return "1";
                } else {
                    return "1";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                if (use == HistoricalValueUse.Graph) {
                    return "1";
                } else {
                    return "7";
                }
            }
            return null;
        }

        /**
         * ThreeMonth, SixMonth and Year switch from "point" to "max" for both uses.
         */
        @Override
        public String getGetDataType(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                if (use == HistoricalValueUse.Graph) {
                    return "point";
                } else {
                    return "point";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                if (use == HistoricalValueUse.Graph) {
                    return "point";
                } else {
                    return "point";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month) {
                if (use == HistoricalValueUse.Graph) {
                    return "point";
                } else {
                    return "point";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth
                    || historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                if (use == HistoricalValueUse.Graph) {
                    return "max";
                } else {
                    return "max";
                }
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                if (use == HistoricalValueUse.Graph) {
                    return "max";
                } else {
                    return "max";
                }
            }
            return null;
        }

        /**
         * Same arithmetic as the instantaneous strategy, except that Current is not accepted for
         * the one-day window and returns null.
         */
        @Override
        public Date getStartTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day ) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.WEEK_OF_YEAR, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.MONTH, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.MONTH, -3);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.MONTH, -6);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.add(Calendar.YEAR, -1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            }
            return null;
        }

        /**
         * Matches the instantaneous end time: Day ends at currentTime exactly, and the other
         * listed timeframes end at the top of the current hour.
         */
        @Override
        public Date getEndTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                return currentTime;
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Week
                    || historyTimeFrame == SiteHistoryTimeFrame.Month
                    || historyTimeFrame == SiteHistoryTimeFrame.Year
                    || historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth
                    || historyTimeFrame == SiteHistoryTimeFrame.SixMonth
                    ) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(currentTime);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                return cal.getTime();
            }
            return null;
        }

        @Override
        public boolean supportsDayRange() {
            return true;
        }
    }

    /**
     * Strategy for daily aggregates with 9:00 boundaries. Each string getter gives one fixed
     * answer for every non-Day timeframe, and the window is anchored on the most recent 9:00
     * boundary before the current hour.
     */
    static class AggregatedNineToNineRange implements HistoricalQueryRange {

        /**
         * Every method here checks Day first and throws. All other timeframes, Current included,
         * get "mean", "day" and "1".
         */
        @Override
        public String getGetDataType(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                throw new UnsupportedOperationException("Day timeframes not supported for 24h aggregated values");
            }
            return "mean";
        }

        @Override
        public String getInterval(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                throw new UnsupportedOperationException("Day timeframes not supported for 24h aggregated values");
            }
            return "day";
        }

        @Override
        public String getMultiplier(SiteHistoryTimeFrame historyTimeFrame, HistoricalValueUse use) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                throw new UnsupportedOperationException("Day timeframes not supported for 24h aggregated values");
            }
            return "1";
        }

        /**
         * Works backwards from getEndTime, so both ends of the window share the same time of day.
         * For example, an end of Wednesday 09:00 with Week, minus 6 days, gives the previous
         * Thursday 09:00. The spans are fixed day counts (6, 30, 90, 180, 364), not calendar
         * months or years.
         */
        @Override
        public Date getStartTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                throw new UnsupportedOperationException("Day timeframes not supported for 24h aggregated values");
            }
            Calendar cal = Calendar.getInstance();
            // getEndTime is called through dynamic dispatch, so AggregatedMidnightToMidnightRange
            // inherits this method but starts from its own midnight end time.
            cal.setTime(getEndTime(historyTimeFrame, currentTime));
            // A non-Day timeframe outside these branches, such as Current, subtracts nothing and
            // starts at the end time itself.
            if (historyTimeFrame == SiteHistoryTimeFrame.Week) {
                cal.add(Calendar.DATE, -6);
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Month) {
                cal.add(Calendar.DATE, -30);
            } else if (historyTimeFrame == SiteHistoryTimeFrame.ThreeMonth) {
                cal.add(Calendar.DATE, -90);
            } else if (historyTimeFrame == SiteHistoryTimeFrame.SixMonth) {
                cal.add(Calendar.DATE, -180);
            } else if (historyTimeFrame == SiteHistoryTimeFrame.Year) {
                cal.add(Calendar.DATE, -364);
            }
            return cal.getTime();
        }

        /**
         * Worked cases: at 14:37 the end is 09:00 today; at 08:20 it is 09:00 yesterday; at 09:45
         * the hour is 9, which is not greater than 9, so it is also 09:00 yesterday.
         */
        @Override
        public Date getEndTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                throw new UnsupportedOperationException("Day timeframes not supported for 24h aggregated values");
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentTime);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            // Ends at the latest 9:00 strictly before the current hour
            if (cal.get(Calendar.HOUR_OF_DAY) > 9) {
                cal.set(Calendar.HOUR_OF_DAY, 9);
            } else {
                cal.set(Calendar.HOUR_OF_DAY, 9);
                // Calendar.add rolls back across month and year boundaries, so 08:20 on 1 January
                // ends at 09:00 on 31 December of the previous year.
                cal.add(Calendar.DATE, -1);
            }
            return cal.getTime();
        }

        /**
         * Day is not offered, which matches the throws in every other method.
         */
        @Override
        public boolean supportsDayRange() {
            return false;
        }
    }

    /**
     * Reuses the nine-to-nine query strings and start-time arithmetic, but anchors the window at
     * midnight. The implements clause repeats what the superclass already declares.
     */
    static class AggregatedMidnightToMidnightRange extends AggregatedNineToNineRange implements HistoricalQueryRange {
        /**
         * The end is 00:00 of the day before currentTime. At 14:37 on the 10th it is 00:00 on the
         * 9th, and the inherited Week start is then 00:00 on the 3rd.
         */
        @Override
        public Date getEndTime(SiteHistoryTimeFrame historyTimeFrame, Date currentTime) {
            if (historyTimeFrame == SiteHistoryTimeFrame.Day) {
                throw new UnsupportedOperationException("Day timeframes not supported for 24h aggregated values");
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentTime);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            // Going back a further day keeps the end at least 24 hours before currentTime. Even at
            // 00:00:30 on the 10th, the end is 00:00 on the 9th.
            cal.add(Calendar.DATE, -1);
            return cal.getTime();
        }
    }
}
