/*
 * Resolves a link URL into an ArticleModel, waits for the app config from MasterFeedManager, then
 * turns the model's kind into a DeeplinkData and passes it to the DeeplinkAction along with that
 * kind. The entry point is load. It calls fetchItem, which calls resolveItem to pick a parser by
 * the URL's scheme. fetchItem then asks the feed manager for the config, and buildRequest fills
 * the data inside the config callback. An empty or unparsable URL, a config error, or an exception
 * raised while load runs is reported as kind 0 with null data. The caller's section name,
 * callback, publication and sticky flag are carried through to the final handleDeeplink call.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.data.model.notification.DeeplinkParser;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.feed.SectionTypeMapper;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.notification.deeplink.DeeplinkAction;
import com.ixvevel.np.shared.notification.deeplink.DeeplinkData;
import com.ixvevel.np.shared.notification.deeplink.FeedDeeplinkData;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.io.UnsupportedEncodingException;

/**
 * Turns a deep-link or short-link URL into DeeplinkData and always answers through the
 * DeeplinkAction, with item type 0 and null data when the URL cannot be resolved or the config
 * fails to load.
 */
public class AdRequestHelper {
    /**
     * Catches any exception raised while fetchItem runs, including UnsupportedEncodingException
     * from parsing, and turns it into the same kind-0, null-data answer used for other failures.
     */
    public static void load(final Context context, String url, final DeeplinkAction callback, final String sectionName, final PublicationId publicationId, final Callback callback1, final String subtitle, final boolean sticky) {
        try {
            fetchItem(context, callback, url, sectionName,publicationId, callback1, subtitle, sticky);
        } catch (Exception e){
            callback.handleDeeplink(context, 0, null, sectionName);
        }
    }




    /**
     * Keeps a non-empty type from the model. Otherwise it gives "p" when isPhoto is true and "t"
     * when it is false. For example, a null type with isPhoto false gives "t". Only case 8 passes
     * true.
     */
    private static String getDefaultType(String type, final boolean isPhoto) {
        if(!TextUtils.isEmpty(type)){
            return type;
        }
        return isPhoto? "p":"t";
    }

