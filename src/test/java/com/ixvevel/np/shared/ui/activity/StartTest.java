/*
 * Starts the real application under Robolectric with native graphics, checks that the launcher
 * activity puts up a first screen, and renders that screen to a PNG. A local feed server serves
 * stubs/feeds on port 8089 for the whole class. The test looks for the "regioncheck" fragment and
 * falls back to whatever fragment sits in the content view. It then draws the activity's window
 * into a phone-sized bitmap and, when the first screen is a dialog fragment, dims that bitmap and
 * draws the dialog's window on top.
 */
package com.ixvevel.np.shared.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixvevel.np.shared.AppTests;
import com.ixvevel.languages.application.LanguagesGDPRApplication;
import com.ixvevel.np.shared.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalFeedServer;

/** The start: the real application starts, the launcher activity shows its first screen (README's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    private static LocalFeedServer server;

    /** The application asks for the region in its onCreate, so the server is up before it is created. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new LocalFeedServer(new File("stubs/feeds"), 8089).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void applicationStartsAndLauncherShowsFirstScreen() throws Exception {
        // Fails if Robolectric created a different application class, which would mean the app's
        // own onCreate never ran.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LanguagesGDPRApplication);
        // setup() drives the activity through create, start, resume and visible before the
        // fragment lookups below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets pending work run first, since the first fragment can be added after setup returns.
        AppTests.idle(20);
        Fragment first = activity.getSupportFragmentManager().findFragmentByTag("regioncheck");
        // With no region check tagged, the first screen is expected as the fragment placed in
        // R.id.contentView.
        if (first == null) first = activity.getSupportFragmentManager().findFragmentById(R.id.contentView);
        assertNotNull("the first screen: the region check or the home screen", first);

        // ARGB_8888 keeps the alpha channel that the translucent dimming below needs.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The decor view is measured at exactly 1080 by 1920, so the whole window fills the
        // bitmap.
        draw(activity.getWindow().getDecorView(), canvas, 1080,
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A first screen that is a dialog (the region and consent check) is drawn over the activity.
        if (first instanceof DialogFragment && ((DialogFragment) first).getDialog() != null) {
            // Black at alpha 0x99 (153 of 255) dims the activity beneath the dialog.
            canvas.drawColor(0x99000000);
            // With the dialog 960 wide, a 60-pixel left offset centres it (60 + 960 + 60 = 1080),
            // and at most 1320 high from y 300 it ends by y 1620, inside 1920.
            canvas.translate(60, 300);
            // AT_MOST lets the dialog take its own height, capped at 1320.
            draw(((DialogFragment) first).getDialog().getWindow().getDecorView(), canvas, 960,
                    View.MeasureSpec.makeMeasureSpec(1320, View.MeasureSpec.AT_MOST));
        }
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory is missing; an existing file is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Measures with an exact width and the given height spec, lays the view out at the origin at
     * its measured height, then draws it at the canvas's current translation; drawing needs
     * layout, and layout needs measuring first.
     */
    private static void draw(View root, Canvas canvas, int width, int heightSpec) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        root.layout(0, 0, width, root.getMeasuredHeight());
        root.draw(canvas);
    }
}
