/*
 * A WebView that can report horizontal scrollability on demand and, on API 21 and 22, builds on a
 * context derived from a new Configuration. setScrollEnabled toggles a flag that
 * canScrollHorizontally checks before asking the superclass.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.ixvevel.np.nplogger.AppLogger;

public class CustomWebView extends WebView {

    /**
     * When true, every horizontal direction reports as scrollable, so parents that ask whether
     * this view can scroll sideways are told yes.
     */
    private boolean scrollEnabled;


    public CustomWebView(Context context, AttributeSet attrs) {
        // The context is swapped before super runs, because the WebView is built on whatever
        // context it receives.
        super(createCompatContext(context), attrs);
        scrollEnabled = false;
    }

    // On API 21-22 the WebView gets a context with a fresh configuration.
    private static Context createCompatContext(Context context) {
        Context context2 = context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Configuration c = new Configuration();
                context2 = context.createConfigurationContext(c);
            }
        } catch (Exception e) {
            // On failure the original context is returned, so construction still proceeds.
            AppLogger.printException(e);
        }
        return context2;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return scrollEnabled || super.canScrollHorizontally(direction);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
}
