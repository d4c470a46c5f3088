/*
 * Decides when to show a rotating one-time prompt (terms, one-tap login or TrueCaller login) and a
 * rate-app dialog, driven by activity lifecycle callbacks and a loaded feed config. When
 * visibility changes into state 0 or 2, a session starts, saved counters are read back and the
 * feed is requested. onRootFeedLoaded then sets the rating thresholds and picks the pending prompt
 * type. Each onScreenVisible counts a screen and shows the pending prompt once its screen and
 * delay thresholds are met. Rotation position, counters, usage time and rating flags live in
 * SharedPreferences, so they carry across sessions.
 */
package com.ixvevel.np.shared.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.dialogs.PermissionDialogs;
import com.ixvevel.np.shared.dialogs.RateAppDialogs;
import com.ixvevel.np.shared.forgotpassword.SsoLoginHelper;
import com.ixvevel.np.shared.lifecycle.ActivityLifecycleListener;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.ssomodule.SsoManager;

import app.article.parser.ContentUtils;

import identity.sdk.client.listener.SsoException;

import java.util.ArrayList;

public class ScreenDialogManager extends ActivityLifecycleListener implements AdConfigListener {

    /**
     * Set only by onAppLaunched while it is null and cleared in onScreenLeft; rating checks and
     * feed handling do nothing while it is null.
     */
    private Context activity;
    private final Handler handler;
    private final Context appContext;
    /**
     * Cleared in onScreenLeft and fetched again by initPrefs; the methods that write prefs skip
     * their work while it is null.
     */
    private SharedPreferences prefs;

    /**
     * Screens seen since the last onScreenLeft, compared against rateMinScreenCount for rating
     * eligibility.
     */
    private int screenCount;
    private boolean dialogShowing;
    /**
     * Counts screens seen while a prompt type is pending, not prompts shown; it is saved under
     * screenDialogCountKey and zeroed by resetDialogState.
     */
    private int dialogShownCount;

    /**
     * Seconds since the epoch, read from and written to lastScreenDialogTimeKey.
     */
    private long lastDialogTime;
    private long sessionStartTime;

    private int requiredScreenCount;
    /**
     * Filled from the config value in hours, converted to seconds.
     */
    private long requiredDelaySeconds;

    /**
     * -1 means no prompt is queued; otherwise one of the three type ids below.
     */
    private int pendingDialogType = -1;
    private boolean ratingPending;
    /**
     * Set when a rating check finds the user not yet eligible, so every later onScreenVisible
     * retries; the shown code never sets it back to false.
     */
    private boolean ratingDeferred = false;

    private int rateMinScreenCount = 12;


    /**
     * The ids index the args list built in buildDialogOptions and rotate modulo 3.
     */
    private final int termsDialogType = 0;
    private final int oneTapDialogType = 1;
    private final int trueCallerDialogType = 2;

    /**
     * A value of 2 means the user rated, and it stops the rating dialog for good.
     */
    private final String ratingStatusKey = "ratingStatus";
    /**
     * Value 0 is unset, 1 is set by a share, and 2 is written once the rating dialog is shown.
     */
    private final String rateOnShareKey = "rateOnShare";
    private final String totalUsageTimeKey = "totalUsageTime";
    private final String rateDialogLastDisplayedKey = "rateDialogLastDisplayed";

    private final String screenDialogTypeKey = "screenDialogType";
    private final String screenDialogCountKey = "screenDialogCount";
    private final String lastScreenDialogTimeKey = "lastScreenDialogTime";

    /**
     * A single Runnable instance lets removeCallbacks cancel any pending rating check that was
     * posted or delayed.
     */
    private final Runnable showRatingRunnable = this::showRatingIfEligible;

    public ScreenDialogManager(Context context) {
        // The no-argument Handler binds to the looper of the constructing thread, so construction
        // must happen on a thread with a looper.
        this.handler = new Handler();
        this.appContext = context.getApplicationContext();
        initPrefs(context);
    }

    /**
     * Reads the flag on the listener registered with ActivityStateManager; a null context gives
     * false.
     */
    public static boolean isDialogShowing(Context context) {
        ScreenDialogManager manager = getInstance(context);
        return manager != null && manager.dialogShowing;
    }

