/*
 * Base activity that forwards its Android lifecycle callbacks to an ActivityLifecycleListener
 * supplied by the subclass, dispatching only when ServiceLocator returns an instance for this
 * activity. It locks portrait by default, listens to NetworkManager between onStart and onStop,
 * and on destroy clears the ActivityTracker stack once the app is no longer active.
 */
package com.ixvevel.np.core.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvevel.np.core.di.ActivityTracker;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.core.util.LaunchTimer;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;

public abstract class BaseActivity extends AppCompatActivity
        implements NetworkManager.NetworkListener {


    /**
     * Initialized after AppCompatActivity's constructor but before the subclass's own field
     * initializers and constructor body, so createActivityCallbacks must not rely on subclass
     * fields.
     */
    private final ActivityLifecycleListener callbacks = createActivityCallbacks();

    protected abstract ActivityLifecycleListener createActivityCallbacks();

    /**
     * Set in onStop from the tracker's active state and reset to false at the next onStart.
     */
    private boolean wasActive;

    /**
     * Subclasses return false to leave the requested orientation unchanged.
     */
    protected boolean isPortraitLocked() {
        return true;
    }


    protected void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Calls super.finish() directly, skipping any subclass override of finish().
     */
    public void finishActivity() {
        super.finish();
    }

    public ActivityLifecycleListener getActivityCallbacks() {
        return callbacks;
    }

    /**
     * Orientation is requested and onPreCreate dispatched before super.onCreate, so both apply
     * before the superclass restores state; onCreated follows once super.onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isPortraitLocked()) {
            lockPortrait();
        }
        dispatchPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        AppLogger.logInitTime("BaseActivity_onCreate");
        if (ServiceLocator.getInstance(this) != null)
            callbacks.onCreated(this, savedInstanceState);
    }

    protected void dispatchPreCreate(Bundle savedInstanceState) {
        if (ServiceLocator.getInstance(this) != null) {
            callbacks.onPreCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (ServiceLocator.getInstance(this) != null) {
            callbacks.onRestoreState(this, savedInstanceState);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    /**
     * Listeners write to outState first, then the superclass adds its own state to the same
     * bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (ServiceLocator.getInstance(this) != null) {
            callbacks.onSaveState(this, outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * An intent extra "killTheActivity" set to true skips the listener, the tracker stack clearing
     * and the input-method cleanup; super.onDestroy runs either way.
     */
    @Override
    protected void onDestroy() {
        if (getIntent() != null && !getIntent().getBooleanExtra("killTheActivity", false)) {
            if (ServiceLocator.getInstance(this) != null) {
                callbacks.onDestroyed(this);
                ActivityTracker tracker = ServiceLocator.getInstance(this).getAppLifecycleManager();
                if (tracker != null && !tracker.isActive()) {
                    tracker.clearStack();
                }
            }

            LaunchTimer.fixInputMethodLeak(this);
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (ServiceLocator.getInstance(this) != null) {
            callbacks.onNewIntent2(this, intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ServiceLocator.getInstance(this) != null)
            callbacks.onPaused(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (ServiceLocator.getInstance(this) != null)
            callbacks.onPostCreated(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        // An exception from super.onResume is logged and swallowed, so onResumed still reaches the
        // listener.
        try {
            super.onResume();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        if (ServiceLocator.getInstance(this) != null)
            callbacks.onResumed(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (ServiceLocator.getInstance(this) != null) {
            callbacks.onStarted(this);
            // Paired with removeListener in onStop, so the activity hears network changes only
            // while started.
            NetworkManager.getInstance().addListener(this);
            if (wasActive) {
                wasActive = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ServiceLocator.getInstance(this) != null) {
            callbacks.onStopped(this);
            NetworkManager.getInstance().removeListener(this);
            wasActive = ServiceLocator.getInstance(this).getAppLifecycleManager().isActive();
        }
    }
}
