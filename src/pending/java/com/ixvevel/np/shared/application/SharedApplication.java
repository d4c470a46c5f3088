/*
 * Application base that supplies a delegate and state manager, creates notification channel
 * groups, starts services and watches the whole process's lifecycle. Registering itself as a
 * process lifecycle observer routes process-wide start and stop into onStart and onStop. On start
 * it logs, queues shutdownTasks on the TaskRunner and, when the config flag is set, reports
 * foreground. On stop it reports background under the same flag. The stopped flag is separate from
 * these callbacks and changes only through setStopped.
 */
package com.ixvevel.np.shared.application;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import appbase.AppDelegate;
import appbase.AppStateManager;
import appbase.BaseApplication;

import appcore.LifecycleTracker;
import appcore.SharedAppDelegate;
import appcore.SharedStateManager;

import apputil.BackgroundInitializer;
import apputil.ComponentInitializer;

import com.ixvevel.np.nplogger.NpLogger;

import java.util.Arrays;

import tasks.TaskRunner;

public class SharedApplication extends BaseApplication implements DefaultLifecycleObserver {
    private boolean stopped;

    /**
     * Does nothing when the state manager instance is null. Otherwise it sets the manager's state
     * to 3.
     */
    private void shutdownTasks() {
        AppStateManager manager = AppStateManager.getInstance(this);
        if (manager == null) {
            return;
        }
        manager.setState(3);
    }

    @Override
    @NonNull
    protected AppDelegate createDelegate(@NonNull Context context) {
        return new SharedAppDelegate(context);
    }

    @Override
    @NonNull
    protected AppStateManager createStateManager() {
        return new SharedStateManager();
    }

    @Override
    protected void setupNotificationChannelGroups() {
        // Channel groups exist only from API 26. On older versions no groups are created.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
        // Both slots are filled before the array is handed over, so the manager receives two
        // groups, Sticky and Listen, in a single call.
        NotificationChannelGroup[] groups = new NotificationChannelGroup[2];
        channels.ChannelSupport.check();
        groups[0] = channels.ChannelGroupFactory.create("com.ixvevel.calvebex_Sticky", "Sticky");
        channels.ChannelSupport.check();
        groups[1] = channels.ChannelGroupFactory.create("com.ixvevel.calvebex_Listen", "Listen");
        notificationManager.createNotificationChannelGroups(Arrays.asList(groups));
    }

    @Override
    protected final void initComponents() {
        ComponentInitializer.init(this);
    }

    @Override
    protected void initServices() {
        // Services start first, then the data manager, then background initialization. Any code
        // that depends on that order must keep it.
        services.ServiceManager.getInstance(getApplicationContext()).initialize();
        data.DataManager.getInstance(this).initialize();
        BackgroundInitializer.init(this);
    }

    @Override
    protected void registerLifecycleObserver() {
        // After registration, the onStart and onStop overrides below fire for the process as a
        // whole, not for individual activities.
        ProcessLifecycleOwner.get().getLifecycle().a(this);
    }

    /**
     * stopped starts false, so this reports true until setStopped(true) is called.
     */
    public boolean isRunning() {
        return !this.stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
        NpLogger.log("APP_INIT", "handleOnCreate");
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        NpLogger.log("APP_INIT", "handleOnStart");
        // shutdownTasks is queued on the TaskRunner rather than run inline, so the state change
        // happens off this callback.
        TaskRunner.getInstance(this).run(new Runnable() {
            @Override
            public final void run() {
                SharedApplication.this.shutdownTasks();
            }
        });
        // The foreground and background reports are both gated on the same config flag, so they
        // stay paired.
        if (config.AppConfig.lifecycleTrackingEnabled) {
            LifecycleTracker.getInstance(this).getHandler().onForeground();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        NpLogger.log("APP_INIT", "handleOnStop");
        if (config.AppConfig.lifecycleTrackingEnabled) {
            LifecycleTracker.getInstance(this).getHandler().onBackground();
        }
    }
}
