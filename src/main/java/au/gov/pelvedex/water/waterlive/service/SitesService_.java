/*
 * Provides one process-wide SitesService bound to the application context, and sets the helper and
 * DAO fields that the base classes read. getInstance_ builds the instance on its first call: it
 * clears the view-change notifier, constructs the instance, runs init_ and then restores the
 * previous notifier. init_ gets the database helper and wraps each entity DAO in a
 * RuntimeExceptionDao, so callers handle no checked SQLException from DAO calls. Each DAO is
 * created in its own try block, so one failure is logged and leaves only that field null while the
 * rest are still set.
 */
package au.gov.pelvedex.water.waterlive.service;

import android.content.Context;
import android.util.Log;

import au.gov.pelvedex.water.waterlive.domain.CrossSectionSlice;
import au.gov.pelvedex.water.waterlive.domain.DamStorageLevel;
import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.domain.RiverFloodLevel;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteImage;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SitesService_ extends SitesService {
    /**
     * Holds the application context taken in getInstance_, not the context the caller passed in.
     */
    private Context context_;

    /**
     * Set by the first getInstance_ call and returned by every later call.
     */
    private static SitesService_ instance_;
    /**
     * Helper obtained from OpenHelperManager; every DAO below is created from it.
     */
    private NSWWaterDBHelper nSWWaterDBHelper_;

    /**
     * Private, so instances come only through getInstance_.
     */
    private SitesService_(Context context) {
        context_ = context;
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static SitesService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared while the instance is built and restored afterwards, so
            // building does not use whatever notifier the caller had active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new SitesService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // OpenHelperManager hands out a shared, reference-counted helper; it is never released
        // here, so it stays open as long as the singleton exists.
        nSWWaterDBHelper_ = OpenHelperManager.getHelper(context_, NSWWaterDBHelper.class);
        try {
            // lastUpdatedTimeDao is the AbstractService field used by the timestamp helpers.
            lastUpdatedTimeDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(LastUpdatedTime.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO lastUpdatedTimeDao", e);
        }
        try {
            // The remaining fields belong to SitesService; one left null after a failed getDao
            // throws NullPointerException on its first use.
            siteDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(Site.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO siteDao", e);
        }
        try {
            instantaneousValueDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(InstantaneousValue.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO instantaneousValueDao", e);
        }
        try {
            crossSectionSliceDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(CrossSectionSlice.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO crossSectionSliceDao", e);
        }
        try {
            historicalValueDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(HistoricalValue.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO historicalValueDao", e);
        }
        try {
            damStorageLevelDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(DamStorageLevel.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO damStorageLevelDao", e);
        }
        try {
            riverFloodLevelDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(RiverFloodLevel.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO riverFloodLevelDao", e);
        }

        try {
            siteImagesDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(SiteImage.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO siteImagesDao", e);
        }

        try {
            favouriteDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(Favourite.class));
        } catch (SQLException e) {
            Log.e("SitesService_", "Could not create DAO favouriteDao", e);
        }

    }
}
