/*
 * Creates the single UserDataService instance and fills its DAO fields. getInstance_ builds it the
 * first time it is called, using the application context, and returns the same object afterwards.
 * init_ gets the shared database helper from OpenHelperManager and wraps each ORMLite Dao in a
 * RuntimeExceptionDao, so callers get unchecked exceptions. If one DAO cannot be created, the
 * error is logged, that field is left unset, and the other DAOs are still created.
 */
package au.gov.pelvedex.water.waterlive.service;

import android.content.Context;
import android.util.Log;

import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserDataService_
    extends UserDataService
{

    /**
     * Holds the one instance for the life of the process once getInstance_ has run.
     */
    private static UserDataService_ instance_;
    private Context context_;
    private NSWWaterDBHelper nSWWaterDBHelper_;

    private UserDataService_(Context context) {
        context_ = context;
    }

    public static UserDataService_ getInstance_(Context context) {
        if (instance_ == null) {
            // Swaps out the current view-change notifier while the bean is built and puts back the
            // previous one afterwards, so the caller's notifier state is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Uses the application context so the long-lived singleton does not hold on to an
            // Activity.
            instance_ = new UserDataService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        nSWWaterDBHelper_ = OpenHelperManager.getHelper(context_, NSWWaterDBHelper.class);
        try {
            // This field is inherited rather than declared in UserDataService, and backs the
            // last-updated-time helpers used for the flags.
            lastUpdatedTimeDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(LastUpdatedTime.class));
        } catch (SQLException e) {
            Log.e("UserDataService_", "Could not create DAO lastUpdatedTimeDao", e);
        }
        try {
            favouriteGroupDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(FavouriteGroup.class));
        } catch (SQLException e) {
            Log.e("UserDataService_", "Could not create DAO favouriteGroupDao", e);
        }
        try {
            favouriteDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(Favourite.class));
        } catch (SQLException e) {
            Log.e("UserDataService_", "Could not create DAO favouriteDao", e);
        }
        try {
            siteWatchDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(SiteWatch.class));
        } catch (SQLException e) {
            Log.e("UserDataService_", "Could not create DAO siteWatchDao", e);
        }
        try {
            siteDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(Site.class));
        } catch (SQLException e) {
            Log.e("UserDataService_", "Could not create DAO siteDao", e);
        }
        try {
            instantaneousValueDao = new RuntimeExceptionDao<>(nSWWaterDBHelper_.getDao(InstantaneousValue.class));
        } catch (SQLException e) {
            Log.e("UserDataService_", "Could not create DAO instantaneousValueDao", e);
        }
    }

}
