/*
 * Routes a deeplink or notification payload to the matching screen, keyed by an integer deeplink
 * type. handleDeeplink is the entry point. It checks the context and data, records tracking
 * through trackDeeplink, then calls one private open method. That method builds a Bundle of extras
 * and launches a screen through FragmentContentActivity, NavigationHelper, a custom tab or a plain
 * intent, and in most routes finishes the calling activity. The loadAdAfterDetail flag is set by
 * the caller before handleDeeplink. Only openNewsDetail reads it, and it is cleared after each
 * recognised type. pendingTransition is only stored and exposed.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.ixvevel.colombia.dmp.android.DmpManager;
import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.baseutils.util.UrlUtils;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.core.base.AppLogger;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.SlotConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.GalleryInfo;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.item.ItemUtils;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.exitad.HomePromptHelper;
import com.ixvevel.np.shared.notification.deeplink.DeeplinkAction;
import com.ixvevel.np.shared.notification.deeplink.DeeplinkData;
import com.ixvevel.np.shared.notification.deeplink.DeeplinkRichData;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.DeeplinkFragmentActivity;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NativeAdBinder;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ShareHelper;
import com.ixvevel.ssomodule.SsoManager;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements DeeplinkAction through handleDeeplink. Instances hold mutable flags, so one shared
 * instance obtained through getInstance carries state from one call into the next.
 */
public class DeepLinkHandler implements DeeplinkAction {
    /**
     * Applies to a single handleDeeplink call. handleDeeplink clears it after any recognised type
     * and on its two early exits. The default branch returns before that reset, so the value
     * survives an unknown type.
     */
    private boolean loadAdAfterDetail = false;
    /**
     * Nothing in this class reads it. It is only set and returned through the accessors at the end
     * of the file.
     */
    private boolean pendingTransition;

    /**
     * Used for types 123 to 125. The deeplink's sub-template is the fragment tag passed to
     * FragmentContentActivity, so a payload without a valid sub-template has no screen to resolve.
     */
    private void openDetailPage(BaseActivity activity,
        DeeplinkData deeplinkData) {
        Bundle bundle = new Bundle();
        bundle.putString("detailID", deeplinkData.getId());
        bundle.putString("detail_page_title", deeplinkData.getTitle());
        BundleBuilder.putEdition(bundle, deeplinkData.getEdition());

        FragmentContentActivity.start(activity, bundle,
            deeplinkData.getSubTemplate(), 0);
        activity.finish();
    }

    private void openGvmFragment(BaseActivity activity,
        DeeplinkData deeplinkData) {
        Bundle bundle = new Bundle();

        // Both the id and the sub-template must be non-empty. If either is missing, the fragment
        // receives neither value and no from_deeplink flag, only the screen path and edition.
        if (!TextUtils.isEmpty(deeplinkData.getSubTemplate())
            && !TextUtils.isEmpty(deeplinkData.getId())) {
            bundle.putString("gvm_id",
                deeplinkData.getId());
            bundle.putString("gvm_sub_template",
                deeplinkData.getSubTemplate());
            bundle.putBoolean("from_deeplink", true);
        }

        String sn = "";
        // Push entries add "/Notification" to the screen path, giving "Home/Notification" instead
        // of "Home", and send one analytics event.
        if (deeplinkData.isPush()) {
            sn = "/Notification";
            AnalyticsTracker.trackEventWithCategory(activity, "Funnies",
                "Entry", "Push");
        }
        bundle.putString("screenPath", "Home" + sn);
        bundle.putBoolean("isFromHome", false);

        BundleBuilder.putEdition(bundle, deeplinkData.getEdition());

        FragmentContentActivity.start(activity, bundle,
            "gmv_fragment", 0);
        activity.finish();
    }

    private void openGaanaWeb(BaseActivity activity,
        DeeplinkData deeplinkData, String label) {
        Bundle bundle = new Bundle();
        // Notification links prefix the screen path, so it becomes "Notification/Music/list"
        // rather than "Music/list".
        String sn = deeplinkData.isNotification() ? "Notification/" : "";
        String adSectionName = deeplinkData.getAdSectionName();
        // The ad section name is replaced only when the link is a notification and the name is
        // empty. A non-notification link with an empty name passes that empty value through.
        adSectionName = (deeplinkData.isNotification() && TextUtils
            .isEmpty(adSectionName)) ? "WebViewNotification"
            : adSectionName;

        bundle.putString("screenPath", sn + "Music/list");
        bundle.putString(
            "sectionName",
            TextUtils.isEmpty(deeplinkData.getDisplayName()) ? label
                : deeplinkData.getDisplayName());
        bundle.putString("section_name_for_ads_webviews", adSectionName);

        FragmentContentActivity.start(activity, bundle,
            "fragment_gaana_web", 0);
        activity.finish();
    }

