/*
 * Entry screen for deep links and notification taps. onCreate reads the extras, lets the intent's
 * data URI override the link, and resolves an article to learn its publication and type, falling
 * back to the context's publication. It tracks sticky-notification taps and restarts the
 * flash-news service. It then routes in one of several ways: an isFromMain launch, and the
 * tracker's enabled/foreground and disabled/background combinations, open the link directly
 * through DeeplinkUrls; the enabled/background and disabled/foreground combinations start the
 * routed main activity with the extras and finish. It then marks the latest stored push as read.
 * Any exception logs the fields and, when persona is enabled, opens the main activity before
 * finishing.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixvevel.np.core.activity.ActivityLifecycleListener;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.di.ActivityTracker;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdRequestHelper;
import com.ixvevel.np.shared.adcontrol.DeepLinkHandler;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.PushNotificationStore;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.application.NewsApplication;
import com.ixvevel.np.shared.flashNews.FlashNewsService;
import com.ixvevel.np.shared.npcoke.InstallReferrerReceiver;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.DeeplinkUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkTransitionActivity extends BaseDeeplinkActivity {

    /**
     * Read only from the "pubID" extra and used only in the failure log.
     */
    private String pubId;
    private String deepLink;
    private String title;
    private String message;
    private boolean loadAdAfterDetail = false;
    /**
     * -1 means no index was supplied; only other values are forwarded to the service and the main
     * activity.
     */
    private int flashNewsDisplayIndex = -1;


    /**
     * Sends command 1 with GA sending off and a forced refresh; the display index is added only
     * when it is not -1.
     */
    private void startFlashNewsService(BaseActivity activity) {
        Intent serviceIntent = new Intent(activity, FlashNewsService.class);
        serviceIntent.putExtra("flash_news_command_key", 1);
        serviceIntent.putExtra("do_not_send_ga", true);
        serviceIntent.putExtra("isForceRefresh", true);

        if (flashNewsDisplayIndex != -1) {
            serviceIntent.putExtra("flash_news_current_display_index", flashNewsDisplayIndex);
        }
        AppUtils.startServiceCompat(activity, serviceIntent);
    }

    /**
     * The stored push JSON gets "isRead" set to true and is saved to PushNotificationStore; a
     * parse failure is logged and the save is skipped.
     */
    private void markLatestPushRead() {
        SharedPreferences prefs = PrefsHelper.getPrefs(this);
        String pushTitle = prefs.getString("keyLatestPushValue", null);

        if (pushTitle != null) {
            try {
                JSONObject object = new JSONObject(pushTitle);
                object.put("isRead", true);
                PushNotificationStore.getInstance(this).save(object);
            } catch (JSONException e) {
                AppLogger.printException(e);
            }
        }

        // Runs whether or not parsing succeeded; putting null removes the key, so the same push is
        // not processed twice.
        prefs.edit().putString("keyLatestPushValue", null).apply();
    }

    private void trackStickyNotification(Context ctx, String action, String label) {
        AnalyticsTracker.trackEventWithCategory(ctx, "StickyNotificationCard", action, label);
    }

    @Override
    public void onNewIntent2(BaseActivity activity, Intent intent) {
        super.onNewIntent2(activity, intent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity onCreate");
        // Fetched before super.onCreate and outside the try, so a failure here is not caught by
        // the fallback below.
        ActivityTracker activityTracker =
                ServiceLocator.getComponent(this)
                        .getAppLifecycleManager();
        super.onCreate(bundle);
        try {
            setContentView(R.layout.deeplink_activity_main);
            // Recorded before any routing, so it stays set even if a later step throws.
            PrefsHelper.getPrefs(this)
                    .edit()
                    .putBoolean("deffered_handled", true)
                    .apply();
            this.findViewById(R.id.contentView).setVisibility(View.VISIBLE);
            findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            Intent intent = getIntent();
            Uri uri = intent.getData();


            Bundle bundleIntent = intent.getExtras();
            // With no extras bundle, every string is null and every flag is false.
            pubId = bundleIntent != null ? bundleIntent.getString("pubID") : null;
            deepLink = bundleIntent != null ? bundleIntent.getString("deepLink") : null;
            message = bundleIntent != null ? bundleIntent.getString("message") : null;
            String sectionName = bundleIntent != null ? bundleIntent.getString("sectionname") : null;
            title = bundleIntent != null ? bundleIntent.getString("title") : null;
            loadAdAfterDetail = bundleIntent != null && bundleIntent.getBoolean("loadAdAfterDetail");
            boolean isNotification = bundleIntent != null && bundleIntent.getBoolean("isNotification");
            boolean shiftToTopSection = bundleIntent != null && bundleIntent.getBoolean("shiftToTopSection");

            // The data URI takes priority over the "deepLink" extra.
            if (uri != null) {
                deepLink = uri.toString();
            }

            InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity deepLink " + deepLink);

            ArticleModel aitem = AdRequestHelper.resolveItem(this, deepLink);
            PublicationId publicationid;
            // Stays -1 when no usable article is resolved; this matters for the type != 0 check
            // that decides whether the link is forwarded.
            int type = -1;
            // A publication id of ":" is treated like an empty one, so the context's publication
            // is used instead.
            if (aitem != null && !TextUtils.isEmpty(aitem.getPublicationId())
                    && !aitem.getPublicationId().equalsIgnoreCase(":")) {
                type = aitem.getType();
                publicationid = PublicationId.parse(aitem.getPublicationId());
            } else {
                publicationid = PublicationId.fromContext(this);
            }

            boolean isStickyNotification = bundleIntent != null && bundleIntent.getBoolean("isStickyNotification");
            flashNewsDisplayIndex = bundleIntent != null ? bundleIntent.getInt("flash_news_current_display_index", -1) : -1;
            boolean stickyNotificationSetting = bundleIntent != null && bundleIntent.getBoolean("stickyNotificationSetting");
            // Null when the bundle lacks the key; an empty string only when there is no bundle.
            String flashNewsGaLabel = bundleIntent != null ? bundleIntent.getString("flash_news_ga_label") : "";

            // Applied only when the key is present, so an intent without it leaves
            // DeepLinkHandler's earlier setting unchanged.
            if (bundleIntent != null && bundleIntent.containsKey("loadAdAfterDetail")) {
                DeepLinkHandler
                        .getInstance(this)
                        .setLoadAdAfterDetail(loadAdAfterDetail);
            }


            if (isStickyNotification) {
                trackStickyNotification(this, "Tap", flashNewsGaLabel);
                startFlashNewsService(this);
            }

            if (stickyNotificationSetting) {
                trackStickyNotification(this, "Settings", "Tap Settings");
            }

            // A launch flagged as coming from the main screen opens the link directly, whatever
            // the tracker reports.
            if (bundleIntent != null && bundleIntent.getBoolean("isFromMain", false)) {
                if (publicationid == null) {
                    finish();
                    return;
                }
                if (aitem != null) {

                    String itemTitle = aitem.getTitle();

                    // The label stays "DL" unless the item is rich media with rich text, which
                    // gives "DL-Rich"; unlike the branches below, the title is not appended.
                    String label = "DL";
                    if (aitem.isRichMedia()) {
                        label = aitem.hasRichText() ? "DL-Rich" : "DL";
                    }
                    if (!TextUtils.isEmpty(itemTitle)) {
                        title = itemTitle;
                    }
                    if (aitem.isPushNotification()) {
                        AnalyticsTracker.trackEventWithCategory(this, "PushNotification", "Tap", label);
                        isNotification = true;
                        sectionName = "Notification";
                    }
                }
                InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch screen 5");
                DeeplinkUrls.launchDeeplink(deepLink, this, sectionName, publicationid, title, isNotification, shiftToTopSection);
            } else if (activityTracker.isEnabled() && activityTracker.isLaunchedFromBackground()) {
                Intent mainActivityIntent = new Intent(this, ActivityRouter.getInstance(this).getActivityClass());
                // The link is forwarded only when it is non-empty and the resolved type is not 0;
                // an unresolved link (type -1) is still forwarded.
                if (!TextUtils.isEmpty(deepLink)
                        && type != 0
                )
                    mainActivityIntent.putExtra("deepLink", this.deepLink);
                mainActivityIntent.putExtra("message", this.message);
                mainActivityIntent.putExtra("sectionname", sectionName);
                mainActivityIntent.putExtra("isNotification", isNotification);
                mainActivityIntent.putExtra("shiftToTopSection", shiftToTopSection);
                mainActivityIntent.putExtra(
                        "loadAdAfterDetail",
                        loadAdAfterDetail
                );

                if (flashNewsDisplayIndex != -1) {
                    mainActivityIntent.putExtra("flash_news_current_display_index", flashNewsDisplayIndex);
                }
                // The tracker is queried again, and "killTheActivity" is added only if it still
                // reports a background launch.
                if (activityTracker.isLaunchedFromBackground()) {
                    mainActivityIntent.putExtra("killTheActivity", true);
                }

                if (publicationid != null) {
                    mainActivityIntent.putExtra("pubID", publicationid.plid);
                    mainActivityIntent.putExtra("langID", publicationid.languageId);
                    // getExtras() returns a copy of the intent's extras, so the edition is written
                    // into its own bundle and merged into the started intent.
                    mainActivityIntent.putExtras(BundleBuilder.putEdition(new Bundle(), publicationid));
                }
                try {
                    InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch screen 1");
                    startActivity(mainActivityIntent);
                } catch (Exception e) {
                    InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch error 1 " + e.getLocalizedMessage());
                    AppLogger.printException(e);
                }
                // Finishes even when starting the main activity throws.
                finish();
            } else if (activityTracker.isEnabled() && !activityTracker.isLaunchedFromBackground()) {

                if (publicationid == null) {
                    finish();
                    return;
                }
                if (aitem != null) {

                    String itemTitle = aitem.getTitle();

                    String label = "DL";
                    // Example: a rich item with rich text titled "Budget" gives the label
                    // "DL-Rich-Budget", and "Budget" also becomes the screen title.
                    if (aitem.isRichMedia() && aitem.hasRichText()) {
                        label += "-Rich";
                    }
                    if (!TextUtils.isEmpty(itemTitle)) {
                        label += "-" + itemTitle;
                        title = itemTitle;
                    }
                    if (aitem.isPushNotification()) {
                        AnalyticsTracker.trackEventWithCategory(this, "PushNotification", "Tap", label);
                        isNotification = true;
                        sectionName = "Notification";
                    }
                }

                InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch screen 2");
                DeeplinkUrls.launchDeeplink(deepLink, this, sectionName, publicationid, title, isNotification, shiftToTopSection);
            } else if (!activityTracker.isEnabled() && activityTracker.isLaunchedFromBackground()) {

                if (publicationid == null) {
                    finish();
                    return;
                }
                if (aitem != null) {

                    String itemTitle = aitem.getTitle();

                    String label = "DL";
                    if (aitem.isRichMedia() && aitem.hasRichText()) {
                        label += "-Rich";
                    }
                    if (!TextUtils.isEmpty(itemTitle)) {
                        label += "-" + itemTitle;
                        title = itemTitle;
                    }
                    if (aitem.isPushNotification()) {
                        AnalyticsTracker.trackEventWithCategory(this, "PushNotification", "Tap", label);
                        isNotification = true;
                        sectionName = "Notification";
                    }
                }

                InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch screen 3");
                DeeplinkUrls.launchDeeplink(deepLink, this, sectionName, publicationid, title, isNotification, shiftToTopSection);
            } else if (!activityTracker.isEnabled() && !activityTracker.isLaunchedFromBackground()) {
                Intent mainActivityIntent = new Intent(this, ActivityRouter.getInstance(this).getActivityClass());
                if (!TextUtils.isEmpty(deepLink)
                        && type != 0
                )
                    mainActivityIntent.putExtra("deepLink", this.deepLink);
                mainActivityIntent.putExtra("message", this.message);
                mainActivityIntent.putExtra("sectionname", sectionName);
                mainActivityIntent.putExtra("isNotification", isNotification);
                mainActivityIntent.putExtra("shiftToTopSection", shiftToTopSection);
                mainActivityIntent.putExtra(
                        "loadAdAfterDetail",
                        loadAdAfterDetail
                );

                if (flashNewsDisplayIndex != -1) {
                    mainActivityIntent.putExtra("flash_news_current_display_index", flashNewsDisplayIndex);
                }
                if (activityTracker.isLaunchedFromBackground()) {
                    mainActivityIntent.putExtra("killTheActivity", true);
                }

                if (publicationid != null) {
                    mainActivityIntent.putExtra("pubID", publicationid.plid);
                    mainActivityIntent.putExtra("langID", publicationid.languageId);
                    // The edition is merged the same way as in the enabled background branch.
                    mainActivityIntent.putExtras(BundleBuilder.putEdition(new Bundle(), publicationid));
                }
                try {
                    InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch screen 4");
                    startActivity(mainActivityIntent);
                } catch (Exception e) {
                    InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch error 4 " + e.getLocalizedMessage());
                    AppLogger.printException(e);
                }
                finish();
            }

            // Runs after every branch that does not return early, even after finish(); the
            // branches that find a null publication return first and skip it.
            markLatestPushRead();
        } catch (Exception e) {
            InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch error " + e.getLocalizedMessage());
            AppLogger.printException(e);
            com.ixvevel.np.core.base.AppLogger.logMessage("publicationID " + pubId);
            com.ixvevel.np.core.base.AppLogger.logMessage("deeplink " + deepLink);
            com.ixvevel.np.core.base.AppLogger.logMessage("message " + message);
            com.ixvevel.np.core.base.AppLogger.logMessage("title " + title);

            // Without persona the activity only finishes; with it, the main activity is opened
            // plainly, without the deep-link extras.
            if (((NewsApplication) getApplication()).isPersonaEnabled()) {

                InstallReferrerReceiver.logMessage("DeeplinkTransitionActivity launch screen 56");
                Intent mainActivityIntent = new Intent(this, ActivityRouter.getInstance(this).getActivityClass());
                startActivity(mainActivityIntent);
            }
            finish();
        }
    }

    @Override
    protected ActivityLifecycleListener createActivityCallbacks() {
        return this;
    }
}
