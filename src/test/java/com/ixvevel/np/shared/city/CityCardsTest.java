/*
 * Robolectric tests of the city cards in the home list's pager widget. Class setup serves the
 * sample feeds with four entries added to root.json's widget_info. It also serves a home section
 * holding the pager widget and one news story, and the small per-card feeds that the cards fetch.
 * Both cases open MainActivity and poll, scrolling the pager to a card on each round because the
 * cards load in any order. The second case opens the weather card's city picker, taps a city in it
 * and waits for that city's weather. The helpers search the fragment tree for the picker and the
 * view tree for exact text.
 */
package com.ixvevel.np.shared.city;

import static org.junit.Assert.assertTrue;
import static com.ixvevel.np.shared.AppTests.shows;
import static com.ixvevel.np.shared.AppTests.write;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.city.dialog.CitySelectionDialog;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalFeedServer;

/** The city cards (weather, pollution, fuel, market) of a pager widget on the home list, each from its own feed. */
@RunWith(RobolectricTestRunner.class)
public class CityCardsTest {

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File feeds = temp.getRoot();
        AppTests.copySampleFeeds(feeds);
        // Every card URL starts with this prefix, so its port must match the server started below.
        String u = "http://127.0.0.1:8089/city/";
        String root = AppTests.read(new File(feeds, "root.json"));
        // Inserted right after pub_specific's opening brace. The weather, pollution and fuel URLs
        // carry a <city> part and a default city, while the market card has one fixed URL.
        write(new File(feeds, "root.json"), root.replace("\"pub_specific\": {", "\"pub_specific\": { \"widget_info\": ["
                + "{\"type\": \"weather\", \"title\": \"Weather\", \"isEnabled\": \"true\", \"position\": \"1\", \"defaultCity\": \"Pune::pune\", \"url\": \"" + u + "weather_<city>.json\", \"url_cities\": \"" + u + "cities.json\"},"
                + "{\"type\": \"pollution\", \"title\": \"Air quality\", \"isEnabled\": \"true\", \"position\": \"2\", \"defaultCity\": \"Pune::pune\", \"url\": \"" + u + "air_<city>.json\"},"
                + "{\"type\": \"fuel\", \"title\": \"Fuel prices\", \"isEnabled\": \"true\", \"position\": \"3\", \"defaultCity\": \"Pune::pune\", \"url\": \"" + u + "fuel_<city>.json\"},"
                + "{\"type\": \"market\", \"title\": \"Markets\", \"isEnabled\": \"true\", \"position\": \"4\", \"url\": \"" + u + "market.json\"}],"));
        // The home section is replaced outright: the pager widget item comes first, and the news
        // headline after it marks the list as drawn.
        write(new File(feeds, "section/top.json"), "{\"pg\": {\"cp\": \"1\", \"pp\": \"10\", \"tp\": \"1\"}, \"items\": ["
                + "{\"id\": \"9001\", \"tn\": \"type_pager_widget\", \"hl\": \"City cards\"},"
                + "{\"id\": \"1001\", \"tn\": \"news\", \"hl\": \"Local server is up\", \"dl\": \"14 Dec 2026 08:00:00\", \"sd\": \"local\"}]}");
        write(new File(feeds, "city/weather_pune.json"), "{\"temp\": \"27\", \"htemp\": \"31\", \"ltemp\": \"19\", \"p\": \"40\"}");
        // Only the weather card has a Mumbai file, which the second case needs after picking
        // Mumbai.
        write(new File(feeds, "city/weather_mumbai.json"), "{\"temp\": \"33\", \"htemp\": \"35\", \"ltemp\": \"26\", \"p\": \"70\"}");
        // This is the picker's city list; Mumbai is the city the second case taps.
        write(new File(feeds, "city/cities.json"), "{\"popular\": [{\"name\": \"Mumbai\", \"codeName\": \"mumbai\"}], \"other\": [{\"name\": \"Agra\", \"codeName\": \"agra\"}]}");
        write(new File(feeds, "city/air_pune.json"), "{\"pm25\": 58, \"pm10\": 96}");
        write(new File(feeds, "city/fuel_pune.json"), "{\"petrol\": {\"data\": [{\"price\": \"104.50\"}]}, \"diesel\": {\"data\": [{\"price\": \"91.20\"}]}}");
        write(new File(feeds, "city/market.json"), "{\"sensex\": {\"CurrentIndexValue\": \"81,500.25\", \"NetChange\": \"120.5\", \"PercentChange\": \"0.15\"},"
                + " \"nifty\": {\"CurrentIndexValue\": \"24,600.10\", \"NetChange\": \"-30.2\", \"PercentChange\": \"-0.12\"}}");
        server = new LocalFeedServer(feeds, 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theFourCityCardsShowTheirFeeds() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(AppTests.idleUntil(() -> shows(root, "Local server is up"), 80));
        // Each row starts with the card's title and lists texts that must all be on screen, taken
        // from the feeds above: weather_pune's 27, 31, 19 and 40 show as "27°C", "H 31 / L 19" and
        // "Rain: 40%".
        String[][] cards = {{"Weather", "Pune", "27°C", "H 31 / L 19", "Rain: 40%"}, {"Air quality", "Pune", "58", "96"},
                {"Fuel prices", "Pune", "104.50", "91.20"}, {"Markets", "81,500.25", "120.5", "24,600.10", "(-0.12%)"}};
        for (int i = 0; i < cards.length; i++) {
            // An effectively final copy of i for the lambda.
            int card = i;
            assertTrue(cards[i][0], AppTests.idleUntil(() -> {
                RecyclerView pager = root.findViewById(R.id.multi_item_pager);
                // The scroll sits inside the poll so it repeats each round, as the pager may not
                // exist yet or may move to a card that loaded later.
                if (pager != null) pager.scrollToPosition(card);
                return shows(root, cards[card]);
            }, 60));
        }
    }

