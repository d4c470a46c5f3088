/*
 * Room-style implementation of the event-log DAO over an EventObject table with 18 columns. The
 * constructor builds three reusable statements: an insert-or-replace, an update keyed by id, and a
 * delete of rows whose status is 1. Each write runs in its own transaction that commits only if
 * the statement completes. fetchToSendRecords reads every row whose status is not 1 and maps it
 * back into EventObject instances. Column lists, placeholders and bind indexes must stay in the
 * same order.
 */
package com.ixvevel.sdk.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class EventLogDao_Impl implements EventLogDao {
   /**
    * The database that every method asserts on and opens transactions against.
    */
   private final RoomDatabase __db;
   private final EntityInsertionAdapter<EventObject> __insertionAdapterOfEventObject;
   private final EntityDeletionOrUpdateAdapter<EventObject> __updateAdapterOfEventObject;
   /**
    * The single compiled delete statement. Each use is bracketed by acquire and release.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteRecordsAlreadySent;

   /**
    * Only builds the statement objects; no SQL runs until a DAO method uses one.
    */
   public EventLogDao_Impl(RoomDatabase database) {
      this.__db = database;
      // Insertion adapter: createQuery supplies the SQL, and bind fills one row from an event on
      // each insert call.
      this.__insertionAdapterOfEventObject = new EntityInsertionAdapter<EventObject>(database) {
         public String createQuery() {
            // With OR REPLACE, an event that conflicts with an existing row's unique key, such as
            // its id, replaces that row instead of failing.
            return "INSERT OR REPLACE INTO `EventObject` (`id`,`url`,`page_open_time`,`status`,`activeTime`,`totalTime`,`referrer`,`authors`,`agency`,`publishTime`,`contentType`,`hostId`,`sections`,`tags`,`primeType`,`objectId`,`eventType`,`visitorCategory`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
         }

         // Each nullable field binds NULL when it is absent, and indexes 1 to 18 follow the column
         // list above. status is a primitive int, so it is always bound as a number.
         public void bind(SupportSQLiteStatement statement, EventObject event) {
            if (event.id == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, event.id);
            }

            if (event.url == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, event.url);
            }

            if (event.pageOpenTime == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, event.pageOpenTime);
            }

            statement.bindLong(4, (long)event.status);
            if (event.activeTime == null) {
               statement.bindNull(5);
            } else {
               statement.bindLong(5, event.activeTime);
            }

            if (event.totalTime == null) {
               statement.bindNull(6);
            } else {
               statement.bindLong(6, event.totalTime);
            }

            if (event.referrer == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, event.referrer);
            }

            if (event.authors == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, event.authors);
            }

            if (event.agency == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, event.agency);
            }

            if (event.publishTime == null) {
               statement.bindNull(10);
            } else {
               statement.bindLong(10, event.publishTime);
            }

            if (event.contentType == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, event.contentType);
            }

            if (event.hostId == null) {
               statement.bindNull(12);
            } else {
               statement.bindLong(12, (long)event.hostId);
            }

            if (event.sections == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, event.sections);
            }

            if (event.tags == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, event.tags);
            }

            if (event.primeType == null) {
               statement.bindNull(15);
            } else {
               statement.bindLong(15, (long)event.primeType);
            }

            if (event.objectId == null) {
               statement.bindNull(16);
            } else {
               statement.bindString(16, event.objectId);
            }

            if (event.eventType == null) {
               statement.bindNull(17);
            } else {
               statement.bindLong(17, (long)event.eventType);
            }

            // visitorCategory is widened to long here, but fetchToSendRecords reads it back with
            // getShort. Only values within the short range survive a round trip.
            if (event.visitorCategory == null) {
               statement.bindNull(18);
            } else {
               statement.bindLong(18, (long)event.visitorCategory);
            }

         }
      };
      // Update adapter keyed by id. Its bind mirrors the insert binding and then repeats the id
      // for the WHERE clause.
      this.__updateAdapterOfEventObject = new EntityDeletionOrUpdateAdapter<EventObject>(database) {
         public String createQuery() {
            // Under OR ABORT, a constraint violation aborts the statement and throws, so the
            // surrounding transaction is never marked successful and rolls back. The 19th
            // placeholder is the WHERE id.
            return "UPDATE OR ABORT `EventObject` SET `id` = ?,`url` = ?,`page_open_time` = ?,`status` = ?,`activeTime` = ?,`totalTime` = ?,`referrer` = ?,`authors` = ?,`agency` = ?,`publishTime` = ?,`contentType` = ?,`hostId` = ?,`sections` = ?,`tags` = ?,`primeType` = ?,`objectId` = ?,`eventType` = ?,`visitorCategory` = ? WHERE `id` = ?";
         }

         public void bind(SupportSQLiteStatement statement, EventObject event) {
            if (event.id == null) {
               statement.bindNull(1);
            } else {
               statement.bindLong(1, event.id);
            }

            if (event.url == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, event.url);
            }

            if (event.pageOpenTime == null) {
               statement.bindNull(3);
            } else {
               statement.bindLong(3, event.pageOpenTime);
            }

            statement.bindLong(4, (long)event.status);
            if (event.activeTime == null) {
               statement.bindNull(5);
            } else {
               statement.bindLong(5, event.activeTime);
            }

            if (event.totalTime == null) {
               statement.bindNull(6);
            } else {
               statement.bindLong(6, event.totalTime);
            }

            if (event.referrer == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, event.referrer);
            }

            if (event.authors == null) {
               statement.bindNull(8);
            } else {
               statement.bindString(8, event.authors);
            }

            if (event.agency == null) {
               statement.bindNull(9);
            } else {
               statement.bindString(9, event.agency);
            }

            if (event.publishTime == null) {
               statement.bindNull(10);
            } else {
               statement.bindLong(10, event.publishTime);
            }

            if (event.contentType == null) {
               statement.bindNull(11);
            } else {
               statement.bindString(11, event.contentType);
            }

            if (event.hostId == null) {
               statement.bindNull(12);
            } else {
               statement.bindLong(12, (long)event.hostId);
            }

            if (event.sections == null) {
               statement.bindNull(13);
            } else {
               statement.bindString(13, event.sections);
            }

            if (event.tags == null) {
               statement.bindNull(14);
            } else {
               statement.bindString(14, event.tags);
            }

            if (event.primeType == null) {
               statement.bindNull(15);
            } else {
               statement.bindLong(15, (long)event.primeType);
            }

            if (event.objectId == null) {
               statement.bindNull(16);
            } else {
               statement.bindString(16, event.objectId);
            }

            if (event.eventType == null) {
               statement.bindNull(17);
            } else {
               statement.bindLong(17, (long)event.eventType);
            }

            if (event.visitorCategory == null) {
               statement.bindNull(18);
            } else {
               statement.bindLong(18, (long)event.visitorCategory);
            }

            // A null id binds NULL here, and id = NULL matches no row, so such an update changes
            // nothing.
            if (event.id == null) {
               statement.bindNull(19);
            } else {
               statement.bindLong(19, event.id);
            }

         }
      };
      this.__preparedStmtOfDeleteRecordsAlreadySent = new SharedSQLiteStatement(database) {
         public String createQuery() {
            return "DELETE  FROM EventObject WHERE status = 1 ";
         }
      };
   }

   public int deleteRecordsAlreadySent() {
      // Room's check against running this blocking call inside a suspending transaction.
      this.__db.assertNotSuspendingTransaction();
      SupportSQLiteStatement statement = this.__preparedStmtOfDeleteRecordsAlreadySent.acquire();
      this.__db.beginTransaction();

      int deletedRows;
      try {
         // executeUpdateDelete returns the number of deleted rows. If it throws,
         // setTransactionSuccessful is skipped and endTransaction rolls back.
         deletedRows = statement.executeUpdateDelete();
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
         // Releasing in finally hands the shared statement back even on failure, so the next
         // acquire can reuse it.
         this.__preparedStmtOfDeleteRecordsAlreadySent.release(statement);
      }

      return deletedRows;
   }

   public List<EventObject> fetchToSendRecords() {
      // The table name is lower case here, but SQLite table names are case-insensitive, so this
      // reads EventObject. Rows whose status is NULL also fail status != 1 and are never returned.
      // The 0 means no bind arguments.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM eventobject WHERE (status != 1  )", 0);
      this.__db.assertNotSuspendingTransaction();
      // false turns off copying the cursor into memory, and null means no cancellation signal.
      Cursor cursor = DBUtil.query(this.__db, query, false, null);

      List<EventObject> records;
      try {
         // Each lookup throws IllegalArgumentException if the result lacks that column, so a
         // renamed column fails here before any row is read.
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
         int pageOpenTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "page_open_time");
         int statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status");
         int activeTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "activeTime");
         int totalTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "totalTime");
         int referrerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "referrer");
         int authorsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "authors");
         int agencyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "agency");
         int publishTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publishTime");
         int contentTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
         int hostIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hostId");
         int sectionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sections");
         int tagsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
         int primeTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "primeType");
         int objectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "objectId");
         int eventTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "eventType");
         int visitorCategoryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visitorCategory");
         // The list is presized from the row count. No matching rows yields an empty list, never
         // null, and the caller owns the fresh list.
         records = new ArrayList<>(cursor.getCount());

         // moveToNext starts before the first row, so the loop visits each row once and stops
         // after the last.
         while (cursor.moveToNext()) {
            EventObject event = new EventObject();
            // Boxed numeric fields check isNull first, because getLong and getInt return 0 for
            // NULL, which would look like a real zero.
            if (cursor.isNull(idIndex)) {
               event.id = null;
            } else {
               event.id = cursor.getLong(idIndex);
            }

            // getString returns null for a NULL column, so string fields need no isNull check.
            event.url = cursor.getString(urlIndex);
            if (cursor.isNull(pageOpenTimeIndex)) {
               event.pageOpenTime = null;
            } else {
               event.pageOpenTime = cursor.getLong(pageOpenTimeIndex);
            }

            // status is a primitive, so a NULL here would read as 0. The query's status filter
            // already keeps such rows out.
            event.status = cursor.getInt(statusIndex);
            if (cursor.isNull(activeTimeIndex)) {
               event.activeTime = null;
            } else {
               event.activeTime = cursor.getLong(activeTimeIndex);
            }

            if (cursor.isNull(totalTimeIndex)) {
               event.totalTime = null;
            } else {
               event.totalTime = cursor.getLong(totalTimeIndex);
            }

            event.referrer = cursor.getString(referrerIndex);
            event.authors = cursor.getString(authorsIndex);
            event.agency = cursor.getString(agencyIndex);
            if (cursor.isNull(publishTimeIndex)) {
               event.publishTime = null;
            } else {
               event.publishTime = cursor.getLong(publishTimeIndex);
            }

            event.contentType = cursor.getString(contentTypeIndex);
            if (cursor.isNull(hostIdIndex)) {
               event.hostId = null;
            } else {
               event.hostId = cursor.getInt(hostIdIndex);
            }

            event.sections = cursor.getString(sectionsIndex);
            event.tags = cursor.getString(tagsIndex);
            if (cursor.isNull(primeTypeIndex)) {
               event.primeType = null;
            } else {
               event.primeType = cursor.getInt(primeTypeIndex);
            }

            event.objectId = cursor.getString(objectIdIndex);
            if (cursor.isNull(eventTypeIndex)) {
               event.eventType = null;
            } else {
               event.eventType = cursor.getInt(eventTypeIndex);
            }

            if (cursor.isNull(visitorCategoryIndex)) {
               event.visitorCategory = null;
            } else {
               event.visitorCategory = cursor.getShort(visitorCategoryIndex);
            }

            records.add(event);
         }
      } finally {
         // Closing the cursor and releasing the query in finally frees both even if mapping
         // throws.
         cursor.close();
         query.release();
      }

      return records;
   }

   /**
    * A single insert in its own transaction. An exception from the adapter skips
    * setTransactionSuccessful, so endTransaction rolls back.
    */
   public void insertEventInDb(EventObject event) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         this.__insertionAdapterOfEventObject.insert(event);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }

   public void updateRecordInDB(EventObject event) {
      this.__db.assertNotSuspendingTransaction();
      this.__db.beginTransaction();

      try {
         // handle returns the number of changed rows, which is discarded here. An event with no
         // matching id updates nothing and raises no error.
         this.__updateAdapterOfEventObject.handle(event);
         this.__db.setTransactionSuccessful();
      } finally {
         this.__db.endTransaction();
      }

   }
}
