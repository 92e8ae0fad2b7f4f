/*
 * Owns the local SQLite database. It lists the entity classes that get tables, creates those
 * tables on first open and seeds one default favourite group. resetDB empties each listed table
 * through its DAO and seeds the group again. removeNRecreateDB first deletes the database file and
 * then runs resetDB. The version is fixed at 1 and onUpgrade has an empty body, so raising the
 * version would run no migration here.
 */
package au.gov.pelvedex.water.waterlive.service;

import au.gov.pelvedex.water.waterlive.LogTags;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.gov.pelvedex.water.waterlive.domain.CrossSectionSlice;
import au.gov.pelvedex.water.waterlive.domain.DamStorageLevel;
import au.gov.pelvedex.water.waterlive.domain.Favourite;
import au.gov.pelvedex.water.waterlive.domain.FavouriteGroup;
import au.gov.pelvedex.water.waterlive.domain.HistoricalValue;
import au.gov.pelvedex.water.waterlive.domain.InstantaneousValue;
import au.gov.pelvedex.water.waterlive.domain.LastUpdatedTime;
import au.gov.pelvedex.water.waterlive.domain.RiverFloodLevel;
import au.gov.pelvedex.water.waterlive.domain.Site;
import au.gov.pelvedex.water.waterlive.domain.SiteImage;
import au.gov.pelvedex.water.waterlive.domain.SiteWatch;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NSWWaterDBHelper extends OrmLiteSqliteOpenHelper {

    public static final String DB_NAME = "nsw_water.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    /**
     * One list drives both table creation and reset, so a new entity must be added here to get a
     * table and to be cleared; the list order is the order in which tables are created and
     * emptied.
     */
    public static final List<Class<?>> persistedClasses = new ArrayList<Class<?>>() {{
        add(Site.class);
        add(InstantaneousValue.class);
        add(LastUpdatedTime.class);
        add(CrossSectionSlice.class);
        add(HistoricalValue.class);
        add(FavouriteGroup.class);
        add(Favourite.class);
        add(SiteWatch.class);
        add(DamStorageLevel.class);
        add(RiverFloodLevel.class);
        add(SiteImage.class);
    }};

    /**
     * Kept so removeNRecreateDB can delete the database file.
     */
    private Context context;

    public NSWWaterDBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Called when the database file does not exist yet; a failure on any table is logged and
     * rethrown unchecked, which aborts the open.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            for (Class aClass : persistedClasses) {
                TableUtils.createTable(connectionSource, aClass);
            }

            // Seeding runs after every createTable so that favouritegroup already exists when the
            // raw insert runs.
            createInitialData(database);
        } catch (SQLException e) {
            Log.e(LogTags.SERVICE, "Error creating DB", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes rows, not tables, so the schema stays; if one DAO fails, the tables already handled
     * stay empty and the SQLException propagates.
     */
    public void resetDB() throws SQLException {
        for (Class aClass : persistedClasses) {
            getDao(aClass).deleteBuilder().delete();
        }

        // Seeding again after the wipe keeps one default group present.
        createInitialData(getWritableDatabase());
    }

    /**
     * Inserts the 'Default Group' row with isDefault set to 1, using column names of the
     * favouritegroup table that TableUtils created.
     */
    protected void createInitialData(SQLiteDatabase database) throws SQLException {
        // Create initial default favourite group
        database.execSQL("INSERT INTO favouritegroup('name', 'isDefault') VALUES ('Default Group', 1)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Deletes the database file first, then runs resetDB, which reaches the database again through
     * this helper's getDao and getWritableDatabase.
     */
    public void removeNRecreateDB() throws SQLException {
        context.deleteDatabase(DB_NAME);

        resetDB();
    }

}
