/*
 * Keeps a local ORMLite database of water monitoring sites in step with a remote server, and
 * answers queries over that stored data. A full refresh downloads a zip archive and reads the
 * first JSON entry in it. That document's "return" array has seven sections, and they are applied
 * in a fixed order: sites first, because the cross-section limit, flood-level and basin steps look
 * sites up by id. Latest readings, historical traces, dam storage levels and flood levels are
 * fetched on demand by posting JSON requests to a web service. Each of these replaces its stored
 * rows inside a transaction and then stamps a last-update key, which the ...NeedsUpdating checks
 * read. The static currentServerMode picks which of two server bases is used, and it must be set
 * through setServerMode before any download runs.
 */
package au.gov.pelvedex.water.waterlive.service;

import android.content.Context;
import android.util.Log;

import au.gov.pelvedex.water.waterlive.LogTags;
import au.gov.pelvedex.water.waterlive.domain.CrossSectionSlice;
import au.gov.pelvedex.water.waterlive.domain.DamStorageLevel;
import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.domain.HistoricalQueryRange;
import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.domain.RiverFloodLevel;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteHistoryTimeFrame;
import au.gov.pelvedex.water.waterlive.domain.SiteImage;
import au.gov.pelvedex.water.waterlive.domain.SiteVariableType;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Singleton scope gives one shared instance, so all callers use the same injected DAOs.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SitesService extends AbstractService{

    /**
     * Pairs each server choice with a number and a display name. The name is what gets persisted
     * in preferences, and it is what optionForName matches against.
     */
    public enum ServerOptions {
        SERVER_OPTION_PROD(0, "Production"),
        SERVER_OPTION_TEST(1, "Test");

        private Integer optionNum;
        private String optionName;

        ServerOptions() {
        }

        ServerOptions(int num, String name) {
            this.optionName = name;
            this.optionNum = num;
        }

        public Integer getOptionNum() {
            return optionNum;
        }

        public String getOptionName() {
            return optionName;
        }

        /**
         * Maps 0 to production and 1 to test. Any other number falls back to production, so an
         * out-of-range stored number still yields a usable server.
         */
        public static ServerOptions optionForInt(int num) {
            switch (num) {
                case 0:  return SERVER_OPTION_PROD;
                case 1:  return SERVER_OPTION_TEST;
                default: return SERVER_OPTION_PROD;
            }
        }
        /**
         * Matching ignores case, so "test" and "TEST" both select the test server. Any other text
         * selects production, and a null name throws NullPointerException.
         */
        public static ServerOptions optionForName(String name) {
            if (name.equalsIgnoreCase(SERVER_OPTION_TEST.getOptionName())) {
                return SERVER_OPTION_TEST;
            } else {
                return SERVER_OPTION_PROD;
            }
        }
    }

    /**
     * Shared by every instance and read by getServerName and getDwrCacheServerName, which throw
     * NullPointerException while it is still null. One of the setServerMode overloads has to run
     * before the first download.
     */
    public static ServerOptions currentServerMode;

    //Production (setting waterlive.server.prod):
    private static final String SERVER_NAME_PROD = System.getProperty("waterlive.server.prod", "https://live-data.example");
    /**
     * Base directory for the archive downloads. The refresh code appends "dwrcache.zip" for the
     * data and "dwrcache.md5.txt" for the checksum to this value.
     */
    public static final String  DWRCACHE_ZIP_URL_PROD = SERVER_NAME_PROD + "/wgen/";
    //Test (setting waterlive.server.test):
    private static final String SERVER_NAME_TEST = System.getProperty("waterlive.server.test", "https://live-data-test.example");
    public static final String  DWRCACHE_ZIP_URL_TEST = SERVER_NAME_TEST + "/wgen/";
    // server name url, file name key and preference for server mode (prod/test)
    private static final String PREF_FILE_NAME ="nsw-waterlive-prefs";
    /**
     * Both keys live in the PREF_FILE_NAME preferences file. The server-mode key holds an option
     * name, and the MD5 key holds the checksum text saved after the last successful full refresh.
     */
    private static final String PREF_SERVER_MODE_KEY = "PREF_SERVER_MODE_KEY";
    private static final String PREF_DWRCACHE_MD5_KEY = "PREF_DWRCACHE_MD5_KEY";

    /**
     * Receives a human-readable stage name each time downloadAndUpdateSites moves to its next
     * step. Six update stages follow the download and parse stages.
     */
    public interface SiteDownloadProgress {
        void onStageChanged(String stageName);
    }

    /**
     * Pattern for last-update text: day without padding, two-digit month, four-digit year, then
     * hour in 24-hour form and two-digit minutes.
     */
    public static final SimpleDateFormat LAST_UPDATE_FORMAT = new SimpleDateFormat("d/MM/yyyy H:mm");

    /**
     * Fourteen-digit timestamps, year first and down to seconds. The same pattern parses reading
     * times from the web service and formats the start and end times sent in history requests.
     */
    private static final SimpleDateFormat WEB_SERVICE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Each DAO is injected by AndroidAnnotations through the given database helper. The DAOs share
     * one connection source, which is what the TransactionManager calls below run against.
     */
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<Site, String> siteDao;
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<Favourite, Integer> favouriteDao;
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<InstantaneousValue, Integer> instantaneousValueDao;
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<HistoricalValue, Integer> historicalValueDao;
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<CrossSectionSlice, Integer> crossSectionSliceDao;
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<SiteImage, Integer> siteImagesDao;
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<DamStorageLevel, Integer> damStorageLevelDao;
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<RiverFloodLevel, Integer> riverFloodLevelDao;

    private PreparedQuery<CrossSectionSlice> crossSectionCountQuery;


    /**
     * Sets each known site's river basin from section 4 of the refresh document. It runs last in
     * the refresh, after parseAndSaveSites has created sites with an empty basin. A malformed
     * basin entry is logged and skipped, so the other basins still apply in the same transaction.
     */
    protected void parseBasinListAndUpdateSites(JSONObject allJSON) throws JSONException, SQLException {

        final JSONArray rootReturnArray = allJSON.getJSONArray("return");
        TransactionManager.callInTransaction(siteDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Section 4 is an array of basin objects. Each one carries a display name in
                // "value_decode" and a "stations" array of site ids.
                JSONArray basinArray = rootReturnArray.getJSONObject(4).getJSONArray("return");
                for (int i = 0; i < basinArray.length(); i++) {
                    String basinName = "";
                    try {
                        JSONObject basinJSON = basinArray.getJSONObject(i);
                        basinName = basinJSON.getString("value_decode");
                        // Drops a leading three-digit code and the character after it. For
                        // example, "123 North Basin" becomes "North Basin", while "12 North" is
                        // left as is because its third character is not a digit.
                        if (basinName.length() > 4 && Character.isDigit(basinName.charAt(0)) && Character.isDigit(basinName.charAt(1)) && Character.isDigit(basinName.charAt(2))) {
                            basinName = basinName.substring(4);
                        }
                        JSONArray stationsArray = basinJSON.getJSONArray("stations");
                        for (int j = 0; j < stationsArray.length(); j++) {
                            String siteId = stationsArray.getString(j);
                            Site existingSite = getSite(siteId);
                            // Ids that are not in the site table are ignored. A site is written
                            // only when its stored basin differs, which avoids an update for every
                            // unchanged station.
                            if ((existingSite != null) && !existingSite.getRiverBasin().equals(basinName)) {
                                existingSite.setRiverBasin(basinName);
                                siteDao.update(existingSite);
                            }
                        }
                    } catch (JSONException justSkipTheBasin) {
                        // Only this basin is lost. The loop carries on with the next one, and the
                        // transaction is not rolled back.
                        Log.e(LogTags.SERVICE, "Error parsing basins with name " + basinName, justSkipTheBasin);
                    }
                }
                return null;
            }
        });

    }

    /**
     * Rebuilds the site table from section 0 in one transaction. It upserts every parsable row,
     * then deletes the sites (and their favourites) whose ids were stored before but are absent
     * from the new list.
     */
    protected void parseAndSaveSites(JSONObject allJSON) throws JSONException, SQLException {
        final JSONArray rootReturnArray = allJSON.getJSONArray("return");

        TransactionManager.callInTransaction(siteDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Set<String> existingSiteIds = new HashSet<String>();
                // Snapshot of every stored site id. Each id seen in the download is removed from
                // this set, so whatever is left at the end is a site the server no longer lists.
                GenericRawResults<String[]> currentSiteIdsResults = siteDao.queryRaw("SELECT _id from Site");
                for (String[] rowArray : currentSiteIdsResults) {
                    existingSiteIds.add(rowArray[0]);
                }


                // Section 0 nests its site rows one level deeper than most sections:
                // return[0].return.rows.
                JSONArray siteJSONArray = rootReturnArray.getJSONObject(0).getJSONObject("return").getJSONArray("rows");
                for (int i = 0; i < siteJSONArray.length(); i++) {
                    JSONObject siteJSON = siteJSONArray.getJSONObject(i);
                    String siteId = "Unknown";
                    try {
                        siteId = siteJSON.getString("station");
                        String siteName = toTitleCase(siteJSON.getString("stname"));
                        String siteShortName = toTitleCase(siteJSON.getString("shortname"));
                        double latitude = siteJSON.getDouble("latitude");
                        double longitude = siteJSON.getDouble("longitude");
                        String siteTypeStr = siteJSON.getString("stntype");
                        Site.SiteType siteType;

                        // Station type "STO" becomes Dam and "GWP" becomes Ground_Water. Every
                        // other code, including an unknown one, is treated as a River site.
                        if (siteTypeStr.equals("STO")) {
                            siteType = Site.SiteType.Dam;
                        } else if (siteTypeStr.equals("GWP")) {
                            siteType = Site.SiteType.Ground_Water;
                        } else {
                            siteType = Site.SiteType.River;
                        }


                        // createOrUpdate writes this freshly built Site over any stored row with
                        // the same id. The empty basin is filled in later by
                        // parseBasinListAndUpdateSites.
                        Site site = new Site(siteId, siteName, siteShortName, latitude, longitude, "", siteType);
                        siteDao.createOrUpdate(site);
                        existingSiteIds.remove(siteId);
                    } catch (JSONException e) {
                        Log.e(LogTags.SERVICE, "Error parsing site with ID " + siteId, e);
                        // Still in the list, so the stored site and its favourites are kept.
                        existingSiteIds.remove(siteId);
                    }

                }

                //anything remaining in the existingSites not in the new site list should be deleted
                removeDeletedSiteFavorites(existingSiteIds);
                // Favourites are removed first, so no favourite is left pointing at a site id that
                // is about to disappear.
                for (String deleteSiteId : existingSiteIds) {
                    siteDao.deleteById(deleteSiteId);
                }
                return null;
            }
        });
    }

    /**
     * Reads maximum and minimum cross-section heights from section 6 and stores them on each site.
     * There is no per-entry catch here, so any malformed entry throws out of the transaction and
     * rolls back every min/max update from this run.
     */
    protected void parseAndSaveSiteCrossSectionMinMax(JSONObject allJSON) throws JSONException, SQLException {

        final JSONArray rootReturnArray = allJSON.getJSONArray("return");

        TransactionManager.callInTransaction(siteDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Section 6 is a JSON object keyed by site id rather than an array, so the loop
                // walks its keys.
                JSONObject rowsBySiteId = rootReturnArray.getJSONObject(6).getJSONObject("return").getJSONObject("rows");
                Iterator<String> keys = rowsBySiteId.keys();
                while (keys.hasNext()) {
                    String siteID = keys.next();
                    JSONObject siteData=rowsBySiteId.getJSONObject(siteID);
                    // The text is two comma-separated "key=value" pairs, maximum first. For
                    // example, "a=12.5,b=3.0" gives a maximum of 12.5 and a minimum of 3.0. The
                    // keys themselves are ignored.
                    String gaugeData = (siteData.getJSONObject("GAUGE100").getJSONObject("0").getString("text"));
                    String[] maxMinData = gaugeData.split(",");
                    Double maxHeight = Double.parseDouble(maxMinData[0].split("=")[1]);
                    Double minHeight = Double.parseDouble(maxMinData[1].split("=")[1]);
                    Site site = getSite(siteID);
                    // Sites that are not stored locally are skipped, so section 6 cannot create
                    // sites.
                    if (site == null){
                        continue;
                }
                    site.setCrossSectionValues(minHeight,maxHeight);
                    siteDao.update(site);
                }
                return null;
            }
        });
    }

    /**
     * Trims the input, then capitalises the first letter after any non-letter and lowercases every
     * other letter. For example, "O'BRIEN CREEK AT BRIDGE" becomes "O'Brien Creek at Bridge".
     */
    private String toTitleCase(final String str) {

        final StringBuilder result = new StringBuilder();

        boolean capitalizeNext = true;

        for (final char c : str.trim().toCharArray()) {
            if (!Character.isLetter(c)) {
                capitalizeNext = true;
                result.append(c);
            } else if (capitalizeNext) {
                capitalizeNext = false;
                result.append(Character.toTitleCase(c));
            } else {
                result.append(Character.toLowerCase(c));
            }
            // The check runs after each appended character, so " At " is lowered as soon as the
            // space after it is added. A trailing "At" with no following space, or one at the very
            // start, stays capitalised.
            if (result.length() > 4 && result.subSequence(result.length() - 4, result.length()).equals(" At ")){
                result.replace(result.length() - 4, result.length(), " at ");
            }
        }

        return result.toString();
    }

    /**
     * Applies section 1's flood thresholds to stored sites. Each row gives a station id and a
     * "text" holding three comma-separated levels. Sites that are not stored locally are skipped,
     * and unparsable rows are logged without stopping the loop.
     */
    protected void parseAndSaveBomFloodLevels(JSONObject allJSON) throws JSONException, SQLException {

        final JSONArray rootReturnArray = allJSON.getJSONArray("return");
        TransactionManager.callInTransaction(siteDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Section 1 rows sit under return[1].return.rows.
                JSONArray floodLevelsJSONArray = rootReturnArray.getJSONObject(1).getJSONObject("return").getJSONArray("rows");
                for (int i = 0; i < floodLevelsJSONArray.length(); i++) {
                    String siteId = "Unknown";
                    try {
                        JSONObject levelJSON = floodLevelsJSONArray.getJSONObject(i);
                        siteId = levelJSON.getString("station");
                        String floodLevelText = levelJSON.getString("text");
                        Site site = getSite(siteId);
                        if (site == null) {
                            continue;
                        }

                        String[] levels = floodLevelText.split(",");
                        // The order is minor, moderate, major. For example, "1.5,2.5,4.0" sets
                        // minor 1.5, moderate 2.5 and major 4.0. A different count of parts, or
                        // any part that is not a number, marks the site's levels invalid instead.
                        if (levels.length == 3) {
                            try {
                                double minor = Double.parseDouble(levels[0]);
                                double moderate = Double.parseDouble(levels[1]);
                                double major = Double.parseDouble(levels[2]);
                                site.setFloodLevels(minor, moderate, major);


                            } catch (NumberFormatException parseException) {
                                site.setInvalidFloodLevels();
                            }
                        } else {
                            site.setInvalidFloodLevels();
                        }
                        // The site is written whether its levels were valid or invalid.
                        // downloadAndUpdateFloodLevels later selects sites by either flag.
                        siteDao.update(site);
                    } catch (JSONException e) {
                        Log.e(LogTags.SERVICE, "Error parsing bom levels for " + siteId, e);
                    }

                }
                return null;
            }
        });
    }

    /**
     * Adds cross-section profiles from two sources in the document, section 2 and then section 5,
     * inside one transaction. A site that already had slices before this run is skipped in both
     * sources, so stored profiles are kept rather than replaced.
     */
    protected void parseAndSaveCrossSections(JSONObject allJSON) throws JSONException, SQLException {

        final JSONArray rootReturnArray = allJSON.getJSONArray("return");

        TransactionManager.callInTransaction(crossSectionSliceDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                // Taken once, before any inserts, so this set reflects only the slices stored
                // before this refresh.
                GenericRawResults<String[]> currentSiteIdsResults = crossSectionSliceDao.queryRaw("SELECT DISTINCT siteId from crosssectionslice");
                Set<String> existingCrossSectionSiteIds = new HashSet<String>();
                for (String[] rowArray : currentSiteIdsResults) {
                    existingCrossSectionSiteIds.add(rowArray[0]);
                }

                //Cross sections 1
                JSONArray surveyCrossSectionArray = rootReturnArray.getJSONObject(2).getJSONArray("return");
                int length = surveyCrossSectionArray.length();
                for (int i = 0; i < length; i++) {
                    String siteId = "Unknown";
                    try {
                        JSONObject stationJSON = surveyCrossSectionArray.getJSONObject(i);
                        siteId = stationJSON.getString("station").trim();
                        // Stations without a "sections" object carry no profile and are passed
                        // over.
                        if (!stationJSON.has("sections")) {
                            continue;
                        }
                        // Already-profiled sites keep their stored slices, and nothing more is
                        // added for them.
                        if (existingCrossSectionSiteIds.contains(siteId)) {
                            continue;
                        }
                        JSONObject sectionsJSON = stationJSON.getJSONObject("sections");
                        Iterator<String> sectionsKeys = sectionsJSON.keys();
                        // Only the first survey the key iterator returns is used. Any further keys
                        // under "sections" are ignored.
                        String firstKey = sectionsKeys.next();
                        JSONArray crossSectionJSONArray = sectionsJSON.getJSONArray(firstKey);


                        final List<CrossSectionSlice> slices = new ArrayList<CrossSectionSlice>();
                        final String siteIdCopy = siteId;
                        for (int j = 0; j < crossSectionJSONArray.length(); j++) {
                            JSONObject sliceJSON = crossSectionJSONArray.getJSONObject(j);
                            double chain = sliceJSON.getDouble("chain");
                            double rl = sliceJSON.getDouble("rl");
                            CrossSectionSlice slice = new CrossSectionSlice(siteIdCopy, chain, rl);
                            slices.add(slice);

                        }

                        // The slices of one site are inserted as a batch inside the surrounding
                        // transaction.
                        crossSectionSliceDao.callBatchTasks(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                for (CrossSectionSlice slice : slices) {
                                    crossSectionSliceDao.create(slice);
                                }
                                return null;
                            }
                        });
                    } catch (JSONException e) {
                        Log.e(LogTags.SERVICE, "Error parsing cross sections for site ID " + siteId, e);
                    }
                }
                //Cross sections 2

                JSONArray sitesArray = rootReturnArray.getJSONObject(5).getJSONObject("return").getJSONArray("sites");
                // The second source sits in section 5 under return.sites. It names the site by
                // "site" and lists its profile as "points".
                int sitesArrayLength = sitesArray.length();
                for (int i = 0; i < sitesArrayLength; i++) {
                    String siteId = "Unknown";
                    try {
                        JSONObject siteJSON = sitesArray.getJSONObject(i);
                        if (!siteJSON.has("site")) {
                            continue;
                        }
                        siteId = siteJSON.getString("site").trim();
                        if (!siteJSON.has("points")) {
                            continue;
                        }

                        if (existingCrossSectionSiteIds.contains(siteId)) {
                            continue;
                        }
                        JSONArray crossSectionJSONArray = siteJSON.getJSONArray("points");
                        final List<CrossSectionSlice> slices = new ArrayList<CrossSectionSlice>();
                        final String siteIdCopy = siteId;
                        for (int j = 0; j < crossSectionJSONArray.length(); j++) {
                            JSONObject sliceJSON = crossSectionJSONArray.getJSONObject(j);
                            // In this source, "vt" becomes the chain and "vf" the level. Points
                            // with a chain of 1 or less are dropped, so of chains 0.5, 1 and 1.2
                            // only 1.2 is stored.
                            double chain = sliceJSON.getDouble("vt");
                            double rl = sliceJSON.getDouble("vf");
                            // Only points with a chain above 1 are kept
                            if (chain > 1) {
                                CrossSectionSlice slice = new CrossSectionSlice(siteIdCopy, chain, rl);
                                slices.add(slice);
                            }
                        }

                        crossSectionSliceDao.callBatchTasks(new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                for (CrossSectionSlice slice : slices) {
                                    crossSectionSliceDao.create(slice);
                                }
                                return null;
                            }
                        });
                    } catch (JSONException e) {
                        Log.e(LogTags.SERVICE, "Error parsing cross sections for site ID " + siteId, e);
                    }
                }

                crossSectionSliceDao.queryForAll();
                return null;
            }
        });
    }

    /**
     * Replaces every stored site image with those in section 3. Each station lists image rows
     * under tables.site, and only rows carrying a "filename" produce an image.
     */
    protected void parseAndSaveSiteImages(JSONObject allJSON) throws JSONException, SQLException {
        final JSONArray rootReturnArray = allJSON.getJSONArray("return");

        TransactionManager.callInTransaction(siteImagesDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Every stored image is deleted first, inside the same transaction, so a failure
                // rolls back to the previous set of images.
                siteImagesDao.deleteBuilder().delete();
                JSONArray imageArray = rootReturnArray.getJSONObject(3).getJSONArray("return");
                for (int i = 0; i < imageArray.length(); i++) {
                    String siteId = "Unknown";
                    try {
                        JSONObject stationJSON = imageArray.getJSONObject(i);
                        siteId = stationJSON.getString("station");

                        JSONArray imageInfoJSONArray = stationJSON.getJSONObject("tables").getJSONArray("site");

                        for (int j = 0; j < imageInfoJSONArray.length(); j++) {
                            if (imageInfoJSONArray.getJSONObject(j).has("filename")) {
                                String imageUrl = imageInfoJSONArray.getJSONObject(j).getString("filename");
                                // Only the text after the last '/' is URL-encoded, and '+' is
                                // turned into "%20" so spaces stay valid in a path. For example,
                                // "photos/site one.jpg" becomes "photos/site%20one.jpg". A name
                                // with no '/' gives an index of -1, so the whole string is
                                // encoded.
                                int index = imageUrl.lastIndexOf('/');
                                String beforeForwardSlash = imageUrl.substring(0, index + 1);
                                String afterForwardSlash = URLEncoder.encode(imageUrl.substring(index + 1)
                                        , "utf-8")
                                        .replace("+", "%20");
                                imageUrl = beforeForwardSlash + afterForwardSlash;

                                SiteImage siteImage = new SiteImage(siteId, imageUrl);
                                siteImagesDao.create(siteImage);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(LogTags.SERVICE, "Error parsing site images for site ID " + siteId, e);
                    }
                }
                return null;
            }
        });
    }



    //\Update functions
    public void downloadAndUpdateSites(final Context context, SiteDownloadProgress progressCallback) throws IOException, JSONException, SQLException, NullPointerException, Exception {

        // Full refresh: download the archive, parse it, then apply the six sections in order,
        // reporting each stage through progressCallback. The MD5 and the site-list stamp are saved
        // only after every step succeeds. A failure partway leaves the old MD5 in place, so
        // checkMD5NeedsUpdate keeps reporting that an update is needed.
        progressCallback.onStageChanged("Downloading data");
        String s = "";
        // The base comes from currentServerMode, so this throws NullPointerException if
        // setServerMode has not run.
        URL url = new URL(getDwrCacheServerName()+"dwrcache.zip");
        URLConnection urlConnection = url.openConnection();

        ZipInputStream zin = new ZipInputStream(urlConnection.getInputStream());
        ZipEntry entry;
        try {
            // The s.length() test ends the loop once one ".json" entry has produced text. Any
            // later entries are never read.
            while ((entry = zin.getNextEntry()) != null && s.length() == 0) {
                if (entry.getName().endsWith(".json")) {
                    // The entry's bytes are UTF-8 text.
                    InputStreamReader reader = new InputStreamReader(zin, "UTF-8");
                    // Reads one character at a time until the current entry ends, which is when
                    // the reader returns -1.
                    int buffer = reader.read();
                    while(buffer != -1) {
                        s += (char) buffer;
                        buffer = reader.read();
                    }
                }
            }
        } finally {
            zin.close();
        }

        progressCallback.onStageChanged("Parsing data");
        JSONObject allJSON = new JSONObject(s);
        // Drops the only reference to the raw text before the large parse continues, so the string
        // can be reclaimed.
        s = null;
        System.gc();

        JSONArray returnArray = allJSON.getJSONArray("return");
        // Exactly seven sections are required, because the parse steps read fixed indices 0 to 6.
        if (returnArray.length() != 7) {
            throw new JSONException("expected return array to contain 5 objects, instead there are " + returnArray.length());
        }
        progressCallback.onStageChanged("Updating Sites");
        // Sites go first because the cross-section limit, flood-level and basin steps look each
        // site up with getSite, and skip ids that are not yet stored.
        parseAndSaveSites(allJSON);
        progressCallback.onStageChanged("Updating Cross Section min/max");
        parseAndSaveSiteCrossSectionMinMax(allJSON);
        progressCallback.onStageChanged("Updating Flood Levels");
        parseAndSaveBomFloodLevels(allJSON);
        progressCallback.onStageChanged("Updating Cross Sections");
        parseAndSaveCrossSections(allJSON);
        progressCallback.onStageChanged("Updating Site Images");
        parseAndSaveSiteImages(allJSON);
        progressCallback.onStageChanged("Updating Basin List");
        parseBasinListAndUpdateSites(allJSON);
        // Fetched after all sections are saved, so the stored value marks a completed refresh.
        String newMD5 = getUrl(getDwrCacheServerName()+"dwrcache.md5.txt").toString();
        // save MD5
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putString(PREF_DWRCACHE_MD5_KEY, newMD5).commit();

        showLastUpdatedTime();

        // Records the completion time under SITE_LIST_KEY. siteListNeedsUpdating and
        // hasSiteListBeenDownloadedOnce read this stamp.
        setLastUpdatedTime(LastUpdatedTime.SITE_LIST_KEY);

    }

    /**
     * Downloads the server's checksum text and compares it with the stored one. Any difference
     * means the archive should be fetched again.
     */
    public boolean checkMD5NeedsUpdate(Context context) throws IOException, NullPointerException {
        /* check MD5 first */
        String newMd5 = getUrl(getDwrCacheServerName()+"dwrcache.md5.txt").toString();
        // Before the first successful refresh, the default "no md5" is returned. That differs from
        // any ordinary checksum text, so the check reports that an update is needed.
        String oldMd5 = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getString(PREF_DWRCACHE_MD5_KEY, "no md5");
        return (!newMd5.equals(oldMd5));
    }

    /**
     * Stores an empty checksum, so the next checkMD5NeedsUpdate reports a difference unless the
     * server's text is empty too.
     */
    public void resetMd5(Context context) {
        // Reset MD5 so that next time we update from web no matter what
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putString(PREF_DWRCACHE_MD5_KEY, "").commit();
    }

    public AndroidDatabaseResults searchSites(String query) {
        return searchSites(query, null);
    }

    /**
     * Splits the query on single spaces and requires every token to appear, as a substring, in at
     * least one of name, _id, shortName or riverBasin. An optional site-type filter can be added.
     * The result is a raw cursor ordered by shortName, and mapSiteResults turns its rows into
     * Sites.
     */
    public AndroidDatabaseResults searchSites(String query, Site.SiteType siteType) {
        try {


            String[] textTokens = query.split(" ");
            QueryBuilder<Site, String> queryBuilder = siteDao.queryBuilder();
            Where<Site, String> where = queryBuilder.where();
            int i =0;
            // Each token adds one OR group. where.and(i) then joins the last i groups with AND.
            // For example, "north creek" needs a row matching "%north%" in some column and
            // "%creek%" in some column. An empty token from a double space becomes "%%", which
            // matches any non-null value.
            for (String token : textTokens) {
                i++;
                where.or(where.like("name", "%" + token + "%"), where.like("_id", "%" + token + "%")
                        , where.like("shortName", "%" + token + "%")
                        , where.like("riverBasin", "%" + token + "%"));
            }
            where.and(i);
            // With token groups present, the type test is ANDed onto them. Otherwise it is the
            // only clause.
            if (siteType != null) {
                if(i>0) {
                    where.and().eq("siteType", siteType);
                }else{
                    where.eq("siteType", siteType);
                }
            }
            queryBuilder.orderBy("shortName",true);
            // Returns the underlying database results rather than mapped objects, so a UI can walk
            // them as a cursor.
            return (AndroidDatabaseResults) queryBuilder.iterator().getRawResults();
        } catch (SQLException sqlException) {
            throw new RuntimeException("Error searching sites for " + query, sqlException);
        }
    }

    /**
     * Maps the row the results are currently on into a Site. This relies on the query having been
     * a select-all over the site table, as searchSites builds.
     */
    public Site mapSiteResults(AndroidDatabaseResults results) {
        return siteDao.mapSelectStarRow(results);
    }

    public List<Site> getAllSites() {
        return siteDao.queryForAll();

    }

    /**
     * Returns sites of one type, ordered by short name. The SQLException is rethrown unchecked.
     */
    public List<Site> getSites(Site.SiteType siteType) {
        try {
            QueryBuilder<Site, String> queryBuilder = siteDao.queryBuilder();
            queryBuilder.orderBy("shortName",true);
            queryBuilder.where().eq("siteType", siteType);
            return queryBuilder.query();
        } catch (SQLException sqlException) {
            throw new RuntimeException("Error searching sites for " + siteType, sqlException);
        }

    }

    /**
     * ORMLite returns null when no row has this id. Every parse step that looks up sites checks
     * for that null.
     */
    public Site getSite(String siteID) {
        return siteDao.queryForId(siteID);
    }

    //Site Values Functions
    protected List<InstantaneousValue> parseInstantaneousValuesJson(String jsonStr) throws JSONException, ParseException {
        // Turns a latest-values response into InstantaneousValue objects. The response's "return"
        // object maps each site id to an array of traces. Traces flagged with "error_msg", and
        // those whose "varto" id is not a known SiteVariableType, are skipped. The result is
        // sorted by type priority.
        List<InstantaneousValue> newValues = new ArrayList<InstantaneousValue>();
        JSONTokener jsonParser = new JSONTokener(jsonStr);
        JSONObject root = (JSONObject) jsonParser.nextValue();
        JSONObject returnJSON = root.getJSONObject("return");

        Iterator<String> it = returnJSON.keys();
        while (it.hasNext()) {
            String siteId = it.next();
            JSONArray siteReturnJSON = returnJSON.getJSONArray(siteId);
            for (int i = 0; i < siteReturnJSON.length(); i++) {
                JSONObject valueJSONObject = siteReturnJSON.getJSONObject(i);
                if (valueJSONObject.has("error_msg")) {
                    continue;
                }
                int variableId = valueJSONObject.getInt("varto");
                SiteVariableType variableType = SiteVariableType.findByID(variableId);
                if (variableType == null) {
                    continue;
                }
                JSONArray values = valueJSONObject.getJSONArray("values");
                for (int j = 0; j < values.length(); j++) {
                    JSONObject value = values.getJSONObject(j);
                    // A reading needs both "v" and "p". Entries missing either are passed over.
                    if (!value.has("v") || !value.has("p")) {
                        continue;
                    }
                    double readingValue = value.getDouble("v");
                    String trendString = value.getString("trend");
                    InstantaneousValue.Trend trend;
                    // The trend symbol "0" means Steady, "+" Rising and "-" Falling. Anything else
                    // is Unknown.
                    if (trendString.equals("0")) {
                        trend = InstantaneousValue.Trend.Steady;
                    } else if (trendString.equals("+")) {
                        trend = InstantaneousValue.Trend.Rising;
                    } else if (trendString.equals("-")) {
                        trend = InstantaneousValue.Trend.Falling;
                    } else {
                        trend = InstantaneousValue.Trend.Unknown;
                    }
                    String dateStr;
                    // Variables queried as instantaneous ranges carry their timestamp in "time".
                    // Every other range uses "time_end".
                    if (variableType.getQueryRange() == HistoricalQueryRange.InstantaneousValueRange || variableType.getQueryRange() == HistoricalQueryRange.AllInstantaneousValueRange) {
                        dateStr = value.getString("time");
                    } else {
                        dateStr = value.getString("time_end");
                    }

                    Log.i(LogTags.SERVICE, "WEB_SERVICE_DATE_FORMAT " +dateStr + "  " + WEB_SERVICE_DATE_FORMAT );

                    // The fourteen-digit value is parsed by the shared WEB_SERVICE_DATE_FORMAT. A
                    // bad value throws ParseException, which ends the whole parse.
                    Date readingTime = WEB_SERVICE_DATE_FORMAT.parse(dateStr);

                    // A non-empty "p" other than 100 drops the reading, unless the variable is
                    // RainfallTo9Am, in which case it is kept as RainfallSince9Am. So a
                    // RainfallTo9Am reading with p 100 is stored as is, while one with p 50 is
                    // stored as RainfallSince9Am. An empty "p" keeps the reading unchanged.
                    if (!value.getString("p").isEmpty()) {
                        if (value.getDouble("p") != 100.0) {
                            if (variableType == SiteVariableType.RainfallTo9Am) {
                                newValues.add(new InstantaneousValue(SiteVariableType.RainfallSince9Am, siteId, readingTime, readingValue, trend));
                            }
                            continue;
                        }
                    }


                    newValues.add(new InstantaneousValue(variableType, siteId, readingTime, readingValue, trend));

                }
            }
        }
        //To show type order for instantaneous values
        Collections.sort(newValues, new Comparator<InstantaneousValue>() {
            @Override
            public int compare(InstantaneousValue lhs, InstantaneousValue rhs) {
                // Orders readings by ascending type priority, so a priority-1 value comes before a
                // priority-3 one. Collections.sort is stable, so readings with equal priority keep
                // their response order.
                return lhs.getType().getPriority() - rhs.getType().getPriority();
            }
        });

        return newValues;

    }

    /**
     * Replaces the stored readings for the requested sites in one transaction. An empty list
     * returns before touching the database, which leaves the earlier readings in place.
     */
    protected void persistSiteValueList(final List<InstantaneousValue> valuesList, final List<String> siteIds) throws SQLException {
        if(valuesList.isEmpty()){
            return;
        }
        try {
            TransactionManager.callInTransaction(siteDao.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Clears readings for every requested site, including sites that returned
                    // nothing this time, so stale values for those sites disappear.
                    for (String siteId : siteIds) {
                        DeleteBuilder<InstantaneousValue, Integer> deleteQB = instantaneousValueDao.deleteBuilder();
                        deleteQB.where().eq("siteId", siteId);
                        deleteQB.delete();
                    }
                    for (InstantaneousValue value : valuesList) {
                        // createOrUpdate lets a value whose id matches an existing row overwrite
                        // it instead of failing.
                        instantaneousValueDao.createOrUpdate(value);
                    }

                    return null;
                }
            });
        } catch (SQLException e) {
            Log.e(LogTags.SERVICE, "Error saving site list " + e.getMessage(), e);
            // Not saved, so the sites must not be stamped as updated.
            throw e;
        }
    }

    /**
     * Reads a site's stored readings in ascending "sequence" order. A database error is logged and
     * returns an empty list rather than throwing.
     */
    public List<InstantaneousValue> getSiteValues(String siteId) {
        try {
            QueryBuilder<InstantaneousValue, Integer> queryBuilder = instantaneousValueDao.queryBuilder();
            queryBuilder.orderBy("sequence", true);
            queryBuilder.where().eq("siteId", siteId);
            return queryBuilder.query();
        } catch (SQLException sqlException) {
            Log.e(LogTags.SERVICE, "Error getting site values " + sqlException.getMessage(), sqlException);
            return new ArrayList<InstantaneousValue>();
        }
    }

    /**
     * Collects the site ids and delegates, so callers holding Site objects share the same
     * download, persist and stamp path.
     */
    public List<InstantaneousValue>downloadAndUpdateSiteValues(List<Site> sites) throws IOException, JSONException, ParseException, SQLException {
        List<String> siteIds = new ArrayList<String>(sites.size());
        for (Site site : sites) {
            siteIds.add(site.getSiteId());
        }
        return downloadAndUpdateSiteIdValues(siteIds);
    }

    /**
     * Posts one request covering all the ids, parses the reply, saves it, and then stamps each
     * site's instantaneous-values key. It returns the parsed readings in priority order.
     */
    public List<InstantaneousValue>downloadAndUpdateSiteIdValues(List<String> siteIds) throws IOException, JSONException, ParseException, NullPointerException, SQLException {
        // Fixed request body asking for the latest value of each listed trace. The site list
        // replaces the ##siteIds## placeholder.
        String requestJson = "{\"function\":\"get_latest_ts_values\",\"version\":2,\"params\":{\"site_list\":\"##siteIds##\",\"datasource\":\"CP\",\"trace_list\":[{\"varfrom\":\"130.00\",\"varto\":\"130\",\"anyqual\":\"1\"},{\"varfrom\":\"130.00\",\"varto\":\"134\",\"anyqual\":\"1\"},{\"varfrom\":\"130.00\",\"varto\":\"448\",\"anyqual\":\"1\"},{\"varfrom\":\"110.00\",\"varto\":\"115\",\"anyqual\":\"1\"},{\"varfrom\":\"110.00\",\"varto\":\"110\",\"anyqual\":\"1\"},{\"varfrom\":\"100.00\",\"varto\":\"100\",\"anyqual\":\"1\"},{\"varfrom\":\"2010.00\",\"varto\":\"2010\",\"anyqual\":\"1\"},{\"varfrom\":\"2080.00\",\"varto\":\"2080\",\"anyqual\":\"1\"},{\"varfrom\":\"154.00\",\"varto\":\"154\",\"accum_period\":\"1440\",\"daystart\":\"0000\",\"accum_partial\":\"1\",\"anyqual\":\"1\"},{\"varfrom\":\"100.00\",\"varto\":\"141\",\"anyqual\":\"1\"},{\"varfrom\":\"10.00\",\"varto\":\"10\",\"accum_period\":\"1440\",\"daystart\":\"0900\",\"accum_partial\":\"1\",\"anyqual\":\"1\"},{\"varfrom\":\"422.00\",\"varto\":\"422\",\"accum_period\":\"1440\",\"daystart\":\"0900\",\"accum_partial\":\"1\",\"anyqual\":\"1\"},{\"varfrom\":\"459.00\",\"varto\":\"459\",\"accum_period\":\"1440\",\"daystart\":\"0900\",\"accum_partial\":\"1\",\"anyqual\":\"1\"},{\"varfrom\":\"2030.00\",\"varto\":\"2030\",\"anyqual\":\"1\"},{\"varfrom\":\"2100.00\",\"varto\":\"2100\",\"anyqual\":\"1\"},{\"varfrom\":\"2351.00\",\"varto\":\"2351\",\"anyqual\":\"1\"},{\"varfrom\":\"121.00\",\"varto\":\"121\",\"anyqual\":\"1\"},{\"varfrom\":\"2009.00\",\"varto\":\"2009\",\"anyqual\":\"1\"},{\"varfrom\":\"189.00\",\"varto\":\"189\",\"anyqual\":\"1\"},{\"varfrom\":\"156.00\",\"varto\":\"156\",\"anyqual\":\"1\"}]}}";


        // The ids are joined with commas and no spaces. For example, ids A and B give "A,B", and
        // an empty list gives an empty site list.
        StringBuilder listOfSiteIds = new StringBuilder();
        for (String id : siteIds) {
            if (listOfSiteIds.length() > 0) listOfSiteIds.append(",");
            listOfSiteIds.append(id);
        }

        String resultJSONStr = postUrl(getServerName() + "/cgi/webservice.pl?ver=2", requestJson.replace("##siteIds##", listOfSiteIds.toString())).toString();
        List<InstantaneousValue> newValues = parseInstantaneousValuesJson(resultJSONStr);
        // Persisting before stamping means a save failure throws before any site is marked fresh.
        persistSiteValueList(newValues, siteIds);

        // Reached even when the parsed list was empty and nothing was written. Each key is the
        // instantaneous-values prefix, "_" and the site id.
        for (String siteId : siteIds) {
           setLastUpdatedTime(LastUpdatedTime.SITE_INSTANTANEOUS_VALES_KEY + "_" + siteId);
        }

        return newValues;
    }

    /**
     * Wraps a single id in a list and uses the multi-site path, so it persists and stamps in the
     * same way.
     */
    public List<InstantaneousValue>downloadAndUpdateSiteValues(String siteId) throws IOException, JSONException, ParseException, SQLException {

        List<String> siteIds = new ArrayList<String>();
        siteIds.add(siteId);
        return downloadAndUpdateSiteIdValues(siteIds);

    }

    /**
     * Returns a site's profile ordered by ascending chain, ready to draw left to right. A database
     * error gives an empty list.
     */
    public List<CrossSectionSlice> getSiteCrossSections(String siteId) {
        try {
            QueryBuilder<CrossSectionSlice, Integer> queryBuilder = crossSectionSliceDao.queryBuilder();
            queryBuilder.where().eq("siteId", siteId);
            queryBuilder.orderBy("chain", true);
            System.out.println("--------------query builder success");
            return queryBuilder.query();
        } catch (SQLException sqlException) {
            Log.e(LogTags.SERVICE, "Error getting cross sections for " + siteId);
            return new ArrayList<CrossSectionSlice>();
        }
    }

    //------------------------------
    public List<HistoricalValue> downloadAndUpdateSiteGraphHistoricalValues(String id, SiteVariableType variableType, SiteHistoryTimeFrame timeFrame) throws SQLException, ParseException, JSONException, IOException {
        // Uses the current time as the reference for the range and tags the values for graph use.
        return downloadAndUpdateSiteHistoricalValues(id, variableType, timeFrame, new Date(), HistoricalValue.HistoricalValueUse.Graph);
    }

    /**
     * Same request as the graph variant, but the values are tagged and stored for table use.
     */
    public List<HistoricalValue> downloadAndUpdateSiteTableHistoricalValues(String id, SiteVariableType variableType, SiteHistoryTimeFrame timeFrame) throws SQLException, ParseException, JSONException, IOException {
        Log.e(LogTags.UI,"36 SiteService downloadAndUpdateSit table  " + variableType + " and type is type"+variableType.getQueryRange());
        return downloadAndUpdateSiteHistoricalValues(id, variableType, timeFrame, new Date(), HistoricalValue.HistoricalValueUse.Table);
    }
    /**
     * Fetches one site's trace for a variable over a time frame. It keeps qualifying points, sorts
     * them by time, trims recent trailing zeros, then replaces the stored values for this site,
     * type, frame and use. The reference date sets the query window and the zero-trim cutoff.
     */
    protected List<HistoricalValue> downloadAndUpdateSiteHistoricalValues(final String id, final SiteVariableType variableType, final SiteHistoryTimeFrame timeFrame, Date currentDate, final HistoricalValue.HistoricalValueUse use) throws IOException, JSONException, ParseException, SQLException , NullPointerException{

        Log.i(LogTags.SERVICE, "downloadAndUpdateSiteHistoricalValues#890");

        String requestJson = "{\"function\":\"get_ts_traces\",\"version\":2,\"params\":{\"site_list\":\"##siteId##\",\"datasource\":\"CP\",\"varfrom\":\"##varFrom##\",\"varto\":\"##varTo##\",\"start_time\":\"##startTime##\",\"end_time\":\"##endTime##\",\"data_type\":\"##dataType##\",\"interval\":\"##interval##\",\"multiplier\":\"##multiplier##\"}}";

        // The site and variable ids fill the placeholders. Start, end, interval, multiplier and
        // data type all come from the variable's query range for this frame and use.
        requestJson =
               requestJson
               .replace("##siteId##", id)
               .replace("##varFrom##", Integer.toString(variableType.getVarFromId()))
               .replace("##varTo##", Integer.toString(variableType.getVarToId()))
               .replace("##startTime##", WEB_SERVICE_DATE_FORMAT.format(variableType.getQueryRange().getStartTime(timeFrame, currentDate)))
               .replace("##endTime##", WEB_SERVICE_DATE_FORMAT.format(variableType.getQueryRange().getEndTime(timeFrame, currentDate)))
               .replace("##interval##", variableType.getQueryRange().getInterval(timeFrame, use))
               .replace("##multiplier##", variableType.getQueryRange().getMultiplier(timeFrame, use))
               .replace("##dataType##", variableType.getQueryRange().getGetDataType(timeFrame, use));

        String resultStr = postUrl(getServerName() + "/cgi/webservice.pl?ver=2", requestJson).toString();
        JSONObject root = new JSONObject(resultStr);

        JSONArray tracesArray = root.getJSONObject("return").getJSONArray("traces");
        // Only the first trace in the reply is read. An empty "traces" array throws JSONException.
        JSONObject traceJSONObj = tracesArray.getJSONObject(0);
        JSONArray traceJSONArray = traceJSONObj.getJSONArray("trace");

        final List<HistoricalValue> newValues = new ArrayList<HistoricalValue>();

        for (int i = 0; i < traceJSONArray.length(); i++) {
            JSONObject tJSON = traceJSONArray.getJSONObject(i);
            String dString = tJSON.getString("t");
            Date d = WEB_SERVICE_DATE_FORMAT.parse(dString);
            double v = tJSON.getDouble("v");
            boolean addToValues;
            // Points that carry "p" are kept only when it equals 100. Points without "p" are
            // always kept.
            if (tJSON.has("p")) {
                double p = tJSON.getDouble("p");
                addToValues = (p == 100);
            } else {
                addToValues = true;
            }
            if (addToValues) {
                HistoricalValue value = new HistoricalValue(variableType, id, d, v, timeFrame, use);
                newValues.add(value);
            }
        }

        //sort values
        Collections.sort(newValues, new Comparator<HistoricalValue>() {
            @Override
            public int compare(HistoricalValue lhs, HistoricalValue rhs) {
                // Sorts by ascending time so the trailing-zero trim below can work backwards from
                // the newest point.
                return lhs.getTime().compareTo(rhs.getTime());
            }
        });
        //remove zeros at end of date range until the last reported value where there is 0
        int removeCount = 0;
        // For any frame other than Day, zeros at the end that fall within one day before
        // currentDate are removed. For example, with currentDate at noon, values 3.2 at 9:00, 0 at
        // 10:00 and 0 at 11:00 lose both zeros. The first element is kept even when it is zero.
        if (timeFrame != SiteHistoryTimeFrame.Day && !newValues.isEmpty()) {
            int index = newValues.size() - 1;
            HistoricalValue lastValue = newValues.get(index);
            while (index != 0 && (lastValue.getValue() == 0) && ((currentDate.getTime() - lastValue.getTime().getTime()) < TimeUnit.DAYS.toMillis(1))) {
                newValues.remove(index);
                index--;
                lastValue = newValues.get(index);
                removeCount += 1;

            }
        }
        Log.i(LogTags.SERVICE, "Saving " + newValues.size() + " historical values for " + id + " for " + variableType + " over " + timeFrame +  ".  Removed " + removeCount + " 0 values");

        // Delete and insert run in one transaction, so readers see either the old set of values or
        // the new one.
        TransactionManager.callInTransaction(siteDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                //remove existing historical values for this site, type, time frame and use
                DeleteBuilder<HistoricalValue, Integer> deleter = historicalValueDao.deleteBuilder();
                deleter.where()
                        .eq("siteId", id).and()
                        .eq("type", variableType).and()
                        .eq("timeFrame", timeFrame).and()
                        .eq("use", use);
                        deleter.delete();

                for (HistoricalValue value : newValues) {
                    historicalValueDao.create(value);
                }
                return null;
            }
        });
        // The stamp key joins the prefix, site id, variable, frame and use.
        // siteHistoryNeedsUpdating rebuilds the same keys.
        setLastUpdatedTime(LastUpdatedTime.SITE_HISTORY_KEY + "_" + id + "_" + variableType + "_" + timeFrame + "_" + use);
        return newValues;
    }

    /**
     * Graph values come back oldest first, matching plotting order.
     */
    public List<HistoricalValue> getSiteGraphHistoricalValues(String siteId, SiteVariableType variableType, SiteHistoryTimeFrame timeFrame) {
        try {
            QueryBuilder<HistoricalValue, Integer> queryBuilder = historicalValueDao.queryBuilder();
            queryBuilder.where().eq("siteId", siteId).and()
                    .eq("type", variableType).and()
                    .eq("timeFrame", timeFrame).and()
                    .eq("use", HistoricalValue.HistoricalValueUse.Graph);
            queryBuilder.orderBy("time",true);
            return queryBuilder.query();
        } catch (SQLException sqlException) {
            Log.e(LogTags.SERVICE, "Error getting site historical values", sqlException);
            return new ArrayList<HistoricalValue>();
        }
    }

    /**
     * Table values come back newest first, the reverse of the graph query.
     */
    public List<HistoricalValue> getSiteTableHistoricalValues(String siteId, SiteVariableType variableType, SiteHistoryTimeFrame timeFrame) {
        try {
            QueryBuilder<HistoricalValue, Integer> queryBuilder = historicalValueDao.queryBuilder();
            queryBuilder.where().eq("siteId", siteId).and()
                    .eq("type", variableType).and()
                    .eq("timeFrame", timeFrame).and()
                    .eq("use", HistoricalValue.HistoricalValueUse.Table);
            queryBuilder.orderBy("time",false);
            return queryBuilder.query();
        } catch (SQLException sqlException) {
            Log.e(LogTags.SERVICE, "Error getting site historical values", sqlException);
            return new ArrayList<HistoricalValue>();
        }
    }

