/*
 * Turns a deeplink string into an ArticleModel. parseDeeplink logs the link and splits it into an
 * action and a key=value map with parseParams. Only when that map is non-empty does it hand the
 * map to buildDeeplink, which copies known keys onto the model; otherwise it returns null.
 * joinParams builds the same separator format that parseParams reads.
 */
package com.ixvevel.np.data.model.notification;

import android.text.TextUtils;

import com.ixvevel.np.data.model.feed.SectionTypeMapper;
import com.ixvevel.np.nplogger.AppLogger;

import app.article.parser.ContentUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class DeeplinkParser {

    public DeeplinkParser() {
    }

    public ArticleModel parseDeeplink(String scheme, String deeplinkUrl) {

        AppLogger.debug("Deeplink", deeplinkUrl);

        Map<String, String> params = parseParams(scheme, deeplinkUrl);

        // parseParams returns an empty map when the scheme marker is absent or decoding fails, so
        // those links yield null here.
        if (params != null && params.size() > 0) {
            return buildDeeplink(scheme, params, deeplinkUrl);
        }

        return null;
    }

    // Appends a key=value pair using the "-$|$-" parameter separator.
    public static String joinParams(String url, String key, String value) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            String param = key + "=" + value;
            return url + "-$|$-" + param;
        }
        return url;
    }

    // The part after "scheme://" is split on "-$|$-": the first segment is the action,
    // the remaining segments are key=value pairs.
    private Map<String, String> parseParams(String scheme, String deeplinkUrl) {
        Map<String, String> params = new HashMap<>();
        try {
            // The link is URL-decoded once, here. This turns "+" into a space and "%xx" into a
            // character. A malformed "%" sequence throws and ends up in the catch below.
            deeplinkUrl = URLDecoder.decode(deeplinkUrl, "UTF-8");

            String[] actionArray = deeplinkUrl.split(scheme + "://");
            if (actionArray.length <= 1) {
                return params;
            }

            String url = actionArray[actionArray.length - 1];

            if (url.startsWith("/")) {
                url = url.substring(1);
            }
            // Rewrites the backslash-escaped form -\$|\$- to the plain separator -$|$- before
            // splitting. The quoted pattern matches that text literally, and the replacement
            // string unescapes $ and |.
            url = url.replaceAll(Pattern.quote("-\\$|\\$-"), "-\\$\\|\\$-");

            // The regex escapes $ and |, so the split is on the literal -$|$- text.
            String[] urlParams = url.split("-\\$\\|\\$-");

            if (urlParams.length > 0) {
                // Segment 0 is the action. From segment 1 on, a segment without "=" is skipped,
                // and the text is cut at the first "=", so "a=b=c" gives key a and value b=c. A
                // repeated key keeps its last value.
                for (int i = 1; i < urlParams.length; i++) {
                    String param = urlParams[i];
                    if (!TextUtils.isEmpty(param)) {
                        if (param.contains("=")) {
                            int index = param.indexOf("=");
                            String key = param.substring(0, index);
                            String value = param.substring(index + 1);
                            params.put(key, value);
                        }
                    }
                }
                // Put after the loop, so it replaces any action=... pair. For "story-$|$-id=12"
                // the map is {id=12, action=story}.
                params.put("action", urlParams[0]);
            }
        } catch (Exception e) {
            // Any exception is only logged; the map gathered so far is returned.
            AppLogger.printException(e);
        }
        return params;
    }

    private ArticleModel buildDeeplink(String scheme, Map<String, String> params, String deeplink) {
        String type = params.get("type");
        String domain = params.get("domain");
        // The type parameter both picks the int section type here and is stored as the type name
        // below.
        int domainType = SectionTypeMapper.toSectionType(type);
        // Only the digits of id, and of redirection below, are kept, via
        // ContentUtils.extractDigits.
        String uid = ContentUtils.extractDigits(params.get("id"));
        String pubCode = params.get("pub");
        String action = params.get("action");
        String isLongpush = params.get("isLongPush");
        String sectionId = params.get("sectionID");
        String channelId = params.get("channelId");
        String channelType = params.get("channelType");
        String sectionName = params.get("sectionName");
        String sectionNameEng = params.get("sectionNameEng");
        String defaultUrl = params.get("defaultUrl");
        String subSectionUrl = params.get("subSectionUrl");
        String sectionType = params.get("sectionType");
        String currentPosition = params.get("currentPosition");
        String utm_source = params.get("utm_source");
        String utm_medium = params.get("utm_medium");
        String utm_campaign = params.get("utm_campaign");
        String utm_content = params.get("utm_content");
        String showVote = params.get("showVote");
        String redirectionID = ContentUtils.extractDigits(params.get("redirection"));
        String notif = params.get("notif");
        String notiftitle = params.get("notiftitle");
        String isFromNotification = params.get("isFromNotification");
        String iscric = params.get("iscric");
        String subtemplate = params.get("subtemplate");
        String isgame = params.get("isgame");
        String isgvmnotif = params.get("isgvmnotif");
        String isFromNav = params.get("isFromNav");
        String deeplinkParentName = params.get("deeplinkParentName");
        String su = params.get("su");
        int showAlert = ContentUtils.parseInt(params.get("showAlert"));
        String cid = ContentUtils.stripAppsFlyerParams(params.get("cid"));
        Long ctnSlotId = ContentUtils.parseLong(params.get("ctnSlotID"));
        String isDeepLink = params.get("appsflyerDp");
        String adSec = params.get("adsec");
        String title1 = params.get("title1");
        String title2 = params.get("title2");

        String title3 = params.get("title3");
        // Core fields go to the constructor. The optional values below are set only when present
        // and non-empty, so a missing key leaves the model's own value in place.
        ArticleModel articleModel = new ArticleModel(domainType, domain, uid, pubCode, action, scheme, deeplink);
        articleModel.setTypeName(type);
        articleModel.setAppsFlyerDeeplink(ContentUtils.isTrue(isDeepLink));
        articleModel.setAdSection(adSec);
        articleModel.addSections(title1, title2, title3);

        // Flag parameters become true only for the text "true" in any case; any other non-empty
        // value sets false.
        if (!TextUtils.isEmpty(isLongpush)) {
            articleModel.setLongPush("true".equalsIgnoreCase(isLongpush));
        }
        if (!TextUtils.isEmpty(sectionId)) {
            articleModel.setSectionId(sectionId);
        }
        if (!TextUtils.isEmpty(sectionName)) {
            articleModel.setSectionName(sectionName);
        }
        if (!TextUtils.isEmpty(sectionNameEng)) {
            articleModel.setSectionNameEng(sectionNameEng);
        }
        if (!TextUtils.isEmpty(defaultUrl)) {
            articleModel.setLandingUrl(defaultUrl);
        }
        if (!TextUtils.isEmpty(subSectionUrl)) {
            articleModel.setSubSectionUrl(subSectionUrl);
        }
        if (!TextUtils.isEmpty(sectionType)) {
            articleModel.setSectionType(sectionType);
        }
        if (!TextUtils.isEmpty(channelId)) {
            articleModel.setChannel(channelId);
        }
        if (!TextUtils.isEmpty(currentPosition)) {
            articleModel.setCurrentPosition(ContentUtils.parseInt(currentPosition));
        }
        if (!TextUtils.isEmpty(showVote)) {
            articleModel.setShowVote("true".equalsIgnoreCase(showVote));
        }

        if (!TextUtils.isEmpty(channelType)) {
            // A non-empty channelType maps to 102 when it is "radio", ignoring case, and to 101
            // otherwise; no channelType leaves it unset.
            if ("radio".equalsIgnoreCase(channelType)) {
                articleModel.setChannelType(102);
            } else {
                articleModel.setChannelType(101);
            }
        }
        // Builds a query string from the UTM values in fixed order. Each value except utm_content
        // ends with "&", so source a and campaign c give "utm_source=a&utm_campaign=c&".
        String utm = "";
        if (!TextUtils.isEmpty(utm_source)) {
            utm += "utm_source=" + utm_source + "&";
        }
        if (!TextUtils.isEmpty(utm_medium)) {
            utm += "utm_medium=" + utm_medium + "&";
        }
        if (!TextUtils.isEmpty(utm_campaign)) {
            utm += "utm_campaign=" + utm_campaign + "&";
        }
        if (!TextUtils.isEmpty(utm_content)) {
            utm += "utm_content=" + utm_content;
        }
        // An empty result means no UTM value was present, and nothing is set.
        if (!TextUtils.isEmpty(utm)) {
            articleModel.setUtmParams(utm);
        }

        if (!TextUtils.isEmpty(redirectionID)) {
            articleModel.setRedirection(ContentUtils.parseInt(redirectionID));
        }
        if (!TextUtils.isEmpty(notif)) {
            articleModel.applyNotifParam(notif);
        }
        if (!TextUtils.isEmpty(notiftitle)) {
            articleModel.setTitle(notiftitle);
        }
        if (!TextUtils.isEmpty(isFromNotification)) {
            articleModel.setFromNotification("true".equalsIgnoreCase(isFromNotification));
        }
        if (!TextUtils.isEmpty(iscric)) {
            articleModel.setCricket("true".equalsIgnoreCase(iscric));
        }
        if (!TextUtils.isEmpty(subtemplate)) {
            articleModel.setSubTemplate(subtemplate);
        }
        if (!TextUtils.isEmpty(isgame)) {
            articleModel.setGame("true".equalsIgnoreCase(isgame));
        }
        if (!TextUtils.isEmpty(isgvmnotif)) {
            articleModel.setGvmNotif("true".equalsIgnoreCase(isgvmnotif));
        }
        if (!TextUtils.isEmpty(isFromNav)) {
            articleModel.setFromNav("true".equalsIgnoreCase(isFromNav));
        }
        if (!TextUtils.isEmpty(deeplinkParentName)) {
            articleModel.setDeeplinkParentName(deeplinkParentName);
        }
        if (!TextUtils.isEmpty(su)) {
            articleModel.setSu(su);
        }
        // ctnSlotId is a Long and is checked for null instead of emptiness.
        if (ctnSlotId != null) {
            articleModel.setCtnSlotId(ctnSlotId);
        }
        if (!TextUtils.isEmpty(cid)) {
            articleModel.setCid(cid);
        }
        // showAlert is set unconditionally, to whatever ContentUtils.parseInt gives for the value,
        // even when the key is missing.
        articleModel.setShowAlert(showAlert);

        return articleModel;
    }
}
