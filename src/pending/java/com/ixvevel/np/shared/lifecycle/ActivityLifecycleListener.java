package com.ixvevel.np.shared.lifecycle;

import android.app.Activity;

import com.ixvevel.np.shared.ui.activity.StartupFlow;

/**
 * Handles events of activity lifecycle
 */
public abstract class ActivityLifecycleListener {

  public void onAppLaunched(final Activity activity) {

  }

  /**
   * This key is the slot in the manager. Listeners with the same type replace each other.
   */
  public abstract int getType();

  public void onScreenLeft(final Activity activity) {

  }

  public void onPageChanged(StartupFlow currentPage, Activity activity) {
  }

  public void onScreenEntered(final Activity activity) {
  }

  public void onVisibilityChanged(boolean visible, Activity activity) {
  }

  public void onScreenResumed(Activity activity) {
  }

}
