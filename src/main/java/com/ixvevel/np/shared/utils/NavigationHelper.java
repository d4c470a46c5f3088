/*
 * Turns content items, section configs, ads and URLs into screen launches, using only static
 * methods and no fields. Most paths build a Bundle through BundleBuilder (edition, ad section,
 * screen path) and pass it to FragmentContentActivity.start with a fragment tag string; deeplinks
 * go to DeeplinkFragmentActivity or DeeplinkTransitionActivity, and outside links go to custom
 * tabs, a VIEW intent or the app store. openSectionByType is the main dispatcher and maps a
 * SectionItem's numeric type to a home, HTML, video, poll or deeplink screen. Opening a URL falls
 * back in stages: the preferred browser package, any custom-tab handler, a plain VIEW intent, and
 * finally a toast whose text comes from the master feed. Small predicates classify NewsItem2 and
 * SectionItem types and fragment tags for callers.
 */
package com.ixvevel.np.shared.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.np.baseutils.util.UrlUtils;
import com.ixvevel.np.core.activity.BaseActivity;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.apps.AppItem;
import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.data.model.config.PermissionDialogConfig;
import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdRequestHelper;
import com.ixvevel.np.shared.adcontrol.AdvertorialManager;
import com.ixvevel.np.shared.adcontrol.DeepLinkHandler;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.bookmark.SectionConfig;
import com.ixvevel.np.shared.exitad.HomePromptHelper;
import com.ixvevel.np.shared.ads.fragment.web.CustomTabUtils;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.floatingWidget.FloatingCricketScoreService;
import com.ixvevel.np.shared.player.PlaybackConfig;
import com.ixvevel.np.shared.ui.activity.BaseDeeplinkActivity;
import com.ixvevel.np.shared.ui.activity.DeeplinkFragmentActivity;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.AdController;

