/*
 * Base for the SSO screens. onCreate reads the publication, language code, login source, title and
 * ad section from the arguments and obtains the feed manager, SSO manager and preferences, so
 * subclasses must call super.onCreate before using any of them. It also supplies the progress
 * dialog, theme-dependent colours and drawables, and analytics helpers. A screen ends by firing
 * the PendingIntent stored under "pi" in the launching intent and then closing, or by just closing
 * when there is none.
 */
package com.ixvevel.np.shared.forgotpassword;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.ssomodule.SsoManager;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

public abstract class BaseSsoFragment<T extends BaseFragment.ViewHolder> extends BaseFragment<T> {

    /**
     * Copied from publicationId.languageId; subclasses use it to set text languages and to
     * localize error messages.
     */
    protected int sourceCode;

    protected PublicationId publicationId;

    protected MasterFeedManager masterFeedManager;

    protected SharedPreferences preferences;

    protected SsoManager ssoManager;

    protected Dialog progressDialog;

    protected AdItem adSection;

    private String loginSource = "";

    private String screenTitle = "";

    public String getScreenTitle() {
        return screenTitle;
    }

    public String getLoginSource() {
        return loginSource;
    }

    protected void dismissDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Fires the caller's PendingIntent and then finishes the activity with irrespective=true; a
     * cancelled intent is printed and the activity still closes. With no activity or no intent
     * nothing happens.
     */
    protected void sendPendingIntent() {
        try {
            if (getActivity() != null) {
                PendingIntent pendingIntent = getPendingIntent();
                if (pendingIntent != null) {
                    try {
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                        closeActivity(true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    protected int getThemeId() {
        return ThemeResolver.getThemeResId(getActivity());
    }

    /**
     * With irrespective false and a PendingIntent present, the activity is left open so
     * sendPendingIntent can end the flow; in every other case it finishes.
     */
    protected void closeActivity(boolean irrespective) {
        if (getPendingIntent() != null && !irrespective) {
            return;
        }
        getActivity().finish();
    }

    protected int getInfoTextColor() {
        // Network class 1 selects the _dark colour and any other value the default one;
        // getContinueButtonBackground uses the same test for its drawable.
        if (ThemeUtils.getNetworkClass(getActivity()) == 1) {
            return getResources().getColor(R.color.ssoInfoText_dark);
        } else {
            return getResources().getColor(R.color.ssoInfoText_default);
        }
    }

    protected int getContinueButtonBackground() {
        if (ThemeUtils.getNetworkClass(getActivity()) == 1) {
            return R.drawable.sso_continue_button_bg_dark;
        } else {
            return R.drawable.sso_continue_button_bg_default;
        }
    }

    /**
     * Reads the "pi" extra from the hosting activity's intent and returns null when it is absent;
     * the context must be an Activity.
     */
    protected PendingIntent getPendingIntent() {
        Intent intent = ((Activity) getContext()).getIntent();
        return intent.getParcelableExtra("pi");
    }

    /**
     * Every branch ends by showing a new dialog, and a dialog that is already showing is dismissed
     * first so two never stack. Exceptions are swallowed.
     */
    protected void showOrReplaceProgress(Boolean isCancellable, SpannableString message) {
        if (getActivity() != null) {
            try {
                if (progressDialog == null) {
                    showProgressDialog(isCancellable, message);
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        showProgressDialog(isCancellable, message);
                    } else {
                        showProgressDialog(isCancellable, message);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    protected void showProgressDialog(Boolean isCancellable, SpannableString message) {
        // Shows an indeterminate dialog with an empty title and keeps it in progressDialog so
        // dismissDialog and later replacements can reach it.
        progressDialog = ProgressDialog.show(getActivity(), "", message, true, isCancellable);
    }

    protected void showBanner() {
        // Tracks the screen name as an analytics event only when isVisible2 is true; onResume
        // calls this on every resume.
        if (isVisible2()) {
            AnalyticsTracker.trackEvent(getActivity(), getScreenName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, publicationId, sourceCode, loginSource, screenTitle and adSection keep
        // null, 0, "", "" and null.
        if (getArguments() != null) {
            // The publication comes from the edition bundle, and its languageId becomes
            // sourceCode.
            publicationId = BundleBuilder.getEdition(getArguments());
            sourceCode = publicationId.languageId;
            loginSource = getArguments().getString("sso_login_from_source");
            screenTitle = getArguments().getString("login_screen_title");
            adSection = BundleBuilder.getAdSection(getArguments());
        }

        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        ssoManager = SsoManager.getInstance(getActivity());
        preferences = PrefsHelper.getPreferences(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        showBanner();
    }

    /**
     * Only records an analytics event built from the message, button and screen texts; nothing is
     * displayed.
     */
    protected void showAlert(String alertMessage, String buttonText, String screenText) {
        if (getActivity() != null) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), alertMessage, buttonText, screenText);
        }
    }

    protected void trackEvent(String eventName) {
        if (getActivity() != null) {
            // Sends the event through AppsFlyer using the application context; it is skipped when
            // the fragment is detached.
            AppsFlyerTracker.getInstance(getActivity().getApplicationContext()).trackEvent(eventName);
        }
    }
}
