// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt.
package com.ixvevel.colombia.android.internal;

import android.graphics.Rect;
import android.view.View;

public final class Utils {
    private Utils() {}

    public static final class StringUtils {
        public static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }
    }

    public static final class VisibilityTracker {
        public enum InlineVideoVisibility { NONE, VISIBLE, INVISIBLE }

        /** Tells a listener where a view is on screen and how much of it shows. */
        public static class c_2 {
            VisibilityCalculator.VisibilityListener listener;

            public void a(View root, View view) {
                Rect r = new Rect();
                int[] loc = new int[2];
                if (listener == null || view == null || !view.getGlobalVisibleRect(r)) return;
                view.getLocationOnScreen(loc);
                long area = (long) view.getWidth() * view.getHeight();
                int percent = area > 0 ? (int) ((long) r.width() * r.height() * 100 / area) : 0;
                listener.onVisibilityChanged(loc[1], percent);
            }
        }

        public static class VisibilityCalculator extends c_2 {
            public interface VisibilityListener {
                void onVisibilityChanged(int yPos, int percentageVisible);
            }

            public void setListener(VisibilityListener l) { listener = l; }

            public void calculateVisibility(View root, View view) { a(root, view); }
        }
    }
}
