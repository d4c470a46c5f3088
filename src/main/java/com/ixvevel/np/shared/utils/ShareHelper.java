/*
 * Builds share texts and intents for articles and for the app itself, plus helpers for rating,
 * opening the store and sending a feedback mail. Public entry points that take a
 * ShareContent.Builder first pass it to the short URL provider. In its callback the shortened URL
 * is set, the content is built, usage is tracked, and the text is sent either straight to WhatsApp
 * or through a system chooser. Prefix, link markers, suffixes and fallback texts come from the
 * master feed's settings and localized strings for the context. Both launch paths, and the
 * feedback mail, end by notifying the activity state manager that an ad was dismissed.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.shortener.ShortUrlProvider;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import java.net.URI;
import java.net.URL;

public class ShareHelper {

    /**
     * Text is prefix plus the HTML-rendered title, a newline, the link and viaSuffix. With a
     * source and a URL the link is url?{uriPrefix}a{source}, e.g. uriPrefix x and source b give
     * url?xab; with a source but no URL, UTM parameters are added to the base URL; without a
     * source it stays base URL plus URL.
     */
    private static void shareToWhatsApp(Context context, ShareContent shareContent, String viaSuffix) {
        String prefix = getSharePrefix(context, shareContent.getItem(), shareContent.isHidePrefix());
        String appName = ShareHelper.getAppName(context);
        String uriPrefix = MasterFeedManager.getFeedSettings(context).getUriPrefix();

        String subject = shareContent.getTitle() + "";
        String text = prefix + Html.fromHtml(subject + "");
        // Both getters return empty for null, so this is empty only when base URL and URL are both
        // empty.
        String url = shareContent.getBaseUrl() + shareContent.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(shareContent.getSource())) {
                if (!TextUtils.isEmpty(shareContent.getUrl())) {
                    url = shareContent.getUrl() + "?" + uriPrefix + "a" + shareContent.getSource();
                } else {
                    String uriStr = "utm_source=" + appName + "&utm_medium=whatsapp&utm_campaign=" + shareContent.getCampaign();
                    url = ShareHelper.appendQuery(shareContent.getBaseUrl(), uriStr);
                }
            }
        } else
            url = "";

        text = text + "\n" + url + viaSuffix;

        boolean hasMessage = !TextUtils.isEmpty(shareContent.getMessage());
        if (hasMessage) {
            // A set message replaces the title; with a prefix it follows a | separator, e.g. Name:
            // |message, otherwise the message stands alone.
            if (!TextUtils.isEmpty(prefix))
                text = prefix + "|" + shareContent.getMessage() + "\n" + url + viaSuffix;
            else
                text = prefix + shareContent.getMessage() + "\n" + url + viaSuffix;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Limits the intent to the com.whatsapp package. If startActivity throws, the feed's
            // no-WhatsApp toast is shown in the item's language.
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showShortToast(shareContent.getItem().languageId, context, MasterFeedManager.getFeedState(context).getToastNowhatsapp());
        }
        ActivityStateManager.getInstance(context).notifyAdDismissed();
    }

    /**
     * Uses the publication name, or the app name when that is empty, followed by a colon and a
     * space, e.g. Daily: . A hidden prefix gives the empty string; id must not be null when hide
     * is false.
     */
    private static String getSharePrefix(Context context, PublicationId id, boolean hide) {
        if (!hide) {
            String prefix = id.publicationName;
            if (TextUtils.isEmpty(prefix))
                prefix = context.getResources().getString(R.string.app_name);
            prefix = prefix + ": ";
            return prefix;
        }
        return "";
    }

    /**
     * Joins with & when the URL already has a ?, otherwise with ?, e.g. a.com?x=1 plus y=2 gives
     * a.com?x=1&y=2. An empty base URL or query returns the base URL unchanged.
     */
    public static String appendQuery(String baseUrl, String queryString) {
        if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(queryString)) {
            if (baseUrl.contains("?"))
                baseUrl = baseUrl + "&" + queryString;
            else
                baseUrl = baseUrl + "?" + queryString;
        }
        return baseUrl;
    }

    /**
     * Maps one-letter source codes to campaign names, ignoring case; unknown codes give the empty
     * string.
     */
    public static String getCampaignName(String source) {
        String campaign = "";
        if (source.equalsIgnoreCase("a")) {
            campaign = "onpagesharing";
        } else if (source.equalsIgnoreCase("b")) {
            campaign = "fab";
        } else if (source.equalsIgnoreCase("c")) {
            campaign = "notificationcenter";
        } else if (source.equalsIgnoreCase("d")) {
            campaign = "pushnotification";
        }
        else if (source.equalsIgnoreCase("f")) {
            campaign = "web";
        }
        else if (source.equalsIgnoreCase("e")) {
            campaign = "iln";
        }
        return campaign;
    }

    /**
     * Rebuilding through the multi-argument URI constructor percent-encodes characters that are
     * illegal in a URI, such as spaces; on any failure the input is returned as it was.
     */
    public static String normalizeUrl(String url) {
        try {
            URL u = new URL(url);
            URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
                    u.getPort(), u.getPath(), u.getQuery(), u.getRef());
            url = uri.toURL().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Falls back to the feed's share-post title when the content has no subject.
     */
    public static String getSubjectOrDefault(Context context, ShareContent shareContent) {
        String subject = shareContent.getSubject();
        if (TextUtils.isEmpty(subject))
            subject = MasterFeedManager.getFeedState(context).getTitleSharepost();
        return subject;
    }

    /**
     * Gives the title, then url/{uriPrefix}gd on a new line when a URL is given, then a newline
     * and the short via suffix.
     */
    public static String buildShareText(Context context, String title, String url) {
        String uriPrefix = MasterFeedManager.getFeedSettings(context).getUriPrefix();
        StringBuilder sb = new StringBuilder();
        sb.append(title + "");
        if (!TextUtils.isEmpty(url)) {
            sb.append("\n");
            sb.append(url);
            sb.append("/");
            sb.append(uriPrefix);
            sb.append("gd");
        }
        sb.append("\n");
        sb.append(getShareViaSuffix(context, false));
        return sb.toString();
    }

    /**
     * Always starts with a space. With fullAppName false it appends the via text and the feed's
     * app share URL; with true, or when reading the feed throws, it appends only the via text with
     * colons removed.
     */
    public static String getShareViaSuffix(Context context, boolean fullAppName) {
        StringBuilder sb = new StringBuilder();
        sb.append(" ");
        if (!fullAppName) {
            try {
                String appName = MasterFeedManager.getFeedState(context).getAppShareUrl();
                sb.append(context.getString(R.string.share_via_text));
                sb.append(" ");
                sb.append(appName);
            } catch (Exception e) {
                sb.append(context.getString(R.string.share_via_text).replace(":", ""));
            }
        } else {
            sb.append(context.getString(R.string.share_via_text).replace(":", ""));
        }
        return sb.toString();
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    /**
     * Derives the link like shareToWhatsApp, but with marker g instead of a and utm_medium
     * socialplatformname, then opens the chooser with showTitle false, so the suffix carries the
     * app share URL.
     */
    private static void shareSocial(Context context, ShareContent shareContent, String defSubject, boolean hasImage, Uri imgUri) {
        String appName = ShareHelper.getAppName(context);
        String uriPrefix = MasterFeedManager.getFeedSettings(context).getUriPrefix();
        String url = shareContent.getBaseUrl() + shareContent.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(shareContent.getSource())) {
                if (!TextUtils.isEmpty(shareContent.getUrl())) {
                    url = shareContent.getUrl() + "?" + uriPrefix + "g" + shareContent.getSource();
                } else {
                    String uriStr = "utm_source=" + appName + "&utm_medium=socialplatformname&utm_campaign=" + shareContent.getCampaign();
                    url = ShareHelper.appendQuery(shareContent.getBaseUrl(), uriStr);
                }
            }
        } else {
            url = "";
        }
        startShareChooser(defSubject, shareContent, url, context, false, shareContent.getItem(), shareContent.isHidePrefix(), hasImage, imgUri);
    }

    public static void openPlayStore(Context context) {
        try {
            // Opens this package's store listing through the market scheme; if no app handles it,
            // a toast is shown.
            String url = "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);

        } catch (Exception e) {
            AppUtils.showToastText(context, "App not found");
        }
    }

    /**
     * Handler() binds to the calling thread's looper, so this must run on a thread with one, such
     * as the main thread. The rate toast appears two seconds later, while the store opens at once
     * and the ad listener records the rating.
     */
    public static void showRateApp(Context ctx, PublicationId publicationId, boolean fromSetting) {
        new Handler().postDelayed(() -> showRateToast(ctx, publicationId), 2000);
        String prefix = null;
        if (fromSetting)
            prefix = "Settings";

        // Category is AppRate-Settings when opened from settings and AppRate otherwise; the label
        // is the app version.
        AnalyticsTracker.trackEventWithCategory(ctx, !TextUtils.isEmpty(prefix) ? "AppRate-" + prefix : "AppRate", "Rate", com.ixvevel.np.baseutils.util.AppUtils.getVersionName(ctx));
        openPlayStore(ctx);
        ActivityStateManager.getInstance(ctx).getAdListener().markRated();
    }

    /**
     * shareToTarget acts only on WHATSAPP.
     */
    public enum ShareTarget {
        WHATSAPP;
    }

    /**
     * Sends DMP usage only when an image URL is set: one share:name/image event, with /variant
     * when a variant exists, and one Mode: event with appsPrefix, both under the region check in
     * trackDmpEvent.
     */
    private static void recordShareUsage(Context ctx, ShareContent shareContent, String appsPrefix) {
        if (!TextUtils.isEmpty(shareContent.getImageUrl())) {
            String param = "share:" + AnalyticsTracker.getLowerItemName(shareContent.getItem()) + "/" + shareContent.getImageUrl();
            if (!TextUtils.isEmpty(shareContent.getVariant()))
                param = param + "/" + shareContent.getVariant();
            AnalyticsTracker.trackDmpEvent(ctx, "ua", param);
            AnalyticsTracker.trackDmpEvent(ctx, "ua", "Mode:" + appsPrefix);
        }
    }

    private static void startShareChooser(String defSubject, ShareContent shareContent, String url, Context context, boolean showTitle, PublicationId publicationId, boolean hidePrefix, boolean hasImage, Uri imgUri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The subject is set only when the content has a title, with the prefix in front when one
        // applies.
        String prefix = getSharePrefix(context, publicationId, hidePrefix);
        String title = defSubject;
        // An empty subject falls back to the feed's share-through text for the chooser title.
        if (TextUtils.isEmpty(title))
            title = MasterFeedManager.getFeedState(context).getShareThroughText();
        if (!TextUtils.isEmpty(shareContent.getTitle())) {
            if (!TextUtils.isEmpty(prefix)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, prefix + " : " + shareContent.getTitle());
            } else
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareContent.getTitle());
        }
        String text = "";
        if (!TextUtils.isEmpty(shareContent.getMessage())) {
            text = shareContent.getMessage();
        } else {
            // Without a message the title is used, so the title must not be null on this path.
            text = shareContent.getTitle().toString();
        }
        if (!TextUtils.isEmpty(url)) {
            text += "\n" + url;
        }
        // The suffix already starts with a space, so two spaces separate it from the text.
        text += " " + ShareHelper.getShareViaSuffix(context, showTitle);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        // Read permission lets the receiving app open the content URI, and the type the content
        // resolver reports replaces the text/plain set above.
        if (hasImage && imgUri != null) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(imgUri, context.getContentResolver().getType(imgUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        }

        try {
            // The chooser title is first styled for the item's language; NEW_TASK allows starting
            // from a context that is not an activity.
            Intent intent = Intent.createChooser(shareIntent, "" + TextStyles.createStyledText(context, title, publicationId.languageId)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // Retries with the plain title; the toast shows only when both launches fail.
                Intent intent = Intent.createChooser(shareIntent, title).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                AppUtils.showToastText(context, "App not found");
            }
        }
        ActivityStateManager.getInstance(context).notifyAdDismissed();
    }

    /**
     * Shares the app itself from feed values, without URL shortening or usage tracking; showTitle
     * true gives the suffix without the app share URL.
     */
    public static void shareApp(Context context, PublicationId publicationId, boolean hidePrefix) {
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
        String url = localizedStrings.getAppShareUrl(), message = localizedStrings.getAppShareMessage();
        ShareContent.Builder builder = new ShareContent.Builder();
        builder.setTitle(localizedStrings.getAppShareTitle()).setSubject(localizedStrings.getShareThroughText()).setBaseUrl(url).setMessage(message)
                .setItem(publicationId).setHidePrefix(hidePrefix);
        ShareContent shareContent = builder.build();
        String defSubject = shareContent.getSubject();
        if (TextUtils.isEmpty(defSubject))
            defSubject = MasterFeedManager.getFeedState(context).getTitleSharepost();
        startShareChooser(defSubject, shareContent, shareContent.getBaseUrl(), context, true, shareContent.getItem(), shareContent.isHidePrefix(), false, null);
    }

    public static void shareWithImage(Context context, ShareContent.Builder builder, Uri imgUri) {
        // The content is built inside the shortener callback, so the shortened URL replaces any
        // URL set earlier and nothing is shared before the callback runs.
        ShortUrlProvider.getShortUrlProvider(context).shortenUrl(builder, url -> {
            builder.setUrl(url);
            ShareContent shareContent = builder.build();
            String defSubject = getSubjectOrDefault(context, shareContent);

            AppUtils.saveSubscribeDismiss(context, 0L, false);

            ShareHelper.trackShareEvent(context, shareContent);
            shareSocial(context, shareContent, defSubject, true, imgUri);
        });
    }

    public static void sendFeedbackEmail(Context context) {
        // Falls back to an empty id when none is saved under this key.
        String uid = PrefsHelper.getString(context, "GROWTH_RX_UI_ID", "");
        String subject = MasterFeedManager.getFeedState(context).getTextFeedbackmailSub();
        String email = MasterFeedManager.getFeedSettings(context).getFeedbackEmail();
        // Fills <ver> with the app version and <channel> with the app identifier; a null subject
        // is left null.
        if (!TextUtils.isEmpty(subject)) {
            subject = subject.replace("<ver>", com.ixvevel.np.baseutils.util.AppUtils.getVersionName(context));
            subject = subject.replace("<channel>", AnalyticsTracker.getAppIdentifier(context));
        }
        // A fixed notice followed by app version, stored id, device maker and model, and OS
        // version, each on its own line.
        String body = "\n\n" + "Below information is required to address your issue in more detail. Please do not delete/modify this information." +
                "App Version - " + com.ixvevel.np.baseutils.util.AppUtils.getVersionName(context) + "\n" +
                "SeldeLix Uid - " + uid  + "\n" +
                "Device Model - " + Build.MANUFACTURER+ " "+Build.MODEL + "\n" +
                "OS Version - " + Build.VERSION.RELEASE + "\n";

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // ACTION_SENDTO with mailto: data limits the chooser to mail apps.
        emailIntent.setData(Uri.parse("mailto:"));
        // Sends to each comma-separated address in the feed's feedback email; a null email throws
        // here.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email.split(","));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        String title = MasterFeedManager.getFeedState(context).getShareThroughText();
        try {
            Intent intent = Intent.createChooser(emailIntent, "" + title);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = Intent.createChooser(emailIntent, title);
                context.startActivity(intent);

            } catch (Exception ex) {
                AppUtils.showToastText(context, "App not found");
            }
        }
        ActivityStateManager.getInstance(context).notifyAdDismissed();
    }

    /**
     * Takes the same steps as shareWithImage but shares without an image.
     */
    public static void shareLink(Context ctx, ShareContent.Builder builder) {
        ShortUrlProvider.getShortUrlProvider(ctx).shortenUrl(builder, url -> {
            builder.setUrl(url);
            ShareContent content = builder.build();
            String defSubject = getSubjectOrDefault(ctx, content);

            AppUtils.saveSubscribeDismiss(ctx, 0L, false);
            ShareHelper.trackShareEvent(ctx, content);
            shareSocial(ctx, content, defSubject, false, null);
        });
    }
    /**
     * Takes the same steps as shareLink.
     */
    public static void shareLinkFallback(Context ctx, ShareContent.Builder builder) {
        ShortUrlProvider.getShortUrlProvider(ctx).shortenUrl(builder, url -> {
            builder.setUrl(url);
            ShareContent content = builder.build();
            String defSubject = getSubjectOrDefault(ctx, content);

            AppUtils.saveSubscribeDismiss(ctx, 0L, false);
            ShareHelper.trackShareEvent(ctx, content);
            shareSocial(ctx, content, defSubject, false, null);
        });
    }

    /**
     * category and shareInfo only feed the analytics event, while shareSuffix is appended after
     * the link in the shared text.
     */
    public static void shareToTarget(Context ctx, ShareContent.Builder builder, ShareTarget target, String category, String shareInfo, String shareSuffix) {
        ShortUrlProvider.getShortUrlProvider(ctx).shortenUrl(builder, url -> {
            builder.setUrl(url);
            ShareContent shareContent = builder.build();

            if (target == ShareTarget.WHATSAPP) {
                AnalyticsTracker.trackEventWithCategory(ctx, "Share", category, "WApps-" + shareInfo);
                AppsFlyerTracker.getInstance(ctx.getApplicationContext()).trackEvent("social.whatsapp.shared");
                ShareHelper.recordShareUsage(ctx, shareContent, "WApps-");
                shareToWhatsApp(ctx, shareContent, shareSuffix);
            }
        });
    }

    /**
     * Shows the feed's five-star copy as a long toast and then tracks it as an RTAToast event.
     * Copy without <star icon> gives a plain styled toast. With the marker, the text before the
     * first < and after the first > are placed around a 25dp star image in a custom layout. Null
     * or empty copy, context or publication id show nothing.
     */
    private static void showRateToast(Context mContext, PublicationId publicationId) {
        if (mContext != null && publicationId != null) {
            String dismissCopy = MasterFeedManager.getFeedState(mContext).getRateAppFiveStar();
            if (dismissCopy != null && !dismissCopy.equalsIgnoreCase("")) {
                if (!dismissCopy.contains("<star icon>"))
                    Toast.makeText(mContext, TextStyles.createStyledText(mContext, dismissCopy, publicationId.languageId), Toast.LENGTH_LONG).show();
                else if (dismissCopy.contains("<star icon>")) {
                    View rateToastView = View.inflate(mContext, R.layout.custom_rate_toast, null);
                    LinearLayout customToastContainer = (LinearLayout) rateToastView.findViewById(R.id.custom_toast_container);
                    TextView tv = new LanguageFontTextView(mContext);
                    // Skips the leading text when the copy starts with the marker.
                    if (dismissCopy.indexOf("<") != 0) {
                        tv.setText(TextStyles.createStyledText(mContext, dismissCopy.substring(0, dismissCopy.indexOf("<")), publicationId.languageId));
                        tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        customToastContainer.addView(tv);
                    }
                    ImageView imgView = new ImageView(mContext);
                    // Converts 25dp for the star size and 4dp for its padding into pixels for this
                    // screen.
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, mContext.getResources().getDisplayMetrics());
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, mContext.getResources().getDisplayMetrics());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
                    imgView.setLayoutParams(layoutParams);
                    imgView.setPadding(padding, padding, padding, padding);
                    Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.star);
                    imgView.setImageDrawable(drawable);
                    customToastContainer.addView(imgView);

                    // Adds trailing text only when something follows the first >, e.g. Rate <star
                    // icon> ends at > and adds none.
                    if (dismissCopy.length() != dismissCopy.indexOf(">") + 1) {
                        String lastText = dismissCopy.substring(dismissCopy.indexOf(">") + 1);
                        TextView tv1 = new LanguageFontTextView(mContext);
                        tv1.setText(TextStyles.createStyledText(mContext, lastText, publicationId.languageId));
                        tv1.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                        customToastContainer.addView(tv1);
                    }

                    Toast customToast = new Toast(mContext);
                    // Shown at the bottom, raised by an offset of 120 pixels.
                    customToast.setGravity(Gravity.BOTTOM, 0, 120);
                    customToast.setDuration(Toast.LENGTH_LONG);
                    customToast.setView(rateToastView);
                    customToast.show();
                }
                AnalyticsTracker.trackEventWithCategory(mContext, "RTAToast", "Show", "RTAText-" + dismissCopy);
            }
        }
    }

    /**
     * Records a share three ways: DMP usage with mode Share, a Share event whose category and
     * label come from the content, and an attribution event named socialshared.Share.
     */
    private static void trackShareEvent(Context ctx, ShareContent shareContent) {
        ShareHelper.recordShareUsage(ctx, shareContent, "Share");
        AnalyticsTracker.trackEventWithCategory(ctx, "Share", shareContent.getCategory(), "Share-" + shareContent.getLabel());
        AppsFlyerTracker.getInstance(ctx).trackEvent("socialshared.Share");
    }
}