import in.slike.player.v3core.configs.MediaConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationHelper {
    /**
     * Builds the collapsing-video screen that openSectionByType uses for section type 8. gaPath
     * falls back to screenPath, so an empty video screen path with screenPath "top" gives
     * appGaPath "top". The sectionAdCode argument is stored under the key "sectionAdCde", and the
     * receiving fragment must read it with that exact spelling.
     */
    private static void openCollapsingVideo(Context context, SectionItem sectionItem, String sectionAdCode, AdItem adItem, String screenPath, PublicationId publicationId, String gaPath) {
        Bundle bundle1 = BundleBuilder.sectionStackArgs(sectionItem, sectionItem.getUid(), sectionItem.getDefaultUrl(), null);
        if (TextUtils.isEmpty(gaPath)) {
            gaPath = screenPath;
        }
        // The edition is layered onto the stack args first and the ad section second; the flags
        // and strings that follow are added on top of that result.
        Bundle bundle2 = BundleBuilder.putAdSection(BundleBuilder.putEdition(bundle1, publicationId), adItem);
        bundle2.putBoolean("isFromHome", false);
        bundle2.putBoolean("isFromMainHome", false);
        bundle2.putString("screenPath", screenPath);
        bundle2.putString("selected_section_id", sectionItem.getUid());
        bundle2.putString("sectionAdCde", sectionAdCode);
        bundle2.putString("video_source", "Listing");
        bundle2.putString("appGaPath", gaPath);
        bundle2.putString("args_key_widget_type", "");
        FragmentContentActivity.start(context, bundle2, "collapsingVideo", 0);
    }

    /**
     * Opens the click URL of an ad object. A null controller, a controller with no context, or an
     * object that is not an Item is ignored without feedback. The feed flag ctnOpenInDefault
     * selects a plain VIEW intent; otherwise the custom-tab chain in openUrlPreferApp is used.
     */
    public static void openAdItem(AdController adController, Object adObject) {
        if (adController == null || adController.getContext() == null || !(adObject instanceof Item)) {
            return;
        }
        String adUrl = ((Item) adObject).getAdUrl();
        if (MasterFeedManager.getFeedSettings(adController.getContext()).getCtnOpenInDefault()) {
            openExternalUrl(adController.getContext(), adUrl);
        } else {
            openUrlPreferApp(adController.getContext(), adUrl);
        }
    }

    /**
     * Starts DeeplinkFragmentActivity with the caller's extras plus the deeplink. An empty
     * deeplink or a null context returns before anything is built.
     */
    public static void openDeeplinkActivity(Context context, Bundle bundle, String deepLink) {
        if (TextUtils.isEmpty(deepLink) || context == null) {
            return;
        }
        // A link that carries no parent name gets the parent "webviewother" appended through
        // DeeplinkUrls before launch; a link that already has one is passed unchanged.
        if (!DeeplinkUrls.hasParentName(deepLink)) {
            deepLink = DeeplinkUrls.appendDeeplinkParent(deepLink, "webviewother");
        }
        Intent intent = new Intent(context, DeeplinkFragmentActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("deepLink", deepLink);
        context.startActivity(intent);
    }

    /**
     * Puts the title into a fresh Bundle under "title". The empty-link and null-context checks
     * still happen in openDeeplinkActivity.
     */
    public static void openDeeplinkWithTitle(Context context, String deepLink, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        openDeeplinkActivity(context, bundle, deepLink);
    }

    /**
     * On Android 6.0 and later, the floating score overlay needs the draw-over-other-apps
     * permission. Without it, a dialog asks the user for it, and the service is not started in
     * this call. This method does not retry, so the widget has to be started again after the
     * permission is granted. Earlier versions start the service directly.
     */
    public static void startCricketScoreWidget(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            showOverlayPermissionDialog(context);
        } else {
            startCricketScoreService(context);
        }
    }

    /**
     * bundle must not be null, because its isFromHome flag is read with getBoolean while the
     * launch bundle is built.
     */
    public static void openGameContent(Bundle bundle, Context context, String url, String title, PublicationId publicationId) {
        if (TextUtils.isEmpty(url) || context == null) {
            return;
        }
        // The "game_played" preference is set before any launch, so it stays set even if the
        // launch later fails.
        AppUtils.setBooleanPref(context.getApplicationContext(), "game_played", true);
        try {
            String gameUrl = appendSubQueryParam(context, url);
            // When a custom-tabs browser package exists, the game opens in the custom tab fragment
            // with the "sub" parameter already appended. Otherwise it opens in the game web view
            // with that same prepared URL and appendSub false.
            if (!TextUtils.isEmpty(CustomTabUtils.getChromePackage(context))) {
                bundle = BundleBuilder.homeBundle(bundle, gameUrl, title, bundle.getBoolean("isFromHome", false));
                if (publicationId != null) {
                    bundle = BundleBuilder.putEdition(bundle, publicationId);
                }
                AppLogger.debug("NavigationHelper", "Launching ChromeCustomTabs :" + url);
                FragmentContentActivity.start(context, bundle, "fragment_custom_tab", 0);
                return;
            }
            AppLogger.debug("NavigationHelper", "Launching WebView :" + url);
            openGameWebView(bundle, context, gameUrl, title, publicationId, false);
        } catch (ActivityNotFoundException e) {
            AppLogger.printException(e);
            AppLogger.debug("NavigationHelper", "Launching WebView :" + url);
            // After an ActivityNotFoundException, the web view gets the raw url and appendSub
            // true, so it adds the "sub" parameter itself. The parameter is therefore added
            // exactly once on either path.
            openGameWebView(bundle, context, url, title, publicationId, true);
        }
    }

    /**
     * Any exception, including a failed launch, is only logged, so callers get no signal that the
     * game did not open.
     */
    private static void openGameWebView(Bundle bundle, Context context, String url, String title, PublicationId publicationId, boolean appendSub) {
        try {
            // appendSub chooses whether this method or the caller adds the "sub" query parameter.
            Bundle bundleHomeBundle = BundleBuilder.homeBundle(bundle, appendSub ? appendSubQueryParam(context, url) : url, title, bundle.getBoolean("isFromHome", false));
            if (publicationId != null) {
                bundleHomeBundle = BundleBuilder.putEdition(bundleHomeBundle, publicationId);
            }
            FragmentContentActivity.start(context, bundleHomeBundle, "fragment_game_web", 0);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Sends all deeplink context to DeeplinkTransitionActivity. The title goes out both as
     * "video_title" and as "title", and "isFromMain" marks this launch. Unlike
     * openNotificationDeeplink, no task flags are added. Any failure is logged and swallowed.
     */
    public static void openDeeplinkTransition(Context context, Uri uri, String deepLink, String message, String pubId, int langId, String sectionName, String title) {
        try {
            Intent intent = new Intent(context, DeeplinkTransitionActivity.class);
            if (uri != null) {
                intent.setData(uri);
            }
            intent.putExtra("video_title", title);
            intent.putExtra("deepLink", deepLink);
            intent.putExtra("message", message);
            intent.putExtra("sectionname", sectionName);
            intent.putExtra("pubID", pubId);
            intent.putExtra("langID", langId);
            intent.putExtra("title", title);
            intent.putExtra("isFromMain", true);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Same as openPhotoDetailWithBundle with no extra CTA data.
     */
    public static void openPhotoDetail(Context context, String sectionId, String sectionUrl, String sectionPath, ArrayList<?> arrayList, int position, boolean showAds, PublicationId publicationId, int langId) {
        openPhotoDetailWithBundle(context, sectionId, sectionUrl, sectionPath, arrayList, position, showAds, publicationId, langId, null);
    }

    /**
     * The list reaches the next screen through FloatingArgs.store, whose returned int takes the
     * place of the 0 that other launches pass to FragmentContentActivity.start. The list must not
     * be empty, because element 0 is inspected.
     */
    public static void openPhotoDetailWithBundle(Context context, String sectionId, String sectionUrl, String sectionPath, List<?> list, int position, boolean showAds, PublicationId publicationId, int langId, Bundle extractedCtaData) {
        Bundle bundleSectionBundle = BundleBuilder.sectionBundle(extractedCtaData, AppUtils.createSectionItem(sectionId, sectionPath, langId), sectionId, sectionUrl, sectionPath, langId, "", position, showAds);
        // A SectionConfig at the head of the list marks the launch as coming from bookmarks, and
        // its tag replaces sectionUrl.
        if (list.get(0) instanceof SectionConfig) {
            bundleSectionBundle.putString("sectionUrl", ((SectionConfig) list.get(0)).getTag());
            bundleSectionBundle.putBoolean("isFromBookmark", true);
        }
        FragmentContentActivity.start(context, BundleBuilder.putEdition(bundleSectionBundle, publicationId), "photo_detail_content", FloatingArgs.store(list));
    }

    /**
     * publicationId and newsItem must not be null, because their fields are read directly. The
     * story is marked read before canOpen is checked, so the read mark is recorded even when
     * nothing opens.
     */
    public static void openSlideShow(FragmentActivity activity, String sectionId, String sectionUrl, String sectionPath, NewsItem2 newsItem, List<Article> list, PublicationId publicationId, boolean canOpen, int langId, int position, AdItem adItem, String screenPath) {
        ReadManager readManager = ReadManager.getInstance(activity);
        String uid = newsItem.getUID();
        String plid = publicationId.plid;
        if (!TextUtils.isEmpty(plid)) {
            // The read key joins uid and plid with a comma: uid "123" with plid "7" gives "123,7",
            // and an empty plid leaves just "123".
            uid = uid + "," + plid;
        }
        readManager.markRead(uid);
        // The section arguments come from a SectionItem built from the ids and language, with the
        // news web URL and the list position passed through.
        Bundle extractedCtaBundle = BundleBuilder.sectionArgs(AppUtils.createSectionItem(sectionId, sectionPath, langId), sectionId, sectionUrl, sectionPath, langId, newsItem.getWebUrl(), position, false);
        if (!TextUtils.isEmpty(screenPath)) {
            extractedCtaBundle.putString("screenPath", screenPath);
        }
        Bundle bundlePutAdSection = BundleBuilder.putAdSection(BundleBuilder.putEdition(extractedCtaBundle, publicationId), adItem);
        // String.valueOf turns a null title into the text "null" instead of leaving the key
        // absent.
        bundlePutAdSection.putString("detail_page_title", String.valueOf(newsItem.getTitle()));
        bundlePutAdSection.putString("detailID", newsItem.getUID());
        if (canOpen) {
            FragmentContentActivity.start(activity, bundlePutAdSection, "slide_show_fragment", FloatingArgs.store(list));
        }
    }

    /**
     * Same as openExternalUrlWithGaPath with no analytics path.
     */
    public static void openExternalUrl(Context context, String url) {
        openExternalUrlWithGaPath(context, url, null);
    }

    /**
     * An empty url, or any launch failure such as no app that handles the VIEW intent, shows the
     * feed's "something went wrong" toast instead of throwing. The gaPath extra is attached even
     * when it is null.
     */
    public static void openExternalUrlWithGaPath(Context context, String url, String gaPath) {
        if (TextUtils.isEmpty(url)) {
            showFallbackMessage(context);
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.putExtra("gaPath", gaPath);
            context.startActivity(intent);
        } catch (Exception e) {
            showFallbackMessage(context);
        }
    }

    /**
     * A null context or an empty url returns silently, with no toast, unlike openExternalUrl.
     */
    public static void openUrlPreferApp(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Try the preferred browser package first, then any handler, then a plain VIEW intent.
        String chromePackage = AppUtils.findChromePackage(context);
        // launched stays false when no preferred package exists, so the second attempt with a null
        // package still runs. Only when both custom-tab attempts report failure does the plain
        // VIEW intent in openExternalUrl run.
        boolean launched = false;
        if (!TextUtils.isEmpty(chromePackage)) {
            launched = tryLaunchIntent(context, url, chromePackage);
        }
        if (!launched && !tryLaunchIntent(context, url, null)) {
            openExternalUrl(context, url);
        }
    }

    /**
     * Builds the video bundle from the section fields, the edition and the ad section. The played
     * URL is stored under "videoPLayUrl".
     */
    public static void openVideoContent(Context context, UrlConfig urlConfig, String sectionId, String title, String videoUrl, boolean openCollapsing, PublicationId publicationId, boolean fromTop, AdItem adItem, Bundle bundle, boolean adEnabled, int position, SlotConfig slotConfig) {
        Bundle bundlePutAdSection = BundleBuilder.putAdSection(BundleBuilder.putEdition(BundleBuilder.sectionBundleSimple(bundle, sectionId, videoUrl, title), publicationId), adItem);
        bundlePutAdSection.putString("videoPLayUrl", videoUrl);
        // sectionUrl comes from the feed's default video URL, not from the videoUrl argument.
        bundlePutAdSection.putString("sectionUrl", MasterFeedManager.getFeedState(context).getDefaultVideoUrl());
        if (fromTop) {
            bundlePutAdSection.putString("screenPath", "top");
        }
        // The ad-backed video fragment is used when ads should show and a real position is given,
        // with -1 meaning none; the position is then passed as the start argument. Otherwise the
        // collapsing screen opens only if openCollapsing is true, with urlConfig stored through
        // FloatingArgs. When neither condition holds, nothing is launched.
        if (NativeAdBinder.shouldShowAd(context, adEnabled, slotConfig) && position != -1) {
            FragmentContentActivity.start(context, bundlePutAdSection, "ctn_video_fragment", position);
        } else if (openCollapsing) {
            FragmentContentActivity.start(context, bundlePutAdSection, "collapsingVideo", FloatingArgs.store(urlConfig));
        }
    }

    /**
     * A null context skips tracking. An empty category defaults to "Recommended-banner", and the
     * event action is always "Tap".
     */
    public static void sendBannerTapEvent(Context context, CharSequence category, String label) {
        if (context != null) {
            if (TextUtils.isEmpty(category)) {
                category = "Recommended-banner";
            }
            AnalyticsTracker.trackEventWithCategory(context, category.toString(), "Tap", label);
        }
    }

    /**
     * Only records an analytics screen and opens nothing. screenPath "home" with url "x" records
     * "home/web/x"; an empty screenPath records "web/x".
     */
    public static void openWebPage(Context context, String url, String screenPath) {
        if (context == null) {
            return;
        }
        AnalyticsTracker.trackEvent(context, !TextUtils.isEmpty(screenPath) ? screenPath + "/web/" + url : "web/" + url);
    }

    /**
     * Shows the feed-provided error toast; a null context does nothing.
     */
    private static void showFallbackMessage(Context context) {
        if (context == null) {
            return;
        }
        AppUtils.showToastText(context, MasterFeedManager.getFeedState(context).getToastSomethingWentWrong());
    }

    /**
     * Builds a yes/no dialog from feed texts styled for the current language. If the feed has no
     * permission dialog config, nothing is shown and the widget stays off. Yes sends the user to
     * the overlay settings screen, and No only dismisses. Any exception while building or showing
     * the dialog is logged.
     */
    private static void showOverlayPermissionDialog(Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            int languageId = PublicationId.fromContext(context).languageId;
            PermissionDialogConfig dialogConfig = MasterFeedManager.getFeedState(context).getPermissionDialogModel();
            if (dialogConfig == null) {
                return;
            }
            SpannableString messageText = TextStyles.createStyledText(context, dialogConfig.getOverlayPermissionText(), languageId);
            SpannableString yesText = TextStyles.createStyledText(context, dialogConfig.getYesText(), languageId);
            SpannableString noText = TextStyles.createStyledText(context, dialogConfig.getNoText(), languageId);
            builder.setMessage(messageText);
            builder.setPositiveButton(yesText, (dialogInterface, which) -> {
                requestOverlayPermission(context);
                dialogInterface.dismiss();
            });
            builder.setNegativeButton(noText, (dialogInterface, which) -> dialogInterface.dismiss());
            // Because the dialog cannot be cancelled, a back press or an outside touch does not
            // close it; one of the two buttons must be chosen.
            builder.setCancelable(false);
            builder.show();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * On Android 8.0 and later the service is started as a foreground service, which then has to
     * call startForeground shortly after starting. Earlier versions use startService. Both go
     * through the application context.
     */
    private static void startCricketScoreService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), FloatingCricketScoreService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getApplicationContext().startForegroundService(intent);
        } else {
            context.getApplicationContext().startService(intent);
        }
    }

    /**
     * Opens a web URL in the HTML fragment. "ad_shown" is always set to true, and adSectionName is
     * passed on for ads inside the web view.
     */
    public static void openHtmlContent(Bundle bundle, Context context, String url, String title, boolean appendParam, boolean mirror, PublicationId publicationId, String adSectionName) {
        // The from-app parameter is added through UrlUtils only when appendParam is true and the
        // url is not empty.
        if (!TextUtils.isEmpty(url) && appendParam) {
            url = UrlUtils.appendFrmAppParam(url);
        }
        String fragmentTag = mirror ? "html_mirror" : "html";
        // A null bundle is tolerated here, and isFromHome then reads as false.
        Bundle bundleHomeBundle = BundleBuilder.homeBundle(bundle, url, title, (bundle == null || !bundle.getBoolean("isFromHome", false)) ? false : true);
        if (publicationId != null) {
            bundleHomeBundle = BundleBuilder.putEdition(bundleHomeBundle, publicationId);
        }
        bundleHomeBundle.putBoolean("ad_shown", true);
        bundleHomeBundle.putString("section_name_for_ads_webviews", adSectionName);
        FragmentContentActivity.start(context, bundleHomeBundle, fragmentTag, 0);
    }

    /**
     * Appends the user's game id as the query parameter "sub": "g?x=1" with id "42" becomes
     * "g?x=1&sub=42". A null context, an empty id or any parse error returns the url unchanged.
     */
    private static String appendSubQueryParam(Context context, String url) {
        if (context == null) {
            return url;
        }
        try {
            String userGameId = AppUtils.getUserGameId(context);
            if (!TextUtils.isEmpty(userGameId)) {
                Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                uriBuilder.appendQueryParameter("sub", userGameId);
                return uriBuilder.build().toString();
            }
        } catch (Exception ignored) {
        }
        return url;
    }

    /**
     * Has an effect only when context is a BaseDeeplinkActivity; other contexts are ignored.
     */
    public static void notifyActivityUpdate(Context context, String value, boolean flag) {
        if (context instanceof BaseDeeplinkActivity) {
            ((BaseDeeplinkActivity) context).setCubeWidget(value, flag);
        }
    }

    /**
     * Collapses types 2, 5, 12, 13, 28 and 29 to 5 and returns every other type unchanged: 28
     * gives 5, and 3 gives 3.
     */
    public static int normalizeSectionType(NewsItem2 newsItem) {
        int type = newsItem.getType();
        return (type == 2 || type == 5 || type == 12 || type == 13 || type == 28 || type == 29) ? 5 : type;
    }

    /**
     * Maps type 3 to 1, 28 to 3, 29 to 4, and every other type to 0.
     */
    public static int getSectionDisplayType(NewsItem2 newsItem) {
        int type = newsItem.getType();
        if (type != 3) {
            if (type != 28) {
                return type != 29 ? 0 : 4;
            }
            return 3;
        }
        return 1;
    }

    /**
     * Collects slot names and fills at most the first three AdItem slots from them.
     */
    public static AdItem parseSectionAds(JSONObject sectionAdsJson, SectionItem sectionItem) {
        AdItem adItem = new AdItem();
        ArrayList slotNames = new ArrayList();
        if (sectionAdsJson != null) {
            try {
                JSONArray adList = sectionAdsJson.getJSONArray("list");
                int length = adList.length();
                for (int i = 0; i < length; i++) {
                    // Each entry's "key" is split on ':' and its third field is kept, so "a:b:c"
                    // gives "c". A key with fewer than three fields, or any other parse error,
                    // stops the loop at that entry and keeps the names already collected.
                    slotNames.add(adList.getJSONObject(i).getString("key").split(":")[2]);
                }
            } catch (Exception e) {
                AppLogger.error("Section_AD", e.getMessage());
            }
        }
        // The section name is always added last. With no JSON it becomes the first slot, and with
        // three or more keys it is dropped, because only indexes 0 to 2 are stored.
        slotNames.add(sectionItem.getName());
        int size = slotNames.size();
        for (int i2 = 0; i2 < size; i2++) {
            if (i2 == 0) {
                adItem.setFirst((String) slotNames.get(i2));
            } else if (i2 == 1) {
                adItem.setSecond((String) slotNames.get(i2));
            } else if (i2 == 2) {
                adItem.setThird((String) slotNames.get(i2));
            }
        }
        return adItem;
    }

    /**
     * Layers the section stack args, HomePromptHelper's section fields, the edition and the ad
     * section, then adds per-section values and opens the "home" fragment. sectionObject carries
     * the SectionItem's toString text.
     */
    private static void openHomeSection(Context context, Bundle bundle, SectionItem sectionItem, String sectionId, JSONObject sectionJson, PublicationId publicationId, String screenPath, AdItem adItem) {
        Bundle bundlePutAdSection = BundleBuilder.putAdSection(BundleBuilder.putEdition(HomePromptHelper.buildSectionBundle(BundleBuilder.sectionBundleWithStack(bundle, sectionItem, sectionId, sectionItem.getDefaultUrl(), sectionJson)), publicationId), adItem);
        if (!TextUtils.isEmpty(screenPath)) {
            bundlePutAdSection.putString("screenPath", screenPath);
        }
        bundlePutAdSection.putBoolean("show_first_poll_vote", sectionItem.isVisible());
        bundlePutAdSection.putString("extra_id", sectionItem.getSecondaryUrlField());
        bundlePutAdSection.putBoolean("is_from_navigation", sectionItem.isEnabledFlag());
        bundlePutAdSection.putString("sectionName", sectionItem.getName());
        bundlePutAdSection.putInt("sectionType", sectionItem.getType());
        bundlePutAdSection.putString("sectionID", sectionItem.getUid());
        bundlePutAdSection.putLong("feed_slotid", sectionItem.getColombiaFeedSlotId());
        bundlePutAdSection.putString("sectionObject", sectionItem.toString());
        FragmentContentActivity.start(context, bundlePutAdSection, "home", 0);
    }

    /**
     * bundle must not be null. The deeplink and currentSection keys match the extras that
     * broadcastCrossNavigation sends.
     */
    public static void handleCrossNavigation(Context context, Bundle bundle) {
        String deeplink = bundle.getString("deeplink");
        String currentSection = bundle.getString("currentSection");
        try {
            ArticleModel articleModel = AdRequestHelper.resolveItem(context, deeplink);
            // The label is currentSection alone, or currentSection joined to the resolved
            // article's section name with a hyphen: "Home" and "Sports" give "Home-Sports".
            // Resolution or tracking errors are ignored, so navigation still happens.
            AnalyticsTracker.trackEventWithCategory(context, "CrossNavigation", "Tap", (articleModel == null || TextUtils.isEmpty(articleModel.getSectionName())) ? currentSection : currentSection + "-" + articleModel.getSectionName());
        } catch (Exception ignored) {
        }
        // The deeplink opens with currentSection as the screen title.
        openDeeplinkWithTitle(context, deeplink, currentSection);
    }

    /**
     * newsItem must not be null; its deeplink and title are passed to broadcastCrossNavigation.
     */
    public static void sendCrossNavigation(Context context, NewsItem2 newsItem, String currentSection) {
        broadcastCrossNavigation(context, newsItem.getDeepLink(), newsItem.getTitle(), currentSection);
    }

    /**
     * Sends the in-process broadcast "INTENT_CROSS_NAVIGATION" through LocalBroadcastManager. The
     * title extra is added only when it is not empty. A null context or an empty deeplink sends
     * nothing.
     */
    public static void broadcastCrossNavigation(Context context, String deeplink, CharSequence title, String currentSection) {
        if (context == null || TextUtils.isEmpty(deeplink)) {
            return;
        }
        Intent intent = new Intent("INTENT_CROSS_NAVIGATION");
        intent.putExtra("deeplink", deeplink);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("currentSection", currentSection);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Notification variant of openDeeplinkTransition. The message serves as both title and
     * video_title, and the loadAdAfterDetail and isNotification flags are set. Failures are
     * dropped without logging.
     */
    public static void openNotificationDeeplink(Context context, Uri uri, String deepLink, String message, String pubId, int langId, String sectionName) {
        try {
            Intent intent = new Intent(context, DeeplinkTransitionActivity.class);
            if (uri != null) {
                intent.setData(uri);
            }
            intent.putExtra("video_title", message);
            intent.putExtra("loadAdAfterDetail", true);
            intent.putExtra("deepLink", deepLink);
            intent.putExtra("message", message);
            intent.putExtra("sectionname", sectionName);
            intent.putExtra("pubID", pubId);
            intent.putExtra("langID", langId);
            intent.putExtra("title", message);
            intent.putExtra("isNotification", true);
            // NEW_TASK allows the launch from a non-Activity context. CLEAR_TOP together with
            // SINGLE_TOP reuses a running instance of the activity, clearing any activities above
            // it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty sectionId falls back to the item uid. Types with no case, such as 1 or 18, do
     * nothing.
     */
    public static void openSectionByType(Context context, Bundle bundle, SectionItem item, String sectionId, JSONObject sectionJson, PublicationId publicationId, String screenPath, AdItem adItem, String adSectionName) {
        if (TextUtils.isEmpty(sectionId)) {
            sectionId = item.getUid();
        }
        // The video screen path from the bundle becomes the gaPath for type 8. A null bundle
        // leaves it null, so openCollapsingVideo uses screenPath instead.
        String videoScreenPath = bundle != null ? bundle.getString("video_screen_path", null) : null;
        switch (item.getType()) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 19:
            case 20:
            case 21:
            case 26:
                openHomeSection(context, bundle, item, sectionId, sectionJson, publicationId, screenPath, adItem);
                break;
            case 4:
                // Type 4 opens the HTML page and type 5 the mirror variant. Both use a fresh
                // Bundle and add the from-app parameter.
                openHtmlContent(new Bundle(), context, item.getDefaultUrl(), item.getName(), true, false, publicationId, adSectionName);
                break;
            case 5:
                openHtmlContent(new Bundle(), context, item.getDefaultUrl(), item.getName(), true, true, publicationId, adSectionName);
                break;
            case 8:
                // sectionId is passed here as the section ad code argument.
                openCollapsingVideo(context, item, sectionId, adItem, screenPath, publicationId, videoScreenPath);
                break;
            case 11:
                // Type 11 on the default home section inside a BaseActivity refreshes the current
                // fragments instead of opening a new screen; in every other case it opens the home
                // screen.
                if (AppUtils.getDefaultHomeSection(context).equals(item.getUid()) && context instanceof BaseActivity) {
                    FragmentHelper.refreshFragments((FragmentActivity) context);
                    break;
                }
                openHomeSection(context, bundle, item, sectionId, sectionJson, publicationId, screenPath, adItem);
                break;
            case 17: {
                // Polls are built from sectionStackArgs directly, without openHomeSection's
                // HomePromptHelper layer, and open under "fragment_parent_polls".
                Bundle bundlePutAdSection = BundleBuilder.putAdSection(BundleBuilder.putEdition(BundleBuilder.sectionStackArgs(item, sectionId, item.getDefaultUrl(), sectionJson), publicationId), adItem);
                if (!TextUtils.isEmpty(screenPath)) {
                    bundlePutAdSection.putString("screenPath", screenPath);
                }
                bundlePutAdSection.putBoolean("show_first_poll_vote", item.isVisible());
                bundlePutAdSection.putString("extra_id", item.getSecondaryUrlField());
                FragmentContentActivity.start(context, bundlePutAdSection, "fragment_parent_polls", 0);
                break;
            }
            case 22:
                // Type 22 treats the section's default URL as a deeplink and the section name as
                // its title.
                openDeeplinkWithTitle(context, item.getDefaultUrl(), item.getName());
                break;
            case 23:
            case 24:
            case 25:
                // For types 23 to 25 on the default home section, the home screen reopens only
                // when isEnabledFlag is set. Otherwise the fragments are refreshed inside a
                // BaseActivity, and nothing happens in other contexts.
                if (AppUtils.getDefaultHomeSection(context).equals(item.getUid())) {
                    if (item.isEnabledFlag()) {
                        openHomeSection(context, bundle, item, sectionId, sectionJson, publicationId, screenPath, adItem);
                        break;
                    }
                    if (context instanceof BaseActivity) {
                        FragmentHelper.refreshFragments((FragmentActivity) context);
                    }
                    break;
                }
                openHomeSection(context, bundle, item, sectionId, sectionJson, publicationId, screenPath, adItem);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when context and nextItem exist, advertorials are eligible, and there is
     * either no currentItem or a different UID. UIDs are compared ignoring case, so "ab" and "AB"
     * count as the same item.
     */
    public static boolean isNewItemOnline(Context context, NewsItem2 currentItem, NewsItem2 nextItem) {
        if (context == null || nextItem == null || !AdvertorialManager.isEligible(context)) {
            return false;
        }
        return currentItem == null || !nextItem.getUID().equalsIgnoreCase(currentItem.getUID());
    }

    /**
     * True for types 2, 5, 6, 7, 9, 28 and 29; a null item gives false.
     */
    public static boolean isSpecialSectionType(NewsItem2 newsItem) {
        int type;
        return newsItem != null && ((type = newsItem.getType()) == 2 || type == 9 || type == 5 || type == 6 || type == 7 || type == 28 || type == 29);
    }

    /**
     * Any exception, including a failing feed read, gives false.
     */
    public static boolean isOfflineModeEnabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // The feed's language offline download flag must be on, and then the result is
            // AppUtils2's picture-in-picture support check.
            if (MasterFeedManager.getFeedSettings(context).getLanguageOfflineDownloadEnabled()) {
                return AppUtils2.isPictureInPictureSupported(context);
            }
            return false;
        } catch (Exception e) {
            AppLogger.printException(e);
            return false;
        }
    }

    /**
     * Hides types 4, 5, 8, 12, 16, 17, 18, 20, 22, 23 and 26. Type 25 follows showType25, a null
     * item is hidden, and every other type is shown.
     */
    public static boolean shouldShowSection(SectionItem sectionItem, boolean showType25) {
        if (sectionItem == null) {
            return false;
        }
        int type = sectionItem.getType();
        if (type != 4 && type != 5 && type != 8 && type != 12 && type != 20 && type != 22 && type != 23) {
            if (type == 25) {
                return showType25;
            }
            if (type != 26) {
                switch (type) {
                    case 16:
                    case 17:
                    case 18:
                        break;
                    default:
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the exact tag "home" matches; a null or empty tag gives false.
     */
    public static boolean isHomeSection(String fragmentTag) {
        if (TextUtils.isEmpty(fragmentTag)) {
            return false;
        }
        return "home".equals(fragmentTag);
    }

    /**
     * The empty check also guards the string switch, which would throw on a null tag. The tags
     * listed below give true and all others give false.
     */
    public static boolean isSlideShowSection(String fragmentTag) {
        if (TextUtils.isEmpty(fragmentTag)) {
            return false;
        }
        fragmentTag.hashCode();
        switch (fragmentTag) {
            case "slideShowContent":
            case "slide_show_fragment":
            case "news_detail_content":
            case "home":
            case "notification_center":
            case "bookmark_detail_content":
            case "collapsingVideo":
                return true;
            default:
                return false;
        }
    }

    /**
     * When ads should show, the video opens in the ad-backed video fragment as a VideoStoryItem.
     * Otherwise it plays in the player fragment through a PlaybackConfig. Both paths use "Youtube"
     * as the title when none is given.
     */
    public static void openYoutubeVideo(Bundle bundle, Context context, String youtubeId, String title, String screenPath, PublicationId publicationId, boolean adEnabled, SlotConfig slotConfig) {
        Bundle bundlePutEdition = BundleBuilder.putEdition(bundle, publicationId);
        bundlePutEdition.putString("video_youtube_id", youtubeId);
        bundlePutEdition.putString("video_title", title);
        bundlePutEdition.putString("screenPath", screenPath);
        bundlePutEdition.putString("video_youtube_id", youtubeId);
        bundlePutEdition.putString("video_listing", screenPath);
        if (NativeAdBinder.shouldShowAd(context, adEnabled, slotConfig)) {
            VideoStoryItem videoStoryItem = new VideoStoryItem();
            videoStoryItem.setYoutubeId(youtubeId);
            String displayTitle = "Youtube";
            if (!TextUtils.isEmpty(title)) {
                displayTitle = title;
            }
            videoStoryItem.setTitle(displayTitle);
            FragmentContentActivity.start(context, bundlePutEdition, "ctn_video_fragment", FloatingArgs.store(videoStoryItem));
            return;
        }
        // firstNonEmpty gives the same title fallback that the ad branch applies above.
        String videoTitle = ContentUtils.firstNonEmpty(title, "Youtube");
        String posterUrl = ImageUrlBuilder.youtubeThumbnailUrl(youtubeId);
        PlaybackConfig playbackConfig = new PlaybackConfig(new MediaConfig());
        playbackConfig.getMediaConfig().setTPID(youtubeId, 0);
        playbackConfig.getMediaConfig().setTitle(videoTitle);
        playbackConfig.getMediaConfig().setPoster(posterUrl);
        // The player config carries the id, the title and a thumbnail poster built from the id,
        // and it starts playback automatically.
        playbackConfig.setAutoplay(true);
        bundlePutEdition.putString("video_youtube_id", youtubeId);
        bundlePutEdition.putSerializable("argsKeySlikeConfig", playbackConfig);
        FragmentContentActivity.start(context, bundlePutEdition, "slikePlay", 0);
        // An EnableAnimation flag in the bundle triggers a slide-in transition. The context must
        // then be an AppCompatActivity, or the cast throws.
        if (bundlePutEdition.getBoolean("EnableAnimation")) {
            ((AppCompatActivity) context).overridePendingTransition(R.anim.translate_right_left_enter, 0);
        }
    }

    /**
     * Tracks an "Open" event under screenPath with spaces removed ("More Apps" gives "MoreApps"),
     * or under "MoreApps" when screenPath is empty. Nothing more happens without a package name.
     */
    public static void openAppStoreListing(Context context, AppItem appItem, String screenPath) {
        String category = "MoreApps";
        if (!TextUtils.isEmpty(screenPath)) {
            category = screenPath;
        }
        AnalyticsTracker.trackEventWithCategory(context, category.replaceAll(" ", ""), "Open", appItem.getTitle().toString());
        String packageName = appItem.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // An installed app is started from its launch intent. A null launch intent or a missing
        // activity is only logged.
        if (AppUtils2.isPackageInstalled(context, packageName)) {
            try {
                context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
                return;
            } catch (ActivityNotFoundException | NullPointerException e) {
                AppLogger.printException(e);
                return;
            }
        }
        try {
            // For an app that is not installed, the store app's market URI is tried first; if no
            // app handles it, the store web page is opened instead.
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Opens the overlay permission settings for this package. From a BaseDeeplinkActivity it uses
     * startActivityForResult with request code 1001, so that activity receives the result; other
     * contexts just start the screen.
     */
    private static void requestOverlayPermission(Context context) {
        try {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + context.getPackageName()));
            if (context instanceof BaseDeeplinkActivity) {
                ((BaseDeeplinkActivity) context).startActivityForResult(intent, 1001);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Returns what DeepLinkHandler.openInCustomTab reports, and a null packageName is passed
     * through as it is. Exceptions count as failure, so openUrlPreferApp moves on to its next
     * fallback.
     */
    private static boolean tryLaunchIntent(Context context, String url, String packageName) {
        try {
            return DeepLinkHandler.openInCustomTab(context, packageName, Uri.parse(url));
        } catch (Exception e) {
            AppLogger.printException(e);
            return false;
        }
    }

    /**
     * Launches a custom tab with the app's primary color, the page title, a share item and a
     * back-arrow close icon. A null context or an empty url does nothing.
     */
    public static void openCustomTab(Context context, String url, String screenPath) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
            builder.setShowTitle(true);
            builder.addDefaultShareMenuItem();
            builder.setCloseButtonIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_arrow_back_black_dark_24dp));
            builder.build().launchUrl(context, Uri.parse(url));
            // The visit is recorded only after the launch returns without an exception.
            openWebPage(context, url, screenPath);
        } catch (ActivityNotFoundException e) {
            AppLogger.printException(e);
            // When no activity can show the tab, the URL falls back to a plain VIEW intent. Other
            // errors show the toast.
            openExternalUrl(context, url);
        } catch (Exception e2) {
            AppLogger.printException(e2);
            showFallbackMessage(context);
        }
    }

    /**
     * Narrower than isSpecialSectionType: matches types 2, 5, 7, 28 and 29, without 6 and 9.
     */
    public static boolean isLiveSectionType(int type) {
        return type == 2 || type == 5 || type == 7 || type == 28 || type == 29;
    }
}
