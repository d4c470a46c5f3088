/*
 * Static helpers for article screens. Most builders fill placeholder tokens in a feed URL template
 * taken from UrlConfig and put a language-specific prefix in front of it. The path is getUrl to
 * applyPlaceholders and then to getLangTag. When the config is null, these builders hand back the
 * raw id instead of a URL. The other helpers parse numbers, dates, colors and HTML text, mostly
 * falling back to a default instead of throwing; they also check email and mobile input and sort
 * or sum model lists. Every method is static and no state is kept between calls.
 */
package app.article.parser;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import app.html.HtmlTagHandler;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.article3.PollEmbed;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.election2.SeatTally;
import com.ixvevel.np.data.model.home.WidgetConfig;
import com.ixvevel.np.data.model.livetv.ChannelInfo;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.nplogger.AppLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentUtils {
    /**
     * Uses the photo-story template. The sd value is appended as "&sd=" only when it is non-empty.
     */
    public static String buildUrlWithSd(UrlConfig urls, String msid, String lang, String sd) {
        if (urls == null) {
            return msid;
        }
        return getUrl(urls, urls.getFeedPhotoStory(), msid, sd, lang);
    }

    /**
     * The "<tag>" token is replaced after the language prefix is joined, so a token in the prefix
     * is replaced too. When tag is empty the literal "<tag>" stays in the URL.
     */
    public static String buildTaggedUrl(UrlConfig urls, String msid, String lang, String sd, String tag) {
        if (urls == null) {
            return msid;
        }
        String url = getUrl(urls, urls.getFeedNewsItem(), msid, sd, lang);
        if (!TextUtils.isEmpty(tag)) {
            url = url.replace("<tag>", tag);
        }
        return url;
    }

    public static String buildCategoryUrl(UrlConfig urls, String msid, String lang) {
        if (urls == null) {
            return msid;
        }
        return getUrl(urls, urls.getFeedVideo(), msid, null, lang);
    }

    public static String buildAltUrl(UrlConfig urls, String msid, String lang, String sd, String tag) {
        if (urls == null) {
            return msid;
        }
        String url = getUrl(urls, urls.getFeedPhotoFeature(), msid, sd, lang);
        if (!TextUtils.isEmpty(tag)) {
            url = url.replace("<tag>", tag);
        }
        return url;
    }

    public static String buildUrl(UrlConfig urls, String msid, String lang) {
        if (urls == null) {
            return msid;
        }
        return getUrl(urls, urls.getFeedSlideshow(), msid, null, lang);
    }

    public static String buildUrlWithSuffix(UrlConfig urls, String msid, String lang, String sd) {
        if (urls == null) {
            return msid;
        }
        return getUrl(urls, urls.getFeedMovieReview(), msid, sd, lang);
    }

    /**
     * Unlike the feed builders, this returns null rather than the id when anything is missing. The
     * "<txtPolliD>" token must match exactly, case included.
     */
    public static String buildPollResultUrl(UrlConfig urlConfig, String pollId) {
        if (urlConfig == null
                || TextUtils.isEmpty(pollId)
                || TextUtils.isEmpty(urlConfig.getDeeplinkPolls())) {
            return null;
        } else {
            return urlConfig.getDeeplinkPolls().replace("<txtPolliD>", pollId);
        }
    }

    public static String buildPollVoteUrl(UrlConfig urlConfig, String pollId) {
        if (urlConfig == null
                || TextUtils.isEmpty(pollId)
                || TextUtils.isEmpty(urlConfig.getPollSubmissionApi())) {
            return null;
        } else {
            return urlConfig.getPollSubmissionApi().replace("<txtPolliD>", pollId);
        }
    }

    /**
     * There is no null check here, so urlConfig must be non-null. No language prefix is added, and
     * sd is null, so nothing is appended after the id.
     */
    public static String buildPollInfoUrl(UrlConfig urlConfig, String pollId) {
        return applyPlaceholders(urlConfig.getPollEmbedList(), pollId, null);
    }

    /**
     * Falls back to the id itself, not null. "<catid>" is replaced only when a category id is
     * given; otherwise the token stays.
     */
    public static String buildUrlWithCategory(UrlConfig urlConfig, String id, String categoryId) {
        if (urlConfig == null
                || TextUtils.isEmpty(id)
                || TextUtils.isEmpty(urlConfig.getFeedCommentList())) {
            return id;
        } else {
            String url = urlConfig.getFeedCommentList().replace("<msid>", id);
            if (!TextUtils.isEmpty(categoryId)) {
                url = url.replace("<catid>", categoryId);
            }
            return url;
        }
    }

    /**
     * All three URLs are built before validation, so a null urlConfig fails inside
     * buildPollInfoUrl. A null submit-vote URL is still accepted; only the id, info URL and result
     * URL are required.
     */
    public static PollEmbed buildPollInfo(UrlConfig urlConfig, String pollId) {
        String url = buildPollInfoUrl(urlConfig, pollId);
        String resultUrl = buildPollResultUrl(urlConfig, pollId);
        String submitVoteUrl = buildPollVoteUrl(urlConfig, pollId);
        if (TextUtils.isEmpty(pollId)
                || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(resultUrl)) {
            return null;
        }
        PollEmbed item = new PollEmbed();
        item.setAll(url, resultUrl, submitVoteUrl);
        return item;
    }

    /**
     * Differs from buildMsidUrl only when the config is null: this returns the id, buildMsidUrl
     * returns null.
     */
    public static String buildMsidUrlOrDefault(UrlConfig urls, String id) {
        if (urls == null) {
            return id;
        }
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(urls.getLiveBlogUrl())) {
            return null;
        }
        return urls.getLiveBlogUrl().replace("msidNumber", id);
    }

    public static String buildMsidUrl(UrlConfig urlConfig, String id) {
        if (urlConfig == null
                || TextUtils.isEmpty(id)
                || TextUtils.isEmpty(urlConfig.getLiveBlogUrl())) {
            return null;
        } else {
            return urlConfig.getLiveBlogUrl().replace("msidNumber", id);
        }
    }

    public static boolean hasText(String input) {
        // Whitespace-only input counts as having no text, e.g. "  " gives false.
        return input != null && !TextUtils.isEmpty(input.trim());
    }

    public static boolean isEmptyItem(SectionItem item) {
        if (item == null) {
            return true;
        }

        // type 2 items need a default url to be usable
        return item.getType() == 2
                && TextUtils.isEmpty(item.getDefaultUrl());
    }

    /**
     * Returns "" rather than null when nothing qualifies. Whitespace-only entries count as
     * non-empty because nothing is trimmed, e.g. ("", null, " ", "a") gives " ".
     */
    public static String firstNonEmpty(CharSequence... inputs) {
        if (inputs != null && inputs.length > 0) {
            for (CharSequence input : inputs) {
                if (!TextUtils.isEmpty(input)) {
                    return input.toString();
                }
            }
        }
        return "";
    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        email = email.trim();
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        String EMAIL_STRING = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        return Pattern.compile(EMAIL_STRING, Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    // Indian mobile number, optionally prefixed with +91, 91, 091 or 0
    public static boolean isValidMobileNumber(String number) {
        // The input must be non-null. After the optional prefix, the ten digits must start with 7,
        // 8 or 9; spaces are allowed around the hyphen, so "+91 - 9876543210" matches.
        return number.matches("^(?:(?:\\+|0{0,2})91(\\s*[\\-]\\s*)?|[0]?)?[789]\\d{9}$");
    }


    /**
     * The separator goes only between kept values: (", ", "a", "", "b") gives "a, b", and
     * all-empty input gives "".
     */
    public static String joinNonEmpty(String separator, String... values) {
        StringBuilder sb = new StringBuilder();
        String space = "";
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                sb.append(space);
                sb.append(value);
                space = separator;
            }
        }
        return sb.toString();
    }

    public static boolean haveSameUid(NewsItem2 item1, NewsItem2 item2) {
        if (item1 == null || item2 == null) {
            return false;
        }
        String u1 = item1.getUID();
        String u2 = item2.getUID();
        // Two items that both lack a UID are never treated as the same.
        if (TextUtils.isEmpty(u1) || TextUtils.isEmpty(u2)) {
            return false;
        }
        return u1.equalsIgnoreCase(u2);
    }

    private static String getUrl(UrlConfig urls, String tempId, String msid, String sd, String lang) {
        String url;

        url = applyPlaceholders(tempId, msid, sd);

        return getLangTag(urls, lang) + url;
    }

    public static boolean isActionRequired(NewsItem2 newsItem, boolean b) {
        if (newsItem == null) {
            return false;
        }
        // Type 0 never needs action and unknown types always do. Type 1 needs the flag plus both
        // ad fields to be non-empty.
        switch (newsItem.getType()) {
            case 0:
                return false;
            case 1:
                return b && !TextUtils.isEmpty(newsItem.getAdCategoryField()) && !TextUtils.isEmpty(newsItem.getAdSlotName());
            default:
                return true;
        }
    }

    // Prefix for the given language key, falling back to the "t" entry
    public static String getLangTag(UrlConfig urls, String lang) {
        if (urls == null) {
            return "";
        }
        // An empty key is looked up as "t". The result is still empty when the "t" entry itself is
        // empty.
        String tag = TextUtils.isEmpty(lang) ? "t" : lang;
        String value = urls.getExtraUrls().get(tag);
        if (TextUtils.isEmpty(value)) {
            value = urls.getExtraUrls().get("t");
        }
        return value;
    }

    /**
     * Same pattern as buildTaggedUrl but with the recipe template.
     */
    public static String buildStoryUrl(UrlConfig urls, String msid, String lang, String sd, String tag) {
        if (urls == null) {
            return msid;
        }
        String url = getUrl(urls, urls.getFeedRecipe(), msid, sd, lang);
        if (!TextUtils.isEmpty(tag)) {
            url = url.replace("<tag>", tag);
        }
        return url;
    }

    public static String appendFacebookSdk(String html) {
        // Only the exact text "<script>" blocks the append. A tag with attributes such as "<script
        // src=...>" does not, so the loader is still added.
        if (html.contains("<script>")) return html;
        html += "<script async defer src=\"https://connect.facebook.net/en_US/sdk.js\"></script>";
        return html;
    }

    public static String appendInstagramSdk(String html) {
        // Same exact "<script>" check as appendFacebookSdk, with the embed loader script instead.
        if (html.contains("<script>")) return html;
        html += "<script async defer src=\"//platform.instagram.com/en_US/embeds.js\"></script>";
        return html;
    }

    /**
     * The AdItem is created only on the first non-empty node, so the result is null when every
     * node is empty and callers must check for null.
     */
    public static AdItem collectTextNode(CharSequence... nodes) {
        AdItem item = null;
        if (nodes != null && nodes.length > 0) {
            for (CharSequence node : nodes) {
                if (!TextUtils.isEmpty(node)) {
                    if (item == null) {
                        item = new AdItem();
                    }
                    item.addPart(node.toString());
                }
            }
        }
        return item;
    }


    /**
     * "&sd=" is appended with no "?" check, so the template is expected to carry a query already.
     * An empty msid leaves "<msid>" in place.
     */
    public static String applyPlaceholders(String template, String msid, String sd) {
        if (TextUtils.isEmpty(template)) return template;

        if (!TextUtils.isEmpty(msid)) {
            template = template.replace("<msid>", msid);
        }

        if (!TextUtils.isEmpty(sd)) {
            template += "&sd=" + sd;
        }

        return template;
    }

    public static boolean isTrue(String dark) {
        // No trimming is done: "TRUE" gives true, " true" gives false.
        return !TextUtils.isEmpty(dark) && dark.equalsIgnoreCase("true");
    }


    public static void addIfNotEmpty(ArrayList<CharSequence> contents, CharSequence content) {
        if (!TextUtils.isEmpty(content)) {
            contents.add(content);
        }
    }

    public static String trimText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        } else {
            return text.trim();
        }
    }

    public static CharSequence fromHtmlText(CharSequence input) {
        return fromHtmlWithHandler(input, null);
    }

    public static CharSequence fromHtmlWithHandler(CharSequence input, Html.TagHandler handler) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // No image getter is passed, so img tags get no drawable; the optional handler receives
        // unknown tags.
        return Html.fromHtml(String.valueOf(input), null, handler);
    }

    public static String toHtmlString(CharSequence s) {
        if (TextUtils.isEmpty(s)) {
            // Empty input is returned as is. A non-Spanned input has to be a String, or the cast
            // fails.
            return (String) s;
        }
        if (s instanceof Spanned) {
            return Html.toHtml((Spanned) s);
        }
        return (String) s;
    }

    public static String stripAppsFlyerParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Everything from the first "&af_" on is dropped, later parameters included:
        // "a?x=1&af_s=2&y=3" gives "a?x=1".
        return url.split("&af_")[0];
    }

    public static void addAllNonEmpty(ArrayList<CharSequence> contents, ArrayList<CharSequence> data) {
        // The list is added whole; empty entries inside it are not filtered, unlike addIfNotEmpty.
        if (data != null && data.size() > 0) {
            contents.addAll(data);
        }
    }

    public static CharSequence fromHtmlWithContext(Context context, CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        // A new HtmlTagHandler bound to the context is made for each call.
        return fromHtmlWithHandler(input, new HtmlTagHandler(context));
    }

    public static float parseFloatOrZero(String value) {
        return parseFloatOr(value, 0f);
    }


    /**
     * Trims before parsing, and returns defValue for blank or unparsable text: " 2.5 " gives 2.5,
     * "abc" gives defValue.
     */
    public static Float parseFloatOr(String value, Float defValue) {
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        value = value.trim();
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }

        try {
            return Float.parseFloat(value);

        } catch (Exception ignored) {
        }
        return defValue;
    }

    public static int parseColor(String color, String defColor) {
        // Stays 0, a fully transparent color, when color is invalid and no default is given.
        int c = 0;
        try {
            c = Color.parseColor(color);
        } catch (Exception ignore) {
            if (!TextUtils.isEmpty(defColor)) {
                // This second parse is outside the try, so defColor must itself be a valid color
                // string.
                c = Color.parseColor(defColor);
            }
        }
        return c;
    }

    public static String buildUrlWithBg(UrlConfig urls, String msid, String lang, String bg) {
        if (urls == null) {
            return msid;
        }
        // Uses the comment-count template; "<bg>" is replaced only when bg is non-empty.
        String url = getUrl(urls, urls.getFeedCommentCount(), msid, null, lang);
        if (!TextUtils.isEmpty(bg)) {
            url = url.replace("<bg>", bg);
        }
        return url;
    }

    public static String appendQueryParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        // The builder URL-encodes key and value, so spaces or "&" in the value are escaped.
        builder.appendQueryParameter(key, value);
        uri = builder.build();
        return uri.toString();
    }

    public static int roundUpHalf(int total) {
        // Smallest integer strictly greater than half: 10 gives 6, 9 gives 5.
        return ((int) Math.floor(total / 2.0)) + 1;
    }

    public static int[] parseIntArray(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // Items are not trimmed, so "1,x, 3" gives [1, 0, 0] because " 3" fails to parse.
        String[] arr = number.split(",");
        int[] r = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            r[i] = parseInt(arr[i]);
        }

        return r;
    }

    public static int parseInt(String value) {
        return parseIntOr(value, 0);
    }


    public static int parseIntOr(String value, int defValue) {
        try {
            // Null, blank or non-numeric text all end in defValue.
            return Integer.parseInt(value);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public static Long parseLong(String value) {
        // Returns null, not 0, when parsing fails, so callers must null-check before unboxing.
        return parseLongOr(value, null);
    }

    public static Long parseLongOr(String value, Long defValue) {
        try {
            return Long.parseLong(value);
        } catch (Exception ignored) {
        }
        return defValue;
    }

    public static String reformatDate(String dateString, String inputPattern, String outputPattern) {
        String str = null;
        // English locale, so month and day names are parsed and printed in English whatever the
        // device language.
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.ENGLISH);

        Date date = null;
        try {
            date = inputFormat.parse(dateString);
            if (date != null) {
                String formattedDate = new SimpleDateFormat(outputPattern, Locale.ENGLISH).format(date);
                str = formattedDate;
            }
        } catch (ParseException e) {
            // A parse failure is logged and the method returns null.
            AppLogger.printException(e);
        }
        return str;
    }

    public static Date parseDate(String dateString, String inputPattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            // Returns null on a parse failure after logging it.
            AppLogger.printException(e);
        }
        return date;
    }

    public static boolean isAdvertisement(JsonModel jsonModel) {
        // Video stories count unless hidden, channel entries always count, and anything else, null
        // included, does not.
        if (jsonModel instanceof VideoStoryItem) {
            VideoStoryItem item = (VideoStoryItem) jsonModel;
            return !item.isHidden();
        } else {
            return jsonModel instanceof ChannelInfo;
        }
    }

    static String extractYoutubeId(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        if (str.contains("youtube.com")) {
            if (str.contains("//")) {
                str = str.replace("//", "");
            }
            if (str.contains("www.youtube.com/embed/")) {
                str = str.replace("www.youtube.com/embed/", "");
            }
            if (str.contains("https:")) {
                str = str.replace("https:", "");
            }
            if (str.contains("http:")) {
                str = str.replace("http:", "");
            }
            if (str.contains("?")) {
                str = str.split("\\?")[0];
            }
        }

        return str;
    }

    public static String extractDigits(String url) {
        // Full URLs come back untouched. Otherwise the first run of digits is taken, e.g.
        // "story-12345.cms" gives "12345"; with no digits the input is returned.
        if (TextUtils.isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        Matcher matcher = Pattern.compile("\\d+").matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }
        return url;
    }

    public static int sumItemCounts(Collection<SeatTally> partyTallies) {
        int c = 0;
        // The collection must be non-null; an empty one sums to 0.
        if (partyTallies.size() > 0) {
            for (SeatTally tally : partyTallies) {
                c += tally.getSeatCount();
            }
        }
        return c;
    }

    // "mm:ss" -> total seconds as a string
    public static String toMinutes(String duration) {
        String s = null;
        if (!TextUtils.isEmpty(duration)) {
            try {
                // "5:30" gives "330". Input with no ':' throws inside the try and gives null, and
                // non-numeric parts count as 0.
                String[] p = duration.split(":");
                int min = (ContentUtils.parseInt(p[0]) * 60) + ContentUtils.parseInt(p[1]);
                s = String.valueOf(min);
            } catch (Exception ignore) {
            }
        }
        return s;
    }

    public static String formatNow(String format) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(format, Locale.ENGLISH);

        Date date = null;
        String str = null;
        // Uses the device's current time and default time zone; only the pattern's output language
        // is fixed to English.
        Calendar cal = Calendar.getInstance();
        date = new Date();
        date.setTime(cal.getTimeInMillis());
        str = inputFormat.format(date);
        return str;
    }

    public static String formatTime(String format, long timeInMillis) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(format, Locale.ENGLISH);

        Date date = null;
        String str = null;

        date = new Date();
        // The millis value is an epoch time, formatted in the device's default time zone.
        date.setTime(timeInMillis);
        str = inputFormat.format(date);
        return str;
    }

    public static ArrayList<WidgetConfig> sortByOrder(ArrayList<WidgetConfig> array) {
        // Sorts the given list in place by ascending position and returns that same list.
        // Collections.sort is stable, so equal positions keep their input order.
        Collections.sort(array, new Comparator<WidgetConfig>() {
            @Override
            public int compare(WidgetConfig obj1, WidgetConfig obj2) {
                int order1 = obj1.getPosition();
                int order2 = obj2.getPosition();
                if (order1 > order2) {
                    return 1;
                } else if (order1 < order2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return array;
    }

}
