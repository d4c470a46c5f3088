package com.ixvevel.np.shared.floatingWidget;

import android.view.View;

/**
 * Runs after a short hold. It arms drag-to-remove and shows the remove target.
 */
class FloatingCricketScoreService$TouchListener$DelayedShowRunnable implements Runnable {
    final FloatingCricketScoreService$TouchListener listener;

    FloatingCricketScoreService$TouchListener$DelayedShowRunnable(FloatingCricketScoreService$TouchListener widget) {
        listener = widget;
    }

    @Override
    public void run() {
        listener.longPressArmed = true;
        listener.service.removeView.setVisibilityWithAnimation(View.VISIBLE);
    }
}
