/*
 * Accepts requests from any thread and runs each on a one-thread executor. Each task makes sure
 * the URLCache database file exists, flushes stored entries when the cache is over its limit,
 * encodes the request, then sends it when online or stores it when offline. A flush sends the
 * oldest maxRecords rows, deleting or requeuing each, and a success stamps LastExecutionTime,
 * which blocks further flushes for validityMillis. initialize must run first, since getInstance
 * returns the static instance it creates.
 */
package com.ixvevel.ibeatsupport.cache2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ixvevel.ibeatsupport.cache.UrlCacheHelper;
import com.ixvevel.ibeatsupport.factory.BuilderFactory;
import com.ixvevel.ibeatsupport.factory.SenderFactory;
import com.ixvevel.ibeatsupport.model.Config;
import com.ixvevel.ibeatsupport.model.Format;
import com.ixvevel.ibeatsupport.model.HttpMethod;
import com.ixvevel.ibeatsupport.request.PayloadBuilder;
import com.ixvevel.ibeatsupport.request.Sender;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheManager {

    private static final String lineSeparator = System
            .getProperty("line.separator");

    /**
     * Window after the last successful flush send during which isExecutionValid reports true and
     * flushing is skipped.
     */
    private long validityMillis;
    private Context context;
    /**
     * Both the row count a cache must exceed before a flush and the number of oldest rows one
     * flush sends.
     */
    private int maxRecords;
    private String defaultUrl;
    /**
     * Refreshed by hasCacheDatabase and written from the executor thread as well as by any caller
     * of that public method.
     */
    private boolean cacheExists = false;
    /**
     * GET sender whose send result is read as an HTTP status code and compared with HTTP_OK.
     */
    private Sender sender = SenderFactory.senderFor(HttpMethod.GET);
    /**
     * Encodes a RequestData into the string that is both sent and stored in the url column.
     */
    private PayloadBuilder requestEncoder = BuilderFactory.builderFor(Format.URL);
    /**
     * Set only by initialize; getInstance returns null until then.
     */
    private static CacheManager instance;
    /**
     * One thread, so queued RequestTasks never overlap and their database work runs in submission
     * order.
     */
    ExecutorService executor;

    private CacheManager(Context context, long validityMillis, int maxRecords, String defaultUrl) {
        executor = Executors.newFixedThreadPool(1);
        this.context = context;
        this.validityMillis = validityMillis;
        this.maxRecords = maxRecords;
        this.defaultUrl = defaultUrl;
    }

    private String buildJsonParams(RequestData beatRequest) {
        return requestEncoder.build(beatRequest);
    }

    /**
     * Counts rows by loading every _id into a cursor; any exception is logged and 0 is returned,
     * which keeps prepareCache from flushing.
     */
    private int getRecordCount() {

        SQLiteDatabase database = null;
        Cursor cursor = null;
        int count = 0;
        try {
            database = UrlCacheHelper.getInstance(context).getReadableDatabase();
            String sql = "SELECT _id FROM URLCache";
            cursor = database.rawQuery(sql, null);

            if (cursor != null) {
                count = cursor.getCount();
            }

        } catch (Exception e) {
            Log.e("getDBRecordsCount", "Exception while getting record count-" + Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return count;
    }

    public static CacheManager getInstance() {
        return instance;
    }

    /**
     * Creates LastExecutionTime when absent, so a fresh database yields false; evictOldest is
     * reached only after this call has created the table.
     */
    private boolean isExecutionValid() {

        SQLiteDatabase database = null;
        Cursor cursor = null;
        boolean isValid = false;
        try {
            //Creation of table
            database = UrlCacheHelper.getInstance(context).getReadableDatabase();
            String createLastExecutionDetails = "CREATE TABLE IF NOT EXISTS LastExecutionTime"
                    + " (_id INTEGER PRIMARY KEY, timeStamp INTEGER)";

            database.execSQL(createLastExecutionDetails);

            String selectQuery = "SELECT  * FROM LastExecutionTime";
            cursor = database.rawQuery(selectQuery, null);
            // looping through all rows
            long storedTime;

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    storedTime = cursor.getLong(1);

                    // True when any stored stamp is younger than validityMillis; with 60000 and a
                    // stamp 30000 ms old, the flush is skipped.
                    if ((System.currentTimeMillis() - storedTime) < validityMillis) {
                        isValid = true;
                        // records are already executed for stipulated time
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.i("inValidForExecution", "InValid execution - " + isValid);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (database != null) {
                database.close();
            }
        }

        return isValid;
    }

    /**
     * Builds the singleton from the application context and reports to callback on the calling
     * thread, so callback must be non-null; an existing instance for the same application context
     * keeps its old settings.
     */
    public static void initialize(Context context, long validityMillis, int maxRecords, CacheCallback callback, String defaultUrl) {

        ApiStatus result = new ApiStatus(200);
        try {
            // the manager follows the application it is set up on, not the first one
            if (instance == null || instance.context != context.getApplicationContext()) {
                synchronized (CacheManager.class) {
                    if (instance == null || instance.context != context.getApplicationContext()) {
                        instance = new CacheManager(context.getApplicationContext(), validityMillis, maxRecords, defaultUrl);
                    }
                }
            }
        } catch (Exception exe) {
            // A null context throws inside the try and lands here, turning the call into onFailure
            // with code 100.
            result.setCode(100);
            result.setMessage("initFailure:" + exe.getMessage());
        }

        if (result.getCode() == 200) {
            callback.onSuccess();
        } else {
            callback.onFailure(result);
        }
    }

    /**
     * Fills in defaultUrl in place on the caller's object, before it is queued.
     */
    private void applyDefaultUrl(RequestData DTO) {
        if (DTO.getUrl() == null || DTO.getUrl().isEmpty()) {
            DTO.setUrl(defaultUrl);
        }
    }

    /**
     * Online only with an active network that is both available and connected; a failed service
     * lookup counts as offline.
     */
    private boolean isNetworkAvailable() {

        NetworkInfo info = null;
        try {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            Log.i("isNetConnAvailable", "Exception while Checking network Availability-" + Log.getStackTraceString(e));
        }
        return (info != null && info.isAvailable() && info.isConnected());

    }

    /**
     * Flushes only when online, not within validityMillis of the last successful send, and holding
     * more than maxRecords rows: with maxRecords 5, six rows flush and five do not.
     */
    private void prepareCache() {
        try {
            if (isNetworkAvailable()) {
                int recordCount = getRecordCount();
                if (!isExecutionValid() && recordCount > maxRecords) {
                    evictOldest();
                }
            }

        } catch (Exception e) {
            Log.e("pushToDB", "Exception:DB Cache status - false");
            Log.e("pushToDB", Log.getStackTraceString(e));
        }
    }

    /**
     * Stores the request with attempted 0, then applies prepareCache's flush rule; run calls this
     * only after finding no network, so the flush runs only if connectivity returns in between.
     */
    private void cacheRequest(String json) {

        try {

            insertUrl(json, 0);
            if (isNetworkAvailable()) {
                int recordCount = getRecordCount();
                if (!isExecutionValid() && recordCount > maxRecords) {
                    evictOldest();
                }
            }
        } catch (Exception e) {
            Log.e("pushToDB", "Exception:DB Cache status - false");
            Log.e("pushToDB", Log.getStackTraceString(e));
        }
    }

    /**
     * Errors are logged and the request is lost; retryCount goes to the attempted column that
     * evictOldest reads back.
     */
    private void insertUrl(String json, int retryCount) {
        SQLiteDatabase database = null;
        try {
            database = UrlCacheHelper.getInstance(context).getReadableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("url", json);
            cv.put("attempted", retryCount);
            database.insert("URLCache", null, cv);
        } catch (Exception ex) {
            Log.e("pushToDB", "Exception:DB Cache status - false");
            Log.e("pushToDB", Log.getStackTraceString(ex));
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    private void deleteEntry(SQLiteDatabase db, int id) {

        try {
            String sql = "delete FROM URLCache WHERE _id = " + id + ";";
            db.execSQL(sql);
        } catch (Exception e) {
            Log.e("updateLastExecutionTime", "Exception while Removing Entries - "
                    + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends the oldest maxRecords entries; each row is deleted before its result is known, and a
     * failure reinserts it with a higher count until Config.retryLimit.
     */
    private void evictOldest() {

        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            // Rows come oldest first since ordering is by _id; with SELECT * the loop reads
            // columns by index as 0 _id, 1 url, 2 attempted.
            String sql = "SELECT  * FROM URLCache ORDER BY _id LIMIT " + maxRecords;

            // select the first maxRecords entries from the database

            database = UrlCacheHelper.getInstance(context).getReadableDatabase();
            cursor = database.rawQuery(sql, null);
            if (cursor == null)
                return;
            if (cursor.getCount() >= maxRecords) {
                int responseCode;
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        String url = cursor.getString(1);
                        int retryAttempt = cursor.getInt((2));
                        // The send happens before the delete, and the send's code alone decides
                        // whether the row is dropped or requeued.
                        responseCode = validateEntry(url);
                        deleteEntry(database, id);

                        if (responseCode == HttpURLConnection.HTTP_OK) {

                            // record the time of this successful send in the database
                            updateLastExecutionTime(database);
                        } else if (retryAttempt < Config.retryLimit) {
                            // An entry already at Config.retryLimit is deleted and not reinserted:
                            // with limit 3, a row at 2 fails and returns at 3, and its next
                            // failure drops it.
                            retryAttempt++;
                            // The reinsert gets a new, higher _id, which sends the entry to the
                            // back of the queue. It is written through the loop's open database,
                            // which the surrounding loop still uses.
                            ContentValues cv = new ContentValues();
                            cv.put("url", url);
                            cv.put("attempted", retryAttempt);
                            database.insert("URLCache", null, cv);
                        }
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            // No catch here: a failing query or insert propagates to prepareCache or cacheRequest,
            // which log it, while this finally still closes both.
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Returns the sender's code; run ignores it for a direct send, while evictOldest uses it to
     * delete or requeue.
     */
    private int validateEntry(String uri) {
        return sender.send(uri);
    }

    private void updateLastExecutionTime(SQLiteDatabase db) {
        try {
            ContentValues cVal = new ContentValues();
            cVal.put(
                    "timeStamp",
                    System.currentTimeMillis());
            // A fixed _id of 1 with CONFLICT_REPLACE keeps one row that each successful send
            // overwrites.
            cVal.put("_id", 1);
            db.insertWithOnConflict(
                    "LastExecutionTime", null, cVal,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e("updateLastExecutionTime",
                    "Exception while updating Last Execution Time -"
                            + Log.getStackTraceString(e));
        }
    }

    /**
     * Runs applyDefaultUrl on the calling thread, so a null item throws here rather than reaching
     * the task's null check.
     */
    public void submitRequest(RequestData item) throws Exception {
        //Running Asyn operations background
        applyDefaultUrl(item);

        Runnable worker = new RequestTask(item);
        executor.submit(worker);
    }

    class RequestTask implements Runnable {
        private RequestData request;

        public RequestTask(RequestData requestItem) {
            this.request = requestItem;
        }

        @Override
        public void run() {

            if (request == null) {
                Log.e("Execute", "DTO received as Null");
                return;
            }
            try {
                UrlCacheHelper dbHelper = UrlCacheHelper.getInstance(context);
                cacheExists = hasCacheDatabase();

                // create the cache database if it does not exist yet
                if (!cacheExists) {
                    dbHelper.openDatabase(context);
                    cacheExists = hasCacheDatabase();
                }
                // Do prepation of cahce before adding reuqest to cache
                if (cacheExists) {
                    prepareCache();
                }
                //Build url base to  request
                String url = buildJsonParams(request);
                // Without an encoded string nothing is sent or stored, and the request is dropped
                // after logging.
                if (url == null) {
                    Log.e("CtrlrDataMngr:Execute",
                            "Error while creating JSON Params");
                    return;
                }
                //If connection is available then make API call otherwise push to cache if cache exist
                if (isNetworkAvailable()) {
                    Log.i("Make IBeat API Call", url);
                    validateEntry(url);
                } else if (cacheExists) {
                    Log.i("Insert into db", url);
                    cacheRequest(url);
                }

            } catch (Exception e) {
                Log.e("cacheJSON", "Exception:DB Cache status - false");
                Log.e("cacheJSON", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Tests only that the database file exists, not its tables, and stores the answer in
     * cacheExists as a side effect.
     */
    public boolean hasCacheDatabase() {

        cacheExists = this.context.getDatabasePath("URLCache.db")
                .exists();
        return cacheExists;
    }
}
