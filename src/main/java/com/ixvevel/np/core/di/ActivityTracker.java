/*
 * Tracks whether the app has a foreground activity by hooking Application lifecycle callbacks.
 * Each activity gets an integer screen index, saved in its instance-state bundle so a recreated
 * activity keeps it, and entering screens are added to an insertion-ordered set. Creation, start
 * and resume all feed onActivityEntered; stopping the top screen marks the app inactive at once,
 * while destroying the last screen defers that by one second. Listeners hear onSessionStart on
 * turning active and onForegroundChanged on turning inactive; the Handler binds to the
 * constructing thread's looper.
 */
package com.ixvevel.np.core.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.ixvevel.np.nplogger.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ActivityTracker {

    private final Context appContext;
    /**
     * Screen indices in first-entry order; re-adding an index keeps its position, so the first
     * element is the oldest tracked screen.
     */
    private final LinkedHashSet<Integer> activityStack = new LinkedHashSet<>();
    private final Set<TrackerListener> listeners = new HashSet<>();
    private final Map<String, Integer> activityIds = new HashMap<>();
    private final Handler handler = new Handler();
    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            idlePending = false;
            isActive = false;
            for (TrackerListener listener : listeners) {
                listener.onForegroundChanged(appContext, launchedFromBackground);
            }
        }
    };
    private transient volatile boolean isActive = false;
    private boolean enabled = false;
    private boolean launchedFromBackground = false;
    private boolean idlePending = false;
    /**
     * Index of the most recently entered screen; onScreenStopped acts only when this one stops.
     */
    private int screenOnTop = 0;
    private int activityCounter = 0;


    public ActivityTracker(Context context) {
        appContext = context.getApplicationContext();
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(
                            Activity activity,
                            Bundle savedInstanceState
                    ) {
                        activityCounter++;

                        // Ids run 1, 2, and so on up to MAX_VALUE - 1, then wrap to 0; the counter
                        // is then below MAX_VALUE, so the modulo leaves it unchanged.
                        if (activityCounter >= Integer.MAX_VALUE) {
                            activityCounter = 0;
                        }
                        int id;
                        // A recreated activity reuses its saved "screenIndex", so its stack entry
                        // and screenOnTop still match after rotation or process restore.
                        if (savedInstanceState == null) {
                            id = activityCounter % Integer.MAX_VALUE;
                        } else {
                            id = savedInstanceState.getInt("screenIndex");
                        }
                        activityIds.put(activity.toString(), id);
                        ActivityTracker.this.trackCreate(savedInstanceState, id);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        Integer id = activityIds.get(activity.toString());
                        if (id != null) {
                            ActivityTracker.this.onActivityFinished(id);
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        Integer id = activityIds.get(activity.toString());
                        if (id != null) {
                            ActivityTracker.this.onScreenVisible(id);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        Integer id = activityIds.get(activity.toString());
                        if (id != null) {
                            outState.putInt("screenIndex", id);
                            // The tracker's stack and top screen go into this activity's bundle,
                            // and restoreState reads them back when it is recreated.
                            saveState(outState);
                        }

                    }

                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        Integer id = activityIds.get(activity.toString());
                        if (id != null) {
                            ActivityTracker.this.onScreenVisible(id);
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        Integer id = activityIds.get(activity.toString());
                        if (id != null) {
                            ActivityTracker.this.onScreenStopped(id);
                        }
                    }
                });
    }

    private void cancelIdle() {
        handler.removeCallbacks(idleRunnable);
        idlePending = false;
    }

    public static ActivityTracker getInstance(Context context) {
        return ServiceLocator.getInstance(context).getAppLifecycleManager();
    }

    /**
     * A non-null bundle means a recreated activity: the saved top screen and stack replace the
     * current ones and the launch is flagged as from background.
     */
    private void restoreState(Bundle bundle) {
        try {
            if (bundle != null) {
                int screenOnTop = bundle.getInt("screen_on_top");
                ArrayList<Integer> list = bundle.getIntegerArrayList("activity_stack");
                this.screenOnTop = screenOnTop;
                launchedFromBackground = true;
                if (list != null) {
                    activityStack.clear();
                    activityStack.addAll(list);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancelling the idle callback first lets a screen appearing within a second of the last one's
     * destruction, as in recreation after rotation, keep the session alive.
     */
    private void onActivityEntered(int screenIndex, boolean isFore) {
        try {
            cancelIdle();
            if (activityStack.size() == 0) {
                launchedFromBackground = idlePending;
                screenOnTop = screenIndex;
            }
            Iterator<Integer> iterator = activityStack.iterator();
            if (iterator.hasNext()) {
                int first = iterator.next();
                // Example: A (1) opens B (2), stack [1, 2]; B finishes and A resumes, so the stack
                // resets to [1], and B's later stop is ignored because screenOnTop is 1.
                if (first == screenIndex && activityStack.size() > 1) {
                    activityStack.clear();
                    screenOnTop = screenIndex;
                }
            }
            // onSessionStart fires only on the inactive-to-active transition; later entries just
            // update the stack and top screen.
            if (!isActive) {
                isActive = true;
                for (TrackerListener listener : listeners) {
                    listener.onSessionStart(appContext, launchedFromBackground);
                }
                AppLogger.debug("ACTIVITY_LIFE", "START -" + getLaunchState() + screenIndex);
            }
            isActive = true;
            screenOnTop = screenIndex;
            activityStack.add(screenIndex);
        } catch (Exception ignored) {
        }
    }

    public String getLaunchState() {
        return isActive ? launchedFromBackground ? "launch from background" : "freshLaunch" : "background";
    }

    public boolean isLaunchedFromBackground() {
        return launchedFromBackground;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void trackCreate(Bundle bundle, int screenIndex) {
        restoreState(bundle);
        onActivityEntered(screenIndex, false);
    }

    /**
     * Emptying the stack resets the top screen and background flag at once but defers going
     * inactive by one second through idleRunnable.
     */
    public void onActivityFinished(int screenIndex) {
        try {
            activityStack.remove(screenIndex);
            if (activityStack.size() == 0) {
                cancelIdle();
                idlePending = true;
                launchedFromBackground = false;
                screenOnTop = 0;
                handler.postDelayed(idleRunnable, 1000L);
                AppLogger.debug("ACTIVITY_LIFE", "FINISH -" + getLaunchState() + screenIndex);

            }


        } catch (Exception ignored) {
        }
    }

    public void saveState(Bundle bundle) {
        try {
            bundle.putInt("screen_on_top", screenOnTop);
            bundle.putIntegerArrayList("activity_stack", new ArrayList<Integer>(activityStack));
        } catch (Exception ignored) {
        }
    }

    public void onScreenVisible(int screenIndex) {
        onActivityEntered(screenIndex, true);
    }

    /**
     * Stopping the top screen makes the app inactive immediately, cancels any idle callback and
     * flags the next session start as from background; an older screen stopping behind a new one
     * changes nothing.
     */
    public void onScreenStopped(int screenIndex) {
        try {
            if (screenOnTop != screenIndex) return;
            launchedFromBackground = true;
            isActive = false;
            cancelIdle();
            for (TrackerListener listener : listeners) {
                listener.onForegroundChanged(appContext, launchedFromBackground);
            }
            AppLogger.debug("ACTIVITY_LIFE", "STOP -" + getLaunchState() + screenIndex);

        } catch (Exception ignored) {
        }
    }

    /**
     * Listeners live in a HashSet: adding one twice has no effect and notification order is
     * unspecified.
     */
    public void addListener(TrackerListener listener) {
        listeners.add(listener);
    }

    /**
     * Leaves isActive and screenOnTop untouched; BaseActivity calls this on destroy while the
     * tracker is inactive.
     */
    public void clearStack() {
        activityStack.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface TrackerListener {
        void onSessionStart(Context context, boolean isRestart);

        void onForegroundChanged(Context context, boolean backgrounded);
    }

}
