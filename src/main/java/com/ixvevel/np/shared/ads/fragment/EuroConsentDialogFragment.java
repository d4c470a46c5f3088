/*
 * Full-screen transparent dialog that holds the app until the EU consent flow settles. It shows a
 * spinner and listens to GdprConsentManager while resumed. When policy data with a consent message
 * arrives, it acts on the session's EuRegion. Outside the EU it initializes services and
 * dismisses. Inside the EU it shows PolicyDialog unless the terms were already accepted. The
 * user's answer is stored in preferences and posted through PrivacyRequests. Acceptance runs the
 * ConsentManager check before dismissing, and refusal exits the process. A failed fetch shows the
 * error layout, whose retry button fetches again.
 */
package com.ixvevel.np.shared.ads.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.net.image.NetworkUtil;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.ConsentConfig;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.GdprConsentManager;
import com.ixvevel.np.shared.ui.consent.PolicyDialog;
import com.ixvevel.np.shared.application.NewsApplication;
import com.ixvevel.np.shared.binding.FragmentSharedRegionCheckingBinding;
import com.ixvevel.np.shared.interstitial.ConsentManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.PrivacyRequests;

public class EuroConsentDialogFragment extends DialogFragment
        implements View.OnClickListener, PolicyDialog.PolicyListener, GdprConsentManager.ConsentCallback {

    private View loadingView;
    private RelativeLayout contentLayout;
    private OnDismissListener dismissListener;

    private GdprConsentManager consentManager;
    private NetworkRequest networkRequest;
    /**
     * dialogShown makes onPolicyLoaded act only once; paused drops results that arrive between
     * onPause and onResume.
     */
    private boolean dialogShown, paused;

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSharedRegionCheckingBinding binding
                = FragmentSharedRegionCheckingBinding.inflate(inflater, container, false);
        loadingView = binding.progressBar;
        contentLayout = binding.networkErrorContainer;
        loadingView.setVisibility(View.VISIBLE);
        binding.offlineIcon.setImageResource(R.drawable.ic_offline);
        binding.tryAgainButton.setOnClickListener(this);
        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        consentManager = GdprConsentManager.getInstance(context);
        // The request queue is tagged with this fragment's toString, and deliverError adds consent
        // posts to it for retry.
        networkRequest = NetworkComponent.getNetworkManager(context).newRequest(toString());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        consentManager = null;
        networkRequest = null;
        dismissListener = null;
    }

    @Override
    public void onResume() {
        paused = false;
        // The callback is registered only between onResume and onPause.
        consentManager.addCallback(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        paused = true;
        consentManager.removeCallback(this);
        super.onPause();
    }

    // Dialog theming
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            // Clearing the dim, filling the screen and using a transparent background let the
            // dialog cover the activity without shading it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        }
    }

    // ── Dismiss callback ──────────────────────────────────────────────────────

    public interface OnDismissListener {
        void onDismissed();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The listener hears both an explicit dismiss and a cancel; dismiss is also how both
        // finishing paths close the dialog.
        if (dismissListener != null) dismissListener.onDismissed();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dismissListener != null) dismissListener.onDismissed();
    }

    // ── UI events ─────────────────────────────────────────────────────────────

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tryAgainButton) retryConsentFetch();
    }

    private void retryConsentFetch() {
        loadingView.setVisibility(View.VISIBLE);
        // The spinner replaces the error layout while the policy is fetched again.
        contentLayout.setVisibility(View.GONE);
        consentManager.fetchPolicyIfNeeded();
        consentManager.addCallback(this);
    }

    private void reloadIfConnected() {
        FragmentActivity activity = getActivity();
        // Fetches only with an attached activity and a live network. The field is read into a
        // local because onDestroy sets it to null.
        if (activity != null && NetworkUtil.isNetworkConnected(activity)) {
            GdprConsentManager mgr = consentManager;
            if (mgr != null) mgr.fetchPolicyIfNeeded();
        }
    }

    // ── Consent / region flow ─────────────────────────────────────────────────

    /**
     * Shows the policy dialog for the current region once policy data with a
     * consent message is available.
     */
    @Override
    public void onPolicyLoaded(ConsentConfig data) {
        // The region is handled at most once per fragment (handling fetches the policy again, and a
        // region that needs no fresh check answers at once, back here), and data without a consent
        // message is ignored.
        if (paused || dialogShown) return;
        if (data == null || TextUtils.isEmpty(data.getConsentMessage())) return;

        hideLoading();
        dialogShown = true;
        // The region comes from the session state; the policy data passed along is already known
        // to be non-null.
        handleRegionCheck(SessionComponent.getState(getActivity()), data);
    }

    @Override
    public void onPolicyFailed() {
        hideLoading();
        // The spinner is hidden first, then the error layout with its try-again button is shown.
        if (contentLayout != null) contentLayout.setVisibility(View.VISIBLE);
    }

    // ── Policy dialog callback ────────────────────────────────────────────────

    @Override
    public void onResult(String consent, boolean accepted) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // The choice is saved and posted before branching, so a refusal is recorded before the
        // process exits.
        saveConsent(getActivity(), consent, accepted);
        if (accepted) {
            // Setting key_is_tac_accepted makes shouldShowConsent return false from then on, and
            // it sends later region checks straight to continueAfterConsent.
            PrefsHelper.putBoolean(activity, "key_is_tac_accepted", true);
            AnalyticsTracker.trackEventWithCategory(activity, "GDPR", "tap", "consent-yes");
            requestConsentInfo();
        } else {
            AnalyticsTracker.trackEventWithCategory(activity, "GDPR", "tap", "consent-no");
            System.exit(0);
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    private ConsentConfig resolveConsentData(Context context, ConsentConfig data) {
        // Falls back to the policy saved as JSON under key_euro_saved_object. handleRegionCheck
        // only passes data that onPolicyLoaded has already checked for null.
        if (data == null) {
            String json = PrefsHelper.getDefaultPrefs(context)
                    .getString("key_euro_saved_object", null);
            data = new ConsentConfig().fromJson(json);
        }
        return data;
    }

    private void handleRegionCheck(EuRegion state, ConsentConfig policyData) {
        hideLoading();
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Only IN_EU and NOT_IN_EU act; any other state leaves the dialog up with the spinner
        // hidden.
        switch (state) {
            case IN_EU:
                boolean accepted = PrefsHelper.getBoolean(activity, "key_is_tac_accepted", false);
                if (!accepted) {
                    try {
                        PolicyDialog dialog = new PolicyDialog();
                        dialog.setCancelable(false);
                        dialog.setListener(this);
                        dialog.setPolicyData(resolveConsentData(activity, policyData));
                        // Shown through the activity's framework fragment manager. If showing it
                        // throws, the process ends.
                        dialog.show(activity.getFragmentManager(), "EU_Permission");
                        dialogShown = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.exit(0);
                    }
                } else {
                    continueAfterConsent();
                }
                break;
            case NOT_IN_EU:
                completeNotInEu();
                break;
            default:
                break;
        }
    }

    private void continueAfterConsent() {
        // keyEuroAdsDfpStatus defaults to -1. A stored 1 dismisses at once. The default -1, or 0,
        // runs requestConsentInfo, which dismisses when ConsentManager calls back.
        int status = PrefsHelper.getInt(getActivity(), "keyEuroAdsDfpStatus", -1);
        if (status > 0) {
            acceptConsentAndDismiss();
        } else {
            requestConsentInfo();
        }
    }

    private void requestConsentInfo() {
        new ConsentManager(() -> acceptConsentAndDismiss()).checkConsent(getActivity());
    }

    /**
     * Both finishing paths initialize ServiceLocator and the application utilities, fetch the
     * policy again when online, and then dismiss. Only the non-EU path also calls initDmp.
     */
    private void acceptConsentAndDismiss() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ServiceLocator.initialize(activity);
            NewsApplication app = (NewsApplication) activity.getApplication();
            app.initUtils();
            reloadIfConnected();
            dismiss();
        }
    }

    private void completeNotInEu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ServiceLocator.initialize(activity);
            NewsApplication app = (NewsApplication) activity.getApplication();
            app.initUtils();
            app.initDmp();
            reloadIfConnected();
            dismiss();
        }
    }

    private void saveConsent(final Context context, final String consent, final boolean accepted) {
        // KEY_EURO_CONSENT_SENT starts false and turns true only when the post succeeds; an error
        // leaves it false.
        SharedPreferences.Editor prefsEditor = PrefsHelper.getDefaultPrefs(context).edit();
        prefsEditor.putString("KEY_EURO_CONSENT_TEXT", consent);
        prefsEditor.putBoolean("KEY_EURO_CONSENT_STATUS", accepted);
        prefsEditor.putBoolean("KEY_EURO_CONSENT_SENT", false);
        prefsEditor.apply();

        PrivacyRequests.requestConsent(context, consent, accepted,
                (o, headers) -> {
                    if (context != null) {
                        SharedPreferences.Editor editor = PrefsHelper.getDefaultPrefs(context).edit();
                        editor.putBoolean("KEY_EURO_CONSENT_SENT", true);
                        editor.apply();
                    }
                }, volleyError -> {
                    if (context != null) {
                        SharedPreferences.Editor editor = PrefsHelper.getDefaultPrefs(context).edit();
                        editor.putBoolean("KEY_EURO_CONSENT_SENT", false);
                        editor.apply();
                    }
                }, request -> deliverError(request));
    }

    private void deliverError(VolleyRequest request) {
        NetworkRequest vr = networkRequest;
        if (vr != null) vr.addWithRetryPolicy(request);
    }

    public static boolean shouldShowConsent(Context context) {
        SharedPreferences defaultPrefs = PrefsHelper.getDefaultPrefs(context);
        // Accepted terms mean no dialog. With the DFP consent SDK enabled, the dialog is needed
        // only while keyEuroAdsDfpStatus is negative: the default -1 gives true and 0 gives false.
        // With the SDK disabled, the answer is true.
        if (defaultPrefs.getBoolean("key_is_tac_accepted", false)) return false;

        final boolean dfpEnabled = context.getResources().getBoolean(R.bool.dfp_consentSdk_enabled);
        if (dfpEnabled) {
            return defaultPrefs.getInt("keyEuroAdsDfpStatus", -1) < 0;
        }
        return true;
    }

    public void showWithListener(FragmentManager manager, String tag, OnDismissListener listener) {
        if (manager != null) {
            // The listener is stored even when nothing is shown. The dialog is skipped if a
            // fragment tagged regioncheck already exists, so showing it under that tag prevents a
            // second copy.
            dismissListener = listener;
            if (manager.findFragmentByTag("regioncheck") == null) {
                super.show(manager, tag);
            }
        }
    }
}
