/*
 * A single Robolectric case follows the home-screen widget from its settings to the next scheduled
 * refresh. Preferences are written as the settings screen keeps them, and its interval spinner is
 * driven to store the refresh choice. Creating a widget starts WidgetDataFetchService, which the
 * test builds and runs itself. The DATA_FETCHED broadcast that the service sends is handed to the
 * provider, and then the widget's views and the row factory are checked. Finally the alarm that
 * the fetch scheduled is fired, to show that it starts another fetch.
 */
package com.ixvevel.np.shared.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.PrefsHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import localserver.LocalFeedServer;

/**
 * The home-screen widget: an update fetches the chosen section's feed and fills the widget's list,
 * and the fetch schedules the next update after the chosen refresh interval.
 */
@RunWith(RobolectricTestRunner.class)
public class NPWidgetProviderTest {

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub feeds are served unchanged; the section URL written below points at their
        // section/top.json.
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void updateFetchesTheChosenSectionFillsTheWidgetAndSchedulesTheNextRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What WidgetSettingsActivity keeps when a section is chosen.
        PrefsHelper.putString(app, "WIDGET_SECTION", "Top Stories");
        PrefsHelper.putString(app, "WIDGET_SELECT_SECTION_URL", "http://127.0.0.1:8089/section/top.json");
        PrefsHelper.putInt(app, "SELECT_SECTION_TYPE", 1);
        PrefsHelper.putString(app, "IS_WIDGET_FIRST_TIME", "false");
        Spinner interval = Robolectric.buildActivity(WidgetSettingsActivity.class).setup().get().findViewById(R.id.spinnertv_update);
        interval.setSelection(3);
        // Idles until the spinner's selection reaches the stored preference; with a default of 2,
        // an untouched preference can never pass.
        AppTests.idleUntilLaidOut(interval.getRootView(), () -> PrefsHelper.getInt(app, "WIDGET_REFRESH_TIME", 2) == 3);
        assertEquals("the reader picks 4 hours", 3, PrefsHelper.getInt(app, "WIDGET_REFRESH_TIME", 2));

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(NPWidgetProvider.class, R.layout.widget_layout);
        // Robolectric records started services instead of running them, so the service is taken
        // from that record and built by hand below.
        Intent fetch = shadowOf(app).getNextStartedService();
        assertNotNull("the update starts the data fetch", fetch);
        // Taken before the fetch runs, as the lower bound for the alarm's trigger time.
        long start = System.currentTimeMillis();
        Robolectric.buildService(WidgetDataFetchService.class, fetch).create().startCommand(0, 1);
        Intent[] fetched = new Intent[1];
        AppTests.idleUntil(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                // Matching on the action's suffix keeps the check free of the package prefix; the
                // last matching broadcast wins.
                if (sent.getAction() != null && sent.getAction().endsWith(".widget.DATA_FETCHED")) fetched[0] = sent;
            }
            return fetched[0] != null;
        }, 40);
        assertNotNull("the fetch reports back", fetched[0]);
        new NPWidgetProvider().onReceive(app, fetched[0]);

        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Top Stories", ((TextView) widget.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.listViewWidget).getVisibility());
        // A fresh factory is built and loaded with onDataSetChanged before its rows are counted
        // and the first row is inflated with apply.
        WidgetRemoteViewsFactory rows = new WidgetRemoteViewsFactory(app);
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        View first = rows.getViewAt(0).apply(app, null);
        assertEquals("Local server is up", ((TextView) first.findViewById(R.id.heading)).getText().toString());

        long fourHours = 4 * 60 * 60 * 1000L;
        ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull("the fetch schedules the next refresh", next);
        // The trigger must lie four hours after some moment within the fetch: with start at T and
        // this check at T+300 ms, it must fall between T+14,400,000 and T+14,400,300 ms.
        assertTrue("after the chosen 4 hours", next.getTriggerAtMs() >= start + fourHours && next.getTriggerAtMs() <= System.currentTimeMillis() + fourHours);
        next.operation.send();
        // Sending the alarm's PendingIntent and idling the main looper runs the update it carries,
        // which must start the fetch service again.
        shadowOf(Looper.getMainLooper()).idle();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertNotNull("the alarm's update starts a new fetch", refresh);
        assertEquals(WidgetDataFetchService.class.getName(), refresh.getComponent().getClassName());
    }
}