    private void openNotificationCenter(BaseActivity activity,
        DeeplinkData deeplinkData) {
        // The edition is written first and the ad section second, into the same new Bundle. Each
        // BundleBuilder call returns the bundle that the next call wraps.
        FragmentContentActivity.start(activity,
            BundleBuilder.putAdSection(
                BundleBuilder.putEdition(new Bundle(),
                    deeplinkData.getEdition()),
                getSectionOrDefault(deeplinkData)),
            "notification_center", 0);
        activity.finish();
    }


    /**
     * Launches the live TV list only when the deeplink has a section container with a non-null
     * source. Otherwise nothing is started, but the activity is still finished.
     */
    private void openLiveTv(BaseActivity activity, DeeplinkData deeplinkData) {
        AdItem adItem = new AdItem();

        if (deeplinkData.getSectionContainer() != null) {
            SectionItem sectionItem = deeplinkData.getSectionContainer()
                .getSource();
            if (sectionItem != null) {
                // The ad item carries only the English section name as its first value. It is
                // attached to the bundle as the ad section below.
                adItem.setFirst(sectionItem.getSectionNameEnglish());
                Bundle b = new Bundle();

                b.putInt("sectionType", sectionItem.getType())
                    ;
                // Only notification links get a screen path. Both branches set the video event
                // label, to "Notification" or "Live-Tv".
                if (deeplinkData.isNotification()) {
                    b.putString("screenPath", "Notification");
                    b.putString("video_event_label", "Notification");
                } else {

                    b.putString("video_event_label", "Live-Tv");
                }
                b.putBoolean("isFromHome", false);
                b.putBoolean("isFromMainHome", false);
                b.putString("sectionName", sectionItem.getName());
                b.putString("sectionNameEng", sectionItem.getSectionNameEnglish());
                b.putString("sectionID", sectionItem.getUid());
                // The ad code key reuses the section uid, the same value stored under sectionID.
                b.putString("sectionAdCde", sectionItem.getUid());
                b.putBoolean("play_video_on_click", true);
                b.putInt("play_radio_or_audio", deeplinkData.getPlayType());
                b.putString("play_radio_or_audio_channel_id", deeplinkData.getChannelId());
                b.putString("sectionUrl", sectionItem.getDefaultUrl());
                b.putString("video_source", "PushNotif");
                b.putBoolean("is_deeplink", true);
                FragmentContentActivity.start(activity,
                    BundleBuilder.putAdSection(
                        BundleBuilder.putEdition(b,
                            deeplinkData.getEdition()),
                        adItem),
                    "list_live_tv",
                    0);
            }
        }

        activity.finish();
    }

    /**
     * Calls openGameContent with an empty second id argument. handleDeeplink breaks after this
     * path, so loadAdAfterDetail is reset and the callback is run for type 121.
     */
    private void openGamePlay(BaseActivity activity, DeeplinkData deeplinkData) {
        Bundle b = new Bundle();
        b.putBoolean("isFromHome", true);
        String sn = "";
        // The game push event label is the selected language names, a hyphen, then the display
        // name. It is sent only for game notifications.
        if (deeplinkData.isGameNotification()) {
            sn = "/Notification";
            AnalyticsTracker
                .trackEventWithCategory(
                    activity,
                    "Games",
                    "Push",
                    AppUtils.getSelectedLanguageNames(activity)
                        + "-"
                        + deeplinkData.getDisplayName());
        }

        // Produces "Home/Notification/play/" for game notifications and "Home/play/" otherwise.
        b.putString("screenPath", "Home" + sn + "/play/");
        b.putString("play_game_title",
            deeplinkData.getDisplayName());

        NavigationHelper.openGameContent(b, activity,
            deeplinkData.getId(), "", deeplinkData.getEdition());
        activity.finish();
    }

    private void openSectionPage(BaseActivity activity,
        DeeplinkData deeplinkData) {

        // With no ad section on the deeplink, this is a fresh item whose first value is "Home".
        // That "Home" is passed as the first argument to openSearchScreen.
        AdItem adItem = getSectionOrDefault(deeplinkData);

        HomePromptHelper.openSearchScreen(activity, adItem.getFirst(),
            deeplinkData.getId(), adItem);
        activity.finish();
    }

    private void openStoryDeeplink(BaseActivity activity,
        DeeplinkData deeplinkData) {
        // With no section item, nothing is opened and the activity is only finished.
        SectionItem item = deeplinkData.getSectionItem();
        if (item != null) {
            // The item is marked enabled before it is handed to navigation.
            item.setEnabledFlag(true);
            item.toString();

            // The ad item is derived from the section item alone, with null passed as the first
            // argument.
            AdItem adItem = NavigationHelper.parseSectionAds(null, item);

            Bundle bundle = new Bundle();
            bundle.putBoolean("is_from_notification", true);
            bundle.putString("sectionName", item.getName());
            bundle.putString("sectionNameEng", item.getSectionNameEnglish());
            // The section uid doubles as the id argument, and the literal "Deeplink" is passed as
            // the source label.
            NavigationHelper.openSectionByType(activity, bundle, item, item.getUid(), null, deeplinkData.getEdition(), "Deeplink", adItem, deeplinkData.getAdSectionName());
        }
        activity.finish();
    }