    private void initPrefs(Context context) {
        if (prefs != null) return;
        prefs = PrefsHelper.getPreferences(context);
    }

    public void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    public void onScreenVisible() {
        screenCount++;
        checkAndShowDialog();
        // Retries a rating check that was earlier skipped for lack of eligibility, now that
        // screenCount has grown.
        if (ratingDeferred) {
            handler.post(showRatingRunnable);
        }
    }

    @Override
    public void onScreenLeft(Activity activity) {
        super.onScreenLeft(activity);
        saveUsage(activity);
        // Leaving resets the screen tally and drops activity and prefs, so rating eligibility is
        // false until onAppLaunched sets activity again.
        screenCount = 0;
        prefs = null;
        this.activity = null;
        handler.removeCallbacks(showRatingRunnable);
    }

    @Override
    public void onScreenResumed(Activity activity) {
        super.onScreenResumed(activity);
        saveUsage(activity);
    }

    @Override
    public void onVisibilityChanged(boolean visible, Activity activity) {
        super.onVisibilityChanged(visible, activity);

        int state = ActivityStateManager.getInstance(activity).getState();
        // Only states 0 and 2 start a new session and reload the config.
        if (state == 0 ||
                state == 2) {

            sessionStartTime = System.currentTimeMillis();
            initPrefs(activity);

            // Uses the in-memory count as the default, so a missing key keeps the current value.
            dialogShownCount = prefs.getInt(screenDialogCountKey, dialogShownCount);
            lastDialogTime = prefs.getLong(lastScreenDialogTimeKey, 0);

            // The feed result arrives through onRootFeedLoaded or onRootFeedError.
            MasterFeedManager.getMasterManager(activity).loadFeed(this);
        }
    }

    public void resetScreenCount() {
        this.screenCount = 0;
    }

    @Override
    public void onAppLaunched(Activity activity) {
        super.onAppLaunched(activity);
        if (this.activity != null) return;

        this.activity = activity;
        prefs = PrefsHelper.getPreferences(activity);
    }

    private void saveUsage(Activity activity) {
        initPrefs(activity);
        if (prefs != null) {
            // Elapsed milliseconds since the session started, added to the stored total; for
            // example, 90,000 ms on top of a stored 30,000 saves 120,000.
            int sessionTime = (int) (System.currentTimeMillis() - sessionStartTime);
            int totalTime = prefs.getInt(totalUsageTimeKey, 0) + sessionTime;

            prefs.edit()
                    .putInt(totalUsageTimeKey, totalTime)
                    .putInt(screenDialogCountKey, dialogShownCount)
                    .apply();
        }

        handler.removeCallbacks(showRatingRunnable);
    }

    public void markRateOnShare() {
        if (prefs != null && prefs.getInt(rateOnShareKey, 0) == 0) {
            prefs.edit().putInt(rateOnShareKey, 1).apply();
        }
    }

    public void markRated() {
        if (prefs == null) return;
        prefs.edit().putInt(ratingStatusKey, 2).apply();
    }

    private boolean isRatingEligible() {
        if (activity == null) return false;

        boolean playStoreAvailable = activity.getResources().getBoolean(R.bool.isPlayStoreEnabled);

        // More than rateMinScreenCount screens are needed (with the default 12, the 13th screen)
        // or a share flag of exactly 1, together with the Play Store resource flag.
        return prefs != null &&
                ((screenCount > rateMinScreenCount) ||
                        (prefs.getInt(rateOnShareKey, 0) == 1)) &&
                playStoreAvailable;
    }

    private void showRatingDialog() {
        // prefs is non-null here because showRatingIfEligible only calls this after
        // isRatingEligible, which checks it.
        if (!ratingPending || dialogShowing || prefs.getInt(ratingStatusKey, 0) == 2) return;

        prefs.edit()
                .putLong(rateDialogLastDisplayedKey, System.currentTimeMillis())
                .putInt(rateOnShareKey, 2)
                .apply();

        PublicationId publicationId = PublicationId.fromContext(activity);
        RateAppDialogs.showRateDialog(activity, publicationId);

        // Clearing this makes later checks wait until applyConfig finds the repeat interval has
        // passed again.
        ratingPending = false;
    }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        if (activity == null) return;

