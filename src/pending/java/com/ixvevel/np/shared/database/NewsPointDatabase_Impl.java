/*
 * Room database implementation backed by a single bookmark_table. It builds the open helper with a
 * version-3 delegate that creates, drops and validates that table. The delegate also forwards
 * create, open and destructive-drop events to the registered callbacks. onOpen records the
 * database and starts the invalidation tracker before the callbacks run. The bookmark DAO is
 * created lazily once, and there are no auto-migrations or required migration specs.
 */
package com.ixvevel.np.shared.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import bookmarkdao.BookmarkDao;
import bookmark.BookmarkDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import schema.TableSchema;

import sqlite.SqlDatabase;
import sqlite.SqlOpenHelper;

public final class NewsPointDatabase_Impl extends NewsPointDatabase {
    /**
     * volatile so the double-checked creation in bookmarkDao publishes a fully constructed DAO to
     * other threads.
     */
    private volatile BookmarkDao _bookmarkDao;

    @Override
    public void clearAllTables() {
        // Clearing is refused on the main thread.
        super.assertNotMainThread();
        SqlDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // Rows are deleted inside a transaction. Afterwards a full WAL checkpoint runs, then
            // VACUUM, which SQLite cannot run inside a transaction, hence the inTransaction check.
            super.beginTransaction();
            db.execSql("DELETE FROM `bookmark_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSql("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only bookmark_table is tracked for changes; the empty maps mean there are no shadow
        // tables and no views.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "bookmark_table");
    }

    @Override
    protected SqlOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 3. The first hash string must match the identity hash written into
        // room_master_table in createAllTables.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SqlDatabase db) {
                db.execSql("CREATE TABLE IF NOT EXISTS `bookmark_table` (`uid` TEXT NOT NULL, `msid` TEXT, `bookmark_item` TEXT, `bookmark_time_stamp` INTEGER, `newsType` INTEGER, `bookmark_type` INTEGER, `thumbnailId` TEXT, PRIMARY KEY(`uid`))");
                db.execSql("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Writes the identity hash under the fixed id 42, replacing any earlier row, so an
                // opening helper can compare it with the expected hash.
                db.execSql("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b3d88d2787dd2126075dde576d1a113')");
            }

            @Override
            public void dropAllTables(SqlDatabase db) {
                db.execSql("DROP TABLE IF EXISTS `bookmark_table`");
                // After the table is dropped, each registered callback is told about the
                // destructive drop. A null callback list is skipped.
                if (NewsPointDatabase_Impl.this.mCallbacks != null) {
                    int size = NewsPointDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) NewsPointDatabase_Impl.this.mCallbacks.get(i)).b(db);
                    }
                }
            }

            @Override
            public void onCreate(SqlDatabase db) {
                if (NewsPointDatabase_Impl.this.mCallbacks != null) {
                    int size = NewsPointDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) NewsPointDatabase_Impl.this.mCallbacks.get(i)).a(db);
                    }
                }
            }

            @Override
            public void onOpen(SqlDatabase db) {
                // The database is stored and the invalidation tracker initialized before any
                // callback runs, so callbacks see a ready database.
                NewsPointDatabase_Impl.this.mDatabase = db;
                NewsPointDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (NewsPointDatabase_Impl.this.mCallbacks != null) {
                    int size = NewsPointDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) NewsPointDatabase_Impl.this.mCallbacks.get(i)).c(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SqlDatabase db) {
            }

            @Override
            public void onPreMigrate(SqlDatabase db) {
                schema.SchemaUtils.prepareForMigration(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SqlDatabase db) {
                HashMap columns = new HashMap(7);
                // uid is the only NOT NULL column and the only one with a primary-key position,
                // here 1, which matches the CREATE TABLE statement above. Every other column is
                // nullable with position 0.
                columns.put("uid", new TableSchema.ColumnInfo("uid", "TEXT", true, 1, null, 1));
                columns.put("msid", new TableSchema.ColumnInfo("msid", "TEXT", false, 0, null, 1));
                columns.put("bookmark_item", new TableSchema.ColumnInfo("bookmark_item", "TEXT", false, 0, null, 1));
                columns.put("bookmark_time_stamp", new TableSchema.ColumnInfo("bookmark_time_stamp", "INTEGER", false, 0, null, 1));
                columns.put("newsType", new TableSchema.ColumnInfo("newsType", "INTEGER", false, 0, null, 1));
                columns.put("bookmark_type", new TableSchema.ColumnInfo("bookmark_type", "INTEGER", false, 0, null, 1));
                columns.put("thumbnailId", new TableSchema.ColumnInfo("thumbnailId", "TEXT", false, 0, null, 1));
                // The expected table has no foreign keys and no indices. Any extra or missing
                // column, type, nullability or key difference in the stored table makes the
                // comparison fail.
                TableSchema expected = new TableSchema("bookmark_table", columns, new HashSet(0), new HashSet(0));
                TableSchema existing = TableSchema.read(db, "bookmark_table");
                if (expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // On mismatch the result carries both the expected and the found schema, so the
                // failure message shows the difference.
                return new RoomOpenHelper.ValidationResult(false, "bookmark_table(com.ixvevel.np.shared.database.BookmarkData).\n Expected:\n" + expected + "\n Found:\n" + existing);
            }
        }, "2b3d88d2787dd2126075dde576d1a113", "63098b13c3776c12f6ebde983907d455");
        // The RoomOpenHelper becomes the SQLite helper's callback, so the delegate methods above
        // run as the database is created, opened or migrated.
        SqlOpenHelper.Config config = SqlOpenHelper.Config.builder(configuration.a).name(configuration.b).callback(openHelper).build();
        return configuration.c.create(config);
    }

    @Override
    public BookmarkDao bookmarkDao() {
        BookmarkDao dao;
        // The fast path skips locking once the DAO exists. The second null check inside the lock
        // stops two threads from each building one.
        if (this._bookmarkDao != null) {
            return this._bookmarkDao;
        }
        synchronized (this) {
            if (this._bookmarkDao == null) {
                this._bookmarkDao = new BookmarkDaoImpl(this);
            }
            dao = this._bookmarkDao;
        }
        return dao;
    }

    @Override
    public List<migration.SchemaMigration> getAutoMigrations(@NonNull Map<Class<? extends migration.MigrationSpec>, migration.MigrationSpec> map) {
        return Arrays.asList(new migration.SchemaMigration[0]);
    }

    @Override
    public Set<Class<? extends migration.MigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Tells Room which type converters the bookmark DAO requires, keyed by the DAO interface.
        hashMap.put(BookmarkDao.class, BookmarkDaoImpl.getRequiredConverters());
        return hashMap;
    }
}
