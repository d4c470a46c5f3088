/*
 * Stores bookmarks in a single SQLite table and tells registered listeners when unread bookmarks
 * are added. Callers get the single shared instance from getInstance, then queue inserts and
 * deletes as DbTransaction jobs through executeAsync on the DatabaseHelper base. Listeners are
 * held in a list built on the first addListener call and are always called on the main thread. The
 * table schema is created in onCreate and migrated in onUpgrade.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.ixvevel.np.core.database.DatabaseHelper;

import java.util.ArrayList;

public class BookmarkDatabase extends DatabaseHelper {

    /**
     * Main-thread handler, assigned in the constructor, which getInstance runs at most once.
     */
    private static Handler mainHandler;
    public static BookmarkDatabase instance;
    private ArrayList<BookmarkListener> listeners;
    private BookmarkDatabase(Context context){
        super(context,"newspoint_v2",null,2);
        mainHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * Double-checked locking, so concurrent first calls build only one instance; the Context
     * passed on later calls is ignored.
     */
    public static BookmarkDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (BookmarkDatabase.class){
                if(instance == null) {
                    instance = new BookmarkDatabase(context);
                }
            }
        }
        return instance;
    }

    private void notifyListeners() {
        // Posting to the main looper means listeners run on the UI thread whatever thread changed
        // the bookmarks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners == null) return;

                synchronized (listeners) {
                    if (listeners == null) return;

                    for (BookmarkListener listener : listeners) {
                        if (listener != null) {
                            listener.onBookmarksChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The unique constraint with ON CONFLICT REPLACE makes an insert with the same
        // bookmark_uid_2, app_name and language_code overwrite the existing row rather than fail.
        execSql(db,"CREATE TABLE IF NOT EXISTS bookmark_table (bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT, bookmark_item TEXT , bookmark_type INTEGER , bookmark_uid_2 TEXT , bookmark_time_stamp DATETIME DEFAULT CURRENT_TIMESTAMP , language_code INTEGER ,isweb INTEGER DEFAULT 0,isRead INTEGER DEFAULT 0,app_name TEXT , detailUrl TEXT , thumbnailId TEXT ,CONSTRAINT unique_constraint UNIQUE (bookmark_uid_2,app_name,language_code) ON CONFLICT REPLACE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version other than 1 falls to onCreate, whose IF NOT EXISTS leaves an existing
        // table as it is.
        if(oldVersion == 1)upgradeFromV1(db);
        else onCreate(db);
    }

    public void insertBookmark(ContentValues values, DbTransaction.TransactionListener callback){
        // The notify check below runs right after queuing, without waiting for the asynchronous
        // insert to finish.
        executeAsync(new DbTransaction(1,"bookmark_table",values,null,callback));
        if(values.containsKey("isRead") &&
                values.getAsInteger("isRead") == 0){
            notifyListeners();
        }
    }

    private void upgradeFromV1(SQLiteDatabase db) {
        execSql(db,"ALTER TABLE bookmark_table ADD COLUMN bookmark_uid_2 TEXT");
        // Copies the old bookmark_uid values so existing rows keep their identity under the new
        // column.
        execSql(db,"UPDATE bookmark_table SET bookmark_uid_2=bookmark_uid");
        execSql(db,"CREATE UNIQUE INDEX unique_constraint ON bookmark_table(bookmark_uid_2,app_name,language_code)");
    }

    public void deleteBookmark(String uid, String Uid_source_code_name, DbTransaction.TransactionListener callback){
        // Quotes are doubled so the values cannot leave their SQL literals
        String safeUid = String.valueOf(uid).replace("\"", "\"\"");
        // Uid_source_code_name must hold an integer, a colon, then a name; with no colon
        // split(...)[1] throws, and a non-integer prefix makes parseInt throw. For example,
        // "3:abc" deletes rows with language_code 3 whose app_name contains "abc", ignoring case.
        String appName = Uid_source_code_name.split(":")[1].replace("'", "''");
        String query = "bookmark_uid_2= \""+safeUid+"\" AND app_name LIKE '%"+appName+"%' COLLATE NOCASE AND language_code="+Integer.parseInt(Uid_source_code_name.split(":")[0]);
        executeAsync(new DbTransaction(3,"bookmark_table",null,query,callback));
    }

    public void addListener(BookmarkListener listener) {
        if(listeners == null)listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public void removeListener(BookmarkListener listener) {
        if(listeners != null){
            listeners.remove(listener);
        }
    }

    public interface BookmarkListener {
        void onBookmarksChanged();
    }
}
