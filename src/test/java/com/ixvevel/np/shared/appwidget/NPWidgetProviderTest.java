package com.ixvevel.np.shared.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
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

import java.io.File;

import localserver.LocalFeedServer;

/** The home-screen widget: an update fetches the chosen section's feed and fills the widget's list. */
@RunWith(RobolectricTestRunner.class)
public class NPWidgetProviderTest {

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void updateFetchesTheChosenSectionAndFillsTheWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What WidgetSettingsActivity keeps when a section is chosen.
        PrefsHelper.putString(app, "WIDGET_SECTION", "Top Stories");
        PrefsHelper.putString(app, "WIDGET_SELECT_SECTION_URL", "http://127.0.0.1:8089/section/top.json");
        PrefsHelper.putInt(app, "SELECT_SECTION_TYPE", 1);
        PrefsHelper.putString(app, "IS_WIDGET_FIRST_TIME", "false");

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(NPWidgetProvider.class, R.layout.widget_layout);
        Intent fetch = shadowOf(app).getNextStartedService();
        assertNotNull("the update starts the data fetch", fetch);
        Robolectric.buildService(WidgetDataFetchService.class, fetch).create().startCommand(0, 1);
        Intent[] fetched = new Intent[1];
        AppTests.idleUntil(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (sent.getAction() != null && sent.getAction().endsWith(".widget.DATA_FETCHED")) fetched[0] = sent;
            }
            return fetched[0] != null;
        }, 40);
        assertNotNull("the fetch reports back", fetched[0]);
        new NPWidgetProvider().onReceive(app, fetched[0]);

        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Top Stories", ((TextView) widget.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.listViewWidget).getVisibility());
        WidgetRemoteViewsFactory rows = new WidgetRemoteViewsFactory(app);
        rows.onDataSetChanged();
        assertEquals(3, rows.getCount());
        View first = rows.getViewAt(0).apply(app, null);
        assertEquals("Local server is up", ((TextView) first.findViewById(R.id.heading)).getText().toString());
    }
}
