/*
 * Declares event-log storage operations: insert, update, fetch unsent records and purge sent ones.
 */
package com.ixvevel.sdk.db;

import java.util.List;

public interface EventLogDao {
   int deleteRecordsAlreadySent();

   List<EventObject> fetchToSendRecords();

   void insertEventInDb(EventObject event);

   void updateRecordInDB(EventObject event);
}
