/*
 * Keeps MainActivity's startup in one int state that runStateMachine advances step by step. The
 * steps are a region check with a possible dialog, then an app_launch event, then settings
 * migration and the home fragment, and finally STATE_COMPLETE. Lifecycle callbacks steer it:
 * onPaused and onSaveState set paused, which halts every step, and onResumed or onRestoreState
 * clear it and continue from the stored state. handleIntent turns deeplinks into Runnables, which
 * wait in a list until completion and then run in arrival order. paused and state survive
 * recreation in the saved Bundle, but the queued Runnables are never written there.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.core.activity.ActivityLifecycleListener;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.ComScoreManager;
import com.ixvevel.np.shared.adcontrol.PendingUriHolder;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.EuroConsentDialogFragment;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.ads.fragment.SettingsMigrator;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.application.NewsApplication;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.NewsFlashDialog;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppSignatureChecker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ContextUtils;
import com.ixvevel.np.shared.utils.DeeplinkUrls;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.article.parser.ContentUtils;

import java.util.ArrayList;

/**
 * Startup flow for the main activity.
 * Validates the app, checks the region, shows the region dialog if needed,
 * then loads home and runs the deeplink actions queued meanwhile.
 */
public class StartupFlow implements ActivityLifecycleListener {

    /**
     * These values are written to the saved Bundle as an int and read back verbatim, so each
     * constant must keep its number for restored state to mean the same step.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_REGION_PENDING = 1;
    private static final int STATE_DB_READY = 2;
    private static final int STATE_HOME_REQUESTED = 3;
    private static final int STATE_COMPLETE = 4;

    /**
     * True while the activity is paused or its state has been saved. runStateMachine does nothing
     * then, so the current step waits for onResumed or onRestoreState instead of running.
     */
    private boolean paused;
    /**
     * Set in onCreated; until then, handleIntent ignores every intent.
     */
    private boolean ready;
    private int state = STATE_IDLE;
    /**
     * Created when the first action is queued and emptied by runPendingActions; onSaveState does
     * not write it.
     */
    private ArrayList<Runnable> pendingActions;
    /**
     * Set only by the STATE_DB_READY step; loadHomeScreen moves to STATE_COMPLETE only when this
     * is true.
     */
    private boolean homeRequested;

