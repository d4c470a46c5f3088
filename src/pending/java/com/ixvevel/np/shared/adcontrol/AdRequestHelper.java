package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.deeplink.ArticleModel;
import com.ixvevel.np.data.model.deeplink.ShortLinkParser;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionTypeParser;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.detail.DetailSection;
import com.ixvevel.np.shared.config.AdConfigListener;
import com.ixvevel.np.shared.notification.deeplink.DeeplinkCallback;
import com.ixvevel.np.shared.notification.deeplink.DeeplinkData;
import com.ixvevel.np.shared.notification.deeplink.FeedDeeplinkData;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.io.UnsupportedEncodingException;

/**
 * Turns a deep-link or short-link URL into DeeplinkData and always answers through the
 * DeeplinkCallback, with item type 0 and null data when the URL cannot be resolved or the config
 * fails to load.
 */
public class AdRequestHelper {
    public static void load(final Context context, String url, final DeeplinkCallback callback, final String url1, final PublicationId publicationId, final Callback callback1, final String subtitle, final boolean sticky) {
        // Any exception thrown while parsing is turned into the same "no result" callback, so the
        // caller is never left waiting.
        try {
            fetchItem(context, callback, url, url1,publicationId, callback1, subtitle, sticky);
        } catch (Exception e){
            callback.onResult(context, 0, null, url1);
        }
    }




    /**
     * Falls back to "p" for photo items and "t" for everything else when the model carries no type
     * code.
     */
    private static String getDefaultType(String type, final boolean isPhoto) {
        if(!TextUtils.isEmpty(type)){
            return type;
        }
        return isPhoto? "p":"t";
    }

