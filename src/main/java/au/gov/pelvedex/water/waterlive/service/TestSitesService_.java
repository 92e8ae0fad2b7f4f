/*
 * Provides one process-wide TestSitesService bound to the application context, and assigns the
 * helper and DAO fields that TestSitesService and its bases read. getInstance_ builds the instance
 * only on its first call: it clears the view-change notifier, constructs the instance, runs init_
 * and restores the previous notifier. init_ gets the same NSWWaterDBHelper class as SitesService_,
 * so both singletons work on the same database file. Each DAO is wrapped in a RuntimeExceptionDao
 * inside its own try block, so a failed getDao is logged and leaves only that field null.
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

public final class TestSitesService_ extends TestSitesService {
    /**
     * Application context saved by getInstance_; the helper lookup in init_ uses it.
     */
    private Context context_;

    /**
     * A static field of its own, separate from the instance in SitesService_, so the two
     * singletons exist side by side.
     */
    private static TestSitesService_ instance_;
    private NSWWaterDBHelper nSWWaterDBHelper_;

    /**
     * Private, so an instance is made only through getInstance_.
     */
    private TestSitesService_(Context context) {
        context_ = context;
    }

    /**
     * The first call fixes the context; later calls return the stored instance whatever context
     * they pass.
     */
    public static TestSitesService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Clearing the notifier during construction keeps the caller's notifier out of the
            // build; it is put back right after init_.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TestSitesService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The helper comes from OpenHelperManager and is not released here, so it stays in use for
        // the life of the singleton.
        nSWWaterDBHelper_ = OpenHelperManager.getHelper(context_, NSWWaterDBHelper.class);
        try {
            // Feeds getLastUpdatedTime and setLastUpdatedTime in AbstractService.
            lastUpdatedTimeDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(LastUpdatedTime.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO lastUpdatedTimeDao", e);
        }
        try {
            // siteDao backs createOrUpdateSite and getSite, so a failure here makes both throw
            // NullPointerException when called.
            siteDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(Site.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO siteDao", e);
        }
        try {
            instantaneousValueDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(InstantaneousValue.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO instantaneousValueDao", e);
        }
        try {
            crossSectionSliceDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(CrossSectionSlice.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO crossSectionSliceDao", e);
        }
        try {
            historicalValueDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(HistoricalValue.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO historicalValueDao", e);
        }
        try {
            damStorageLevelDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(DamStorageLevel.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO damStorageLevelDao", e);
        }
        try {
            riverFloodLevelDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(RiverFloodLevel.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO riverFloodLevelDao", e);
        }
        try {
            // Wrapped like the other DAOs; a failure leaves siteImagesDao null without stopping
            // the remaining setup.
            siteImagesDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(SiteImage.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO siteImagesDao", e);
        }
        try {
            // Last DAO set up; the instance is returned to callers whether or not each DAO was
            // created.
            favouriteDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(Favourite.class));
        } catch (SQLException e) {
            Log.e("TestSitesService_", "Could not create DAO favouriteDao", e);
        }

    }
}
