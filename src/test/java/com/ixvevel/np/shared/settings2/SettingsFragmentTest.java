/*
 * Robolectric tests of the settings screen, run against a local feed server that serves a
 * temporary copy of the sample feeds, edited once for the whole class. Each test builds the screen
 * with settingsScreen, then open runs its lifecycle and waits until a row's text or id appears.
 * The test then acts on that row with performClick, or with tapRow, which sends a touch to the
 * list as a finger would. The find helper lays out every list it passes through so its rows exist
 * before it searches them. Checks read started intents, toasts, dialogs and the stored
 * preferences, and some tests destroy the screen and open a new one to show a choice is kept.
 */
package com.ixvevel.np.shared.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.util.FragmentUtils;
import com.ixvevel.np.networking.VolleyRequestManager;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.ads.fragment.video.pip.PipFragment;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.MainActivity;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.utils.TextStyles;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import localserver.LocalFeedServer;

/** The settings screen, opened by its screen key, on the sample settings feed. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Created before startServer runs and deleted after stopServer, since a class rule wraps the
     * class's before and after methods; the server serves its files from this folder's root.
     */
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    /**
     * One server for the whole class, shared by every test; port 8089 is the port of the URLs
     * written into the feeds below.
     */
    private static LocalFeedServer server;

    /** The sample feeds, with the about page's URL, the app share texts and the PiP and cube settings texts. */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTests.copySampleFeeds(temp.getRoot());
        File rootFile = new File(temp.getRoot(), "root.json");
        String root = AppTests.read(rootFile);
        // Each replace adds keys at the start of an object, so the opening text it looks for must
        // match the sample root feed exactly; String.replace changes nothing when it does not
        // match, and the tests that read these keys would then fail.
        AppTests.write(rootFile, root.replace("\"urls\": {", "\"urls\": { \"url_about_us\": \"http://127.0.0.1:8089/about.html\",")
                .replace("\"pub_specific\": {", "\"pub_specific\": {\"language_offline_download_enabled\": \"true\", ")
                .replace("\"translation\": {", "\"translation\": { \"app_share_url\": \"http://127.0.0.1:8089/app\","
                        + " \"app_share_title\": \"News\", \"app_share_message\": \"Read the news\","
                        + " \"pipTextModel\": {\"pipSettingTitleText\": \"Picture in picture\", \"pipSettingText\": \"Play videos in a small window\"},"
                        + " \"cubeSettingTextModel\": {\"cubeSettingText\": \"Cube\", \"cubeTitleText\": \"Show the cube\", \"cubeSubTitleText\": \"Live scores on the home screen\"},"));
        // list stories with an image, which the image sync setting governs
        File top = new File(temp.getRoot(), "section/top.json");
        AppTests.edit(top, "\"tn\": \"news\",", "\"tn\": \"news\", \"imageid\": \"77\",");
        // Started only after every edit, so it serves the edited files from its first request.
        server = new LocalFeedServer(temp.getRoot(), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Opens the settings screen and waits for the view that holds the given id or text. */
    public static View open(ActivityController<FragmentContentActivity> screen, Object idOrText) throws Exception {
        // setup runs create, start and resume and makes the activity visible; the rows come from
        // the served feeds, so they can show only after further idling.
        screen.setup();
        // A one-slot array, because the lambda cannot assign a local variable; it carries the
        // found view out of the wait.
        View[] found = new View[1];
        // The search is repeated while AppTests.idleUntil idles the app, until a view is found or
        // the wait gives up; giving up leaves the slot null.
        AppTests.idleUntil(() -> (found[0] = find(screen.get().findViewById(R.id.contentView), idOrText)) != null, 40);
        // A timeout fails here, naming the id or text that never showed.
        assertNotNull("the settings row holding " + idOrText, found[0]);
        return found[0];
    }

    /**
     * Only builds the activity, so callers run its lifecycle, usually through open; the intent
     * asks FragmentContentActivity for the screen keyed "settings" with empty arguments.
     */
    public static ActivityController<FragmentContentActivity> settingsScreen() {
        return Robolectric.buildActivity(FragmentContentActivity.class, FragmentContentActivity.createIntent(
                RuntimeEnvironment.getApplication(), new Bundle(), "settings", 0));
    }

    /** Finds the view of the given id, or the text view of the given text, in the (laid out) lists under root. */
    public static View find(View root, Object idOrText) {
        // A RecyclerView creates and binds its rows only during layout, and nothing lays out the
        // window here, so each list met on the way down is laid out at 1080 by 8000 pixels; the
        // tall height lets rows far down the list exist and be found.
        if (root instanceof RecyclerView) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 8000);
        }
        // Matches an Integer against the view's id, or a String against a text view's trimmed
        // text; the match is exact, so "Large" does not match "Larger", and a null child ends that
        // branch with null.
        if (root == null || idOrText.equals(root.getId())
                || root instanceof TextView && idOrText.equals(((TextView) root).getText().toString().trim())) return root;
        // Depth-first in child order, so the first match wins and a text repeated on the screen
        // resolves to its earliest view.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), idOrText);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** A settings screen swapped into the container with animations plays its enter animation. */
    @Test
    public void settingsSwappedInWithAnimationsPlaysItsEnterAnimation() throws Exception {
        // Uses the parent settings screen, whose child fragment manager owns the container that is
        // swapped.
        ActivityController<FragmentContentActivity> screen = Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(), new Bundle(), "settings_parent", 0));
        open(screen, "Privacy policy");
        FragmentManager fm = AppTests.findFragment(screen.get().getSupportFragmentManager(), SettingsParentFragment.class).getChildFragmentManager();
        // The new screen is made with the arguments of the fragment now in the container, so it is
        // the same settings screen again.
        BaseFragment<?> next = ScreenFragmentFactory.fromContext(screen.get()).create("settings", fm.findFragmentById(R.id.parent_settings_container).getArguments());
        FragmentUtils.replaceFragmentWithAnimations(fm, R.id.parent_settings_container, next,
                android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        // Runs the transaction at once, so the new fragment already has a view to check.
        fm.executePendingTransactions();
        assertNotNull(next.getView().getAnimation());
    }

    @Test
    public void fontSizeAndVideoAutoplayChoicesAreKeptShownOnReopenAndApplied() throws Exception {
        ActivityController<FragmentContentActivity> first = settingsScreen();
        // Clicks the "Large" font size choice once its row has shown.
        open(first, "Large").performClick();
        find(first.get().findViewById(R.id.contentView), "Always").performClick();
        // The first screen is torn down, so the next one can only show the choices from what was
        // stored.
        first.pause().stop().destroy();

        ActivityController<FragmentContentActivity> again = settingsScreen();
        // The found text view is the radio button itself, whose parent is its group.
        RadioGroup sizes = (RadioGroup) open(again, "Large").getParent();
        assertEquals(R.id.fontSizeRadioLarge, sizes.getCheckedRadioButtonId());
        RadioGroup autoplay = (RadioGroup) find(again.get().findViewById(R.id.contentView), "Always").getParent();
        assertEquals(R.id.fontSizeRadioLarge, autoplay.getCheckedRadioButtonId());
        // A story's text (NewsStoryAdapter) is 10 + 14 at the large size.
        assertEquals(24f, TextStyles.adjustFontSize(sizes.getContext(), 10), 0f);
    }

    /** Taps the list row (the recycler's child) that holds the given text, as a finger would. */
    public static void tapRow(View root, String text) {
        // find returns the text view deep inside the row; the loop below climbs to the view whose
        // parent is the recycler, the row that the list's touch handling sees.
        View row = find(root, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // A missing text leaves row null, which fails here with the row's name.
        assertNotNull("the row " + text, row);
        // The row's left and top are in the recycler's coordinates, which a touch sent to the
        // recycler also uses; the centre keeps the touch off the row's edges.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // The down at now and the up 50 ms later make a short tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rowsOpenTheirScreensAndTwelveVersionTapsOpenTheConfigScreen() throws Exception {
        ActivityController<FragmentContentActivity> screen = settingsScreen();
        // Waits until the list has its rows before any tap.
        open(screen, "Privacy policy");
        View list = screen.get().findViewById(R.id.contentView);
        // The shadow records the activities the screen starts, and getNextStartedActivity removes
        // them in order, so each check below reads the intent of the tap just made.
        ShadowActivity shadow = shadowOf(screen.get());

        tapRow(list, "Privacy policy");
        Intent page = shadow.getNextStartedActivity();
        assertEquals("html", page.getStringExtra("fragmentName"));

        tapRow(list, "Write to us");
        Intent mail = shadow.getNextStartedActivity();
        // Accepts the mail intent either sent directly or wrapped in a chooser, where it sits in
        // EXTRA_INTENT.
        assertTrue(mail.toString(), Intent.ACTION_SENDTO.equals(mail.getAction())
                || Intent.ACTION_SENDTO.equals(((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction()));

        // The configuration screen takes twelve taps: after these eleven, 12 - 11 = 1 tap remains,
        // as the toast says, and nothing has been started yet.
        for (int i = 0; i < 11; i++) tapRow(list, "Version");
        assertEquals("You are 1 steps away from being a developer", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
        // The twelfth tap opens the configuration screen.
        tapRow(list, "Version");
        assertEquals("configuration_fragment", shadow.getNextStartedActivity().getStringExtra("fragmentName"));

        tapRow(list, "Manage notifications");
        // The notification preferences open inside this activity, so the test waits for their
        // switch to appear in it.
        assertTrue("the notification preferences open", AppTests.idleUntil(
                () -> screen.get().findViewById(R.id.enableNotificationSwitch) != null, 20));
    }

    @Test
    public void darkThemeChoiceTurnsTheScreenDarkOnReturn() throws Exception {
        ActivityController<FragmentContentActivity> screen = settingsScreen();
        open(screen, "Dark").performClick();
        // The theme applies when the screen returns, so it is paused and resumed before the check.
        screen.pause().resume();
        AppTests.idle(2);
        int dark = screen.get().getResources().getColor(R.color.status_bar_dark);
        assertEquals(dark, screen.get().getWindow().getStatusBarColor());
        RadioGroup themes = (RadioGroup) find(screen.get().findViewById(R.id.contentView), "Dark").getParent();
        assertEquals(R.id.fontSizeRadioNormal, themes.getCheckedRadioButtonId());
    }

    @Test
    public void dataSharingSwitchAsksForTheTermsThenTurnsTheAudiencePersonaOnAndOff() throws Exception {
        // Read straight from the preferences file that stores the persona choice.
        SharedPreferences dmp = RuntimeEnvironment.getApplication().getSharedPreferences("ColombiaDMPPref", Context.MODE_PRIVATE);
        ActivityController<FragmentContentActivity> screen = settingsScreen();
        View row = (View) open(screen, "Share installed apps data").getParent();
        CompoundButton share = row.findViewById(R.id.switch_preference);
        // Turns the switch off first, whatever an earlier state left, so the test starts from a
        // known value.
        if (share.isChecked()) share.performClick();
        // With a default of true, only a stored false passes.
        assertFalse(dmp.getBoolean("persona", true));

        // Turning the switch on shows a terms dialog, and the choice is stored only through its
        // positive button.
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
        // With a default of false, only a stored true passes.
        assertTrue(dmp.getBoolean("persona", false));
        // Turning the switch off shows no dialog, and the value is stored at once.
        share.performClick();
        assertFalse(dmp.getBoolean("persona", true));
        screen.pause().stop().destroy();

        ActivityController<FragmentContentActivity> again = settingsScreen();
        View kept = (View) open(again, "Share installed apps data").getParent();
        // A new screen shows the switch off, read back from storage.
        assertFalse(((CompoundButton) kept.findViewById(R.id.switch_preference)).isChecked());
    }

    @Test
    public void clearCacheRowEmptiesTheFeedCache() throws Exception {
        VolleyRequestManager network = NetworkComponent.getNetworkManager(RuntimeEnvironment.getApplication());
        ActivityController<FragmentContentActivity> screen = settingsScreen();
        open(screen, "Clear cache");
        // Measured after the screen has loaded its feeds, so the cache already holds them.
        long cached = network.getCacheSize();
        assertTrue("the loaded feeds are cached", cached > 0);
        tapRow(screen.get().findViewById(R.id.contentView), "Clear cache");
        // the tap also reloads the root feed, which may be cached again at once
        assertTrue(network.getCacheSize() < cached);
    }

    @Test
    public void aboutAndTermsOpenTheirPagesAndShareAppStartsTheShareChooser() throws Exception {
        ActivityController<FragmentContentActivity> screen = settingsScreen();
        open(screen, "About us");
        View list = screen.get().findViewById(R.id.contentView);
        ShadowActivity shadow = shadowOf(screen.get());

        tapRow(list, "About us");
        Intent about = shadow.getNextStartedActivity();
        assertEquals("html", about.getStringExtra("fragmentName"));
        // The about page's URL is the one written into the root feed by startServer; startsWith
        // allows anything the screen appends to it.
        assertTrue(about.getStringExtra("sectionUrl"), about.getStringExtra("sectionUrl").startsWith("http://127.0.0.1:8089/about.html"));
        tapRow(list, "Terms of use");
        String terms = shadow.getNextStartedActivity().getStringExtra("sectionUrl");
        assertTrue(terms, terms.startsWith("http://127.0.0.1:8089/terms.html"));

        // The share chooser wraps an ACTION_SEND intent whose text holds the app_share_url written
        // into the root feed.
        tapRow(list, "Share app");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:8089/app"));
    }

    /** With no network chosen for image sync, list images wait for a tap on their download button. */
    @Test
    public void imageSyncNetworksAreKeptAndListImagesWaitForATapWithNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lets the app query the network state when the connectivity broadcast below arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ActivityController<FragmentContentActivity> screen = settingsScreen();
        // The network checkboxes sit in the list row, so the loop climbs from the text up to the
        // row.
        View row = open(screen, "Download images");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // the device tells the app its (unchanged, connected) network
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppTests.idle(1);
        // With the networks chosen by default, images sync on the connected network.
        assertTrue(ThemeUtils.getInstance(app).isSyncImages());
        // Unchecks each network box that is checked, leaving none chosen.
        for (int id : new int[]{R.id.checkboxWifi, R.id.checkbox3g, R.id.checkbox2g}) {
            CompoundButton box = row.findViewById(id);
            if (box.isChecked()) box.performClick();
        }
        // getStringSet with a null default would make isEmpty throw if nothing were stored, so
        // this also checks that an empty set was written.
        assertTrue(PrefsHelper.getPreferences(app).getStringSet("syncImages", null).isEmpty());
        assertFalse(ThemeUtils.getInstance(app).isSyncImages());
        screen.pause().stop().destroy();

        // A fresh home screen loads the top section, whose stories now carry an image id.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("a list image shows its download button", AppTests.idleUntil(() -> {
            View root = home.getWindow().getDecorView();
            // Laid out on each check, since nothing else lays out the window and list rows appear
            // only through layout.
            AppTests.layOut(root);
            View button = root.findViewById(R.id.downloadButton);
            return button != null && button.getVisibility() == View.VISIBLE;
        }, 80));
    }

    /** The picture-in-picture and cube switches are kept where the video screen and the cube manager read them; PiP off, back on a playing video just closes it. */
    @Test
    public void pipAndCubeSwitchesAreKeptAndPipOffLeavesAVideoWithoutPip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<FragmentContentActivity> screen = settingsScreen();
        View pipRow = (View) open(screen, "Play videos in a small window").getParent();
        // The cube's title text sits one level deeper than the PiP text, so its row is two parents
        // up.
        View cubeRow = (View) find(screen.get().findViewById(R.id.contentView), "Show the cube").getParent().getParent();
        CompoundButton pip = pipRow.findViewById(R.id.switch_preference);
        CompoundButton cube = cubeRow.findViewById(R.id.switch_preference);
        // Both switches are on before any change.
        assertTrue(pip.isChecked() && cube.isChecked());
        pip.performClick();
        cube.performClick();
        // With defaults of true, only stored values of false pass.
        assertFalse(PrefsHelper.getPreferences(app).getBoolean("pipSettingsOption", true));
        assertFalse(PrefsHelper.getPreferences(app).getBoolean("cubeSettingEnabled", true));

        AppTests.startWorkManager();
        // The device reports picture-in-picture support, so only the setting is off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        Bundle args = new Bundle();
        args.putString("videoPLayUrl", "http://127.0.0.1:8089/video/5001.mp4");
        FragmentContentActivity video = AppTests.openScreen(args, "video_play", -1);
        PipFragment player = (PipFragment) video.getSupportFragmentManager().findFragmentById(R.id.contentView);
        // Back is pressed only once the player and its control exist.
        assertTrue(AppTests.idleUntil(() -> player.getViewHolder() != null && player.getViewHolder().getPlayerView().getControl() != null, 40));
        video.onBackPressed();
        AppTests.idle(2);
        // Neither the options sheet nor picture-in-picture mode follows the back press.
        assertFalse("no PiP options sheet", ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertFalse(video.isInPictureInPictureMode());
    }
}
