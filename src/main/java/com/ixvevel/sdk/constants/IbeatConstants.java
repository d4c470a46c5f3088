/*
 * Holds shared keys, identifiers and numeric codes for the tracking SDK: thread and action names,
 * preference keys, endpoint addresses, event and status codes, and visitor-category strings.
 * Fields without final can be reassigned at runtime by any code, so readers see whatever value was
 * last written.
 */
package com.ixvevel.sdk.constants;

public class IbeatConstants {
   public static final String IBEAT_TRACKING_THREAD = "IBEAT_TRACKER_THREAD";
   public static final String INITALIZE_IBEAT_SDK = "INITIALIZE_IBEAT_SDK";
   public static final String IS_LOGGED_IN = "IS_LOGGED_IN";
   /**
    * Ten seconds, since 10000 milliseconds is ten times ONE_SECOND_IN_MILLISECONDS below.
    */
   public static Long MIN_ENGAGEMENT_TIME = 10000L;
   public static Long ONE_SECOND_IN_MILLISECONDS = 1000L;
   public static String IBEAT_CONNECTION_URL = "https://api.tracker.example";
   public static String IBEAT_STAGING_URL = "https://staging.tracker.example";
   public static int EVENT_PAGE_OPEN = 0;
   public static int EVENT_USER_EVENT = 1;
   public static int EVENT_PAGE_CLOSE = 2;
   /**
    * The event-log DAO's delete and fetch queries write status 1 directly into their SQL. Changing
    * STATUS_COMPLETE alone therefore does not change which rows they treat as sent.
    */
   public static int STATUS_INCOMPLETE = 0;
   public static int STATUS_COMPLETE = 1;
   public static String PAGE_ACTIVITY_EVENT = "ue";
   public static String PAGE_OPEN_EVENT = "po";
   public static String PAGE_CLOSE_EVENT = "px";
   public static String IBEAT_PREFS = "IBEAT_PREFS";
   public static String IBEAT_PARAM_OBJECT = "IBEAT_PARAM_OBJECT";
   public static String PASSED_PARAM = "PASSED_PARAM";
   public static String USER_VISITING_HISTORY = "USER_VISTING_HISTORY";
   public static String NEW_USER = "1";
   public static String RETURNING_USER = "2";
   public static String LOYAL_USER = "3";
   public static final String SDK_ACTION_TYPE_KEY = "SDK_ACTION_TYPE";
   public static final String SESSION_ID = "SESSION_ID";
   public static final String STOP_IBEAT_SDK = "STOP_IBEAT_SDK";
   public static final String TRACK_ENTITY = "TRACK_ENTITY";
   public static final String USER_INTERACTED = "USER_INTERACTED";
   public static final String USER_LEFT_ENTITY = "USER_LEFT_ENTITY";
}
