package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.text.TextUtils;

import com.login.nativesso.model.LoginUser;
import com.ixvevel.colombia.dmp.android.DmpManager;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.LifecycleComponent;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.prefs.PrefsHelper;

import dmp.sync.client.DmpSyncClient;

/**
 * Sets the DMP SDK opt-out from the EU region state when this component starts, and gates persona
 * and SSO sync calls on the result.
 */
public class DmpOptOutManager extends LifecycleComponent {

    private boolean ssoIdSynced = false;
    private boolean dmpAllowed = true;

    public static DmpOptOutManager getInstance(Context context) {
        return ((AppComponent) ServiceLocator.getComponent(context)).getDmpOptOutManager();
    }

    public DmpOptOutManager(Context context) {
        super(context);
    }

    @Override
    public int getPriority() {
        // Start priority relative to other lifecycle components; the order itself is set by the
        // base class.
        return 2;
    }

    private void changeDmpOptOut(final boolean isOptOut) {
        logDmp("changeDMP OptOut Status: " + isOptOut);
        // The result callback is ignored, and dmpAllowed changes whatever the SDK reports.
        DmpSyncClient.getInstance().setOptOut(getContext(), isOptOut, result -> {
        });
    }

    public static String getAudienceSegments() {
        try {
            DmpManager dmpManager = DmpManager.getInstance();
            if (dmpManager != null) {
                return dmpManager.getAuds();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return null;
    }

    private void optOut() {
        changeDmpOptOut(true);
        dmpAllowed = false;
    }

    private void optIn() {
        changeDmpOptOut(false);
        boolean eulaAccepted = TermsDialogHelper.isEulaAccepted(getContext());
        // The data-sharing switch defaults to the EULA state, so persona is enabled only after
        // acceptance and when sharing is not turned off.
        boolean isDataSharingAllowed = PrefsHelper.getPreferences(getContext()).getBoolean("key_data_sharing_switch", eulaAccepted);
        if (eulaAccepted && isDataSharingAllowed) {
            enablePersona(getContext());
        } else {
            disablePersona(getContext());
        }
        // Set after the persona call; until then it is still true from the field default, so the
        // isStartable guard passes either way.
        dmpAllowed = true;
    }

    private static void logDmp(String message) {
        AppLogger.debug("DMP_EVENTS", message);
    }

    public void setSsoIdSynced(boolean synced) {
        logDmp("setSsoIdSynced: " + synced);
        this.ssoIdSynced = synced;
    }

    @Override
    public boolean isStartable() {
        return dmpAllowed;
    }

    @Override
    public void onStarted() {
        // Only a known non-EU state opts in; IN_EU and UNDEFINED both opt out.
        if (SessionComponent.getState(getContext()) == EuRegion.NOT_IN_EU) {
            optIn();
        } else {
            optOut();
        }
        markStarted();
    }

    public void disablePersona(Context context) {
        if (!isStartable()) return;
        logDmp("disablePersona");
        DmpManager.disablePersona(context);
    }

    public void enablePersona(Context context) {
        if (!isStartable()) return;
        logDmp("enablePersona");
        DmpManager.enablePersona(context);
    }

    void sendUserDmpData(LoginUser loginUser) {
        // The SSO id is synced once per instance; marking it synced before the async result means
        // a failed sync is not retried.
        if (!ssoIdSynced && loginUser != null && !TextUtils.isEmpty(loginUser.getSsoId())) {
            logDmp("sendUserDMPData: " + loginUser.getSsoId());
            DmpSyncClient.getInstance().syncSsoId(loginUser.getSsoId(), (isSync) -> {
            });
            ssoIdSynced = true;
        }
    }
}
