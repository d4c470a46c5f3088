package com.ixvevel.np.shared.ctn.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.core.widget.tabs.TabLayout;
import com.ixvevel.np.shared.AppTests;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.exitad.LiveTvFragment;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import in.slike.player.v3.player.ExoPlayerFragment;
import localserver.LocalFeedServer;

/** The video and live TV sections of the home screen, from the app's start on the sample feeds. */
@RunWith(RobolectricTestRunner.class)
public class VideoSectionTest {
    private static LocalFeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    /** On a device the manifest's startup provider starts WorkManager, which the player SDK schedules its workers on; Robolectric does not run it. */
    @org.junit.Before
    public void startWorkManager() {
        try {
            androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        } catch (IllegalStateException notStarted) {
            androidx.work.WorkManager.initialize(org.robolectric.RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().build());
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void videoSectionListsItsVideosAndATapPlaysTheVideoOnItsPlayerScreen() throws Exception {
        MainActivity activity = openTab("Videos");
        VideoListFragment list = find(activity.getSupportFragmentManager(), VideoListFragment.class);
        assertTrue("the videos are laid out", AppTests.idleUntil(() -> layOut(activity) && shown(list.getView(), "Second sample video") != null, 40));
        View row = shown(list.getView(), "First sample video");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        tap((View) row.getParent(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        AppTests.idle(2);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentContentActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity screen = Robolectric.buildActivity(FragmentContentActivity.class, intent).setup().get();
        assertTrue("the tapped video plays in the player", AppTests.idleUntil(() -> {
            Fragment player = screen.getSupportFragmentManager().findFragmentById(R.id.contentView) == null ? null
                    : screen.getSupportFragmentManager().findFragmentById(R.id.contentView).getChildFragmentManager().findFragmentById(R.id.container);
            return player instanceof ExoPlayerFragment;
        }, 40));
    }

    @Test
    public void liveTvSectionLaysOutItsChannelsAndCategoryRows() throws Exception {
        MainActivity activity = openTab("Live TV");
        LiveTvFragment live = find(activity.getSupportFragmentManager(), LiveTvFragment.class);
        AppTests.idleUntil(() -> layOut(activity) && shown(live.getView(), "Second sample video") != null, 40);
        assertNotNull("the channel row", shown(live.getView(), "Sample News 24"));
        assertNotNull("the category's videos", shown(live.getView(), "Second sample video"));
    }

    private static MainActivity openTab(String name) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        AppTests.idleUntil(() -> layOut(activity) && tabs != null && tabs.getTabCount() > 0, 40);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.equals(String.valueOf(tabs.getTabAt(i).getText()))) tabs.getTabAt(i).select();
        }
        AppTests.idle(4);
        return activity;
    }

    /** A tap as a finger gives it: down and up at one point of the view. */
    private static void tap(View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean layOut(FragmentActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return true;
    }

    /** A shown text view with the given text and a size on screen. */
    private static TextView shown(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <F extends Fragment> F find(FragmentManager fm, Class<F> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
            F child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