    private void openSettings(BaseActivity activity,
        DeeplinkData deeplinkData) {
        FragmentContentActivity.start(activity,
            BundleBuilder.putAdSection(
                BundleBuilder.putEdition(new Bundle(),
                    deeplinkData.getEdition()),
                getSectionOrDefault(deeplinkData)),
            "settings_parent", 0);
        activity.finish();
    }

    private void openVideoListing(BaseActivity activity,
        DeeplinkData deeplinkData, String label) {
        // Any exception from reading feed settings or opening the video is printed and swallowed.
        // The activity is finished either way.
        try {
            Bundle b = new Bundle();
            b.putString("video_listing", "Notification");
            b.putString("video_source", "PushNotif");
            // The slot configuration comes from the master feed settings and goes to
            // openYoutubeVideo together with the deeplink's own ad-enabled flag.
            SlotConfig slotConfig = MasterFeedManager.getFeedSettings(activity).getCtnSlotConfig();
            NavigationHelper.openYoutubeVideo(b, activity, deeplinkData.getId(),
                deeplinkData.getTitle(), label, deeplinkData.getEdition(), deeplinkData.isAdEnabled(), slotConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.finish();
    }

    /**
     * Sends an analytics event only when success is false. The failure reason is the event label,
     * so a successful call sends nothing.
     */
    private static void reportDeferredFailure(Context context, boolean success, String reason) {
        if(!success ) {
            AnalyticsTracker.trackEventWithCategory(context,
                    "DeferredDeeplink",
                    "Failure",
                    reason);
        }
    }

    /**
     * Resolves the shared handler through the application's ActivityRouter. The router must be a
     * SharedAppManager, or the cast throws ClassCastException.
     */
    public static DeepLinkHandler getInstance(Context context) {
        ActivityRouter router = ActivityRouter.getInstance(context);
        return ((SharedAppManager) router)
            .getRootManager();
    }

    /**
     * Wraps deeplink fields in a minimal NewsItem2 so that a detail screen can show a single item.
     * Title, link, uid, section name and section code are read from dlData on every call, and the
     * type is fixed by the argument. All other getters return null, false or true constants, and
     * the mutators do nothing.
     */
    private static NewsItem2 buildFeedItem(final int type,
        final DeeplinkData dlData) {
        return new NewsItem2() {
            public String getAuthor() {
                return null;
            }

            public String getSectionName() {
                return dlData.getSectionName();
            }

            @Override
            public String getLink() {
                return dlData.getUrl();
            }

            @Override
            public CharSequence getTitle() {
                return dlData.getTitle();
            }

            @Override
            public CharSequence getSynopsis() {
                return null;
            }

            @Override
            public String getDateLine() {
                return null;
            }

            @Override
            public int getType() {
                return type;
            }

            @Override
            public String getUID() {
                return dlData.getId();
            }

            public String getSectionCode() {
                return dlData.getSectionCode();
            }

            @Override
            public FeatureInfo getFeatureInfo() {
                return null;
            }

            public boolean isLive() {
                return false;
            }

            @Override
            public String getCaption() {
                return null;
            }

            public ImageInfo getImageInfo() {
                return null;
            }

            // Always reports valid, since the item is built directly from the deeplink and has no
            // parsed content to check.
            public boolean isValid() {
                return true;
            }

            @Override
            public void finishTitle() {

            }

            // The description is computed from this same adapter by ItemUtils, so it reflects
            // whatever the getters above return.
            public String getDescription() {
                return ItemUtils.toDisplayString(this);
            }

            @Override
            public boolean isOverride() {
                return false;
            }

            public boolean isLocked() {
                return false;
            }

            @Override
            public String getDeepLink() {
                return null;
            }

            public void resetState() {

            }

            @Override
            public JsonModel readFrom(JsonReader reader) {
                return null;
            }

        };
    }

    /**
     * Returns the deeplink's own ad section when one exists. Otherwise, including when dlData is
     * null, it returns a new AdItem whose first value is "Home". Callers that invoke it twice
     * receive two separate default instances.
     */
    private AdItem getSectionOrDefault(DeeplinkData dlData) {
        AdItem adItem = null;
        if (dlData != null && dlData.getAdSection() != null) {
            adItem = dlData.getAdSection();
        } else {
            adItem = new AdItem();
            adItem.setFirst("Home");
        }
        return adItem;
    }

    /**
     * Builds a one-section, one-item detail list around the synthetic feed item and stores it in
     * FloatingArgs. It then opens news_detail_content at the returned stack position. Any
     * exception is logged, and in that case the activity is not finished.
     */
    private void openNewsDetail(BaseActivity activity,
        DeeplinkData deeplinkData, String label, int feedType) {
        List<DetailSection> sectionList = new ArrayList<>(1);
        try {
            AdItem adItem = getSectionOrDefault(deeplinkData);

            // Created by reflection. The checked reflection exceptions are covered by the
            // surrounding catch.
            SectionItem section = SectionItem.class.newInstance();
            // An empty label falls back to "Notification" as the section name. The uid is always
            // "Home-01", matching the page bundle built below.
            section.setName(TextUtils.isEmpty(label) ? "Notification"
                : label);
            section.setUid("Home-01");
            // The English name and the three sub-section titles come from the ad section. For the
            // default ad item that gives "Home" for the name and title 1, and the second and third
            // values of a new AdItem.
            section.setSectionNameEnglish(adItem.getFirst());
            section.setSubSecTitle1(adItem.getFirst());
            section.setSubSecTitle2(adItem.getSecond());
            section.setSubSecTitle3(adItem.getThird());

            DetailSection detailSection = new DetailSection(section);
            List itemList = new ArrayList<>(1);
            itemList.add(buildFeedItem(feedType, deeplinkData));
            // The item lists hold exactly one inner list, that is one page containing the single
            // synthetic item. Raw types are used so the list can be passed where a list of pages
            // is expected.
            detailSection.setItemLists((List) Arrays.asList(itemList));

            sectionList.add(detailSection);

            // FloatingArgs keeps the list, and the returned position is the fourth argument to
            // FragmentContentActivity.start. This is how the detail screen locates the stored
            // section.
            int stackPosition = FloatingArgs.store(sectionList);
            Bundle b = BundleBuilder
                .pageBundle(0, label, "Home-01");
            b.putString("video_source", "PushNotif");

            Bundle bundle = BundleBuilder.putAdSection(BundleBuilder.putEdition(
                b, deeplinkData.getEdition()), getSectionOrDefault(deeplinkData));

            bundle.putBoolean("is_from_notification", true);
            bundle.putString("section_name_for_ads_webviews", deeplinkData.getAdSectionName());
            // Copies the current one-shot flag into the screen's arguments. handleDeeplink clears
            // the field right after this route returns.
            bundle.putBoolean("loadAdAfterDetail", loadAdAfterDetail);

            FragmentContentActivity.start(activity, bundle,
                "news_detail_content", stackPosition);
            activity.finish();
        } catch (Exception e) {
            AppLogger.logError("SharedDeepLink", e.getMessage(), e);
        }
    }

    /**
     * Builds a custom tab with the app's primary colour as the toolbar colour. The tab is pinned
     * to packageName when one is given. Any exception while building or launching turns the result
     * into false, which lets callers fall back to another way of opening the URL.
     */
    public static boolean openInCustomTab(Context context,
        String packageName, Uri url) {
        boolean success = true;
        try {
            CustomTabColorSchemeParams.Builder charSchemeParams = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(
                    context.getResources().getColor(R.color.colorPrimary));
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setDefaultColorSchemeParams(charSchemeParams.build());
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            if (!TextUtils.isEmpty(packageName)) {
                customTabsIntent.intent.setPackage(packageName);
            }
            customTabsIntent.launchUrl(context, url);
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    private void openManageNotifications(BaseActivity activity,
        DeeplinkData deeplinkData) {
        Bundle bundle = BundleBuilder
            .putEdition(new Bundle(), deeplinkData.getEdition());
        bundle = BundleBuilder.putAdSection(bundle,
            getSectionOrDefault(deeplinkData));
        // Forwards the deeplink's live notification alert value as an int to the
        // manage_notification screen.
        bundle.putInt("showLiveNotificationAlert",
            deeplinkData.getLiveNotificationAlert());
        FragmentContentActivity.start(activity, bundle,
            "manage_notification", 0);
        activity.finish();
    }

    /**
     * Used for type 0. It opens nothing and finishes the activity only when the activity is one of
     * the two deeplink host activities. Any other BaseActivity stays open.
     */
    private void closeDeeplinkActivity(BaseActivity activity) {
        if (activity instanceof DeeplinkTransitionActivity
            || activity instanceof DeeplinkFragmentActivity) {
            activity.finish();
        }
    }

    public void setLoadAdAfterDetail(boolean loadAd) {
        this.loadAdAfterDetail = loadAd;
    }

    private void openLiveBlog(BaseActivity activity, DeeplinkData deeplinkData, String sectionName,
        String source) {
        // When source is non-empty it replaces the section name. For notification links
        // handleDeeplink passes "Notification", so both name arguments to sectionNameBundle become
        // "Notification".
        if (!TextUtils.isEmpty(source)) {
            sectionName = source;
        }
        FragmentContentActivity
            .start(activity,
                BundleBuilder.putAdSection(
                    BundleBuilder.putEdition(
                        BundleBuilder
                            .sectionNameBundle(
                                sectionName,
                                sectionName,
                                deeplinkData
                                    .getId()),
                        deeplinkData.getEdition()),
                    getSectionOrDefault(deeplinkData)),
                "liveblog", 0);
        activity.finish();
    }

    /**
     * These wrappers differ only in the feed type handed to openNewsDetail. The type ends up as
     * getType() of the synthetic item: 7 here, the caller's value in openNewsDetailWithType, 28 in
     * openNewsDetailAlt and 29 in openNewsDetailVariant.
     */
    private void openNewsDetailDefault(BaseActivity activity, DeeplinkData deeplinkData, String label) {
        openNewsDetail(activity, deeplinkData, label, 7);
    }

    private void openNewsDetailWithType(BaseActivity activity, DeeplinkData deeplinkData, String label, int type) {
        openNewsDetail(activity, deeplinkData, label, type);
    }

    private void openNewsDetailAlt(BaseActivity activity, DeeplinkData deeplinkData, String label) {
        openNewsDetail(activity, deeplinkData, label, 28);
    }

    private void openArticleOrFeed(BaseActivity activity, DeeplinkData deeplinkData, String sectionName, String source) {
        // Types 6 and 8 require a DeeplinkRichData payload. Any other DeeplinkData subtype throws
        // ClassCastException here, and nothing in this path catches it.
        DeeplinkRichData drd = (DeeplinkRichData) deeplinkData;
        if (drd.hasCarousel()) {
            // With a carousel, both type 6 and type 8 open the single-item detail screen with feed
            // type 6. Finishing then happens inside openNewsDetail.
            openNewsDetail(activity, deeplinkData, sectionName, 6);
        } else {
            ArrayList<Article> listArticles = new ArrayList<>();
            // Without a carousel, a one-article slideshow is built from the deeplink URL and
            // title. An empty section code becomes "home", and the literal arguments true, 7 and 0
            // are passed to openSlideShow.
            listArticles.add(new Article(null, deeplinkData.getUrl(), deeplinkData.getTitle()));
            NavigationHelper.openSlideShow(activity, sectionName, null, ContentUtils
                    .firstNonEmpty(deeplinkData.getSectionCode(),
                        "home"), new GalleryInfo(deeplinkData
                        .getTitle(), deeplinkData.getId(), deeplinkData.getUrl()),
                listArticles, deeplinkData.getEdition(), true, 7, 0, getSectionOrDefault(deeplinkData), source);
            activity.finish();
        }
    }

    private void openNewsDetailVariant(BaseActivity activity, DeeplinkData deeplinkData, String label) {
        openNewsDetail(activity, deeplinkData, label, 29);
    }

    private void openVideoSection(BaseActivity activity, DeeplinkData deeplinkData, String sectionName) {
        try {
            // The listing type is the section name, or "Notifications" when that is empty. It also
            // becomes the screen path for notifications and is always the app GA path.
            String listingType = ContentUtils.firstNonEmpty(
                sectionName, "Notifications");
            Bundle b = new Bundle();
            b.putString("sectionType", sectionName);
            b.putString("video_domain",
                deeplinkData.getDomain());
            b.putString("video_title",
                deeplinkData.getTitle());

            b.putString("video_listing", listingType);
            b.putString("video_source", "PushNotif");
            b.putString("video_event_label",
                "notifications");
            // Explicitly sets an empty widget type so the video screen receives no widget type
            // value.
            b.putString("args_key_widget_type", "");// assure no widget type

            if (deeplinkData.isNotification())
                b.putString("screenPath", listingType);

            b.putString("appGaPath", listingType);

            boolean isAdEnable = deeplinkData.isAdEnabled();
            SlotConfig slotConfig = MasterFeedManager.getFeedSettings(activity).getCtnSlotConfig();
            // The deeplink's ad flag is combined with the slot configuration through
            // NativeAdBinder. The result decides whether ads show in the video content.
            boolean isAdEnabled = NativeAdBinder.shouldShowAd(activity, isAdEnable, slotConfig);

            NavigationHelper.openVideoContent(activity,
                deeplinkData.getDataSource(), sectionName, null,
                deeplinkData.getUrl(), true,
                deeplinkData.getEdition(),
                false, getSectionOrDefault(deeplinkData), b, isAdEnabled, -1, slotConfig);

        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.finish();
    }

    private void openWebUrl(BaseActivity activity, DeeplinkData deeplinkData, String sectionName) {
        String url = deeplinkData.getUrl();
        // Open type 1 tries a Chrome custom tab first. If no Chrome package is found or the launch
        // fails, control falls through to the in-app branch below, because 1 is not 2.
        if (deeplinkData.getOpenType() == 1) {
            String chromePackage = AppUtils.findChromePackage(activity);
            if (!TextUtils.isEmpty(chromePackage)
                && openInCustomTab(activity,
                chromePackage,
                Uri.parse(url))) {
                activity.finish();
                return;
            }
        }
        // Open type 2 hands the URL to any external app through ACTION_VIEW. Every other type,
        // including a failed type 1, opens the in-app HTML screen.
        if (deeplinkData.getOpenType() == 2) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse(url)));
        } else {
            boolean isCricket = deeplinkData.isCricket();

            // The in-app parameter is appended only to non-empty, non-cricket URLs. Cricket URLs
            // and empty URLs are passed unchanged.
            url = (!TextUtils.isEmpty(url) && !isCricket) ? UrlUtils.appendFrmAppParam(url) : url;

            Bundle b = new Bundle();
            if (isCricket) {
                b.putString("screenPath", "ScoreCard");
            }
            // The cricket flag goes into the bundle only together with a non-empty display name. A
            // cricket link without a display name gets just the ScoreCard screen path.
            if (!TextUtils.isEmpty(deeplinkData.getDisplayName())) {
                b.putString("push_actionbar_title", deeplinkData.getDisplayName());
                b.putBoolean("cricket_notification", isCricket);
            }

            String adSectionName = deeplinkData.getAdSectionName();

            // An explicit ad section name wins. Otherwise notifications use "WebViewNotification",
            // and other links use the section name passed in.
            adSectionName = TextUtils.isEmpty(adSectionName) ? (deeplinkData.isNotification() ?
                "WebViewNotification" : sectionName) : adSectionName;

            NavigationHelper.openHtmlContent(b, activity, url, sectionName, false, false, deeplinkData.getEdition(), adSectionName);
        }
        activity.finish();
    }

    private void openHomeActivity(BaseActivity activity, DeeplinkData deeplinkData) {
        Intent intent = new Intent(activity, ActivityRouter
            .getInstance(activity).getActivityClass());
        // Clearing the task means the home activity starts as the only activity in a new task,
        // instead of stacking on top of the deeplink host.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The preference is written before the home activity starts, so the value is already
        // stored when the activity launches.
        if (deeplinkData.isShowTopFragment()) {
            PrefsHelper.putBoolean(activity,
                "key_show_top_fragment", true);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    private void clearLocalData(BaseActivity activity) {
        // Calls ShareHelper.openPlayStore and finishes the activity. Nothing else is done on this
        // path.
        ShareHelper.openPlayStore(activity);
        activity.finish();
    }

    private void openBookmarks(BaseActivity activity, DeeplinkData deeplinkData) {
        FragmentContentActivity.start(activity,
            BundleBuilder.putAdSection(BundleBuilder.putEdition(
                new Bundle(), deeplinkData.getEdition()), getSectionOrDefault(deeplinkData)),
            "bookmark", 0);
        activity.finish();
    }

    private void openCustomTabFragment(BaseActivity activity, DeeplinkData deeplinkData) {
        Bundle args = new Bundle();
        args.putBoolean("isFromHome", true);
        args.putString("screenPath", "Home/");
        args.putString("play_game_title", deeplinkData.getDisplayName());
        // The deeplink id goes to homeBundle with an empty string and false as the remaining
        // arguments. The display name travels as the game title.
        FragmentContentActivity.start(activity,
            BundleBuilder.homeBundle(args, deeplinkData.getId(), "", false),
            "fragment_custom_tab", 0);
        activity.finish();
    }

    /**
     * Fetches the sticky section feed asynchronously from the section item's default URL and
     * returns at once. The activity is finished only when a response has at least one feed item,
     * or when the request fails. An empty or null item list leaves the activity open.
     */
    private void openStickyFlash(BaseActivity activity, DeeplinkData deeplinkData) {
        VolleyRequest<FeedResponse> deepLinkRequest =
            new JsonBodyModelRequest<FeedResponse>(

                FeedResponse.class,
                deeplinkData.getSectionItem().getDefaultUrl(),
                new NetworkResponse.ResponseListener<FeedResponse>() {
                    // Lets only the first response act. The flag is set even when that response
                    // had no items, so any later call to this listener returns immediately.
                    private boolean handled;

                    @Override
                    public void onResponse(
                        NetworkResponse<FeedResponse> response,
                        FeedResponse model) {
                        if (handled) {
                            return;
                        } else {
                            List<FeedItem> arrayList = model.getFeedItems();
                            if (arrayList != null && arrayList.size() > 0) {
                                DetailSection detailSection = new DetailSection(
                                    deeplinkData.getSectionItem());
                                detailSection
                                    .setItemLists((List) Arrays.asList(AppUtils.filterSupportedItems(arrayList)));
                                List<DetailSection> sections = Arrays
                                    .asList(detailSection);
                                int stackPosition = FloatingArgs
                                    .store(sections);
                                // The tab index chooses the starting page, and the section uid is
                                // used for both the name and the id arguments of the page bundle.
                                Bundle b = BundleBuilder
                                    .pageBundle(
                                        deeplinkData.getTabIndex(),
                                        deeplinkData.getSectionItem()
                                            .getUid(),
                                        deeplinkData.getSectionItem()
                                            .getUid());
                                b.putBoolean("is_deeplink_flash", true);
                                b.putString("video_source", "StickyNotif");
                                Bundle bundle = BundleBuilder
                                    .putAdSection(
                                        BundleBuilder
                                            .putEdition(
                                                b,
                                                deeplinkData
                                                    .getEdition()),
                                        getSectionOrDefault(deeplinkData));

                                bundle.putString("section_name_for_ads_webviews", "webviewsticky");
                                FragmentContentActivity
                                    .start(activity, bundle,
                                        "news_detail_content",
                                        stackPosition);
                                activity.finish();
                            }
                        }
                        handled = true;
                    }

                },
                error -> activity.finish()) {

                // Runs while the response model is created, before parsing fills it. It stamps the
                // deeplink's data source and sets auto-play from the combined ad decision.
                @Override
                protected FeedResponse newModelInstance()
                    throws IllegalAccessException,
                    InstantiationException {
                    FeedResponse response = super.newModelInstance();
                    response.setDataSource(deeplinkData
                        .getDataSource());
                    SlotConfig slotConfig = MasterFeedManager.getFeedSettings(activity).getCtnSlotConfig();
                    boolean adEnabled = NativeAdBinder.shouldShowAd(activity, deeplinkData.isAdEnabled(), slotConfig);
                    response.setAutoPlay(adEnabled);
                    return response;
                }

            };
        // Up to four retries are allowed before the error listener finishes the activity.
        deepLinkRequest.setMaxRetries(4);
        // The request is queued under this handler's toString() as the request tag, using the
        // request's own retry policy.
        NetworkComponent.getNetworkManager(
            activity.getApplicationContext()).newRequest(toString())
            .addRequest(deepLinkRequest, deepLinkRequest.getRetryPolicy());
    }

    private void openSsoOrConsent(BaseActivity activity, DeeplinkData deeplinkData, String sectionName) {
        // A signed-in user goes to the consent screen, with the deeplink id sent as sectionUrl.
        // Everyone else gets the login screen with only the edition in its arguments.
        if (SsoManager.getInstance(activity).getUser() != null) {
            Bundle b = new Bundle();
            b.putString("sectionName", sectionName);
            b.putString("sectionUrl", deeplinkData.getId());
            FragmentContentActivity.start(activity, b, "doNotSellConsent", 0);
            activity.finish();
        } else {
            FragmentContentActivity.start(activity, BundleBuilder.putEdition(null, deeplinkData.getEdition()), "sso_login", 0);
            activity.finish();
        }
    }

    @Override
    public void handleDeeplink(Context context, int deepLinkType, DeeplinkData deeplinkData, String sectionName) {
        // A non-activity context cannot start or finish screens. The flag is cleared and the call
        // returns without tracking, finishing or calling the callback.
        if (!(context instanceof BaseActivity)) {
            loadAdAfterDetail = false;
            return;
        }

        BaseActivity activity = (BaseActivity) context;
        // Null data is not tracked. The activity is finished and the callback is skipped.
        if (deeplinkData == null) {
            loadAdAfterDetail = false;
            activity.finish();
            return;
        }
        boolean isNotification = deeplinkData.isNotification();
        // "Notification" for notification links and empty otherwise. Only the type 6 and 8 and
        // type 11 routes use it.
        String source = isNotification ? "Notification" : "";
        switch (deepLinkType) {
            case 123:
            case 124:
            case 125:
                // Every recognised type is tracked with success true before its screen is opened.
                // This sets the DMP id even if the open method later throws.
                trackDeeplink(context, deeplinkData, true);
                openDetailPage(activity, deeplinkData);
                break;
            case 28:
                trackDeeplink(context, deeplinkData, true);
                openNewsDetailAlt(activity, deeplinkData, sectionName);
                break;
            case 4:
                trackDeeplink(context, deeplinkData, true);
                openVideoSection(activity, deeplinkData, sectionName);
                break;
            case 2:
            case 5:
            case 9:
                trackDeeplink(context, deeplinkData, true);
                // The deeplink type itself becomes the feed type of the synthetic item, so 2, 5
                // and 9 each keep their own value.
                openNewsDetailWithType(activity, deeplinkData, sectionName, deepLinkType);
                break;
            case 6:
            case 8:
                trackDeeplink(context, deeplinkData, true);
                openArticleOrFeed(activity, deeplinkData, sectionName, source);
                break;
            case 7:
                trackDeeplink(context, deeplinkData, true);
                openNewsDetailDefault(activity, deeplinkData, sectionName);
                break;
            case 29:
                trackDeeplink(context, deeplinkData, true);
                openNewsDetailVariant(activity, deeplinkData, sectionName);
                break;
            case 3:
                trackDeeplink(context, deeplinkData, true);
                openWebUrl(activity, deeplinkData, sectionName);
                break;
            case 114:
                trackDeeplink(context, deeplinkData, true);
                openHomeActivity(activity, deeplinkData);
                break;
            case 0:
                trackDeeplink(context, deeplinkData, true);
                closeDeeplinkActivity(activity);
                break;
            case 126:
                trackDeeplink(context, deeplinkData, true);
                openSsoOrConsent(activity, deeplinkData, sectionName);
                break;
            case 105:
                trackDeeplink(context, deeplinkData, true);
                clearLocalData(activity);
                break;
            case 104:
                trackDeeplink(context, deeplinkData, true);
                openBookmarks(activity, deeplinkData);
                break;
            case 103:
                trackDeeplink(context, deeplinkData, true);
                openSettings(activity, deeplinkData);
                break;
            case 102:
                trackDeeplink(context, deeplinkData, true);
                openNotificationCenter(activity, deeplinkData);
                break;
            case 118:
                trackDeeplink(context, deeplinkData, true);
                openCustomTabFragment(activity, deeplinkData);
                break;
            case 121:
                trackDeeplink(context, deeplinkData, true);
                openGamePlay(activity, deeplinkData);
                // Breaks like the other cases, so the flag reset and callback below also run
                // for game links.
                break;
            case 113:
                trackDeeplink(context, deeplinkData, true);
                // Only enqueues the network request. The reset and callback below therefore run
                // before the sticky feed arrives.
                openStickyFlash(activity, deeplinkData);
                break;
            case 111:
                trackDeeplink(context, deeplinkData, true);
                openLiveTv(activity, deeplinkData);
                break;
            case 11:
                trackDeeplink(context, deeplinkData, true);
                openLiveBlog(activity, deeplinkData, sectionName, source);
                break;
            case 115:
                trackDeeplink(context, deeplinkData, true);
                openVideoListing(activity, deeplinkData, sectionName);
                break;
            case 106:
                trackDeeplink(context, deeplinkData, true);
                openManageNotifications(activity, deeplinkData);
                break;
            case 112:
                trackDeeplink(context, deeplinkData, true);
                openStoryDeeplink(activity, deeplinkData);
                break;
            case 129:
                trackDeeplink(context, deeplinkData, true);
                openSectionPage(activity, deeplinkData);
                break;
            case 122:
                trackDeeplink(context, deeplinkData, true);
                openGvmFragment(activity, deeplinkData);
                break;
            case 24:
                trackDeeplink(context, deeplinkData, true);
                openGaanaWeb(activity, deeplinkData, sectionName);
                break;
            default:
                // Unknown types are tracked as failures, which reports the failure reason when the
                // deeplink asks for it. The early return skips the flag reset and the callback.
                trackDeeplink(context, deeplinkData, false);
                activity.finish();
                return;
        }
        // Clears the one-shot flag so the next deeplink starts without it, whatever the caller set
        // for this one.
        loadAdAfterDetail = false;

        // The callback fires after the route returns, not after the new screen is shown.
        if (deeplinkData.getCallback() != null) {
            deeplinkData.getCallback().onComplete();
        }
    }

    /**
     * Does nothing when the context or data is null. A non-empty cid is logged and handed to
     * DmpManager as the first-party id on each tracked call, whatever the success value.
     */
    protected void trackDeeplink(Context context, DeeplinkData deeplinkData, boolean success) {
        if (context == null || deeplinkData == null) return;

        if (!TextUtils.isEmpty(deeplinkData.getCid())) {
            com.ixvevel.np.nplogger.AppLogger.debug("Deeplink_Cid", deeplinkData.getCid());
            DmpManager.getInstance().setFPCId(deeplinkData.getCid());
        }

        //Log only for failure
        if (deeplinkData.isReportFailure()) {
            // Forwards the success value. reportDeferredFailure itself ignores successful calls.
            reportDeferredFailure(context, success, deeplinkData.getFailureReason());
        }
    }

    public boolean isPendingTransition() {
        return pendingTransition;
    }


    /**
     * Stores the flag as given. No method in this class acts on it.
     */
    public void setPendingTransition(boolean pendingTransition) {
        this.pendingTransition = pendingTransition;
    }
}
