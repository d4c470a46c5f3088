/*
 * Keeps one process-wide SQLiteOpenHelper for the URLCache.db file at schema version 1. The file
 * holds two tables: URLCache, with url and attempted columns, and LastExecutionTime, with a
 * timeStamp column. A version change in either direction drops both tables and rebuilds them
 * empty, so cached rows do not survive it.
 */
package com.ixvevel.ibeatsupport.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UrlCacheHelper extends SQLiteOpenHelper {

    /**
     * Shared by all callers, and written only inside the synchronized block of getInstance.
     */
    private static UrlCacheHelper instance = null;

    private UrlCacheHelper(Context context) {
        super(context, "URLCache" + ".db", null, 1);
        // Opens or creates the file at once in private mode, while the helper's own connection
        // opens lazily on the first getReadableDatabase or getWritableDatabase call.
        context.openOrCreateDatabase("URLCache" + ".db", Context.MODE_PRIVATE, null);
    }

    public static UrlCacheHelper getInstance(Context context) {
        // The outer test skips locking once the instance is set. If another thread created the
        // instance between the two tests, the else branch replaces it only when the database
        // returned by getWritableDatabase is not open.
        if (instance == null) {
            synchronized (UrlCacheHelper.class) {
                if (instance == null) {
                    instance = new UrlCacheHelper(context);
                } else {
                    SQLiteDatabase db = instance.getWritableDatabase();
                    if (!db.isOpen())
                        instance = new UrlCacheHelper(context);
                }
            }
        }
        return instance;
    }

    public void openDatabase(Context context) {
        // Has the same effect as the constructor's direct open and does not touch the helper's own
        // connection.
        context.openOrCreateDatabase("URLCache" + ".db", Context.MODE_PRIVATE, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Failures are logged under the tag inValidForExecution and swallowed, so callers never
        // see an exception from table creation.
        try {
            String CREATE_SQL_URLData = "CREATE TABLE IF NOT EXISTS URLCache (_id INTEGER PRIMARY KEY, url TEXT, attempted INTEGER)";
            db.execSQL(CREATE_SQL_URLData);
            String CREATE_SQL_EXECUTION = "CREATE TABLE IF NOT EXISTS LastExecutionTime (_id INTEGER PRIMARY KEY, timeStamp INTEGER)";
            //Creates Table when DB is Created
            db.execSQL(CREATE_SQL_EXECUTION);
        } catch (Exception ex) {
            Log.e("inValidForExecution", "Exception while DB Creation - " + Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version drop is handled exactly like a rise, so both tables are recreated empty.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The drops run before onCreate so that its IF NOT EXISTS statements build fresh
            // tables instead of keeping the old ones.
            db.execSQL("DROP TABLE IF EXISTS URLCache");
            db.execSQL("DROP TABLE IF EXISTS LastExecutionTime");
            onCreate(db);
        } catch (Exception ex) {
            Log.e("onUpgrade", "Exception while DB Upgrade - " + Log.getStackTraceString(ex));
        }
    }
}
