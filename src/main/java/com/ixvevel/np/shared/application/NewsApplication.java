/*
 * Application class that fills the startup hooks of BaseApplication. It creates notification
 * channel groups, sets a WebView data directory suffix, and supplies the activity router and
 * service locator. Later it starts trackers, utilities and the persona setting. initUtils and
 * initDmp are guarded by flags, so repeat calls do nothing. It also hands WorkManager a default
 * configuration.
 */
package com.ixvevel.np.shared.application;

import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixvevel.colombia.dmp.android.DmpManager;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.di.BaseApplication;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.SharedAppManager;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.nimbus.NimbusConfig;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.AppUtils2;
import com.ixvevel.np.shared.utils.PartnerHitTracker;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import java.util.Arrays;

public class NewsApplication extends BaseApplication implements androidx.work.Configuration.Provider {
    private boolean dmpInitialized;
    private boolean utilsInitialized;
    private boolean personaDisabled;
    private boolean mainActivityRunning;

    @Override
    protected void initLateComponents() {
        // Order matters: initSdks turns persona off unconditionally, and initDmp afterwards turns
        // it back on only when preferences allow.
        initSdks();
        initUtils();
        initDmp();
        AppUtils.initSelectedLangs(this);
    }

    private void initSdks() {
        SeldeLixManager.getInstance(getApplicationContext()).initTracker();
        AppsFlyerTracker.getInstance(this).startTracking();
        AppUtils.isUpgradedInstall(this);

        DmpManager.disablePersona(this);
    }

    @Override
    protected void initDependencies() {
        // Notification channel groups exist only from API 26, so older devices skip this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannelGroups(Arrays.asList(
                new NotificationChannelGroup("com.ixvevel.calvebex_Sticky", "Sticky"),
                new NotificationChannelGroup("com.ixvevel.calvebex_Listen", "Listen")));
    }

    @Override
    protected void initEnvironment() {
        AppUtils2.setWebViewDataDirectorySuffix(this);
    }

    @Override
    protected ActivityRouter createAppManager(final Context context) {
        return new SharedAppManager(context);
    }

    @Override
    protected ServiceLocator createComponentManager() {
        return new AppComponent();
    }

    public void initUtils() {
        if (utilsInitialized) {
            return;
        }
        // The flag is set before the work, so a call that throws still counts as done.
        utilsInitialized = true;
        PartnerHitTracker.checkPartnerHit(this);
        NimbusConfig.init(this);
    }

    public void initDmp() {
        if (dmpInitialized) {
            return;
        }
        dmpInitialized = true;

        SharedPreferences preferences = PrefsHelper.getPreferences(this);
        // A missing region flag defaults to true, so an unknown region keeps persona off; because
        // dmpInitialized is already set, a later preference change takes effect only in a new
        // application instance.
        if (preferences.getBoolean("key_is_in_euro_region", true)) {
            return;
        }

        // Without a saved choice, the data sharing switch falls back to the eula_default_value
        // resource.
        boolean isDataSharingEnabled = preferences.getBoolean(
                "key_data_sharing_switch",
                getResources().getBoolean(R.bool.eula_default_value));
        if (isDataSharingEnabled) {
            DmpManager.enablePersona(this);
        }
    }

    /**
     * personaDisabled starts false, so persona reports enabled until setPersonaDisabled(true);
     * this flag is separate from what initDmp passes to DmpManager.
     */
    public boolean isPersonaEnabled() {
        return !personaDisabled;
    }

    public void setPersonaDisabled(boolean personaDisabled) {
        this.personaDisabled = personaDisabled;
    }

    public void setMainActivityRunning(boolean mainActivityRunning) {
        this.mainActivityRunning = mainActivityRunning;
    }


    /** WorkManager starts on first use where the manifest's startup provider has not run (Robolectric runs no providers). */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }
}