    /**
     * Reads the kind, the type name and the value of getLanguage, which serves as the id. Each
     * case fills only the fields its kind needs. After the switch, a shared set of fields is
     * copied onto every result, so handleDeeplink always receives a non-null data object along
     * with the model's kind.
     */
    private static void buildRequest(final Context context, final DeeplinkAction callback, final String sectionName, final PublicationId publicationId, final Callback callback1, final String subtitle,
                                     final boolean sticky, final ArticleModel model, final AppConfig appConfig) {
        final int itemType = model.getKind();
        final String type = model.getTypeName();
        String id = model.getLanguage();
        // Video support is false whenever getCtnSlotConfig returns null, so the publication needs
        // a slot config for videos to be enabled.
        boolean isVideoEnabeled = appConfig.getPubSpecific().getCtnSlotConfig() != null
                ? appConfig.getPubSpecific().getCtnSlotConfig().isVideosEnabled() : false;
        DeeplinkData data;

        // An unknown kind falls to default, which yields an empty DeeplinkData that still receives
        // the common fields after the switch.
        switch (itemType) {
            // The display url prefers the caller's subtitle over the model title. The target comes
            // from buildStoryUrl with two empty trailing arguments.
            case 2:
            case 5:
            case 9:
                String itemType2 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType2);
                data.setId(id);
                String targetUrl2 = ContentUtils.buildStoryUrl(appConfig.getUrls(), id, itemType2, "", "");
                data.setTargetUrl(targetUrl2);
                break;

            // Fills the same fields as cases 2, 5 and 9, but the target is built by buildAltUrl.
            case 28:
                String itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                String targetUrl1 = ContentUtils.buildAltUrl(appConfig.getUrls(), id, itemType1, "", "");
                data.setTargetUrl(targetUrl1);
                break;

            // Reuses the locals itemType1 and targetUrl1 declared in case 28. This is legal
            // because all cases share one switch scope, and each is assigned before use. The
            // target comes from buildTaggedUrl.
            case 29:
                itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                targetUrl1 = ContentUtils.buildTaggedUrl(appConfig.getUrls(), id, itemType1, "", "");
                data.setTargetUrl(targetUrl1);
                break;

            // Here the id itself is the target url. The model's landing url is kept as web data,
            // next to the title.
            case 3:
                itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                data.setTargetUrl(id);
                data.setTitle(model.getTitle());
                data.setWebData(model.getLandingUrl());
                break;

            // These kinds carry only the id, plus the common fields.
            case 126:
            case 129:
                data = new DeeplinkData();
                data.setId(id);
                break;

            // The only case whose type defaults to the photo value "p". It builds a
            // FeedDeeplinkData with the chip hidden and adds an image url resolved from the id.
            case 8:
                String itemType3 = getDefaultType(type, true);
                FeedDeeplinkData feedData3 = new FeedDeeplinkData();
                data = feedData3;
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setId(id);
                data.setType(itemType3);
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

            // The target comes from buildCategoryUrl. The urls set here are set again in the
            // common block after the switch.
            case 4:
                itemType2 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setId(id);
                data.setType(itemType2);
                targetUrl2 = ContentUtils.buildCategoryUrl(appConfig.getUrls(), id, itemType2);
                data.setTargetUrl(targetUrl2);
                data.setUrls(appConfig.getUrls());
                break;

            // The target comes from buildUrlWithSuffix with an empty suffix.
            case 7:
                itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                String targetUrl = ContentUtils.buildUrlWithSuffix(appConfig.getUrls(), id, itemType1, "");
                data.setTargetUrl(targetUrl);
                break;

            // The target is built from the id alone, so the resolved type is stored but plays no
            // part in the url.
            case 11:
                itemType1 = getDefaultType(type, false);
                data = new DeeplinkData();
                data.setUrl(ContentUtils.firstNonEmpty(subtitle, model.getTitle()));
                data.setType(itemType1);
                data.setId(id);
                String targetUrl4 = ContentUtils.buildMsidUrl(appConfig.getUrls(), id);
                data.setTargetUrl(targetUrl4);
                break;

            // Builds a FeedDeeplinkData like case 8, but with the chip visible and the type
            // defaulting to "t" rather than "p". The target comes from buildUrlWithSd.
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

            // The page name is the model's section name, not the caller's sectionName.
            case 106:
                data = new DeeplinkData();
                data.setPageName(model.getSectionName());
                break;

            case 114:
                data = new DeeplinkData();
                // Takes the pending-transition flag from the DeepLinkHandler instance for this
                // context at the moment the data is built.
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
                data.setPlacement(model.getCategory());
                break;

            // The id is read straight from getLanguage, the same value as id. The model supplies
            // the sub-section url as extra url, plus its own subtitle.
            case 122:
                data = new DeeplinkData();
                data.setId(model.getLanguage());
                data.setExtraUrl(model.getSubSectionUrl());
                data.setSubtitle(model.getSubtitle());
                break;

            // Unlike most cases, the url is the caller's subtitle as is, with no fallback to the
            // title, so it may be null or empty.
            case 123:
            case 124:
            case 125:
                data = new DeeplinkData();
                data.setUrl(subtitle);
                data.setExtraUrl(model.getLandingUrl());
                data.setId(id);
                break;

            // Builds a section from the model and fills each gap from the configured section that
            // has the same uid. An empty landing url, a section type that maps to 0, a slot id of
            // -1 and an empty sub-section url each take the stored value. When no section with
            // that uid is configured, the model's values stand, so the slot id can stay -1.
            case 112:
                data = new DeeplinkData();
                SectionItem sectionItem = new SectionItem();
                sectionItem.setUid(model.getLanguage());
                String subUrl2 = model.getLandingUrl();
                String dl = model.getSubSectionUrl();
                int sectionType = SectionTypeMapper.toSectionType(model.getSectionType());
                // -1 marks a missing slot id so the config fallback below can detect it.
                long feedSlotId = model.getCtnSlotId() != null ? model.getCtnSlotId() : -1;
                SectionItem tmp = appConfig.getSectionAll().getItem(model.getLanguage());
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
                sectionItem.setName(buildUrl(model, sectionName));
                sectionItem.setSectionNameEnglish(model.getSectionNameEng());
                // A non-empty caller subtitle replaces the model's English section name.
                if (!TextUtils.isEmpty(subtitle)) {
                    sectionItem.setSectionNameEnglish(subtitle);
                }
                sectionItem.setVisible(model.getEnabled());
                sectionItem.setSecondaryUrl(model.getLanguage());
                sectionItem.setEnabledFlag(model.getEnabled());
                sectionItem.setDl(dl);

                data.setSection(sectionItem);

                break;
            // Wraps the configured section for this uid in a DetailSection and records the model's
            // section id, with its current position as the index.
            case 111:
                data = new DeeplinkData();
                sectionItem = appConfig.getSectionAll().getItem(model.getLanguage());
                DetailSection section = new DetailSection(sectionItem);
                data.setDetailSection(section);
                data.setSectionId(model.getSectionId());
                data.setSectionIndex(model.getCurrentPosition());
                break;

            // Builds the section from the model alone, with no config fallback as in case 112, and
            // passes the model's getSu value as the filter.
            case 113:
                data = new DeeplinkData();
                sectionItem = new SectionItem();
                sectionItem.setUid(model.getLanguage());
                sectionItem.setType(SectionTypeMapper.toSectionType(model.getSectionType()));
                sectionItem.setDefaultUrl(model.getLandingUrl());
                sectionItem.setName(model.getSectionName());
                sectionItem.setSectionNameEnglish(model.getSectionNameEng());
                sectionItem.setDl(model.getSubSectionUrl());
                data.setSection(sectionItem);
                data.setFilter(model.getSu());
                break;

            default:
                data = new DeeplinkData();
                break;
        }
        // Runs for every case, so all kinds share the key, template, callback, urls, publication,
        // position and ad tag. Sticky is true if either the caller or the model sets it.
        data.setKey(model.getKey());
        data.setLink(model.getTemplate());
        data.setCallback(callback1);
        data.setSticky(sticky || model.getSticky());
        data.setUrls(appConfig.getUrls());
        data.setVideoEnabled(isVideoEnabeled);
        data.setPublication(publicationId);
        data.setSubsection(model.getSubTemplate());
        data.setTag(model.getTag());
        data.setLayout(model.getGroup());
        data.setAlias(model.getTypeName());
        data.setPosition(model.getCurrentPosition());
        data.setAdTag(model.getAdSection());
        // On success the model's kind is passed instead of 0, which is how the receiver can tell a
        // resolved link from a failure.
        callback.handleDeeplink(context, itemType, data, sectionName);

    }

    private static void fetchItem(final Context context, final DeeplinkAction callback, String url, final String sectionName, final PublicationId publicationId, final Callback callback1,
                                  final String subtitle,
                                  final boolean sticky) throws UnsupportedEncodingException{

        // Parsing runs synchronously before any config request. A null model is answered at once
        // and never reaches the feed manager.
        final ArticleModel model = resolveItem(context, url);
        if(model == null){
            callback.handleDeeplink(context, 0, null, sectionName);
            return;
        }
        MasterFeedManager manager = MasterFeedManager.getMasterManager(context);
        manager.loadFeed(new AdConfigListener() {
            @Override
            public void onRootFeedLoaded(AppConfig appConfig) {
                // When the model carries UTM parameters, a screen is tracked before the data is
                // built, with the share url and those parameters joined by "?". For example,
                // params "utm_source=a" give a tracked path ending in "?utm_source=a".
                if(!TextUtils.isEmpty(model.getUtmParams())) {
                    AnalyticsTracker.trackScreen(context, appConfig.getTranslation().getAppShareUrl() + "?" + model.getUtmParams());
                }
                buildRequest(context, callback, sectionName, publicationId, callback1, subtitle, sticky, model, appConfig);
            }

            @Override
            public void onRootFeedError(com.ixvevel.np.android.volley.VolleyError error) {
                // A config load failure yields the same kind-0, null-data answer as an
                // unresolvable URL.
                callback.handleDeeplink(context, 0, null, sectionName);
            }
        });

    }

    /**
     * An empty or null URL gives null. A URL that starts with the app's internal scheme string
     * goes to DeeplinkParser. Any other URL goes to UrlParser along with the app indexing scheme.
     * Whatever the parser returns is passed back as is, and fetchItem treats null as failure.
     */
    public static ArticleModel resolveItem(Context context, String url) throws UnsupportedEncodingException {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        ArticleModel model;
        String internalScheme = context.getString(R.string.scheme);
        if(url.startsWith(internalScheme)){
            model = new DeeplinkParser().parseDeeplink(internalScheme, url);
        }else{
            model = new UrlParser().parse(context, context.getString(R.string.app_indexing_scheme), url);
        }
        return model;
    }

    /**
     * The section name from the model wins, and the caller's sectionName is used only when that name is
     * empty.
     */
    private static String buildUrl(ArticleModel model, String sectionName) {
        return ContentUtils.firstNonEmpty(model.getSectionName() , sectionName);
    }


}