        PubSpecificConfig config = appConfig.getPubSpecific();
        applyConfig(config);
        buildDialogOptions(config);
    }

    private void applyConfig(PubSpecificConfig config) {
        rateMinScreenCount = config.getRateMinScreenView();

        // Minutes and days become milliseconds; for example, 5 minutes gives 300,000 and 3 days
        // gives 259,200,000.
        long waitMillis = config.getRateMinUseTime() * 60L * 1000L;
        long repeatMillis = config.getRateDaysWait() * 24L * 60L * 60L * 1000L;

        // The rating dialog is allowed only if the last display is older than the repeat interval;
        // a missing timestamp of 0 always passes.
        ratingPending = System.currentTimeMillis() - prefs.getLong(rateDialogLastDisplayedKey, 0) > repeatMillis;

        // A share-marked, deferred user is checked at once, as is one whose stored usage already
        // exceeds the wait. Otherwise the check is delayed by the rest of the wait: with a wait of
        // 300,000 and a total of 120,000, it runs after 180,000 ms.
        if (prefs.getInt(rateOnShareKey, 0) == 1 && ratingDeferred) {
            handler.post(showRatingRunnable);
        } else if (prefs.getInt(totalUsageTimeKey, 0) > waitMillis) {
            handler.post(showRatingRunnable);
        } else {
            long remaining = waitMillis - prefs.getInt(totalUsageTimeKey, 0);
            handler.postDelayed(showRatingRunnable, (int) remaining);
        }
    }

    private void buildDialogOptions(PubSpecificConfig config) {
        // Starts at the saved rotation position, defaulting to the terms prompt.
        int startType = prefs.getInt(screenDialogTypeKey, termsDialogType);

        ArrayList<String> args = new ArrayList<>();
        // The order must match the type ids, because showOrSkipDialog reads args by type.
        args.add(ContentUtils.firstNonEmpty(config.getConsentDialogCount(), ""));
        args.add(ContentUtils.firstNonEmpty(config.getOneTapDialogCount(), ""));
        args.add(ContentUtils.firstNonEmpty(config.getTrueCallerDialogCount(), ""));

        tryDialogType(args, startType, 1);
    }

    private void tryDialogType(ArrayList<String> args, int type, int attempts) {
        // Stopping after three attempts tries each type at most once. For example, starting at 2
        // and skipping leads to 0, then 1; if 1 is also skipped, the fourth call returns with
        // nothing pending.
        if (attempts > 3) return;
        if (type >= 3) type = type % 3;

        switch (type) {
            case termsDialogType:
                showOrSkipDialog(args, type, attempts, shouldShowTerms());
                break;
            case oneTapDialogType:
                showOrSkipDialog(args, type, attempts, true);
                break;
            case trueCallerDialogType:
                boolean available = SsoLoginHelper.isTrueCallerAvailable(activity);
                showOrSkipDialog(args, type, attempts, available);
                break;
        }
    }

    private void showOrSkipDialog(ArrayList<String> args, int type, int attempts, boolean canShow) {
        String raw = args.get(type);
        // At least two values are needed: values[0] is the screen count and values[1] is hours.
        // For example, 4 and 24 require 4 screens and 86,400 seconds.
        int[] values = ContentUtils.parseIntArray(raw);

        if (canShow && values != null && values.length > 1) {
            pendingDialogType = type;
            requiredScreenCount = values[0];
            requiredDelaySeconds = values[1] * 60 * 60;
        } else {
            pendingDialogType = -1;
            // A skipped type still moves the saved rotation along before the next type is tried.
            advanceDialogType(type);
            tryDialogType(args, type + 1, attempts + 1);
        }
    }

    private boolean shouldShowTerms() {
        boolean accepted = prefs.getBoolean("eulaAccepted", false);
        // A missing region key defaults to true, which hides the terms prompt.
        boolean inEuroRegion = prefs.getBoolean("key_is_in_euro_region", true);

        return !accepted && !inEuroRegion;
    }

    private void checkAndShowDialog() {
        try {
            if (pendingDialogType == -1) return;
            // The pre-increment counts every screen while a type is pending. With a required count
            // of 4, screens 1 to 3 return here and the 4th goes on.
            if (++dialogShownCount < requiredScreenCount) return;

            long now = System.currentTimeMillis() / 1000;
            // A lastDialogTime of 0 gives a very large gap, so the first prompt is never held back
            // by the delay.
            int secondsPassed = (int) (now - lastDialogTime);
            if (secondsPassed < requiredDelaySeconds) return;

            // The terms prompt is shown whether or not the user is logged in; the login check
            // applies only to the two login types.
            if (pendingDialogType == termsDialogType) {
                logDialog("show Terms And Condition Dialogue");
                setDialogShowing(true);

                TermsDialogHelper.showEulaDialog(activity, new PermissionDialogs.PermissionCallback() {
                    @Override
                    public void onNegative() {
                        DmpOptOutManager.getInstance(appContext).disablePersona(activity);
                        setDialogShowing(false);
                    }

                    @Override
                    public void onPositive() {
                        DmpOptOutManager.getInstance(appContext).enablePersona(activity);
                        setDialogShowing(false);
                    }
                });

                // State is reset as soon as the prompt is started, not in its callbacks; those
                // callbacks only clear dialogShowing.
                resetDialogState();

            } else if (SsoManager.getInstance(appContext).isLoggedIn()) {
                logDialog("User Logged In");
                resetDialogState();

            } else if (pendingDialogType == oneTapDialogType) {
                logDialog("Open Google One Tap Login Dialog");
                setDialogShowing(true);

                SsoLoginHelper.loginWithOneTap(activity, new SsoUserListener() {
                    @Override
                    public void onException(SsoException exception) {
                        setDialogShowing(false);
                    }

                    @Override
                    public void onError(SsoError error) {
                        setDialogShowing(false);
                    }

                    @Override
                    public void onUserLoaded(LoginUser user) {
                        setDialogShowing(false);
                    }
                });

                resetDialogState();

            } else if (pendingDialogType == trueCallerDialogType) {
                logDialog("Open TrueCaller Login Dialog");
                setDialogShowing(true);

                SsoLoginHelper.loginWithTrueCaller(activity, new SsoUserListener() {
                    @Override
                    public void onException(SsoException exception) {
                        setDialogShowing(false);
                    }

                    @Override
                    public void onError(SsoError error) {
                        setDialogShowing(false);
                    }

                    @Override
                    public void onUserLoaded(LoginUser user) {
                        setDialogShowing(false);
                    }
                });

                resetDialogState();
            }

        } catch (Exception e) {
            // On any failure the flag is cleared so the rating dialog is not blocked from then on.
            setDialogShowing(false);
            AppLogger.printException(e);
        }
    }

    private void resetDialogState() {
        dialogShownCount = 0;
        // Must run before pendingDialogType is set to -1, because advanceDialogType ignores -1.
        advanceDialogType(pendingDialogType);
        saveLastDialogTime();
        pendingDialogType = -1;
    }

    private void saveLastDialogTime() {
        if (prefs == null) return;
        // Stored in seconds to match the comparison in checkAndShowDialog.
        long seconds = System.currentTimeMillis() / 1000;
        prefs.edit().putLong(lastScreenDialogTimeKey, seconds).apply();
    }

    private void advanceDialogType(int current) {
        if (prefs == null || current == -1) return;

        // Wraps around the three types; for example, 2 becomes 0.
        int next = (current + 1) % 3;
        prefs.edit().putInt(screenDialogTypeKey, next).apply();
    }

    private static void logDialog(String message) {
        AppLogger.debug("DIALOG_SCREEN", message);
    }

    public static ScreenDialogManager getInstance(Context context) {
        if (context == null) return null;
        // Returns the listener held by ActivityStateManager rather than building a new manager.
        return ActivityStateManager.getInstance(context).getAdListener();
    }

    /**
     * Shared target of every posted rating check; ineligibility marks the check as deferred so
     * onScreenVisible can retry it.
     */
    private void showRatingIfEligible() {
        try {
            if (isRatingEligible()) {
                showRatingDialog();
            } else {
                ratingDeferred = true;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void onRootFeedError(com.ixvevel.np.android.volley.VolleyError volleyError) {
    }

    @Override
    public int getType() {
        return 2;
    }
}
