package com.ixvevel.np.shared.floatingWidget;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Drags the small bubble, tells a quick tap from a drag, and stops the service when the bubble is
 * released over the remove target.
 */
class FloatingCricketScoreService$TouchListener implements View.OnTouchListener {
    final FloatingCricketScoreService service;
    long touchDownTime;
    long touchUpTime;
    boolean longPressArmed;
    boolean overRemoveArea;
    int removeWidth;
    int removeHeight;
    final Handler handler;
    final Runnable longPressRunnable;

    FloatingCricketScoreService$TouchListener(FloatingCricketScoreService s) {
        service = s;
        longPressRunnable = new FloatingCricketScoreService$TouchListener$DelayedShowRunnable(this);
        touchDownTime = 0;
        touchUpTime = 0;
        longPressArmed = false;
        overRemoveArea = false;
        // These are likely 0 here because the view has not been laid out yet. They are read again
        // on every ACTION_DOWN.
        removeWidth = service.removeView.getMeasuredWidth();
        removeHeight = service.removeView.getMeasuredHeight();
        handler = new Handler();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.smallView.getLayoutParams();
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // The remove target appears once the press has lasted a moment
                if (!longPressArmed) {
                    // After 100 ms of holding, the runnable arms removal. ACTION_UP cancels it if
                    // the finger lifts sooner.
                    handler.postDelayed(longPressRunnable, 100);
                }
                removeWidth = service.removeView.getMeasuredWidth();
                removeHeight = service.removeView.getMeasuredHeight();
                service.touchDownX = x;
                service.touchDownY = y;
                service.viewStartX = params.x;
                service.viewStartY = params.y;
                return true;
            case MotionEvent.ACTION_UP:
                longPressArmed = false;
                service.removeView.setVisibilityWithAnimation(View.GONE);
                handler.removeCallbacks(longPressRunnable);
                // The bubble was dropped on the remove target. Stopping the service tears down
                // every overlay window.
                if (overRemoveArea) {
                    service.stopService();
                    overRemoveArea = false;
                    return false;
                }
                final int xDelta = x - service.touchDownX;
                final int yDelta = y - service.touchDownY;
                // A short tap without movement opens the big view
                if (Math.abs(xDelta) < 5 && Math.abs(yDelta) < 5) {
                    touchUpTime = System.currentTimeMillis();
                    if ((touchUpTime - touchDownTime) < 300) {
                        service.setExpanded(false);
                    }
                }
                int desiredY = service.viewStartY + yDelta;
                final float screenHeight = service.screenSize.y;
                int bottomOffset = service.getBottomOffsetPx();
                // On release, y is clamped between 0 and the screen height minus the bubble height
                // and the bottom offset. x is kept as dragged.
                if (desiredY < 0) {
                    desiredY = 0;
                } else if ((desiredY + bottomOffset + service.smallView.getHeight()) > screenHeight) {
                    desiredY = (int) (screenHeight) - (bottomOffset + service.smallView.getHeight());
                }

                params.y = desiredY;
                service.windowManager.updateViewLayout(service.smallView, params);
                overRemoveArea = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                final int deltaX = x - service.touchDownX;
                final int deltaY = y - service.touchDownY;
                int newX = service.viewStartX + deltaX;
                int newY = service.viewStartY + deltaY;
                if (longPressArmed) {
                    // The hit zone is centred horizontally at 1.5 times the remove width on each
                    // side, and spans the bottom 1.5 times its height. For example, a 1080 px
                    // width and a 100 px view give x from 390 to 690. The test uses the raw finger
                    // position, not the bubble's.
                    int left = service.screenSize.x / 2 - (int) (removeWidth * 1.5);
                    int right = service.screenSize.x / 2 + (int) (removeWidth * 1.5);
                    int top = service.screenSize.y - (int) (removeHeight * 1.5);
                    overRemoveArea = (x >= left) && (x <= right) && (y >= top);
                }
                params.x = newX;
                params.y = newY;
                service.windowManager.updateViewLayout(service.smallView, params);
                return true;
            default:
                break;
        }
        return false;
    }
}
