/*
 * Keeps app-wide activity state and fans lifecycle events out to registered listeners. Listeners
 * sit in a SparseArray keyed by their type, and each dispatch method walks it, calling one hook
 * per listener. The listener stored under type 2 is also cast to ScreenDialogManager for ad
 * notifications. trackActivity records the current activity's toString, and only that same
 * activity triggers listeners in dispatchResume and dispatchDestroy. The inForeground flag and
 * ActivityRouter's class decide which activities handleExit finishes.
 */
package com.ixvevel.np.shared.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixvevel.np.core.base.AppStartUpManager;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.shared.adcontrol.ScreenDialogManager;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.ui.activity.StartupFlow;
import com.ixvevel.np.shared.utils.ContextUtils;

public class ActivityStateManager extends AppStartUpManager {
  /**
   * Dispatch loops walk it by index, which for a SparseArray is ascending key order.
   */
  private final SparseArray<ActivityLifecycleListener> listeners = new SparseArray<>();
  private boolean inForeground = false;
  /**
   * Starts at -1 until setPendingIndex stores another value.
   */
  private int pendingIndex = -1;
  private String currentActivityName;
  /**
   * Set to 0 on destroy, 1 on pause and 2 on a resume of the tracked activity.
   */
  private int lifecycleState = 0;

  public static ActivityStateManager getInstance(Context ctx) {
    AppComponent component = (AppComponent) ServiceLocator.getComponent(ctx);
    // Both casts expect the located component to be an AppComponent whose startup manager is this
    // class; anything else throws ClassCastException.
    return (ActivityStateManager) component.getAppStartUpManager();
  }

  private boolean isCurrentActivity(Activity activity) {
    // Compares toString values, ignoring case, so nothing matches before trackActivity has run.
    return !TextUtils.isEmpty(currentActivityName) && currentActivityName.equalsIgnoreCase(
        activity.toString());
  }

  private void clearForeground() {
    setInForeground(false);
  }

  public void notifyAdDismissed() {
    ActivityLifecycleListener listener = getListener(2);
    // The instanceof check also covers a missing listener, since null never matches.
    if (listener instanceof ScreenDialogManager) {
      ((ScreenDialogManager) listener).markRateOnShare();
    }
  }

  public void addListener(ActivityLifecycleListener listener) {
    if (listener != null) {
      // One listener per type: adding another with the same type replaces the first.
      listeners.put(listener.getType(), listener);
    }
  }

  public ActivityLifecycleListener getListener(int type) {
    ActivityLifecycleListener result = null;
    // Returns null when nothing is registered or no listener has this type.
    if (listeners.size() > 0) {
      result = listeners.get(type);
    }
    return result;
  }

  public ScreenDialogManager getAdListener() {
    ScreenDialogManager adListener = null;
    ActivityLifecycleListener lListener = getListener(2);
    if (lListener instanceof ScreenDialogManager) {
      adListener = (ScreenDialogManager) lListener;
    }
    return adListener;
  }

  public final int getState() {
    return computeState();
  }

  /**
   * Subclasses may override this; getState is final, so every caller goes through it.
   */
  protected int computeState() {
    return lifecycleState;
  }

  public int getPendingIndex() {
    return pendingIndex;
  }

  public void notifyAdResumed() {
    ActivityLifecycleListener listener = getListener(2);
    if (listener instanceof ScreenDialogManager) {
      ((ScreenDialogManager) listener).onScreenVisible();
    }
  }

  public boolean isInForeground() {
    return inForeground;
  }

  public void dispatchLaunch(final Activity activity) {
    int size = listeners.size();
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        listeners.valueAt(i).onAppLaunched(activity);
      }
    }
  }

  public void dispatchDestroy(final Activity activity) {
    if (isCurrentActivity(activity)) {
      int size = listeners.size();
      if (size > 0) {
        for (int i = 0; i < size; i++) {
          listeners.valueAt(i).onScreenLeft(activity);
        }
      }
    }
    // The state resets on any destroy, even when the activity is not the tracked one and no
    // listener was told.
    lifecycleState = 0;
  }

  public void dispatchReady(final StartupFlow nextPage, Activity activity) {
    int size = listeners.size();
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        listeners.valueAt(i).onPageChanged(nextPage, activity);
      }
    }

    // Runs even when no listeners are registered.
    ContextUtils.handlePageChange(activity.getApplicationContext());
  }

  public void dispatchStop(final Activity activity) {
    int size = listeners.size();
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        // Stop events reach listeners through onScreenEntered.
        listeners.valueAt(i).onScreenEntered(activity);
      }
    }
  }

  public void dispatchPause(final boolean resumeDeliveringPageSelected, Activity activity) {

    int size = listeners.size();
    if (size > 0) {
      for (int i = 0; i < size; i++) {
        listeners.valueAt(i).onVisibilityChanged(resumeDeliveringPageSelected, activity);
      }
    }

    lifecycleState = 1;
  }

  public void dispatchResume(final Activity activity) {
    if (isCurrentActivity(activity)) {
      int size = listeners.size();
      if (size > 0) {
        for (int i = 0; i < size; i++) {
          listeners.valueAt(i).onScreenResumed(activity);
        }
      }
      // Only a resume of the tracked activity moves the state to 2; other activities leave it
      // unchanged.
      lifecycleState = 2;
    }
  }

  public void scheduleForegroundReset(final Activity activity) {
    if (isInForeground()) {
      Class<?> destination = ActivityRouter.getInstance(activity).getActivityClass();
      // The flag is cleared only when the activity is the router's class, and the post defers that
      // to a later message on the current thread's looper.
      if (destination.isInstance(activity)) {
        Handler h = new Handler();
        h.post(() -> clearForeground());
      }
    }
  }

  public void finishIfForeign(Activity activity) {
    if (isInForeground()) {
      Class<?> destination = ActivityRouter.getInstance(activity).getActivityClass();
      if (!destination.isInstance(activity)) {
        // While in the foreground state, an activity that is not an instance of the router's class
        // is finished.
        activity.finish();
      }
    }
  }

  public void handleExit(Activity activity) {
    // The flag must be set first, since finishIfForeign does nothing while it is false.
    setInForeground(true);
    finishIfForeign(activity);
  }

  public void exitActivity(Activity activity) {
    handleExit(activity);
  }

  public void notifyAdReset() {
    ActivityLifecycleListener listener = getListener(2);
    if (listener instanceof ScreenDialogManager) {
      ((ScreenDialogManager) listener).resetScreenCount();
    }
  }

  public void trackActivity(Activity activity) {
    currentActivityName = activity.toString();
  }

  public void setInForeground(boolean inForeground) {
    this.inForeground = inForeground;
  }

  public void setPendingIndex(int pendingIndex) {
    this.pendingIndex = pendingIndex;
  }
}