    private static void buildRequest(final Context context, final DeeplinkCallback callback, final String url1, final PublicationId publicationId, final Callback callback1, final String subtitle,
                                     final boolean sticky, final ArticleModel model, final AppConfig appConfig) {
        final int itemType = model.getType();
        final String type = model.getTypeCode();
        String id = model.getMsid();
        // A missing slot config leaves video support off rather than throwing.
        boolean isVideoEnabeled = appConfig.getPubSpecific().getSlotConfig() != null
                ? appConfig.getPubSpecific().getSlotConfig().isVideosEnabled() : false;
        DeeplinkData data;

        switch (itemType) {
            case 2:
            case 5:
            case 9:
                // Cases 2, 5 and 9 share one story-URL builder; the display URL prefers the
                // caller's subtitle over the model title.
                String itemType2 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType2);
                data.setId(id);
                String targetUrl2 = ContentUtils.buildStoryUrl(appConfig.getUrls(), id, itemType2, "", "");
                data.setTargetUrl(targetUrl2);
                break;

            case 28:
                String itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                String targetUrl1 = ContentUtils.buildAltUrl(appConfig.getUrls(), id, itemType1, "", "");
                data.setTargetUrl(targetUrl1);
                break;

            case 29:
                itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                targetUrl1 = ContentUtils.buildAltUsUrl(appConfig.getUrls(), id, itemType1, "", "");
                data.setTargetUrl(targetUrl1);
                break;

            case 3:
                itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                // For type 3 the msid itself is used as the target URL, and the web data travels
                // with it.
                data.setTargetUrl(id);
                data.setTitle(model.getTitle());
                data.setWebData(model.getWebData());
                break;

            case 126:
            case 129:
                data = new DeeplinkData();
                data.setId(id);
                break;

            case 8:
                // Photo items are the only ones that default their type code to "p" and attach a
                // resolved photo image URL.
                String itemType3 = getDefaultType(type, true);
                FeedDeeplinkData feedData3 = new FeedDeeplinkData();
                data = feedData3;
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setId(id);
                data.setType(itemType3);
                // Case 8 hides the chip and case 6 shows it; otherwise the two FeedDeeplinkData
                // branches differ only in URL builder and default type.
                feedData3.setChipVisible(false);
                String targetUrl3 = ContentUtils.buildUrl(appConfig.getUrls(), id, itemType3);
                data.setTargetUrl(targetUrl3);
                String imageUrl = ImageUrlBuilder.resolvePhotoUrl(appConfig.getUrls(), id);
                data.setImageUrl(imageUrl);
                break;

            case 118:
                data = new DeeplinkData();
                data.setId(id);
                data.setTitle(model.getTitle());
                break;

            case 4:
                itemType2 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setId(id);
                data.setType(itemType2);
                targetUrl2 = ContentUtils.buildCategoryUrl(appConfig.getUrls(), id, itemType2);
                data.setTargetUrl(targetUrl2);
                // The URLs set here are set again after the switch, so the later call decides the
                // final value.
                data.setUrls(appConfig.getUrls());
                break;

            case 7:
                itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                String targetUrl = ContentUtils.buildUrlWithSuffix(appConfig.getUrls(), id, itemType1, "");
                data.setTargetUrl(targetUrl);
                break;

            case 11:
                itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                String targetUrl4 = ContentUtils.buildMsidUrl(appConfig.getUrls(), id);
                data.setTargetUrl(targetUrl4);
                break;

            case 6:
                FeedDeeplinkData feedData;
                itemType3 = getDefaultType(type, false);
                feedData = new FeedDeeplinkData();
                data = feedData;
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setId(id);
                data.setType(itemType3);
                feedData.setChipVisible(true);
                String targetUrl5 = ContentUtils.buildUrlWithSd(appConfig.getUrls(), id, itemType3, "");
                data.setTargetUrl(targetUrl5);
                break;

            case 24:
                data = new DeeplinkData();
                data.setTitle(model.getTitle());
                break;

            case 106:
                data = new DeeplinkData();
                data.setPageName(model.getPageName());
                break;

            case 114:
                data = new DeeplinkData();
                data.setPendingTransition(DeepLinkHandler.getInstance(context).isPendingTransition());
                break;

            case 115:
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setId(id);
                break;

            case 121:
                data = new DeeplinkData();
                data.setId(id);
                data.setTitle(model.getTitle());
                data.setPlacement(model.getPlacement());
                break;

            case 122:
                data = new DeeplinkData();
                data.setId(model.getMsid());
                data.setExtraUrl(model.getExtraUrl());
                data.setSubtitle(model.getSubtitle());
                break;

            case 123:
            case 124:
            case 125:
                data = new DeeplinkData();
                // These types take the raw subtitle with no title fallback, so the URL may be
                // empty or null.
                data.setUrl(subtitle);
                data.setExtraUrl(model.getFallbackUrl());
                data.setId(id);
                break;

            // Case 112 builds a section from the link and fills each blank field from the
            // configured section with the same uid. Blank means an empty URL or dl, type 0, or
            // feed slot id -1.
            case 112:
                data = new DeeplinkData();
                SectionItem sectionItem = new SectionItem();
                sectionItem.setUid(model.getUid());
                String subUrl2 = model.getDefaultUrl();
                String dl = model.getDl();
                int sectionType = SectionTypeParser.parseType(model.getTypeValue());
                long feedSlotId = model.getFeedSlotId();
                SectionItem tmp = appConfig.getSectionAll().findSection(model.getUid());
                if (tmp != null) {
                    if (TextUtils.isEmpty(subUrl2)) {
                        subUrl2 = tmp.getDefaultUrl();
                    }
                    if (sectionType == 0)
                        sectionType = tmp.getType();
                    if (feedSlotId == -1)
                        feedSlotId = tmp.getColombiaFeedSlotId();
                    if (TextUtils.isEmpty(dl))
                        dl = tmp.getSectionUrl();
                }
                sectionItem.setType(sectionType);
                sectionItem.setDefaultUrl(subUrl2);
                sectionItem.setColombiaFeedSlotId(feedSlotId);
                sectionItem.setName(buildUrl(model, url1));
                sectionItem.setSectionNameEnglish(model.getSectionNameEnglish());
                // A non-empty subtitle replaces the English section name taken from the model.
                if (!TextUtils.isEmpty(subtitle)) {
                    sectionItem.setSectionNameEnglish(subtitle);
                }
                sectionItem.setVisible(model.isVisible());
                sectionItem.setSecondaryUrl(model.getMsid());
                sectionItem.setEnabledFlag(model.isEnabledFlag());
                sectionItem.setDl(dl);

                data.setSection(sectionItem);

                break;
            case 111:
                data = new DeeplinkData();
                // findSection may return null here, and it is passed straight into DetailSection
                // without a check.
                sectionItem = appConfig.getSectionAll().findSection(model.getUid());
                DetailSection section = new DetailSection(sectionItem);
                data.setDetailSection(section);
                data.setSectionId(model.getSectionId());
                data.setSectionIndex(model.getSectionIndex());
                break;

            case 113:
                data = new DeeplinkData();
                sectionItem = new SectionItem();
                sectionItem.setUid(model.getUid());
                sectionItem.setType(SectionTypeParser.parseType(model.getTypeValue()));
                sectionItem.setDefaultUrl(model.getDefaultUrl());
                sectionItem.setName(model.getSectionName());
                sectionItem.setSectionNameEnglish(model.getSectionNameEnglish());
                sectionItem.setDl(model.getDl());
                data.setSection(sectionItem);
                data.setFilter(model.getFilter());
                break;

            default:
                data = new DeeplinkData();
                break;
        }
        // These fields are applied to every type, including the default branch, after the
        // type-specific data is built. Sticky is set when either the caller or the link asks for
        // it.
        data.setKey(model.getKey());
        data.setLink(model.getLink());
        data.setCallback(callback1);
        data.setSticky(sticky || model.isSticky());
        data.setUrls(appConfig.getUrls());
        data.setVideoEnabled(isVideoEnabeled);
        data.setPublication(publicationId);
        data.setSubsection(model.getSubsection());
        data.setTag(model.getTag());
        data.setLayout(model.getLayout());
        data.setAlias(model.getAlias());
        data.setPosition(model.getPosition());
        data.setAdTag(model.getAdTag());
        callback.onResult(context, itemType, data, url1);

    }

    /**
     * The model is parsed synchronously, then the app config is loaded asynchronously, so the
     * callback may fire on a later turn.
     */
    private static void fetchItem(final Context context, final DeeplinkCallback callback, String url, final String url1, final PublicationId publicationId, final Callback callback1,
                                  final String subtitle,
                                  final boolean sticky) throws UnsupportedEncodingException{

        final ArticleModel model = resolveItem(context, url);
        if(model == null){
            callback.onResult(context, 0, null, url1);
            return;
        }
        MasterFeedManager manager = MasterFeedManager.getMasterManager(context);
        manager.loadFeed(new AdConfigListener() {
            @Override
            public void onConfigLoaded(AppConfig appConfig) {
                // A screen view is tracked only when the link carries a query string, which is
                // appended to the translation base URL.
                if(!TextUtils.isEmpty(model.getQuery())) {
                    AnalyticsTracker.trackScreen(context, appConfig.getTranslation().getBaseUrl() + "?" + model.getQuery());
                }
                buildRequest(context, callback, url1, publicationId, callback1, subtitle, sticky, model, appConfig);
            }

            @Override
            public void onConfigError(VolleyError error) {
                callback.onResult(context, 0, null, url1);
            }
        });

    }

    /**
     * Returns null for an empty URL. Links that start with the app's internal scheme go to
     * ShortLinkParser, and all others are parsed against the app-indexing scheme.
     */
    public static ArticleModel resolveItem(Context context, String url) throws UnsupportedEncodingException {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        ArticleModel model;
        String internalScheme = context.getString(R.string.scheme);
        if(url.startsWith(internalScheme)){
            model = new ShortLinkParser().parse(internalScheme, url);
        }else{
            model = new UrlParser().parse(context, context.getString(R.string.app_indexing_scheme), url);
        }
        return model;
    }

    /**
     * The section name from the model wins, and the caller's url1 is used only when that name is
     * empty.
     */
    private static String buildUrl(ArticleModel model, String url1) {
        return ContentUtils.firstNonEmpty(model.getSectionName() , url1);
    }


}
