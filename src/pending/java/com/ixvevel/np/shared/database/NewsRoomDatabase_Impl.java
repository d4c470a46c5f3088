/*
 * Implements the Room database for three tables: brief news items, cached root feed JSON strings,
 * and notification records. The helper built in createOpenHelper creates the tables on first use
 * and checks their column layout against the expected schema on open. On create, open and drop it
 * also walks the registered callback list. Each DAO getter builds its implementation lazily, once,
 * bound to this database instance. clearAllTables empties all three tables in one transaction, and
 * the invalidation tracker watches the same three table names so observers hear about changes.
 */
package com.ixvevel.np.shared.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import briefnews.BriefNewsDao;
import briefnews.BriefNewsDaoImpl;
import notification.NotificationDao;
import notification.NotificationDaoImpl;
import rootfeed.RootFeedDao;
import rootfeed.RootFeedDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NewsRoomDatabase_Impl extends NewsRoomDatabase {
  /**
   * DAO instances are cached in volatile fields. A thread that sees a non-null reference on the
   * unlocked fast path then also sees the fully built object, which the double-checked locking in
   * the getters depends on.
   */
  private volatile BriefNewsDao _briefNewsDao;

  private volatile RootFeedDao _rootFeedDao;

  private volatile NotificationDao _notificationDao;

  /**
   * Returns the single BriefNewsDaoImpl for this database. The first check skips locking once it
   * is built. The second check inside the lock stops two threads that both saw null from each
   * creating an instance.
   */
  @Override
  public BriefNewsDao newsDao() {
    if (_briefNewsDao != null) {
      return _briefNewsDao;
    } else {
      synchronized(this) {
        if(_briefNewsDao == null) {
          _briefNewsDao = new BriefNewsDaoImpl(this);
        }
        return _briefNewsDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // A call from the main thread is rejected before any table is touched.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().y();
    // The three deletes share one transaction. If any of them throws, setTransactionSuccessful is
    // skipped and endTransaction in finally rolls back, leaving every table as it was.
    try {
      super.beginTransaction();
      // The order of the deletes does not matter, because the validated schema declares no foreign
      // keys between these tables.
      _db.F("DELETE FROM `BriefNewsData`");
      _db.F("DELETE FROM `RootFeedDataEntity`");
      _db.F("DELETE FROM `NotificationData`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction must end before the checkpoint and VACUUM below, since SQLite refuses
      // VACUUM inside an open transaction.
      super.endTransaction();
      // A full WAL checkpoint is requested, and the result is closed at once because only the side
      // effect is wanted.
      _db.w0("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is issued only when D0() returns false.
      if (!_db.D0()) {
        _db.F("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps start empty. Only the three named
    // tables are tracked, and a table left out of this list would never trigger observer updates.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BriefNewsData","RootFeedDataEntity","NotificationData");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3 is passed to the delegate. The first hash string after the delegate must
    // stay identical to the one inserted into room_master_table in createAllTables, because Room
    // compares the stored identity hash with it when opening.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes each statement a no-op for a table that is already present. These
        // column lists must match onValidateSchema exactly. For example, uid is the only NOT NULL
        // column here, and validation expects exactly that.
        _db.F("CREATE TABLE IF NOT EXISTS `BriefNewsData` (`uid` TEXT NOT NULL, `title` TEXT, `dateLine` TEXT, `imageUrl` TEXT, `newsType` INTEGER, `videoUrl` TEXT, `videoSourceType` INTEGER, `seoLocation` TEXT, `webURL` TEXT, `isBookmarked` INTEGER, `domain` TEXT, PRIMARY KEY(`uid`))");
        // Every column in this table is NOT NULL, matching the true not-null flag on all four of
        // its validation entries.
        _db.F("CREATE TABLE IF NOT EXISTS `RootFeedDataEntity` (`uid` TEXT NOT NULL, `jsonString` TEXT NOT NULL, `jsonUrl` TEXT NOT NULL, `expire` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.F("CREATE TABLE IF NOT EXISTS `NotificationData` (`id` INTEGER NOT NULL, `notificationId` TEXT, `uuid` TEXT, `message` TEXT, `bigPicture` TEXT, `plid` TEXT, `dl` TEXT, `langCode` TEXT, `pushID` TEXT, `primeId` TEXT, `headerTitle` TEXT, `msid` TEXT, `su` TEXT, `typeAsString` TEXT, `type` INTEGER, `displayPushId` INTEGER, `isStacked` INTEGER, `override` INTEGER, `newUI` INTEGER, `isCricket` INTEGER, `dontShowSubPubName` INTEGER, `isImportant` INTEGER, `isRead` INTEGER, `showCloseIcon` INTEGER, `isRichNotification` INTEGER, PRIMARY KEY(`id`))");
        _db.F("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row under a fixed id, overwriting any earlier hash instead
        // of adding a second row.
        _db.F("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eabec6bf6f2364d19d208989a9e81c92')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets a partly created schema be dropped without error. room_master_table is
        // left in place here.
        _db.F("DROP TABLE IF EXISTS `BriefNewsData`");
        _db.F("DROP TABLE IF EXISTS `RootFeedDataEntity`");
        _db.F("DROP TABLE IF EXISTS `NotificationData`");
        // mCallbacks may be null when no callbacks were registered. The size is read once before
        // the loop starts.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned first, then the invalidation tracker is initialised with the same
        // handle, and only after that do the callbacks run.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.b(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity of 11 matches the eleven columns. Each Column carries a name, a type, a
        // not-null flag and a primary key position. uid alone has position 1, making it the
        // single-column primary key.
        final HashMap<String, TableInfo.Column> _columnsBriefNewsData = new HashMap<String, TableInfo.Column>(11);
        _columnsBriefNewsData.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, 1));
        _columnsBriefNewsData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsBriefNewsData.put("dateLine", new TableInfo.Column("dateLine", "TEXT", false, 0, null, 1));
        _columnsBriefNewsData.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1));
        _columnsBriefNewsData.put("newsType", new TableInfo.Column("newsType", "INTEGER", false, 0, null, 1));
        _columnsBriefNewsData.put("videoUrl", new TableInfo.Column("videoUrl", "TEXT", false, 0, null, 1));
        _columnsBriefNewsData.put("videoSourceType", new TableInfo.Column("videoSourceType", "INTEGER", false, 0, null, 1));
        _columnsBriefNewsData.put("seoLocation", new TableInfo.Column("seoLocation", "TEXT", false, 0, null, 1));
        _columnsBriefNewsData.put("webURL", new TableInfo.Column("webURL", "TEXT", false, 0, null, 1));
        _columnsBriefNewsData.put("isBookmarked", new TableInfo.Column("isBookmarked", "INTEGER", false, 0, null, 1));
        _columnsBriefNewsData.put("domain", new TableInfo.Column("domain", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBriefNewsData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBriefNewsData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBriefNewsData = new TableInfo("BriefNewsData", _columnsBriefNewsData, _foreignKeysBriefNewsData, _indicesBriefNewsData);
        // The actual layout is read from the open database and compared as a whole. Any difference
        // in a column's type, nullability or key position fails this table.
        final TableInfo _existingBriefNewsData = TableInfo.a(_db, "BriefNewsData");
        if (! _infoBriefNewsData.equals(_existingBriefNewsData)) {
          // Validation stops at the first mismatching table, so a broken NotificationData is
          // reported only once the two earlier tables pass. The message prints both the expected
          // and the found layout.
          return new RoomOpenHelper.ValidationResult(false, "BriefNewsData(com.ixvevel.np.shared.database.brief.BriefNewsData).\n"
                  + " Expected:\n" + _infoBriefNewsData + "\n"
                  + " Found:\n" + _existingBriefNewsData);
        }
        // The four RootFeedDataEntity columns are all not-null, and uid is again the sole primary
        // key.
        final HashMap<String, TableInfo.Column> _columnsRootFeedDataEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsRootFeedDataEntity.put("uid", new TableInfo.Column("uid", "TEXT", true, 1, null, 1));
        _columnsRootFeedDataEntity.put("jsonString", new TableInfo.Column("jsonString", "TEXT", true, 0, null, 1));
        _columnsRootFeedDataEntity.put("jsonUrl", new TableInfo.Column("jsonUrl", "TEXT", true, 0, null, 1));
        _columnsRootFeedDataEntity.put("expire", new TableInfo.Column("expire", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRootFeedDataEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRootFeedDataEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRootFeedDataEntity = new TableInfo("RootFeedDataEntity", _columnsRootFeedDataEntity, _foreignKeysRootFeedDataEntity, _indicesRootFeedDataEntity);
        final TableInfo _existingRootFeedDataEntity = TableInfo.a(_db, "RootFeedDataEntity");
        if (! _infoRootFeedDataEntity.equals(_existingRootFeedDataEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "RootFeedDataEntity(com.ixvevel.np.shared.root.database.RootFeedDataEntity).\n"
                  + " Expected:\n" + _infoRootFeedDataEntity + "\n"
                  + " Found:\n" + _existingRootFeedDataEntity);
        }
        // NotificationData has 25 columns, matching this capacity, with the INTEGER id as primary
        // key. Every other column is nullable, including the flag columns stored as INTEGER.
        final HashMap<String, TableInfo.Column> _columnsNotificationData = new HashMap<String, TableInfo.Column>(25);
        _columnsNotificationData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNotificationData.put("notificationId", new TableInfo.Column("notificationId", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("bigPicture", new TableInfo.Column("bigPicture", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("plid", new TableInfo.Column("plid", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("dl", new TableInfo.Column("dl", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("langCode", new TableInfo.Column("langCode", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("pushID", new TableInfo.Column("pushID", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("primeId", new TableInfo.Column("primeId", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("headerTitle", new TableInfo.Column("headerTitle", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("msid", new TableInfo.Column("msid", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("su", new TableInfo.Column("su", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("typeAsString", new TableInfo.Column("typeAsString", "TEXT", false, 0, null, 1));
        _columnsNotificationData.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("displayPushId", new TableInfo.Column("displayPushId", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("isStacked", new TableInfo.Column("isStacked", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("override", new TableInfo.Column("override", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("newUI", new TableInfo.Column("newUI", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("isCricket", new TableInfo.Column("isCricket", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("dontShowSubPubName", new TableInfo.Column("dontShowSubPubName", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("isImportant", new TableInfo.Column("isImportant", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("isRead", new TableInfo.Column("isRead", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("showCloseIcon", new TableInfo.Column("showCloseIcon", "INTEGER", false, 0, null, 1));
        _columnsNotificationData.put("isRichNotification", new TableInfo.Column("isRichNotification", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationData = new TableInfo("NotificationData", _columnsNotificationData, _foreignKeysNotificationData, _indicesNotificationData);
        final TableInfo _existingNotificationData = TableInfo.a(_db, "NotificationData");
        if (! _infoNotificationData.equals(_existingNotificationData)) {
          return new RoomOpenHelper.ValidationResult(false, "NotificationData(com.ixvevel.np.shared.push.db.NotificationData).\n"
                  + " Expected:\n" + _infoNotificationData + "\n"
                  + " Found:\n" + _existingNotificationData);
        }
        // Reached only when all three tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "eabec6bf6f2364d19d208989a9e81c92", "acc43162bce57b036020585d7706c9fe");
    // The delegate's methods are reached through _openCallback, which is placed into this
    // configuration chain together with values taken from the incoming configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.a(configuration.a)
        .d(configuration.b)
        .c(_openCallback)
        .b();
    // The helper comes from configuration.c, applied to the configuration just built.
    final SupportSQLiteOpenHelper _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  /**
   * Uses the same double-checked lazy creation as newsDao and locks the same monitor, so the first
   * creation of different DAOs is serialised as well.
   */
  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDaoImpl(this);
        }
        return _notificationDao;
      }
    }
  }

  /**
   * Uses the same lazy, once-only creation as the other DAO getters, with the volatile field read
   * first to avoid locking after the first call.
   */
  @Override
  public RootFeedDao rootFeedDao() {
    if (_rootFeedDao != null) {
      return _rootFeedDao;
    } else {
      synchronized(this) {
        if(_rootFeedDao == null) {
          _rootFeedDao = new RootFeedDaoImpl(this);
        }
        return _rootFeedDao;
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Ignores the spec map and returns an empty list, so this database contributes no
    // auto-migrations.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs(
      ) {
    // Returns a new empty set on each call, so no auto-migration spec classes have to be supplied.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters(
      ) {
    // Maps each DAO interface to the converter classes its implementation reports, giving the base
    // class the full set of required type converters per DAO.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BriefNewsDao.class, BriefNewsDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RootFeedDao.class, RootFeedDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, NotificationDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
