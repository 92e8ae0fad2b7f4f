/*
 * Describes each measured variable: two numeric variable ids, display name and unit, decimal
 * places, display priority, icon resource, history query range and whether it has a history view.
 * findByID resolves a constant from a numeric id, and values are formatted through a lazily built
 * DecimalFormat. Priorities run from 1 to 21 with no repeats. Several entries share a from id,
 * such as 130 for the three reservoir entries, but every to id is distinct.
 */
package au.gov.pelvedex.water.waterlive.domain;

import au.gov.pelvedex.water.waterlive.R;

import java.text.DecimalFormat;

public enum SiteVariableType {
    /**
     * Arguments run from id, to id, name, unit, decimal places, priority, icon and range;
     * WaterLevel reads variable 100 to 100, shows 3 decimals and has priority 1.
     */
    WaterLevel (100, 100, "Water Level", "m", 3, 1, R.drawable.level_icon, HistoricalQueryRange.InstantaneousValueRange),
    DischargeFlowCurrent (100, 141,"Flow Rate", "ML/day", 1, 3, R.drawable.discharge_flow_icon, HistoricalQueryRange.InstantaneousValueRange),
    DischargeFlowWSPDaily (154, 154,"WSP Daily Flow", "ML", 1, 4, R.drawable.discharge_flow_icon, HistoricalQueryRange.AggregatedMidnightToMidnightRange),
    RainfallTo9Am (10, 10, "Daily Rainfall to 9am", "mm", 1, 10, R.drawable.rainfall_icon, HistoricalQueryRange.AggregatedNineToNineRange),
    /**
     * The only entry that passes false for hasHistoryView, and the only one whose ids are -1.
     */
    RainfallSince9Am (-1, -1, "Daily Rainfall Since 9am", "mm", 1, 11, R.drawable.rainfall_icon, HistoricalQueryRange.InstantaneousValueRange, false),
    DirectFlow (156, 156, "Direct Flow", "ML", 2, 2, R.drawable.discharge_flow_icon, HistoricalQueryRange.AllInstantaneousValueRange),
    SaltLoad (2009, 2009, "Salt Load", "Tonnes", 2, 18, R.drawable.salt_icon, HistoricalQueryRange.AllInstantaneousValueRange),
    DischargePointStatus (189, 189, "Discharge Point Status", "", 0, 17, R.drawable.dpstatus_icon, HistoricalQueryRange.AllInstantaneousValueRange),
    ECAt25Degress (2010, 2010, "EC @25°C", "µS/cm", 1, 12, R.drawable.electrical_conductivity_icon, HistoricalQueryRange.InstantaneousValueRange),
    WaterTemprature (2080, 2080, "Water Temp", "°C", 1, 13, R.drawable.temperature_icon, HistoricalQueryRange.InstantaneousValueRange),
    DissolvedOxygen (2351, 2351, "DO", "mg/l", 1, 14, R.drawable.dissolved_oxygen_icon, HistoricalQueryRange.InstantaneousValueRange),
    Turbidity (2030, 2030, "Turbidity", "NTU", 1, 15, R.drawable.turbidity_icon, HistoricalQueryRange.InstantaneousValueRange),
    Ph (2100, 2100, "pH", "pH", 1, 16, R.drawable.ph_level_icon, HistoricalQueryRange.InstantaneousValueRange),
    BoreLevelbelowMP (110, 110, "GW Level Below MP", "m", 3, 7, R.drawable.level_icon, HistoricalQueryRange.InstantaneousValueRange),
    GWLevelmAHD (110, 115, "GW Level – AHD", "m", 3, 8, R.drawable.groundwater_level_icon, HistoricalQueryRange.InstantaneousValueRange),
    BoreWaterPressure (121, 121, "Bore Pressure", "kPa", 3, 9, R.drawable.pressure_icon, HistoricalQueryRange.InstantaneousValueRange),
    ReservoirWaterLevel(130, 130, "Res. Level", "m", 3, 5, R.drawable.level_icon, HistoricalQueryRange.InstantaneousValueRange),
    ReservoirVolumeInStorage(130, 134, "Res. Volume", "GL", 0, 6, R.drawable.resevoir_volume_icon, HistoricalQueryRange.InstantaneousValueRange),
    PercentageEffectiveFullStorageVolume(130, 448, "% Eff. Full Stor.", "%", 2, 19, R.drawable.effective_volume_icon, HistoricalQueryRange.InstantaneousValueRange),
    DailyNetInflow (422, 422, "Daily Net Inflow", "ML", 1, 20, R.drawable.resevoir_inflow_icon, HistoricalQueryRange.AggregatedNineToNineRange),
    DailyReleases (459, 459, "Daily Releases", "ML", 1, 21, R.drawable.storage_releases_icon, HistoricalQueryRange.AggregatedNineToNineRange);

