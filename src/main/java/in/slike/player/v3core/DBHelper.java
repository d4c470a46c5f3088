/*
 * Keeps three SQLite tables: queued text entries with a sent flag, serialized media objects keyed
 * by mid, and saved resume positions per mid. One shared instance serves all callers; most methods
 * fetch the database, do their work and close it before returning, under one read/write lock pair.
 * Text entries enter through addToDB with sent=0 and are read back by readDataFromDB or
 * readArrayDataFromDB. They are then marked by updateSentDB or removed by delSentDB. Old media
 * rows and sent entries are trimmed by pruneMediaData and cleanAllSents, which
 * createPeriodicPruneActivity schedules daily through DBPruneWorker.
 */
package in.slike.player.v3core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class DBHelper extends SQLiteOpenHelper {

    private static final String CREATE_STRING = "CREATE TABLE ";
    private static final String DROP_STRING = "DROP TABLE IF EXISTS ";
    private static DBHelper __instance;
    private static final String DATABASE_NAME = "slkanadb.db";
    /**
     * Any change to this number makes onUpgrade or onDowngrade drop and recreate all three tables,
     * discarding every stored row.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String TABLE_NAME = "slkanadb";
    private static final String TABLE_NAME_MEDIA = "slkmeddb";
    private static final String TABLE_NAME_RESUME_MEDIA = "slkrsmdb";

    /**
     * Columns are read by position elsewhere: readArrayDataFromDB and readDataFromDB take ID from
     * column 0 and entry from column 1, so reordering these columns changes what they return.
     */
    private static final String SQL_CREATE_ENTRIES = DBHelper.CREATE_STRING + DBHelper.TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT,entry TEXT, sent TINYINT, time INTEGER)";
    /**
     * mid is not declared unique, so several rows can share a mid; addMediaToDB's update touches
     * all rows with that mid before falling back to an insert.
     */
    private static final String SQL_CREATE_ENTRIES_MEDIA = DBHelper.CREATE_STRING + DBHelper.TABLE_NAME_MEDIA + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, mid VARCHAR(50), entry BLOB, time INTEGER)";
    /**
     * mid is the primary key, so an insert with CONFLICT_REPLACE overwrites an existing mid's
     * position. timestamp holds seconds, unlike the millisecond time columns of the other tables.
     * readResumeMedia reads position and timestamp as columns 1 and 2.
     */
    private static final String SQL_RESUME_MEDIA = DBHelper.CREATE_STRING + "if not exists "+ DBHelper.TABLE_NAME_RESUME_MEDIA + " (mid VARCHAR(50) PRIMARY KEY, position INTEGER, timestamp INTEGER)";

    private static final String SQL_DELETE_ENTRIES = DBHelper.DROP_STRING + DBHelper.TABLE_NAME;
    private static final String SQL_DELETE_ENTRIES_MEDIA = DBHelper.DROP_STRING + DBHelper.TABLE_NAME_MEDIA;
    private static final String SQL_DELETE_RESUME_MEDIA = DBHelper.DROP_STRING + DBHelper.TABLE_NAME_RESUME_MEDIA;

    private String TAG = DBHelper.class.getSimpleName();
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock readLock = rwl.readLock();
    private final Lock writeLock = rwl.writeLock();
    /**
     * Last mid accepted by addMediaToDB; a repeat of it, in any letter case, is skipped without
     * touching the database.
     */
    private String lastmid = "";
    /**
     * Counts delSentDB calls; the calls where the counter is 0, 20, 40 and so on also purge
     * entries older than two days.
     */
    private long pruneCounter = 0L;

    /**
     * singleton constructor
     */
    private DBHelper() {
        // The context comes from CoreUtilsBase's reflection helper rather than a parameter, so
        // get() needs no context argument.
        super(CoreUtilsBase.getLastContextUsingReflection(), DBHelper.DATABASE_NAME, null, DBHelper.DATABASE_VERSION);
    }

    /**
     * Deletes every resume row holding the oldest timestamp and returns how many went, or -1 if a
     * step throws. Two rows sharing the oldest second both go, returning 2. On an empty table MIN
     * yields NULL, the argument becomes the text "null", and 0 rows are deleted.
     */
    private int deleteLastResumeMedia() {
        int count = -1;
        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT MIN(timestamp) FROM " + DBHelper.TABLE_NAME_RESUME_MEDIA, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = db.delete(DBHelper.TABLE_NAME_RESUME_MEDIA, "timestamp=?", new String[]{cursor.getString(0)+""});
                db.close();
            }
        } catch (Exception e) {
        } finally {
            this.readLock.unlock();
        }
        return count;
    }

    /**
     * singleton getter
     *
     * @return return singleton instance
     */
    public static DBHelper get() {
        // Creates the instance on the first call; later calls return the stored one.
        if (DBHelper.__instance == null) {
            synchronized (DBHelper.class) {
                DBHelper.__instance = new DBHelper();
            }
        }
        return DBHelper.__instance;
    }

    boolean addMediaToDB(String mid, Serializable entry) {
        if (entry == null) {
            return false;
        }

        if (TextUtils.isEmpty(mid)) {
            return false;
        }

        // A skipped mid returns false although nothing failed. lastmid is set before the write, so
        // if the write fails, a repeat call with the same mid does not retry it.
        if (this.lastmid.equalsIgnoreCase(mid)) {
            return false;
        }

        this.lastmid = mid;
        try {
            this.writeLock.lock();
            final ContentValues values = new ContentValues();
            values.put("mid", mid);
            values.put("entry", CoreUtilsBase.getSerializedString(entry));
            values.put("time", Long.valueOf(System.currentTimeMillis()));
            final SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                return false;
            }
            // Updating first keeps the existing row's ID. When no row matched (up is 0), replace
            // inserts a new row.
            int up = db.updateWithOnConflict(DBHelper.TABLE_NAME_MEDIA, values, "mid=?", new String[]{mid}, SQLiteDatabase.CONFLICT_IGNORE);
            if (up <= 0) {
                db.replace(DBHelper.TABLE_NAME_MEDIA, null, values);
            }
            db.close();
            return true;
        } catch (Exception e) {
        } finally {
            this.writeLock.unlock();
        }
        return false;
    }

    void addToDB(String entry) {
        if (entry == null) {
            return;
        }

        if (entry.isEmpty()) {
            return;
        }

        try {
            this.writeLock.lock();
            final ContentValues values = new ContentValues();
            values.put("entry", entry);
            values.put("sent", 0);
            values.put("time", Long.valueOf(System.currentTimeMillis()));
            final SQLiteDatabase db = this.getWritableDatabase();
            // ID comes from AUTOINCREMENT, so each call adds a new row. sent=0 makes the row
            // visible to readDataFromDB and readArrayDataFromDB.
            db.insertWithOnConflict(DBHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        } catch (Exception e) {
        } finally {
            this.writeLock.unlock();
        }
    }

    public void addToResumeDB(String mid, long entry) {
        if (mid == null) {
            return;
        }

        if (mid.isEmpty()) {
            return;
        }

        // Inserts while the table holds at most 100 rows, so it can reach 101. For example, at 101
        // rows the oldest is removed first, leaving 100, and the recursive call then inserts,
        // bringing the count back to 101.
        if (getResumeRowCount() <= 100) {
            try {
                this.writeLock.lock();
                final ContentValues values = new ContentValues();
                values.put("mid", mid);
                values.put("position", entry);
                values.put("timestamp", CoreUtilsBase.getCurrentTimestampInSec());
                final SQLiteDatabase db = this.getWritableDatabase();
                db.insertWithOnConflict(DBHelper.TABLE_NAME_RESUME_MEDIA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.close();
                // Dumps the whole resume table to the debug log after each insert.
                readAllResumeMedia("INSERT");
            } catch (Exception e) {
            } finally {
                this.writeLock.unlock();
            }
        } else {
            //Remove the oldest resume entry, then try the insert again
            if (deleteLastResumeMedia() == 1) {
                readAllResumeMedia("DELETE");
                addToResumeDB(mid, entry);
            }
        }
    }

    /**
     * Empties the entry table, sent and unsent rows alike.
     */
    boolean cleanAll() {
        try {
            this.writeLock.lock();
            final SQLiteDatabase db = this.getWritableDatabase();
            db.delete(DBHelper.TABLE_NAME, null, null);
            db.close();
            return true;
        } catch (Exception e) {
        } finally {
            this.writeLock.unlock();
        }
        return false;
    }

    boolean cleanAllMedia() {
        try {
            this.writeLock.lock();
            final SQLiteDatabase db = this.getWritableDatabase();
            db.delete(DBHelper.TABLE_NAME_MEDIA, null, null);
            db.close();
            return true;
        } catch (Exception e) {
        } finally {
            this.writeLock.unlock();
        }
        return false;
    }

    /**
     * Removes only entries already marked sent=1 by updateSentDB.
     */
    boolean cleanAllSents() {
        try {
            this.writeLock.lock();
            final SQLiteDatabase db = this.getWritableDatabase();
            db.delete(DBHelper.TABLE_NAME, "sent=1", null);
            db.close();
            return true;
        } catch (Exception e) {
        } finally {
            this.writeLock.unlock();
        }
        return false;
    }

    /**
     * Schedules DBPruneWorker once a day, only while a network is connected and the battery is not
     * low. The unique name with REPLACE means a repeat call swaps the existing schedule for a new
     * one instead of adding a second.
     */
    protected void createPeriodicPruneActivity(Context context) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED) // the WorkRequest requires network
                .setRequiresBatteryNotLow(true)
                .build();

        PeriodicWorkRequest prunePeriodicRequest = new PeriodicWorkRequest.Builder(DBPruneWorker.class, 1, TimeUnit.DAYS)
                .setConstraints(constraints)
                .addTag("DBPRUNING")
                .build();

        WorkManager.getInstance(context).enqueueUniquePeriodicWork("DBPRUNING", ExistingPeriodicWorkPolicy.REPLACE, prunePeriodicRequest);
    }

    boolean delSentDB(Long[] id) {
        if (id == null) {
            return false;
        }

        if (id.length == 0) {
            return false;
        }

        try {
            this.writeLock.lock();
            SQLiteDatabase db = this.getWritableDatabase();
            if (!db.isOpen()) {
                return false;
            }
            // One delete statement per ID, matched against the AUTOINCREMENT ID column.
            for (final Long aLong : id) {
                db.delete(DBHelper.TABLE_NAME, "ID=" + aLong.longValue(), null);
            }
            // Cutoff is now minus 172,800,000 ms; that product fits in an int, so it does not
            // overflow.
            long recenttime = System.currentTimeMillis() - (86400000 * 2); // 2 * 24 hrs
            // pruneCounter is post-incremented, so the 1st, 21st, 41st call and so on also delete
            // entries older than the cutoff, whether or not they were sent.
            if (db.isOpen() && (pruneCounter++ % 20) == 0) {
                db.delete(DBHelper.TABLE_NAME, "time<" + recenttime, null);
            }
            db.close();
            return true;
        } catch (Exception e) {
        } finally {
            this.writeLock.unlock();
        }
        return false;
    }

    /**
     * Removes the resume row for this mid; a mid with no row changes nothing.
     */
    public void deleteResumeMedia(String mid) {
        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getWritableDatabase();
            db.delete(DBHelper.TABLE_NAME_RESUME_MEDIA, "mid=?", new String[]{mid});
            db.close();
        } catch (Exception e) {
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Counts by fetching every row of the resume table; returns 0 when a step throws.
     */
    public int getResumeRowCount() {
        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME_RESUME_MEDIA, null);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            } else {
                db.close();
            }
        } catch (Exception e) {
        } finally {
            this.readLock.unlock();
        }
        return 0;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DBHelper.SQL_CREATE_ENTRIES);
        sqLiteDatabase.execSQL(DBHelper.SQL_CREATE_ENTRIES_MEDIA);
        sqLiteDatabase.execSQL(DBHelper.SQL_RESUME_MEDIA);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade is handled like an upgrade: every table is dropped and recreated empty.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Tables are dropped rather than migrated, so entries, media objects and resume positions
        // are all lost on a version change.
        sqLiteDatabase.execSQL(DBHelper.SQL_DELETE_ENTRIES);
        sqLiteDatabase.execSQL(DBHelper.SQL_DELETE_ENTRIES_MEDIA);
        sqLiteDatabase.execSQL(DBHelper.SQL_DELETE_RESUME_MEDIA);
        this.onCreate(sqLiteDatabase);
    }

    void pruneMediaData() {
        try {
            this.writeLock.lock();
            final SQLiteDatabase db = this.getWritableDatabase();
            if (db == null) {
                return;
            }
            // Removes rows whose time, in epoch milliseconds, is more than three days old.
            long cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
            db.delete(DBHelper.TABLE_NAME_MEDIA, "time<?", new String[]{String.valueOf(cutoff)});
            db.close();
        } catch (Exception e) {
        } finally {
            this.writeLock.unlock();
        }
    }

    /**
     * Logs each resume row as "name : value" pairs, one line per row, tagged with msg;
     * addToResumeDB calls it after inserting or deleting.
     */
    public void readAllResumeMedia(String msg) {
        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getReadableDatabase();
            final Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME_RESUME_MEDIA, null);
            String dataStr = "";
            if (cursor.moveToFirst()) {
                final String[] columnNames = cursor.getColumnNames();
                do {
                    for (String name : columnNames) {
                        dataStr += String.format("%s : %s \t", name,
                                cursor.getString(cursor.getColumnIndex(name)));
                    }
                    dataStr += "\n";
                } while (cursor.moveToNext());
            }
            Log.d("RESUME_MEDIA " + msg + " ", dataStr);
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Returns IDs and entry texts of unsent rows as parallel collections: longS[i] is the ID of
     * dataS.get(i). If the query throws before the array is sized, both come back empty.
     */
    Pair<Long[], List<String>> readArrayDataFromDB() {
        final List<String> dataS = new ArrayList<>();
        Long[] longS = new Long[0];
        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getReadableDatabase();
            int count = 0;

            final Cursor cursor = db.query(DBHelper.TABLE_NAME, null, "sent==0", null, null, null, null);
            longS = new Long[cursor.getCount()];

            while (cursor.moveToNext()) {
                dataS.add(cursor.getString(1));
                longS[count++] = cursor.getLong(0);
            }

            cursor.close();
            db.close();

        } catch (Exception e) {
        } finally {
            this.readLock.unlock();
        }

        return Pair.create(longS, dataS);
    }

    /**
     * Counts all entry rows, sent or not; returns 0 when a step throws.
     */
    int readDBCount() {
        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getReadableDatabase();
            final Cursor cursor = db.query(DBHelper.TABLE_NAME, null, null, null, null, null, null);
            int data = 0;
            if (cursor != null) {
                data = cursor.getCount();
            }
            cursor.close();
            db.close();
            return data;
        } catch (Exception e) {
        } finally {
            this.readLock.unlock();
        }
        return 0;
    }

    /**
     * Maps ID to entry text for unsent rows, using the same selection as readArrayDataFromDB; the
     * map is empty if a step throws.
     */
    HashMap<Long, String> readDataFromDB() {
        final HashMap<Long, String> dataS = new HashMap<Long, String>();
        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getReadableDatabase();
            final Cursor cursor = db.query(DBHelper.TABLE_NAME, null, "sent==0", null, null, null, null);
            while (cursor.moveToNext()) {
                dataS.put(cursor.getLong(0), cursor.getString(1));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        } finally {
            this.readLock.unlock();
        }
        return dataS;
    }

    /**
     * Returns the object deserialized from the first matching blob. Returns null for an empty mid,
     * no matching row, or any exception.
     */
    Serializable readMedia(String mid) {

        if (TextUtils.isEmpty(mid)) {
            return null;
        }

        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getReadableDatabase();
            if (db == null) {
                return null;
            }
            final Cursor cursor = db.query(DBHelper.TABLE_NAME_MEDIA, new String[]{"entry"}, "mid=?", new String[]{mid}, null, null, null);
            Serializable ser;
            if (cursor.moveToNext()) {
                ser = CoreUtilsBase.getSerializedObject(cursor.getBlob(0));
            } else {
                cursor.close();
                db.close();
                return null;
            }
            return ser;
        } catch (Exception e) {
        } finally {
            this.readLock.unlock();
        }
        return null;
    }

    /**
     * Returns (position, timestamp) for the mid, or null when no row exists or a step throws.
     */
    public Pair<Long, Long> readResumeMedia(String mid) {
        try {
            this.readLock.lock();
            final SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM " + DBHelper.TABLE_NAME_RESUME_MEDIA + " where mid=?", new String[]{mid});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long position = cursor.getLong(1);
                long timestamp = cursor.getLong(2);
                return Pair.create(position, timestamp);
            } else if (cursor != null) {
                cursor.close();
            }
            db.close();
        } catch (final Exception e) {
        } finally {
            this.readLock.unlock();
        }

        return null;
    }

    /**
     * Sets sent=1 on each listed ID, so later reads skip the row and cleanAllSents can remove it.
     * Returns false for a null or empty array.
     */
    boolean updateSentDB(Long[] id) {

        if (id == null) {
            return false;
        }

        if (id.length == 0) {
            return false;
        }

        try {
            this.writeLock.lock();
            final SQLiteDatabase db = this.getWritableDatabase();
            for (final Long aLong : id) {
                ContentValues values = new ContentValues();
                values.put("sent", 1);
                db.update(DBHelper.TABLE_NAME, values, "ID=" + aLong, null);
            }
            db.close();
            return true;
        } catch (Exception e) {
        } finally {
            this.writeLock.unlock();
        }
        return false;
    }
}
