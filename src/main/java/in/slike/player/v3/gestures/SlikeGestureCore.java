/*
 * Turns touches on a player view into one of four actions: a horizontal seek, a vertical volume
 * drag on the right half, a vertical brightness drag on the left half, or a tap. ACTION_DOWN
 * resets the state for the touch sequence and takes snapshots of volume, brightness and player
 * position from the ISlikeGesture callback. ACTION_MOVE fixes the gesture type once the movement
 * passes a threshold, then streams deltas to the callback. The up and cancel events report taps,
 * commit seeks and schedule hiding of the gesture UI. The start point, the snapshots and the
 * chosen gesture type are fields shared across the events of one sequence, so the listener depends
 * on DOWN arriving before MOVE and UP.
 */
package in.slike.player.v3.gestures;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import in.slike.player.v3core.ConfigLoader;

class SlikeGestureCore {
    private float startXDown;
    private float startYDown;
    private float startX2, startY2;
    private int currentVolume;
    private float currentBrightness;
    /**
     * Direction of the last sampled vertical movement: 0 not yet known, 1 when Y was increasing
     * (finger moving down), 2 when Y was decreasing.
     */
    private int upDownValue = 0;
    /**
     * Pixel tolerance on each axis: a sequence that moves no more than 20 on both axes is a tap,
     * and a vertical drag must exceed 20 before volume or brightness is chosen.
     */
    private int CLICK_ACTION_THRESHOLD = 20;
    /**
     * Counts MOVE events since the last vertical sample; every 20th move takes a new sample into
     * startYTemp.
     */
    private int moveCount = 0;
    private float startYTemp = 0;
    /**
     * Delay in milliseconds before hideGestureView runs after a finger lifts.
     */
    private int UI_HIDE_DELAY_TIME = 300;
    /**
     * Horizontal pixels needed both to choose a seek while moving and to commit one on release.
     */
    private int MIN_SEEK_DISTANCE = 150;
    private View getureView = null;
    /**
     * When false, the listener consumes every event without acting on it.
     */
    public boolean enableGesture = true;
    /**
     * Player position read at touch-down; it is the base both for the seek preview and for the
     * committed seek.
     */
    private long playerDurationOnTouch;
    private final String TAG = getClass().getSimpleName();


    /**
     * Gesture recognised for the current touch sequence
     */
    enum GestureType {
        GESTURE_VOLUME,
        GESTURE_BRIGHTNESS,
        GESTURE_SEEK,
        GESTURE_NOTHING
    }

    /**
     * Stays fixed for the rest of a sequence once it is not GESTURE_NOTHING, because
     * classification only runs while it is GESTURE_NOTHING.
     */
    private GestureType gestureType = GestureType.GESTURE_NOTHING;

