package com.ixvevel.np.shared.media.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import localserver.LocalFeedServer;

/** The GIF and short-media screen, opened under its screen key, lists the items of its feed. */
@RunWith(RobolectricTestRunner.class)
public class GvmTest {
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
    public void gvmListsTheFeedsItems() throws Exception {
        Bundle args = new Bundle();
        args.putString("sectionUrl", "http://127.0.0.1:8089/section/gvm.json");
        args.putString("sectionName", "GIFs");
        FragmentContentActivity activity = Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.createIntent(RuntimeEnvironment.getApplication(), args, "gmv_fragment", -1)).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(50);
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.contentView);
        assertTrue(screen instanceof GvmFragment);
        assertTrue("the first item is listed", hasText(screen.getView(), "A sample GIF"));
        assertTrue("the second item is listed", hasText(screen.getView(), "Another sample GIF"));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
