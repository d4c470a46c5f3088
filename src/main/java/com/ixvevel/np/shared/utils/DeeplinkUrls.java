/*
 * Builds and reads the app's deeplink strings: a URL scheme from resources, then "://open", then
 * key=value pairs joined by the "-$|$-" separator, starting with the current publication's plid.
 * Values are concatenated in without escaping. resolveDeeplink hands a link string to
 * AdRequestHelper to get an ArticleModel. resolvePublisher uses that model's "languageCode:name"
 * publication string to pick a PublicationId, falling back to the context's own. launchDeeplink
 * configures the shared DeepLinkHandler and then loads the action through AdRequestHelper.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdRequestHelper;
import com.ixvevel.np.shared.adcontrol.DeepLinkHandler;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import java.io.UnsupportedEncodingException;

public class DeeplinkUrls {

    public static String buildTypeDomainIdUrl(Context context, String type, String domain, String id) {
        return buildBaseUrl(context) + "-$|$-type=" + type + "-$|$-domain=" + domain + "-$|$-id=" + id;
    }

    /**
     * Section fields are inserted as returned, so a null name or default URL becomes the text
     * "null". isFromNav is always true here.
     */
    public static String buildSectionUrl(Context context, SectionItem section) {
        return buildBaseUrl(context) + "-$|$-type=section-$|$-sectionType=" + section.getTypeName() + "-$|$-sectionID=" + section.getUid() + "-$|$-sectionName=" + section.getName() + "-$|$-defaultUrl=" + section.getDefaultUrl() + "-$|$-isFromNav=true";
    }

    public static String buildAlertUrl(Context context, String alert, int id) {
        return buildBaseUrl(context) + "-$|$-type=" + alert + "-$|$-showAlert=" + id;
    }

    public static ArticleModel resolveDeeplink(Context context, String agent, Uri u) {
        ArticleModel ai = null;
        try {
            String input = agent;
            // The agent string takes precedence, and the Uri is used only when agent is null. If
            // both are null, resolveItem receives null.
            if (input == null) {
                if (u != null) {
                    input = u.toString();
                }
            }
            ai = AdRequestHelper.resolveItem(context, input);
        } catch (UnsupportedEncodingException e) {
            AppLogger.printException(e);
        }
        return ai;
    }

    public static String buildBaseUrl(Context context) {
        PublicationId publicationId = PublicationId.fromContext(context);
        // For example, plid "2:Abc" gives "<scheme>://open-$|$-pub=2:Abc", and the other builders
        // append their pairs after this.
        return context.getString(R.string.scheme) + "://open-$|$-pub=" + publicationId.plid;
    }

    public static PublicationId resolvePublisher(Context context, Uri uri, String deeplinkUrl, String defaultPublication, int defaultLanguage) {
        try {
            ArticleModel ai = DeeplinkUrls.resolveDeeplink(context, deeplinkUrl, uri);
            // publication info has the form "languageCode:name"
            if (ai != null && !TextUtils.isEmpty(ai.getPublicationId()) && ai.getPublicationId().contains(":") && ai.getPublicationId().split(":").length == 2) {
                defaultPublication = ai.getPublicationId();
                defaultLanguage = Integer.parseInt(defaultPublication.split(":")[0]);
            }
        } catch (Exception he) {
            AppLogger.printException(he);
        }
        // An empty publication (the caller's default when nothing resolved) falls back to the
        // context's PublicationId.
        return !TextUtils.isEmpty(defaultPublication)
                ? PublicationId.create(defaultLanguage, defaultPublication)
                : PublicationId.fromContext(context);
    }

    public static String appendParam(String deeplinkUrl, String key, String value) {
        // An empty or null key or value leaves the URL unchanged.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            deeplinkUrl += "-$|$-" + key + "=" + value;
        }
        return deeplinkUrl;
    }

    public static String appendDeeplinkParent(String deeplinkUrl, String parent) {
        // There is no empty check here, unlike appendParam, so a null parent is appended as the
        // text "null".
        deeplinkUrl += "-$|$-deeplinkParentName=" + parent;
        return deeplinkUrl;
    }

    public static boolean hasParentName(String deeplinkUrl) {
        // This matches the key text anywhere in the string, not a parsed parameter.
        return !TextUtils.isEmpty(deeplinkUrl) && deeplinkUrl.contains("deeplinkParentName");
    }

    public static void launchDeeplink(String action, final BaseActivity activity, String sectionName, PublicationId publicationId, String title, boolean needContentBlocker, boolean needTransition) {
        DeepLinkHandler deepLinkHandler = DeepLinkHandler.getInstance(activity);
        // The transition flag is set on the shared handler before load, so it is already in place
        // when load uses that handler.
        deepLinkHandler.setPendingTransition(needTransition);
        AdRequestHelper.load(activity, action, deepLinkHandler, sectionName, publicationId, null, title, needContentBlocker);
    }
}