    /**
     * Determines whether the action is click based on start and end points
     * we take a margin of touch gradient
     *
     * @return true means its a click
     */
    private boolean isAClick(float startX, float endX, float startY, float endY) {
        // Example: start (100,100), end (115,90) gives differences 15 and 10, both at most 20, so
        // this is a click; an end at (125,100) gives 25 on X, so it is not.
        float differenceX = Math.abs(startX - endX);
        float differenceY = Math.abs(startY - endY);
        return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD);
    }


    /**
     * Registers the touch gesture handling on the given view
     */
    public void registerSlikeGesture(View view, boolean seekGestureEnabled, ISlikeGesture slikeGesture) {
        // A null view registers nothing and leaves any earlier stored view in place.
        if (view == null) {
            return;
        }
        getureView = view;

        // Returning true for every event makes the view consume the whole sequence, so it keeps
        // receiving MOVE and UP events.
        view.setOnTouchListener((v, event) -> {
            if (!enableGesture) {
                return true;
            }
            final int action = event.getActionMasked();
            final int pointerIndex = event.getActionIndex();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger (POINTER_DOWN) also replaces the start point, so later
                    // deltas and the tap test are measured from the newest finger's touch-down.
                    startXDown = event.getX(pointerIndex);
                    startYDown = event.getY(pointerIndex);
                    // If reading the snapshots fails, the exception is swallowed and the values
                    // from the previous touch remain.
                    try {
                        currentVolume = slikeGesture.getCurrentVolume();
                        currentBrightness = slikeGesture.getCurrentBrightness();
                    } catch (Exception e) {
                        if (ConfigLoader.showLogs)
                            e.printStackTrace();
                    }
                    // Only the first finger resets the sequence; a second finger keeps any gesture
                    // already chosen.
                    if (action == MotionEvent.ACTION_DOWN) {
                        startYTemp = 0;
                        moveCount = 0;
                        upDownValue = 0;
                        slikeGesture.setTouchType(0);
                        playerDurationOnTouch = 0;
                        gestureType = GestureType.GESTURE_NOTHING;
                        // right half controls volume, left half brightness
                        if (startXDown > getureView.getWidth() / 2.0F) {
                            slikeGesture.setGestureType(1);
                        } else if (startXDown < getureView.getWidth() / 2.0F) {
                            slikeGesture.setGestureType(2);
                        }
                    }

                    playerDurationOnTouch = slikeGesture.getCurrentPlayerPosition();
                    break;
                case MotionEvent.ACTION_MOVE:
                    startX2 = event.getX(pointerIndex);
                    startY2 = event.getY(pointerIndex);
                    try {
                        // Positive height means the finger moved up the screen; positive width
                        // means it moved left.
                        float gestureHeight = startYDown - startY2;
                        float gestureWidth = startXDown - startX2;

                        if (gestureType == GestureType.GESTURE_NOTHING) {
                            // Seek is tested first. Example: dx=-200, dy=30 gives 30<200 and
                            // 200>150, so SEEK. dx=10, dy=-60 on the right half gives VOLUME.
                            // dx=100, dy=10 chooses nothing and is tested again on the next move.
                            if (Math.abs(gestureHeight) < Math.abs(gestureWidth) && Math.abs(gestureWidth) > MIN_SEEK_DISTANCE) {
                                if (ConfigLoader.showLogs)
                                    Log.d(TAG, "GESTURE_SEEK");
                                gestureType = GestureType.GESTURE_SEEK;
                            } else if (slikeGesture.getGestureType() == 1 && Math.abs(gestureHeight) > CLICK_ACTION_THRESHOLD && Math.abs(gestureWidth) < Math.abs(gestureHeight)) {
                                if (ConfigLoader.showLogs)
                                    Log.d(TAG, "GESTURE_VOLUME");
                                gestureType = GestureType.GESTURE_VOLUME;
                            } else if (slikeGesture.getGestureType() == 2 && Math.abs(gestureHeight) > CLICK_ACTION_THRESHOLD && Math.abs(gestureWidth) < Math.abs(gestureHeight)) {
                                if (ConfigLoader.showLogs)
                                    Log.d(TAG, "GESTURE_BRIGHTNESS");
                                gestureType = GestureType.GESTURE_BRIGHTNESS;
                            } else {
                                if (ConfigLoader.showLogs)
                                    Log.d(TAG, "NOTHING");
                            }

                        }

                        if (gestureType == GestureType.GESTURE_SEEK) {
                            // The seek preview needs seek gestures enabled and a callback touch
                            // type of 0 or 3.
                            if (seekGestureEnabled && (slikeGesture.getTouchType() == 0 || slikeGesture.getTouchType() == 3))
                                slikeGesture.setSeekUI(gestureWidth, playerDurationOnTouch);
                        } else if (gestureType == GestureType.GESTURE_BRIGHTNESS) {
                            // Brightness updates run only for touch type 0 or 2, and volume
                            // updates only for 0 or 1; the delta is always taken against the
                            // snapshot from the latest baseline.
                            if (slikeGesture.getTouchType() == 0 || slikeGesture.getTouchType() == 2) {
                                slikeGesture.onBrightnessChange((startYDown - startY2), currentBrightness);
                            }
                        } else if (gestureType == GestureType.GESTURE_VOLUME) {
                            if (slikeGesture.getTouchType() == 0 || slikeGesture.getTouchType() == 1) {
                                slikeGesture.onVolumeChange((startYDown - startY2), currentVolume);
                            }
                        }

                        // sample the vertical position every 20 moves to detect a direction change
                        if (++moveCount % 20 == 0) {
                            moveCount = 0;
                            startYTemp = startY2;
                        }

                        // A startYTemp of 0 is treated as no sample taken since touch-down.
                        if (startYTemp != 0 && startYTemp != startY2) {
                            if (startYTemp < startY2) {
                                if (upDownValue == 2) {
                                    currentVolume = slikeGesture.getCurrentVolume();
                                    currentBrightness = slikeGesture.getCurrentBrightness();
                                    startYDown = startY2;
                                }
                                upDownValue = 1;
                            } else {
                                if (upDownValue == 1) {
                                    currentVolume = slikeGesture.getCurrentVolume();
                                    currentBrightness = slikeGesture.getCurrentBrightness();
                                    startYDown = startY2;
                                }
                                upDownValue = 2;
                            }

                        }

                    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                        if (ConfigLoader.showLogs)
                            e.printStackTrace();
                    }

                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting one of two fingers during a seek does not end it, so the remaining
                    // finger keeps driving the seek.
                    if ((action == MotionEvent.ACTION_POINTER_UP) && gestureType == GestureType.GESTURE_SEEK) {
                        break;
                    }
                    // performClick keeps the view's own click handling and accessibility events
                    // working, because the listener consumes the event.
                    v.performClick();
                    float endX = event.getX(pointerIndex);
                    float endY = event.getY(pointerIndex);
                    // The tap test compares against the start of the most recent down event, so a
                    // POINTER_UP is compared with the second finger's start.
                    boolean onClick = isAClick(startXDown, endX, startYDown, endY);
                    if (onClick) {
                        slikeGesture.onViewClicked();
                    }

                    if (seekGestureEnabled) {
                        // A seek is committed only when the callback reports touch type 3; this
                        // class never sets 3 itself. The distance is end minus start, the opposite
                        // sign of gestureWidth. Example: 100 to 400 gives 300, which exceeds 150
                        // and is passed to onSeekChange.
                        if (slikeGesture.getTouchType() == 3) {
                            float distance2 = endX - startXDown;
                            if (Math.abs(distance2) > MIN_SEEK_DISTANCE)
                                slikeGesture.onSeekChange(distance2, playerDurationOnTouch);
                        }
                    }

                    // The Handler is bound to the looper of the thread that delivers touch events,
                    // so the hide call runs on that same thread.
                    Handler handler = new Handler();
                    handler.postDelayed(slikeGesture::hideGestureView, UI_HIDE_DELAY_TIME);


                    break;
            }
            return true;
        });

    }

    /**
     * unregister
     */
    public void unRegisterSlikeGesture() {
        // Does nothing if the gesture was never registered or has already been unregistered;
        // otherwise it detaches the listener and drops the stored view.
        if (getureView == null)
            return;
        getureView.setOnTouchListener(null);
        getureView = null;
    }
}
