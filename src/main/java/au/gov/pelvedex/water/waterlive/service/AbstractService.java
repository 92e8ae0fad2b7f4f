/*
 * Gives services shared helpers for fetching text over HTTP and for tracking, per string key, when
 * data was last refreshed. postUrl and getUrl each read a response body line by line into one
 * buffer and log the request and the reply. getLastUpdatedTime, setLastUpdatedTime and
 * isLastUpdateOlderThan all go through lastUpdatedTimeDao, which a subclass must assign before any
 * of them is called. setLastUpdatedTime stamps a key with the current time, and
 * isLastUpdateOlderThan compares the milliseconds elapsed since that stamp against a limit.
 */
package au.gov.pelvedex.water.waterlive.service;

import au.gov.pelvedex.water.waterlive.LogTags;
import android.util.Log;

import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.misc.TransactionManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.androidannotations.annotations.EBean;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EBean
public abstract class AbstractService {
    /**
     * Timestamp DAO keyed by string; SitesService_ and TestSitesService_ assign it in their init_
     * methods, and every timestamp helper below depends on it being set.
     */
    @OrmLiteDao(helper = NSWWaterDBHelper.class)
    protected RuntimeExceptionDao<LastUpdatedTime, String> lastUpdatedTimeDao;

    /**
     * Sends urlParameters as a UTF-8 JSON POST body and returns the reply text; an error status
     * surfaces as an IOException from getInputStream and propagates to the caller.
     */
    protected StringBuffer postUrl(String targetURL, String urlParameters) throws IOException {
        //Create connection
        URL url = new URL(targetURL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Connection", "Keep-Alive");

        connection.setRequestProperty("Content-Type",
                "application/json;charset=UTF-8");

        // The method must be set before getOutputStream, because opening the output stream
        // connects and sends the headers.
        connection.setRequestMethod("POST");


        //Send request
        DataOutputStream wr = new DataOutputStream(
                connection.getOutputStream());
        // urlParameters is the whole JSON body, not form fields; a null value throws
        // NullPointerException here, before anything is sent.
        wr.write(urlParameters.getBytes("UTF-8"));
        wr.flush();
        wr.close();

        Log.i(LogTags.SERVICE, "From url:\n" + url + "\npostBody yc:\n" + urlParameters);
        //Get Response
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        StringBuffer stringBuffer = new StringBuffer();
        String line;

        // readLine strips line terminators, so a reply of "a\nb" comes back as "ab".
        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }
        reader.close();
        Log.i(LogTags.SERVICE, "From url:\n" + url + "\nGot string:\n" + stringBuffer);
        return stringBuffer;
    }

    /**
     * Plain GET with default connection settings; it joins lines the same way as postUrl, and any
     * connect or read failure propagates as IOException.
     */
    protected StringBuffer getUrl(String targetURL) throws IOException {
        URL url = new URL(targetURL);
        URLConnection urlConnection = url.openConnection();
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuffer stringBuffer = new StringBuffer();
        String line;

        while ((line = reader.readLine()) != null) {
            stringBuffer.append(line);
        }
        reader.close();
        Log.i(LogTags.SERVICE, "From url:\n" + targetURL + "\nGot string:\n" + stringBuffer);
        return stringBuffer;
    }

    /**
     * Returns the stored epoch milliseconds for key, or 0 when no row exists, so a key that was
     * never stamped looks far out of date to isLastUpdateOlderThan.
     */
    protected long getLastUpdatedTime(String key) {
        Log.i("key:", key);
        LastUpdatedTime existingTime = lastUpdatedTimeDao.queryForId(key);
        return existingTime == null ? 0 : existingTime.getLastUpdateTime();
    }

    /**
     * Only logs the number of timestamp rows, as a trace for setLastUpdatedTime.
     */
    public void showLastUpdatedTime() {
        List<LastUpdatedTime> lasttime = lastUpdatedTimeDao.queryForAll();
        Log.d("Testing", "Size of last time" + lasttime.size());
    }

    /**
     * Writes key with the current time, and createOrUpdate replaces any earlier row for the same
     * key.
     */
    protected void setLastUpdatedTime(String key) throws SQLException {

        // The Callable runs inside one transaction; an SQLException thrown from it rolls back and
        // propagates out of this method.
        TransactionManager.callInTransaction(lastUpdatedTimeDao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                LastUpdatedTime lastUpdatedTime = new LastUpdatedTime(key, System.currentTimeMillis());
                lastUpdatedTimeDao.createOrUpdate(lastUpdatedTime);
                showLastUpdatedTime();
                return null;
            }
        });

        // Failures of this extra commit are swallowed, so only the transaction above decides
        // whether the method throws.
        try {
            lastUpdatedTimeDao.commit(lastUpdatedTimeDao.getConnectionSource().getReadOnlyConnection("LastUpdatedTime"));
        } catch (Exception e) {
            // ignore
        }
        showLastUpdatedTime();
    }

    /**
     * True only when strictly more than timeToCompareAgainst ms have passed, e.g. stamped at 1,000
     * and now 5,000 with a limit of 3,000 gives 4,000 > 3,000, so true; an elapsed time equal to
     * the limit gives false.
     */
    protected boolean isLastUpdateOlderThan(long timeToCompareAgainst, String key) {
        return System.currentTimeMillis() - getLastUpdatedTime(key) > timeToCompareAgainst;
    }

    /**
     * Reads like getUrl but catches any failure, logs it with the connection URL, and returns
     * whatever was read before the failure, which may be empty.
     */
    private StringBuffer stringFromUrlConnection(URLConnection connection) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;

            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (Exception e) {
            Log.e(LogTags.SERVICE, "From url:\n"
                    + connection.getURL() + "\n got error \n "
                    + e.getMessage());
        }
        return stringBuffer;
    }

}