    private int varFromId;
    private int varToId;
    private String name;
    private String unit;
    private int icon;
    private HistoricalQueryRange queryRange;
    private int priority;
    private int displayDecimalPlaces;
    private boolean hasHistoryView;

    /**
     * Built on the first call to getDecimalFormat and reused by every later call for this
     * constant.
     */
    private DecimalFormat format;

    /**
     * Eight-argument form used by every entry except RainfallSince9Am; it delegates with
     * hasHistoryView set to true.
     */
    private SiteVariableType(int fromId, int toId, String name, String unit, int decimalPlaces, int priority, int icon, HistoricalQueryRange range) {
        this(fromId, toId, name, unit, decimalPlaces, priority, icon, range, true);
    }

    private SiteVariableType(int fromId, int toId, String name, String unit, int decimalPlaces, int priority, int icon, HistoricalQueryRange range, boolean hasHistoryView) {
        this.varFromId = fromId;
        this.varToId = toId;
        this.name = name;
        this.unit = unit;
        this.icon = icon;
        this.queryRange = range;
        this.priority = priority;
        this.displayDecimalPlaces = decimalPlaces;
        this.hasHistoryView = hasHistoryView;
    }

    public int getVarToId() {
        return varToId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * WaterLevel gives "Water Level (m)"; DischargePointStatus, whose unit is empty, gives
     * "Discharge Point Status ()".
     */
    public String getNameAndUnit() {
        return getName() + " (" + getUnit() + ")";
    }

    /**
     * Uppercases only the name, so DischargeFlowCurrent gives "FLOW RATE (ML/day)".
     */
    public String getNameAndUnitUppercase() {
        return getName().toUpperCase() + " (" + getUnit() + ")";
    }

    public String getUnit() {
        return unit;
    }

    public int getIcon() {
        return icon;
    }

    public HistoricalQueryRange getQueryRange() {
        return queryRange;
    }

    public int getPriority() {
        return priority;
    }

    public int getDisplayDecimalPlaces() {
        return displayDecimalPlaces;
    }

    /**
     * Builds "0" for zero places; otherwise it builds "0.0" and appends one more "0" for each
     * place beyond the first. With 3 places the pattern is "0.000", so 1.23456 formats as "1.235".
     */
    public DecimalFormat getDecimalFormat() {
        if (format == null) {
            String pattern = "0";
            if (displayDecimalPlaces > 0) {
                pattern = "0" + ".0";
                for(int i = 1; i < displayDecimalPlaces; i++) {
                    pattern += "0";
                }
            }
            format = new DecimalFormat(pattern);
        }
        return format;
    }

    /**
     * Matches on the to id, not the from id, so 141 returns DischargeFlowCurrent and 100 returns
     * WaterLevel. Because to ids are unique, at most one entry matches, and an unknown id returns
     * null.
     */
    public static SiteVariableType findByID(int varID) {
        for(SiteVariableType v: values()) {
            if (v.getVarToId() == varID) {
                return v;
            }
        }
        return null;
    }

    public int getVarFromId() {
        return varFromId;
    }

    /**
     * Delegates to the HistoricalQueryRange chosen for this entry.
     */
    public boolean supportsDayRange() {
        return queryRange.supportsDayRange();
    }

    public boolean hasHistoryView() {
        return hasHistoryView;
    }

}