//--------------------------------


    public List<DamStorageLevel> downloadAndUpdateStorageLevels() throws JSONException, ParseException, IOException, SQLException {
        // Classifies every stored dam by its latest percentage-full reading, then replaces the
        // whole storage-level table and stamps DAM_STORAGE_KEY.
        List<Site> damSiteList = getSites(Site.SiteType.Dam);

        Map<String, InstantaneousValue> siteValueMap = new HashMap<String, InstantaneousValue>();

        // This call also saves the dams' instantaneous readings and stamps their per-site keys.
        List<InstantaneousValue> damValues = downloadAndUpdateSiteValues(damSiteList);
        for (InstantaneousValue instantaneousValue : damValues) {
            // Only percentage-full readings are kept. If a dam has several, the last one in the
            // list overwrites the earlier ones in the map.
            if (instantaneousValue.getType() == SiteVariableType.PercentageEffectiveFullStorageVolume) {
                siteValueMap.put(instantaneousValue.getSiteId(), instantaneousValue);
            }
        }

        final List<DamStorageLevel> newStorageLevels = new ArrayList<DamStorageLevel>(damSiteList.size());

        for (Site site : damSiteList) {
            InstantaneousValue instantaneousValue = siteValueMap.get(site.getSiteId());
            DamStorageLevel.Level level;
            if (instantaneousValue == null) {
                level = DamStorageLevel.Level.NoData;
            } else if (instantaneousValue.getValue() >= 80) {
                level = DamStorageLevel.Level.Over80Percent;
            } else if (instantaneousValue.getValue() >= 60) {
                level = DamStorageLevel.Level.SixtyTo80Percent;
            } else if (instantaneousValue.getValue() >= 20) {
                level = DamStorageLevel.Level.TwentyTo60Percent;
            } else {
                level = DamStorageLevel.Level.LessThan20PercentFull;
            }

            DamStorageLevel storageLevel = new DamStorageLevel(site.getSiteId(), site.getShortName(),
                    site.getLatitude(), site.getLongitude(), level);
            newStorageLevels.add(storageLevel);
        }

        // Clears every stored level before inserting, so dams that are no longer listed drop out.
        TransactionManager.callInTransaction(siteDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                damStorageLevelDao.deleteBuilder().delete();

                for (DamStorageLevel damStorageLevel : newStorageLevels) {
                    damStorageLevelDao.create(damStorageLevel);
                }
                return null;
            }
        });
        setLastUpdatedTime(LastUpdatedTime.DAM_STORAGE_KEY);
        return newStorageLevels;
    }

    /**
     * Compares the latest water level at each site that has flood thresholds with those
     * thresholds. It then replaces the flood-level table and stamps FLOOD_LEVELS_KEY.
     */
    public List<RiverFloodLevel> downloadAndUpdateFloodLevels() throws SQLException, JSONException, ParseException, IOException {
        QueryBuilder<Site, String> siteQB = siteDao.queryBuilder();
        Where<Site, String> siteWhere = siteQB.where();
        // Sites with invalid levels are included too, so they still appear, marked NoData.
        siteWhere.eq("hasFloodLevels", true).or().eq("hasInvalidFloodLevels", true);
        List<Site> sitesWithFloodLevels = siteQB.query();

        Map<String, InstantaneousValue> siteWaterLevels = new HashMap<String, InstantaneousValue>();
        // This also saves those sites' instantaneous readings and stamps their per-site keys.
        List<InstantaneousValue> floodLevelValues = downloadAndUpdateSiteValues(sitesWithFloodLevels);
        for (InstantaneousValue instantaneousValue : floodLevelValues) {
            if (instantaneousValue.getType() == SiteVariableType.WaterLevel) {
                siteWaterLevels.put(instantaneousValue.getSiteId(), instantaneousValue);
            }
        }

        final ArrayList<RiverFloodLevel> newFloodLevels = new ArrayList<RiverFloodLevel>(sitesWithFloodLevels.size());

        for (Site site : sitesWithFloodLevels) {
            RiverFloodLevel.Level level;
            InstantaneousValue instantaneousValue = siteWaterLevels.get(site.getSiteId());
            // The tests run from major down to minor. With minor 2, moderate 4 and major 6, a
            // reading of 4.5 gives ModerateToMajor and 1.9 gives BelowMinor. A missing reading or
            // invalid levels give NoData.
            if (instantaneousValue == null || site.hasInvalidLevels()) {
                level = RiverFloodLevel.Level.NoData;
            } else if (instantaneousValue.getValue() >= site.getMajorFloodLevel()) {
                level = RiverFloodLevel.Level.Major;
            } else if (instantaneousValue.getValue() >= site.getModerateFloodLevel()) {
                level = RiverFloodLevel.Level.ModerateToMajor;
            } else if (instantaneousValue.getValue() >= site.getMinorFloodLevel()) {
                level = RiverFloodLevel.Level.MinorToModerate;
            } else {
                level = RiverFloodLevel.Level.BelowMinor;
            }
            RiverFloodLevel riverFloodLevel = new RiverFloodLevel(site.getSiteId(), site.getShortName(),
                    site.getLatitude(), site.getLongitude(), level);
            newFloodLevels.add(riverFloodLevel);
        }

        // Clears the table first, so only sites in this run's query remain.
        TransactionManager.callInTransaction(siteDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                riverFloodLevelDao.deleteBuilder().delete();

                for (RiverFloodLevel riverFloodLevel : newFloodLevels) {
                    riverFloodLevelDao.create(riverFloodLevel);
                }

                return null;
            }
        });
        setLastUpdatedTime(LastUpdatedTime.FLOOD_LEVELS_KEY);
        return newFloodLevels;
    }

    /**
     * Returns the stored image URLs for one site, already encoded during the refresh. A site with
     * no images gives an empty list.
     */
    public List<String> getSiteImages(String siteId) {
        List<SiteImage> imageList = siteImagesDao.queryForEq("siteId", siteId);
        List<String> imageUrls = new ArrayList<String>(imageList.size());
        for (SiteImage image : imageList) {
            imageUrls.add(image.getImageUrl());
        }
        return imageUrls;
    }


    /**
     * Compares the flood-level stamp with its cache period through isLastUpdateOlderThan.
     */
    public boolean floodLevelsNeedUpdating() {
        return isLastUpdateOlderThan(LastUpdatedTime.FLOOD_LEVELS_CACHE_TIME, LastUpdatedTime.FLOOD_LEVELS_KEY);
    }

    public boolean storageLevelsNeedUpdating() {
        return isLastUpdateOlderThan(LastUpdatedTime.DAM_STORAGE_CACHE_TIME, LastUpdatedTime.DAM_STORAGE_KEY);
    }

    public List<DamStorageLevel> getStorageLevels() {
        return damStorageLevelDao.queryForAll();
    }

    public List<RiverFloodLevel> getFloodLevels() {
        return riverFloodLevelDao.queryForAll();
    }

    /**
     * Reads the disclaimer stamp, where 0 is treated as never accepted.
     */
    public boolean isDisclaimerAccepted() {
        return getLastUpdatedTime(LastUpdatedTime.DISCLAIMER_KEY) != 0L;
    }

    /**
     * True when the site-list stamp is older than the site-list cache period.
     */
    public boolean siteListNeedsUpdating() {
        return isLastUpdateOlderThan(LastUpdatedTime.SITE_LIST_CACHE_TIME, LastUpdatedTime.SITE_LIST_KEY);
    }

    /**
     * A stamp of 0 means downloadAndUpdateSites has not finished yet.
     */
    public boolean hasSiteListBeenDownloadedOnce() {
        return getLastUpdatedTime(LastUpdatedTime.SITE_LIST_KEY) != 0L;
    }

    public long getLastSiteListUpdate() {
        return getLastUpdatedTime(LastUpdatedTime.SITE_LIST_KEY);
    }
    /**
     * Uses the same per-site key that downloadAndUpdateSiteIdValues stamps.
     */
    public boolean siteValuesNeedsUpdating(String siteId) {
        return isLastUpdateOlderThan(LastUpdatedTime.SITE_VALUES_CACHE_TIME, LastUpdatedTime.SITE_INSTANTANEOUS_VALES_KEY + "_" + siteId);
    }
    public long getLastSiteValuesUpdateTime(String siteId) {
        return getLastUpdatedTime(LastUpdatedTime.SITE_INSTANTANEOUS_VALES_KEY + "_" + siteId);
    }
    /**
     * Stops at the first favourite whose readings are stale. An empty collection returns false.
     */
    public boolean anySiteValuesNeedsUpdating(Collection<Favourite> favourites) {
        for (Favourite favourite : favourites) {
            if (siteValuesNeedsUpdating(favourite.getSiteId())) {
                return true;
            }
        }
        return false;
    }
    public boolean siteHistoryNeedsUpdating(String siteId, SiteVariableType variableType, SiteHistoryTimeFrame timeFrame) {
        // A frame not listed below keeps a cache time of 0.
        long cacheTime = 0L;
        if (timeFrame == SiteHistoryTimeFrame.Day) {
            cacheTime = LastUpdatedTime.DAY_HISTORY_CACHE_TIME;
        }else if (timeFrame == SiteHistoryTimeFrame.Week) {
            cacheTime = LastUpdatedTime.WEEK_HISTORY_CACHE_TIME;
        }else if (timeFrame == SiteHistoryTimeFrame.Month) {
            cacheTime = LastUpdatedTime.MONTH_HISTORY_CACHE_TIME;
        }else if (timeFrame == SiteHistoryTimeFrame.Year) {
            cacheTime = LastUpdatedTime.YEAR_HISTORY_CACHE_TIME;
        }
        // Stale if either the graph copy or the table copy is past its cache time. Both are stored
        // under separate keys.
        return isLastUpdateOlderThan(cacheTime, LastUpdatedTime.SITE_HISTORY_KEY + "_" + siteId + "_" + variableType + "_" + timeFrame+ "_" +HistoricalValue.HistoricalValueUse.Graph)
                || isLastUpdateOlderThan(cacheTime, LastUpdatedTime.SITE_HISTORY_KEY + "_" + siteId + "_" + variableType + "_" + timeFrame+ "_" + HistoricalValue.HistoricalValueUse.Table);
    }

    /**
     * Turns an unset stamp of 0 into null, so callers can tell "never updated" apart from a real
     * time.
     */
    public Date getSiteInstantanousValuesLastUpdateTime(String siteId) {
        long lastUpdatedTime = getLastUpdatedTime(LastUpdatedTime.SITE_INSTANTANEOUS_VALES_KEY + "_" + siteId);
        if (lastUpdatedTime == 0L) {
            return null;
        } else {
            return new Date(lastUpdatedTime);
        }
    }

    /**
     * Deletes the favourites that point at each id. A failure for one id is logged and the loop
     * moves on to the others. parseAndSaveSites calls it inside its own transaction.
     */
    public void removeDeletedSiteFavorites(Set<String> siteIds) {
        for (String siteId : siteIds) {
            try {
                DeleteBuilder<Favourite, Integer> builder = favouriteDao.deleteBuilder();
                builder.where().eq("siteId",siteId);
                builder.delete();
            } catch (SQLException e) {
                Log.e(LogTags.SERVICE, "Error deleting site favourite" + siteId);
            }
        }
    }

    /**
     * Persists the option's name and updates the shared static mode, so the next request goes to
     * the chosen server.
     */
    public void setServerMode(Context context, ServerOptions option) {
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString(PREF_SERVER_MODE_KEY, option.getOptionName()).commit();
        currentServerMode = option;
    }

    /**
     * Restores the mode from preferences. A missing or unrecognised stored name selects
     * production.
     */
    public void setServerMode(Context context) {
        String optionName = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)
                .getString(PREF_SERVER_MODE_KEY, ServerOptions.SERVER_OPTION_PROD.getOptionName());
        currentServerMode = ServerOptions.optionForName(optionName);
    }


    /**
     * Base for web-service requests. It throws NullPointerException until setServerMode has set
     * the mode.
     */
    private String getServerName() throws NullPointerException {
        if (currentServerMode == null) {
            throw new NullPointerException("SitesService.currentServerMode  not set");
        }
        if (currentServerMode == ServerOptions.SERVER_OPTION_TEST) {
            return SERVER_NAME_TEST;
        } else {
            return SERVER_NAME_PROD;
        }
    }

    /**
     * Base directory for the archive and checksum downloads. Like getServerName, it throws
     * NullPointerException while the mode is unset.
     */
    private String getDwrCacheServerName() throws NullPointerException {
        if (currentServerMode == null) {
            throw new NullPointerException("SitesService.currentServerMode  not set");
        }
        if (currentServerMode == ServerOptions.SERVER_OPTION_TEST) {
            return DWRCACHE_ZIP_URL_TEST;
        } else {
            return DWRCACHE_ZIP_URL_PROD;
        }
    }

}
