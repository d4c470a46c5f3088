/*
 * SQLiteOpenHelper base that runs raw queries and writes on one background thread and reports the
 * results on the main thread. executeAsync and queryAsync submit to a single-thread executor, so
 * all work runs one task at a time in submission order. writeTransaction and runQuery open the
 * database on that thread. notifySuccess, notifyError and notifyResult post each outcome to the
 * main Looper.
 */
package com.ixvevel.np.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.ixvevel.np.nplogger.AppLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Describes one write. Type 1 inserts with replace on conflict, 2 updates and 3 deletes; any
     * other value is reported through onError. The enclosing helper reads the private fields
     * directly, which Java allows for a nested class.
     */
    public static class DbTransaction {
        public interface TransactionListener {
            void onSuccess(DbTransaction transaction, int rowsAffected);

            void onError(DbTransaction transaction, Exception ex);
        }

        public DbTransaction(int type, String table, ContentValues values, String whereClause, TransactionListener callback) {
            this.type = type;
            this.table = table;
            this.values = values;
            this.whereClause = whereClause;
            this.callback = callback;
        }

        private final int type;
        private final String table;
        private final ContentValues values;
        /**
         * Used as-is with no bound arguments, so it must be complete SQL. A null value matches
         * every row for update and delete.
         */
        private final String whereClause;
        private final TransactionListener callback;
    }

    private final Handler mainHandler;
    private final ExecutorService executor;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context.getApplicationContext(), name, factory, version);

        this.mainHandler = new Handler(Looper.getMainLooper());
        // One thread keeps writes and queries in submission order; for example, an insert
        // submitted before a query is visible to that query.
        this.executor = Executors.newSingleThreadExecutor();
    }

    private void writeTransaction(DbTransaction transaction) {
        executeTransaction(getWritableDatabase(), transaction);
    }

    /**
     * The transaction and its callback may each be null; in that case the posted runnable does
     * nothing. notifySuccess follows the same rule.
     */
    private void notifyError(final DbTransaction transaction, final Exception ex) {
        mainHandler.post(() -> {
            if (transaction != null) {
                if (transaction.callback != null) {
                    transaction.callback.onError(transaction, ex);
                }
            }
        });
    }

    private static int delete(SQLiteDatabase db, DbTransaction transaction) throws Exception {

        return db.delete(transaction.table, transaction.whereClause, null);
    }

    private void notifySuccess(final DbTransaction transaction, final int rows) {


        mainHandler.post(() -> {
            if (transaction != null) {
                if (transaction.callback != null) {
                    transaction.callback.onSuccess(transaction, rows);
                }
            }
        });
    }


    /**
     * insertWithOnConflict returns the new row ID, or -1 on error. So for inserts, the value
     * reported as rowsAffected is that ID cast to int.
     */
    private static int insert(SQLiteDatabase db, DbTransaction transaction) throws Exception {
        return (int) db.insertWithOnConflict(transaction.table, null, transaction.values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A null transaction throws on transaction.type. The catch logs it, and notifyError then posts
     * a runnable with nothing to call. An exception from insert, update or delete reaches onError,
     * and a success reports the value the chosen operation returned.
     */
    private void executeTransaction(SQLiteDatabase db, DbTransaction transaction) {

        try {
            int rows = 0;

            switch (transaction.type) {
                case 1: {
                    rows = insert(db, transaction);
                    break;
                }
                case 2: {
                    rows = update(db, transaction);
                    break;
                }

                case 3: {
                    rows = delete(db, transaction);
                    break;
                }
                default: {
                    notifyError(transaction, new Exception("Transaction type not found: " + transaction.type));
                    return;
                }
            }

            notifySuccess(transaction, rows);

        } catch (Exception e) {
            AppLogger.printException(e);
            notifyError(transaction, e);
        }
    }

    public interface QueryCallback {
        void onResult(int token, Cursor cursor);
    }

    /**
     * The cursor is handed over open and nothing here closes it, so the callback owns it.
     */
    private void notifyResult(final int token, final Cursor cursor, QueryCallback callback) {
        mainHandler.post(() -> callback.onResult(token, cursor));
    }

    private static int update(SQLiteDatabase db, DbTransaction transaction) throws Exception {

        return db.update(transaction.table, transaction.values,
                transaction.whereClause, null);
    }

    private void runQuery(String sql, int token, QueryCallback callback) {

        try {
            SQLiteDatabase db = getReadableDatabase();

            // The selection arguments are null, so sql must carry any values itself.
            Cursor cursor = db.rawQuery(sql, null);

            notifyResult(token, cursor, callback);
        } catch (Exception e) {
            // A failed query reaches the callback with a null cursor.
            AppLogger.printException(e);
            notifyResult(token, null, callback);
        }
    }

    public void queryAsync(int token, String sql, QueryCallback callback) {


        executor.submit(() -> {

            runQuery(sql, token, callback);

        });
    }

    public void executeAsync(DbTransaction transaction) {
        executor.submit(() -> {
            writeTransaction(transaction);
        });

    }

    /**
     * Runs on the calling thread, inside the open helper's create or upgrade, so the schema is in
     * place before the first read or write.
     */
    public void execSql(SQLiteDatabase db, String sql) {

        db.execSQL(sql);
    }

}