    private void showContent(BaseActivity activity) {
        // Returns early for a finishing activity. The header and the content view are handled in
        // separate try blocks, so a cast failure on a non-MainActivity host or a missing view
        // still lets the other step run.
        if (activity.isFinishing()) return;
        try {
            ((MainActivity) activity).setShowHeader(false);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        try {
            activity.findViewById(R.id.contentView).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void handleIntent(BaseActivity activity, Intent intent) {
        if (intent == null) return;
        if (!ready) return;

        Uri data = intent.getData();
        // Clearing the URI on the Intent itself means a later pass over the same Intent cannot
        // open it twice.
        intent.setData(null);

        Runnable deeplinkAction = null;
        // A URI held by PendingUriHolder takes precedence, and when one is present the intent's
        // extras are not read at all.
        Uri pendingUri = PendingUriHolder.takePendingUri();

        if (pendingUri != null) {
            deeplinkAction = () -> openUriActivity(activity, pendingUri);
        } else {
            Bundle extras = intent.getExtras();
            PublicationId pubId = PublicationId.fromContext(activity);

            String deeplinkUrl = "";
            if (extras != null) {
                deeplinkUrl = extras.getString("deepLink");
            }

            String title = "";
            if (extras != null) {
                title = extras.getString("message");
            }

            String sectionName = "";
            if (extras != null) {
                sectionName = extras.getString("sectionname");
            }

            String publicationId = pubId.plid;
            // pubID replaces the current publication only when it is non-empty; langID falls back
            // to the current language when it is absent.
            if (extras != null && !TextUtils.isEmpty(extras.getString("pubID"))) {
                publicationId = extras.getString("pubID");
            }

            int langId = pubId.languageId;
            if (extras != null) {
                langId = extras.getInt("langID", pubId.languageId);
            }

            boolean isNotification = false;
            if (extras != null && extras.getBoolean("isNotification")) {
                isNotification = true;
            }

            boolean shiftToTop = false;
            if (extras != null && extras.getBoolean("shiftToTopSection")) {
                shiftToTop = true;
            }

            boolean isRich = false;
            if (extras != null && extras.getBoolean("isRichNotification")) {
                isRich = true;
            }

            boolean loadAdAfterDetail = false;
            if (extras != null && extras.getBoolean("loadAdAfterDetail")) {
                loadAdAfterDetail = true;
            }

            int flashNewsIndex = -1;
            if (extras != null) {
                // getInt without a default returns 0 for a missing key, so -1 survives only when
                // there are no extras at all, and in that case the index is left out of the
                // forwarded intent.
                flashNewsIndex = extras.getInt("flash_news_current_display_index");
            }

            // resolvedPub is used only by the news-flash alert below; the forwarded intent carries
            // the raw pubID and langID instead.
            PublicationId resolvedPub = DeeplinkUrls.resolvePublisher(
                    activity, data, deeplinkUrl, publicationId, langId);

            final String finalDeepLink = deeplinkUrl;
            final String finalTitle = title;
            final String finalSection = sectionName;
            final String finalPubId = publicationId;
            final int finalLangId = langId;
            final boolean finalNotification = isNotification;
            final boolean finalShiftToTop = shiftToTop;

            String cokeId = "";
            if (extras != null) {
                cokeId = extras.getString("cokeNotificationId");
            }
            final String finalCokeId = cokeId;
            final boolean finalLoadAd = loadAdAfterDetail;
            final int finalFlashIndex = flashNewsIndex;

            if (extras != null) {
                // Tracking label for a tapped push: stacked takes priority, then NDL when there is
                // no deep link, else DL with -Rich for rich pushes. For example, a non-stacked
                // rich push with a link gets DL-Rich, which is then joined with its title.
                if (isNotification) {
                    String notifType;
                    if (extras.getBoolean("isStacked")) {
                        notifType = "Stack Notification";
                    } else if (TextUtils.isEmpty(deeplinkUrl)) {
                        notifType = "NDL";
                    } else {
                        String richSuffix = "";
                        if (isRich) {
                            richSuffix = "-Rich";
                        }
                        notifType = "DL" + richSuffix;
                    }
                    AnalyticsTracker.trackEventWithCategory(activity, "PushNotification",
                            "Tap", ContentUtils.joinNonEmpty("-", notifType, title));
                    AppsFlyerTracker.getInstance(activity.getApplicationContext())
                            .trackEvent("notification.tap");
                }
                // Consumed extras are removed and the push flags reset, so handling the same
                // intent again neither tracks nor opens it a second time.
                intent.removeExtra("deepLink");
                intent.removeExtra("message");
                intent.removeExtra("sectionname");
                intent.putExtra("isFromPush", false);
                intent.putExtra("isNotification", false);
            }

            // Either a data URI or a deep link is enough to open DeeplinkTransitionActivity with
            // everything collected above. With neither, a non-empty message is shown as a
            // news-flash alert and nothing is queued.
            if (data != null || !TextUtils.isEmpty(deeplinkUrl)) {
                deeplinkAction = () -> {
                    Intent i = new Intent(activity, DeeplinkTransitionActivity.class);
                    i.setData(data);
                    i.putExtra("deepLink", finalDeepLink);
                    i.putExtra("message", finalTitle);
                    i.putExtra("title", finalTitle);
                    i.putExtra("sectionname", finalSection);
                    i.putExtra("pubID", finalPubId);
                    i.putExtra("langID", finalLangId);
                    i.putExtra("isNotification", finalNotification);
                    i.putExtra("shiftToTopSection", finalShiftToTop);
                    i.putExtra("isFromMain", true);
                    i.putExtra("isFromMain", true);
                    i.putExtra("cokeNotificationId", finalCokeId);
                    i.putExtra("loadAdAfterDetail", finalLoadAd);
                    if (finalFlashIndex != -1) {
                        i.putExtra("flash_news_current_display_index", finalFlashIndex);
                    }
                    activity.startActivity(i);
                };
            } else {
                if (!TextUtils.isEmpty(title)) {
                    NewsFlashDialog.getInstance().showAlert(title, false,
                            deeplinkUrl, null, activity, resolvedPub);
                }
                return;
            }
        }

        boolean killActivity = intent.getBooleanExtra("killTheActivity", false);
        // killTheActivity is read before the activity's intent is swapped for an empty one. A
        // later onStarted passes that empty intent through here and it opens nothing, ending at
        // the alert branch with an empty title.
        activity.setIntent(new Intent());

        // Actions wait until the startup flow has completed
        if (state != STATE_COMPLETE) {
            if (pendingActions == null) {
                pendingActions = new ArrayList<>();
            }
            pendingActions.add(deeplinkAction);
        } else {
            deeplinkAction.run();
        }

        if (killActivity) {
            // Finishes the activity 100 ms later, after its action has been started or queued.
            new Handler().postDelayed(() -> activity.finishActivity(), 100);
        }
    }

    private void routeByRegion(BaseActivity activity) {
        // A failed signature check shows a toast and finishes before any region logic runs.
        if (AppSignatureChecker.isTampered(activity)) {
            AppUtils.showToastText(activity, "Closing app since Invalid APK or Rooted Device.");
            activity.finishActivity();
            return;
        }

        EuRegion euState = SessionComponent.getState(activity);
        // UNDEFINED always shows the region dialog, IN_EU shows it only when consent is still
        // needed, and NOT_IN_EU goes straight on.
        switch (euState) {
            case UNDEFINED:
                showRegionCheck(activity);
                break;
            case IN_EU:
                if (EuroConsentDialogFragment.shouldShowConsent(activity)) {
                    showRegionCheck(activity);
                } else {
                    advanceToConsent(activity);
                }
                break;
            case NOT_IN_EU:
                advanceToConsent(activity);
                break;
        }
    }

    private void showRegionCheck(BaseActivity activity) {
        FragmentManager fm = FragmentHelper.fragmentManagerOf(activity);
        EuroConsentDialogFragment regionDialog = new EuroConsentDialogFragment();
        // A finishing activity returns with the state unchanged. STATE_REGION_PENDING is set only
        // once the dialog has been shown, and if showing it throws, the flow skips the dialog and
        // advances anyway.
        if (activity.isFinishing()) return;
        try {
            regionDialog.showWithListener(fm, "regioncheck", () -> onRegionChecked(activity));
            state = STATE_REGION_PENDING;
        } catch (Exception e) {
            AppLogger.printException(e);
            advanceToConsent(activity);
        }
    }

    private void runPendingActions() {
        // Runs the queued actions in arrival order, then empties the list so that none of them
        // runs twice.
        if (pendingActions != null && pendingActions.size() > 0) {
            AppLogger.debug("FLOWDESC", "INIT_STATE_MIGRATE_DISPLAYED runnableArrayList");
            for (int i = 0; i < pendingActions.size(); i++) {
                pendingActions.get(i).run();
            }
            pendingActions.clear();
        }
    }

    private boolean needsPrivacyConsent(BaseActivity activity) {
        // True only for a restored flow that had completed, in the EU, whose session is inactive;
        // onRestoreState then shows the consent dialog again.
        return state == STATE_COMPLETE &&
                SessionComponent.getState(activity) == EuRegion.IN_EU &&
                !SessionComponent.isSessionActive(activity);
    }

    /**
     * Overridable, so a subclass can choose which activity opens pending URIs.
     */
    protected Class<?> getPrivacyPolicyClass() {
        return PrivacyPolicyActivity.class;
    }

    private void openUriActivity(BaseActivity activity, Uri uri) {
        // Does nothing for a null or finishing activity; a failed start is only logged.
        if (activity == null || activity.isFinishing()) return;
        try {
            Intent uriIntent = new Intent(activity, getPrivacyPolicyClass());
            uriIntent.putExtra("isFromMain", true);
            uriIntent.setData(uri);
            activity.startActivity(uriIntent);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void onRegionChecked(BaseActivity activity) {
        // The region dialog's listener lands here. If the region is still UNDEFINED, the whole
        // process exits; otherwise the flow advances.
        state = STATE_IDLE;
        EuRegion regionState = SessionComponent.getState(activity);
        if (regionState == EuRegion.UNDEFINED) {
            System.exit(0);
        } else {
            advanceToConsent(activity);
        }
    }

    private void loadHomeScreen(BaseActivity activity) {
        AppsFlyerTracker.getInstance(activity.getApplicationContext())
                .trackEvent(activity.getResources().getString(R.string.appsflyer_app_launch));
        PublicationId pubId = PublicationId.fromContext(activity);
        // The home fragment is built from the current edition, with isFromMainHome set.
        Bundle homeArgs = BundleBuilder.putEdition(null, pubId);
        homeArgs.putBoolean("isFromMainHome", true);
        ScreenFragmentFactory factory = ScreenFragmentFactory.fromContext(activity);
        BaseFragment homeFragment = factory.create("home", homeArgs);
        FragmentManager fm = FragmentHelper.fragmentManagerOf(activity);
        FragmentHelper.showFragment(fm, homeFragment);
        // On the normal path from STATE_DB_READY this is true, so the state becomes STATE_COMPLETE
        // and pending deeplinks run before MainActivity is told home has loaded.
        if (homeRequested) {
            state = STATE_COMPLETE;
            runStateMachine(activity);
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setHomeLoaded(true);
        }
    }

    private void advanceToConsent(BaseActivity activity) {
        // Reached after the region step, whichever branch decided it, and continues at once unless
        // paused.
        state = STATE_DB_READY;
        runStateMachine(activity);
    }

    private void runStateMachine(BaseActivity activity) {
        // Each step re-enters this method, so paused is checked at every transition. A fresh
        // launch outside the EU runs in a single call: STATE_IDLE to routeByRegion, then
        // STATE_DB_READY with app_launch tracked, then STATE_HOME_REQUESTED with content shown and
        // home loaded, then STATE_COMPLETE, which runs the queue. Whenever paused is true, the
        // chain stops at the current state and resumes there later.
        if (paused) return;
        switch (state) {
            case STATE_IDLE:
            case STATE_REGION_PENDING:
                // A flow restored while its dialog was pending runs the region routing again and
                // shows the dialog anew if it is still needed.
                routeByRegion(activity);
                break;
            case STATE_DB_READY:
                AnalyticsTracker.trackEvent(activity, "app_launch");
                state = STATE_HOME_REQUESTED;
                homeRequested = true;
                runStateMachine(activity);
                break;
            case STATE_HOME_REQUESTED:
                SettingsMigrator.migrateSettings(activity);
                showContent(activity);
                AppLogger.logInitTime("loadHomeScreen_Start");
                loadHomeScreen(activity);
                break;
            case STATE_COMPLETE:
                AppLogger.logInitTime("INIT_STATE_COMPLETE");
                runPendingActions();
                break;
        }
    }

    @Override
    public void onStopped(BaseActivity activity) {
        ActivityStateManager.getInstance(activity).dispatchResume(activity);
        // If the activity stops while the flow is still STATE_IDLE, the process exits.
        if (state == STATE_IDLE) {
            System.exit(0);
        }
    }

    @Override
    public void onRestoreState(BaseActivity activity, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // onSaveState always stores paused as true, so a restore normally clears it below and
            // restarts the machine at the saved state. A flow saved at STATE_COMPLETE only re-runs
            // runPendingActions.
            paused = savedInstanceState.getBoolean("paused", false);
            state = savedInstanceState.getInt("currentState", STATE_IDLE);
            if (needsPrivacyConsent(activity)) {
                new EuroConsentDialogFragment()
                        .show(activity.getSupportFragmentManager(), "");
            }
        }

        if (paused) {
            paused = false;
            runStateMachine(activity);
        }
    }

    @Override
    public void onNewIntent2(BaseActivity activity, Intent intent) {
        handleIntent(activity, intent);
    }

    @Override
    public void onResumed(BaseActivity activity) {
        if (paused) {
            paused = false;
            runStateMachine(activity);
        }
        // Foreground time is reported to ComScore on every resume, paired with the exit call in
        // onPaused.
        ComScoreManager.onAppEnterForeground();
    }

    @Override
    public void onPaused(BaseActivity activity) {
        paused = true;
        ComScoreManager.onAppExitForeground();
    }

    @Override
    public void onPostCreated(BaseActivity activity, Bundle savedInstanceState) {
        ActivityStateManager.getInstance(activity).dispatchReady(this, activity);
        if (savedInstanceState == null) {
            // ContextUtils is initialized only on a fresh creation, not after recreation.
            ContextUtils.initialize(activity);
        }
    }

    @Override
    public void onSaveState(BaseActivity activity, Bundle outState) {
        // Forcing paused here means no step runs after the state is saved, until a restore or
        // resume clears it.
        paused = true;
        outState.putBoolean("paused", paused);
        outState.putInt("currentState", state);
    }

    @Override
    public void onStarted(BaseActivity activity) {
        ActivityStateManager.getInstance(activity).dispatchPause(paused, activity);
        Intent startIntent = activity.getIntent();
        // Every start passes the activity's current intent on; since handled intents are replaced
        // with an empty Intent, repeated starts open nothing new.
        handleIntent(activity, startIntent);
    }

    @Override
    public void onDestroyed(BaseActivity activity) {
        // When killTheActivity is set on the activity's intent, the app lifecycle manager stays
        // enabled; any other destroy disables it, mirroring onPreCreate.
        boolean killMain = true;
        Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra("killTheActivity", false)) {
            killMain = false;
        }
        if (killMain) {
            ServiceLocator.getInstance(activity).getAppLifecycleManager().setEnabled(false);
        }
        ActivityStateManager.getInstance(activity).dispatchDestroy(activity);
        try {
            // Marking the app and resetting the fragments share one try block, so a failure in the
            // first skips the reset and is only logged.
            NewsApplication app = (NewsApplication) activity.getApplication();
            if (app != null) {
                app.setMainActivityRunning(false);
            }
            FragmentHelper.resetFragments(activity.getSupportFragmentManager());
        } catch (Exception e) {
            com.ixvevel.np.core.base.AppLogger.logError("FLOWDESC", "exception while setting  setMainActivityRunning false ", e);
        }
        AppLogger.logInitTime("KEY_IS_MAIN_ACTIVITY_RUNNING false");
    }

    @Override
    public void onPreCreate(BaseActivity activity, Bundle savedInstanceState) {
        boolean killMain = true;
        Intent intent = activity.getIntent();
        if (intent != null && intent.getBooleanExtra("killTheActivity", false)) {
            killMain = false;
        }
        if (killMain) {
            ServiceLocator.getInstance(activity).getAppLifecycleManager().setEnabled(true);
        }
        ActivityStateManager.getInstance(activity).dispatchStop(activity);
    }

    @Override
    public void onStateReady(BaseActivity activity, Bundle savedInstanceState) {
        // MainActivity calls this at the end of its onCreate, and the machine's first step runs
        // from here.
        runStateMachine(activity);
    }

    @Override
    public void onCreated(BaseActivity activity, Bundle savedInstanceState) {
        ActivityStateManager.getInstance(activity).dispatchLaunch(activity);
        // From here on, handleIntent accepts intents.
        ready = true;
        try {
            NewsApplication app = (NewsApplication) activity.getApplication();
            if (app != null) {
                app.setMainActivityRunning(true);
            }
        } catch (Exception e) {
            com.ixvevel.np.core.base.AppLogger.logError("FLOWDESC", "exception while setting  setMainActivityRunning true ", e);
        }
    }
}
