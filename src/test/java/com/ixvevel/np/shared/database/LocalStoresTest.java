/*
 * Writes to three local stores and checks what they read back, under Robolectric with the
 * application context. The bookmark test inserts a row, reads it through
 * BookmarkDatabase.queryAsync and deletes it. The notification test saves one item older than a
 * day and one current item, then reads the file through a new JsonStore. The read marks test
 * writes an old line, marks a story read through a fresh ReadManager and reads the file back with
 * RecentKeys. All store work finishes asynchronously, so waitFor polls while idling the main
 * looper, and the listener and readBookmarks helpers turn callbacks into values the test can
 * check.
 */
package com.ixvevel.np.shared.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.ixvevel.np.core.database.DatabaseHelper.DbTransaction;
import com.ixvevel.np.core.storage.JsonStore;
import com.ixvevel.np.core.storage.RecentKeys;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.adcontrol.PushNotificationStore;
import com.ixvevel.np.shared.adcontrol.ReadManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app's local stores: bookmarks in the SQLite bookmark table, push notifications in their
 * JSON store and the read marks of stories read back what was written to them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {

    @Test
    public void bookmarkWrittenIsReadBackAndDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        // A singleton, so rows written by other tests in the same process could also show in the
        // table.
        BookmarkDatabase db = BookmarkDatabase.getInstance(context);
        ContentValues values = new ContentValues();
        // The uid and the item are the two columns that readBookmarks selects.
        values.put("bookmark_uid_2", "story-1");
        values.put("bookmark_item", "{\"hl\":\"Headline\"}");
        values.put("bookmark_type", 1);
        values.put("app_name", "np");
        values.put("language_code", 1);
        values.put("isRead", 1);
        AtomicReference<Object> written = new AtomicReference<>();
        // The listener stores the affected row count on success or the exception on error, so the
        // wait ends either way.
        db.insertBookmark(values, listener(written));
        waitFor(() -> written.get() != null);
        // An Exception here is printed in the message, which shows why the insert failed.
        assertTrue("insert failed: " + written.get(), written.get() instanceof Integer);

        // Each row reads back as uid|item.
        assertEquals("[story-1|{\"hl\":\"Headline\"}]", readBookmarks(db).toString());

        AtomicReference<Object> deleted = new AtomicReference<>();
        // The second argument joins the inserted language_code and app_name with a colon.
        db.deleteBookmark("story-1", "1:np", listener(deleted));
        waitFor(() -> deleted.get() != null);
        // One row deleted, after which the table reads back empty.
        assertEquals(1, deleted.get());
        assertEquals("[]", readBookmarks(db).toString());
    }

    @Test
    public void notificationsAreKeptOnDiskForADay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PushNotificationStore store = PushNotificationStore.getInstance(context);
        AtomicReference<JSONArray> changed = new AtomicReference<>();
        store.addListener(new JsonStore.Listener() {
            @Override
            public void onLoaded(JsonStore s, JSONArray items) {
            }

            @Override
            public void onChanged(JsonStore s, JSONArray items) {
                changed.set(items);
            }
        });
        long now = System.currentTimeMillis();
        List<JSONObject> items = new ArrayList<>();
        // The "uuid" is a millisecond time as text. The first is 25 × 60 × 60 × 1000 = 90,000,000
        // ms (25 hours) old, just past a day. The second is now.
        items.add(new JSONObject().put("uuid", String.valueOf(now - 25 * 60 * 60 * 1000L)).put("message", "old"));
        items.add(new JSONObject().put("uuid", String.valueOf(now)).put("message", "new"));
        store.saveAll(items);
        // onChanged fires once the store has written, and that is the only event the test waits
        // for.
        waitFor(() -> changed.get() != null);

        // A fresh JsonStore with the same name and key reads the same file, waiting up to 5000 ms
        // for its items.
        JSONArray onDisk = new JsonStore(context, "push_notifications", "uuid").awaitItems(5000);
        // Only the current item survives, so the 25-hour-old one was dropped on save.
        assertEquals(1, onDisk.length());
        assertEquals("new", onDisk.getJSONObject(0).getString("message"));
    }

    @Test
    public void readMarksSurviveARestartForAWeek() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getDir("manager", Context.MODE_PRIVATE), "read.mgr");
        try (FileWriter writer = new FileWriter(file)) {
            // A line is a time, "#-#" and a key. This time is 8 × 24 × 60 × 60 × 1000 =
            // 691,200,000 ms (8 days) old.
            writer.write((System.currentTimeMillis() - 8 * 24 * 60 * 60 * 1000L) + "#-#old-story\n");
        }
        // Clears the ReadManager singleton, so that getInstance builds a new one over the file
        // just written.
        AppTests.forgetInstance(ReadManager.class);
        ReadManager.getInstance(context).markRead("story-2");
        // Polls the file until the new mark appears in it.
        waitFor(() -> read(file).contains("#-#story-2"));

        // A second RecentKeys over the same file, built with 7, reads it as the app would after a
        // restart.
        RecentKeys restarted = new RecentKeys(file, 7);
        waitFor(() -> restarted.contains("story-2"));
        // The 8-day-old mark is not kept.
        assertFalse(restarted.contains("old-story"));
    }

    private static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            // Any IOException, including a missing file, gives an empty string, so waitFor keeps
            // polling rather than failing.
            return "";
        }
    }

    private static DbTransaction.TransactionListener listener(AtomicReference<Object> result) {
        return new DbTransaction.TransactionListener() {
            @Override
            public void onSuccess(DbTransaction transaction, int rowsAffected) {
                result.set(rowsAffected);
            }

            @Override
            public void onError(DbTransaction transaction, Exception ex) {
                result.set(ex);
            }
        };
    }

    private static List<String> readBookmarks(BookmarkDatabase db) {
        List<String> rows = new ArrayList<>();
        AtomicReference<Boolean> done = new AtomicReference<>();
        // 1001 is only the token passed to the query. The callback closes the cursor with
        // try-with-resources after reading each row as uid|item.
        db.queryAsync(1001, "SELECT bookmark_uid_2, bookmark_item FROM bookmark_table", (token, cursor) -> {
            try (Cursor c = cursor) {
                while (c.moveToNext()) rows.add(c.getString(0) + "|" + c.getString(1));
            }
            // Set only after every row has been added, so the caller never returns a partial list.
            done.set(true);
        });
        waitFor(() -> done.get() != null);
        return rows;
    }

    /**
     * Polls every 10 ms for up to 5000 ms, idling the main looper each round so that callbacks
     * posted there can run. If the condition never holds, the final assert fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
