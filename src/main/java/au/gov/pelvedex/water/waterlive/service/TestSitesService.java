/*
 * Singleton SitesService whose overrides act as entry points to single parsing, persisting and
 * loading steps, so each step can be called on its own. Most overrides only call super and keep
 * the base behaviour. getSite instead reads straight from siteDao, and createOrUpdateSite writes a
 * given Site directly, so any Site row can be placed in the table.
 */
package au.gov.pelvedex.water.waterlive.service;

import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton scope; TestSitesService_ keeps one instance per process.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TestSitesService extends SitesService {
    /**
     * Writes the given Site as it is, creating the row or replacing the one with the same id.
     */
    public void createOrUpdateSite(Site badSite) throws SQLException {
        siteDao.createOrUpdate(badSite);
    }

    /**
     * Delegates to super unchanged; the override makes the base parser callable through this type.
     */
    @Override
    public List<InstantaneousValue> parseInstantaneousValuesJson(String instantValuesJsonString) throws JSONException, ParseException {
        return super.parseInstantaneousValuesJson(instantValuesJsonString);
    }

    @Override
    public void persistSiteValueList(List<InstantaneousValue> valuesList, List<String> siteIds) throws SQLException {
        super.persistSiteValueList(valuesList, siteIds);
    }

    @Override
    public List<HistoricalValue> downloadAndUpdateSiteHistoricalValues(String siteCode, SiteVariableType siteVariableType, SiteHistoryTimeFrame siteHistoryTimeFrame, Date endDate, HistoricalValue.HistoricalValueUse valueUse) throws IOException, JSONException, ParseException, SQLException {
        return super.downloadAndUpdateSiteHistoricalValues(siteCode, siteVariableType, siteHistoryTimeFrame, endDate, valueUse);
    }

    /**
     * Skips SitesService.getSite and returns the row for siteId straight from siteDao, or null
     * when no such row exists.
     */
    @Override
    public Site getSite(String siteId) {
        return siteDao.queryForId(siteId);
    }

    /**
     * Delegates to super, so the parse-and-save path is the same as in SitesService.
     */
    @Override
    public void parseBasinListAndUpdateSites(JSONObject jsonObject) throws JSONException, SQLException {
        super.parseBasinListAndUpdateSites(jsonObject);
    }

    @Override
    public void parseAndSaveSites(JSONObject jsonObject) throws JSONException, SQLException {
        super.parseAndSaveSites(jsonObject);
    }

    @Override
    public void parseAndSaveSiteCrossSectionMinMax(JSONObject crossSections) throws JSONException, SQLException {
        super.parseAndSaveSiteCrossSectionMinMax(crossSections);
    }

    @Override
    public void parseAndSaveBomFloodLevels(JSONObject jsonObject) throws JSONException, SQLException {
        super.parseAndSaveBomFloodLevels(jsonObject);
    }

    @Override
    public void parseAndSaveCrossSections(JSONObject jsonObject) throws JSONException, SQLException {
        super.parseAndSaveCrossSections(jsonObject);
    }

    @Override
    public void parseAndSaveSiteImages(JSONObject jsonObject) throws JSONException, SQLException {
        super.parseAndSaveSiteImages(jsonObject);
    }
}
