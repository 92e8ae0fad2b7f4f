/*
 * Contract shared by the graph and table history views: draw a period's values for a site and
 * variable, or show a period error instead.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;

import java.util.List;

public interface SiteHistoryFragment {
    void showHistoricalData(String siteId, SiteVariableType variableType, SiteHistoryTimeFrame timeFrame, List<HistoricalValue> hvs);

    void showPeriodError(String error);
}