    @Test
    public void aCityPickedOnTheWeatherCardReloadsItForThatCity() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The cards load in any order, and the pager may keep to a later card that showed first.
        assertTrue(AppTests.idleUntil(() -> {
            RecyclerView pager = root.findViewById(R.id.multi_item_pager);
            if (pager != null) pager.scrollToPosition(0);
            return shows(root, "Weather", "Pune", "27°C");
        }, 80));
        // This is the first dropDownView found in the tree, expected on the weather card that the
        // wait above scrolled to.
        root.findViewById(R.id.dropDownView).performClick();
        View[] picker = new View[1];
        assertTrue("the card's city picker lists its cities", AppTests.idleUntil(() -> {
            CitySelectionDialog f = picker(activity.getSupportFragmentManager());
            // getDialog stays null until the picker has been shown, so the decor view is read only
            // once both exist.
            picker[0] = f == null || f.getDialog() == null ? null : f.getDialog().getWindow().getDecorView();
            return picker[0] != null && shows(picker[0], "Mumbai");
        }, 40));
        // The loop after this climbs from the text to the row whose parent is the RecyclerView,
        // whose coordinates the touch events use.
        View row = find(picker[0], "Mumbai");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        // Mumbai's feed gives 33, 35 and 26, so these texts can only show after the card reloads
        // for the picked city.
        assertTrue("the card shows the picked city's weather", AppTests.idleUntil(() -> {
            RecyclerView pager = root.findViewById(R.id.multi_item_pager);
            if (pager != null) pager.scrollToPosition(0);
            return shows(root, "Mumbai", "33°C", "H 35 / L 26");
        }, 60));
    }

    /** The city picker, wherever in the fragment tree the card's adapter shows it. */
    private static CitySelectionDialog picker(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Searches depth-first through each fragment's child manager and returns the first
            // picker found.
            CitySelectionDialog d = f instanceof CitySelectionDialog ? (CitySelectionDialog) f : picker(f.getChildFragmentManager());
            if (d != null) return d;
        }
        return null;
    }

    private static View find(View view, String text) {
        // The whole text must match exactly; the first match in depth-first order wins, and the
        // result is null if none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
