/*
 * Hosts the app's main screen and hands its startup sequencing to a StartupFlow, which it supplies
 * as its lifecycle listener and starts from onCreate. On each creation it advances per-session
 * preference counters, rotates the stored briefs, records which notification opened it, starts TTS
 * and registers for AppsFlyer deep links, which it then opens through NavigationHelper. Leaving
 * takes two steps: the first finish() only shows a press-again toast and opens a two-second
 * window, and only a second call inside that window cleans up and really finishes. Session-scoped
 * managers are reset both on that exit path and in onDestroy, each time only when ActivityRouter
 * can be obtained.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevel.np.core.activity.ActivityLifecycleListener;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.util.LaunchTimer;
import com.ixvevel.np.shared.utils.DeeplinkUrls;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdvertorialManager;
import com.ixvevel.np.shared.adcontrol.CubeWidgetManager;
import com.ixvevel.np.shared.adcontrol.DmpOptOutManager;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.fragment.news.detail.tts.TtsManager;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import com.ixvevel.ssomodule.SsoManager;

public class MainActivity extends BaseDeeplinkActivity implements AppsFlyerTracker.DeepLinkListener {
    /**
     * True from the first finish() call until the delayed reset two seconds later; while it is
     * true, the next finish() exits instead of prompting again.
     */
    private boolean exitPending;
    /**
     * Created lazily by getUiHandler; both tasks that finish() posts share it.
     */
    private Handler uiHandler;

    /**
     * Moves the current session briefs to the previous slot and clears the current one.
     */
    private void rotateSessionBriefs(Context context) {
        // The current value is read before one editor writes both keys, so previous receives what
        // current held. An absent current key reads as an empty string, so previous is then
        // overwritten with empty too.
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String currentBriefs = prefs.getString("CURRENT_SESSION_BRIEFS", "");
        prefs.edit()
                .putString("PREVIOUS_SESSION_BRIEFS", currentBriefs)
                .putString("CURRENT_SESSION_BRIEFS", "")
                .apply();
    }

    /**
     * Resets all session-scoped state and managers.
     */
    private void clearSessionState() {
        // Runs from both onDestroy and finishWithCleanup, and a confirmed exit goes through
        // finishWithCleanup and then onDestroy, so each call here must tolerate being repeated in
        // one shutdown.
        NetworkComponent.startNetwork(this);

        ActivityRouter.getInstance(this).initialize();
        ActivityStateManager.getInstance(this).notifyAdReset();
        InterstitialAdManager.getInstance(this).onAdClosed(this);
        AdvertorialManager.saveCount(this);
        ThemeUtils.getInstance(this).setAutoPlayOverride(false);
        CubeWidgetManager.getInstance(this).cancelTimers(this);
        DmpOptOutManager.getInstance(this).setSsoIdSynced(false);
    }

    private Handler getUiHandler() {
        if (uiHandler == null) {
            // The Handler binds to the looper of the thread that first asks for it, which is the
            // thread finish() runs on.
            uiHandler = new Handler();
        }
        return uiHandler;
    }

    private void updateSessionCounters(Context context) {
        // Runs on every onCreate, recreation included, with the application context; the counters
        // share one batched edit.
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        // An absent key reads as -1 and is left alone, so this counter only advances once
        // something else has written it.
        int flashSession = prefs.getInt("flashCardCLoseSessionnew", -1);
        if (flashSession != -1) {
            editor.putInt("flashCardCLoseSessionnew", flashSession + 1);
        }

        int flashAlert = prefs.getInt("flashCardAlertSessionnew", 0);
        // Always advances; when the key is absent it goes from 0 to 1.
        editor.putInt("flashCardAlertSessionnew", flashAlert + 1);

        int adDisabled = prefs.getInt("ad_disable_sessions", -1);
        int adDisableLimit = prefs.getInt("ad_disable_max_count", 0);
        // The counter starts at -1 and stops once it passes the limit. With the default limit 0,
        // launches take it from -1 to 0, then 0 to 1, and after that it stays at 1. A negative
        // limit removes the cap entirely.
        if (adDisableLimit < 0 || adDisabled <= adDisableLimit) {
            editor.putInt("ad_disable_sessions", adDisabled + 1);
        }

        editor.apply();
        // The briefs rotation uses its own editor, so it is committed separately from the counters
        // above.
        rotateSessionBriefs(context);
    }

    private void refreshAdConfig() {
        PublicationId publicationId = PublicationId.fromContext(this);
        // Shows a short toast of the master feed's press-exit text in the current publication
        // language; finish() posts this as the first-press prompt.
        AppUtils.showShortToast(publicationId.languageId, this,
                MasterFeedManager.getFeedState(this).getPressExit());
    }

    private void resetExitPending() {
        exitPending = false;
    }

    /**
     * Sets the offline text display flag if the "first time" flag exists.
     */
    private void migrateOfflineFlag() {
        SharedPreferences prefs = PrefsHelper.getPrefs(this);
        // Only key presence is checked, so an existing offline_text_to_display is never
        // overwritten, even when it is false. Nothing happens until offline_first_time has been
        // written.
        boolean hasSeenOffline = prefs.contains("offline_first_time");
        boolean flagSet = prefs.contains("offline_text_to_display");

        if (hasSeenOffline && !flagSet) {
            prefs.edit().putBoolean("offline_text_to_display", true).apply();
        }
    }

    private void syncLoginState() {
        // Sends the current SSO user to analytics; only the confirmed second finish() calls it.
        AnalyticsTracker.trackUserData(this, SsoManager.getInstance(this).getUser(), false);
    }

    private void handleNotificationSource() {
        // Only the launching intent is read; a missing intent or an empty source records nothing.
        if (getIntent() == null) {
            return;
        }
        String source = getIntent().getStringExtra("notification_source");
        if (TextUtils.isEmpty(source)) {
            return;
        }

        // The offline source must match exactly, while the continue-notification source is
        // compared ignoring case; any other source records nothing.
        if ("offline_download_service".equals(source)) {
            AnalyticsTracker.trackEventWithCategory(this, "OfflineDownloading",
                    "PushTap", AppUtils.getSelectedLangsJoined(this, ","));
        } else if ("app_continue_notification".equalsIgnoreCase(source)) {
            AnalyticsTracker.trackEventWithCategory(this, "Welcome-NoConsentProvided",
                    "Tap",
                    getResources().getString(R.string.app_continue_notification_message));
        }
    }

    private void setTtsActive(boolean active) {
        if (active) {
            TtsManager.startSpeaking(this);
        } else {
            TtsManager.stopSpeaking(this);
        }
    }

    @Override
    protected ActivityLifecycleListener createActivityCallbacks() {
        // Each call builds a new StartupFlow, so its state machine and queued deeplink actions
        // live in that instance.
        return new StartupFlow();
    }

    @Override
    protected void initDefaults() {
        setShowHeader(true);
    }

    @Override
    public void setShowHeader(boolean showHeader) {
        super.setShowHeader(showHeader);
    }

    @Override
    public void finish() {
        // On the first call, the toast is posted and exitPending is armed, and a delayed task
        // clears it after 2000 ms. A call at 0 s shows the toast, one at 1.5 s exits, and one at
        // 2.5 s shows the toast again.
        if (!exitPending) {
            getUiHandler().post(() -> {
                refreshAdConfig();
            });

            exitPending = true;
            getUiHandler().postDelayed(() -> {
                resetExitPending();
            }, 2000);
            return;
        }

        // A second call inside the window reports the user, then cleans up and really finishes.
        syncLoginState();
        finishWithCleanup();
    }

    @Override
    public void onDeepLinkFound(String deeplink, boolean hasAppsFlyerFlag) {
        try {
            String url;
            // With the AppsFlyer flag set, appsflyerDp=true is appended to the link; otherwise the
            // link is opened unchanged.
            if (hasAppsFlyerFlag) {
                url = DeeplinkUrls.appendParam(deeplink, "appsflyerDp", "true");
            } else {
                url = deeplink;
            }
            PublicationId publicationId = PublicationId.fromContext(this);
            String linkTitle = getResources().getString(R.string.app_link_title);
            // Opens with the current publication's plid and language, the app-link title and the
            // label Top. Any failure, including a malformed link, is only logged.
            NavigationHelper.openDeeplinkTransition(this, null, url, "",
                    publicationId.plid,
                    publicationId.languageId,
                    linkTitle,
                    "Top");
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 126 is rebroadcast locally, and it carries the request and result
        // codes but not the result Intent. Other codes stop at the super call.
        if (requestCode == 126) {
            Intent broadcast = new Intent("ACTION_ACTIVITY_RESULT");
            broadcast.putExtra("requestCode", requestCode);
            broadcast.putExtra("resultCode", resultCode);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is consumed without any action when there is no current fragment or when it
            // asks to retry. Otherwise the fragment is marked detaching before the normal back
            // handling runs.
            BaseFragment current = getCurrentFragment();
            if (current != null && !current.shouldRetry()) {
                current.markDetaching();
                super.onBackPressed();
            }
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Called at the start and at the end of the setup below, bracketing it.
        LaunchTimer.measure(2);
        AppLogger.logInitTime("MainActivity_onCreate_1");

        // On recreation from saved state, the content view is made visible and portrait is locked
        // at once, without waiting for the startup flow to reveal it.
        if (savedInstanceState != null) {
            View content = findViewById(R.id.contentView);
            content.setVisibility(View.VISIBLE);
            lockPortrait();
        }

        AppsFlyerTracker.registerDeepLinkListener(this, this);
        updateSessionCounters(getApplicationContext());
        handleNotificationSource();
        setTtsActive(true);

        // Starts the StartupFlow state machine only after all of the setup above is in place.
        getActivityCallbacks().onStateReady(this, savedInstanceState);

        LaunchTimer.measure(2);
    }

    @Override
    protected void onDestroy() {
        // When ActivityRouter cannot be obtained, all of this cleanup is skipped.
        // MasterFeedManager's enabled flag is cleared here and set again in onResume.
        if (ActivityRouter.getInstance(this) != null) {
            clearSessionState();
            setTtsActive(false);
            migrateOfflineFlag();
            MasterFeedManager.setEnabledFlag(this, false);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MasterFeedManager.setEnabledFlag(this, true);
    }

    /**
     * The start flow calls this once the home screen is shown: the home screen's cube widget and
     * mrec page follow.
     */
    public void setHomeLoaded(boolean homeLoaded) {
        updateScreenName(homeLoaded);
    }

    public void finishWithCleanup() {
        // Closes without the press-again prompt. Besides resetting the session, it dispatches the
        // destroy event and clears caches and the request queue before the real finish.
        if (ActivityRouter.getInstance(this) != null) {
            clearSessionState();
            ActivityStateManager.getInstance(this).dispatchDestroy(this);
            AppUtils.clearCacheAsync(getApplicationContext());
            AppUtils.flushRequestQueue(getApplicationContext());
        }
        super.finish();
    }
}
