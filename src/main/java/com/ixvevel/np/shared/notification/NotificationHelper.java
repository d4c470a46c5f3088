/*
 * Turns incoming pushes into Android notification builders and tracks whether they were delivered.
 * buildPushPayload first flattens a received PushMessage into a JSON object. createNotification
 * then merges that object with stored unread pushes and keeps the displayable ones. From these it
 * builds either one notification, through buildSingleNotification and buildPushNotification, or a
 * summary, through buildStackedNotification and buildNotification. Both build paths pass through
 * canSendNotification, which keeps a per-day push count in shared preferences, and both read the
 * same sound and vibration preferences; the builders are returned for the caller to post.
 */
package com.ixvevel.np.shared.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvevel.np.core.base.AppLogger;
import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdRequestHelper;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.PushNotificationStore;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.push.receiver.ShareBroadcastReceiver;
import com.ixvevel.np.shared.push.service.PushNotificationBuilder;
import com.ixvevel.np.shared.push.service.PushPayload;
import com.ixvevel.np.shared.ui.activity.DirectDeeplinkActivity;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ShareHelper;
import com.ixvevel.np.shared.utils.TextStyles;

import app.article.parser.ContentUtils;
import app.push.PushAction;
import app.push.PushMessage;
import app.push.PushActionType;

import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {

    /**
     * Replaces the bundle's actions extra with a JSON object whose "^d" entry is the given deep
     * link, so anything reading that extra later gets the rewritten link. A null bundle is left
     * alone, and JSON errors are only logged.
     */
    private static void setDeepLinkExtra(Bundle bundle, String dl) {
        if (bundle != null) {
            try {
                bundle.remove("com.urbanairship.actions");
                JSONObject object = new JSONObject();
                object.put("^d", dl);
                bundle.putString("com.urbanairship.actions", object.toString());
            } catch (Exception e) {
                com.ixvevel.np.nplogger.AppLogger.printException(e);
            }

        }

    }

    /**
     * Builds the stacked summary from a list of pushes. It applies the daily quota, gathers at
     * most five display lines, cancels the individual notifications it replaces and fills two
     * custom layouts. It returns null, after tracking non-delivery, when the quota refuses the
     * push. It also returns null when a displayable entry has no readable "message".
     */
    public static NotificationCompat.Builder buildNotification(final Context context,final PushNotificationBuilder pushNotificationBuilder, final JSONArray jsonArray) {


        // Cricket pushes bypass the daily limit in canSendNotification, so the flag has to be read
        // before that gate.
        boolean isCricket =  false;
        if( pushNotificationBuilder.getData()!=null){
            isCricket = pushNotificationBuilder.getData().optBoolean("isCricket",false);
        }

        // canSendNotification also increments today's counter when it lets a non-cricket push
        // through, so it must be called exactly once per notification built.
        if (!canSendNotification(context, pushNotificationBuilder.isPriorityPush(), isCricket)) {
            trackNotDelivered(context, pushNotificationBuilder.getPayload().getJson());
            return null;
        }

        JSONObject jsonData;
        List<String> messageLines = new ArrayList<String>();
        try {

            // Only displayable entries contribute lines, and the loop stops at five to match the
            // five text rows of the big layout; for example, eight displayable entries give the
            // messages of the first five.
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonData = (JSONObject) jsonArray.get(i);
                if (isDisplayable(jsonData)) {
                    messageLines.add(jsonData.getString("message"));
                }
                if (messageLines.size() >= 5) {
                    break;
                }
            }
        } catch (JSONException e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
            return null;
        }

        // Falls back to the app icon so that later code reading the large icon always finds a
        // bitmap.
        if (pushNotificationBuilder.getLargeIcon() == null) {
            pushNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        }

        final NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        final int iconResource = R.drawable.icon_statusbar;
        // Removes the separately shown notifications of the pushes now folded into this summary,
        // using the displayPushId stored on each entry.
        cancelDisplayedPushes(notificationManager,jsonArray);

        // The sub text defaults to the app's display name when the builder has none.
        String appName = pushNotificationBuilder.getSubText();
        if (TextUtils.isEmpty(appName)) {
            appName = ShareHelper.getAppName(context);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, SeldeLixManager.channelId);

        // DEFAULT_LIGHTS is only a baseline here. The sound and vibration block below replaces it
        // through setDefaults when the push is not silent and at least one of the two preferences
        // is on.
        builder.setSmallIcon(iconResource)
                .setContentIntent(pushNotificationBuilder.getContentIntent())
                .setContentTitle(pushNotificationBuilder.getTitle())
                .setSubText(appName)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX)
                .setWhen(System.currentTimeMillis());


        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        boolean isVibEnabled = preferences.getBoolean("notificationVibration\u00dfEnabled", true);
        boolean isAudioEnabled = preferences.getBoolean("notificationSoundEnabled", true);

        // Both preferences default to true when unset. For example, a push that is not silent,
        // with sound off and vibration on, gets DEFAULT_VIBRATE. A silent push keeps lights only,
        // whatever the preferences say.
        if (!pushNotificationBuilder.isSilent() && isAudioEnabled && isVibEnabled) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else if (!pushNotificationBuilder.isSilent() && isVibEnabled) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else if (!pushNotificationBuilder.isSilent() && isAudioEnabled) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }

        // Delivery is tracked as stacked at this point, before the views are built; the builder
        // itself is returned without being posted.
        trackDeliveredWithStack(context,pushNotificationBuilder.getPayload().getJson(), true);

        // The expanded layout shows the app name as its title and the builder message ("Tap to
        // view" or "N more alerts" from buildStackedNotification) as its text, with the collected
        // lines below.
        RemoteViews views = createBigImageViews(context,appName,pushNotificationBuilder.getMessage(),messageLines);
        builder.setCustomBigContentView(views);

        RemoteViews smallViews = createSmallContentViews(context,appName,pushNotificationBuilder.getTitle());
        builder.setCustomContentView(smallViews);

        return builder;
    }

    public static void trackDelivered(Context context, JSONObject jsonData) {
        trackDeliveredWithStack(context, jsonData, false);
    }

    /**
     * Sends a "Notification delivered" analytics event; its action is the language name for
     * langCode and its label comes from buildTrackingLabel. langCode must parse as an integer: an
     * empty or non-numeric value throws inside the try, is logged, and no event is sent.
     */
    public static void trackDeliveredWithStack(Context context, JSONObject jsonData, boolean isStacked) {
        try {
            if (context == null || context.getApplicationContext() == null) {
                return;
            }

            String langId = jsonData.optString("langCode");
            AnalyticsTracker.trackProperties(context, new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("Notification delivered")
                    .setAction(AppUtils.getLanguageNameById(context,
                            Integer.parseInt(langId))).setLabel(buildTrackingLabel(jsonData, isStacked, true)).build());

        } catch (Exception e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
        }
    }

    /**
     * Sends the same event shape under "Notification not delivered", with no stacked marker in the
     * label. Every failure, including a non-numeric langCode, is swallowed without logging.
     */
    public static void trackNotDelivered(Context context, JSONObject jsonObject) {
        try {
            String langId = jsonObject.optString("langCode");
            AnalyticsTracker.trackProperties(context, new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                    .setCategory("Notification not delivered")
                    .setAction(AppUtils.getLanguageNameById(context,
                            Integer.parseInt(langId)))
                    .setLabel(buildTrackingLabel(jsonObject, false,
                            false))
                    .build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds one notification for a single push JSON. The keys message, dl, su, uuid and
     * isLongPush are mandatory: a missing one throws JSONException, which is logged, and the
     * method returns null. For example, a payload from buildPushPayload whose deep link did not
     * resolve to an article has no "su" and yields null here.
     */
    public static NotificationCompat.Builder buildSingleNotification(final Context context,final JSONObject jsonObject, Bundle bundle, int uniqueId) {
        String message, aurl, title;
        int languageId;
        NotificationCompat.Builder builder = null;
        try {
            message = jsonObject.getString("message");
            aurl = jsonObject.getString("dl");
            title = jsonObject.getString("su");
            String uuid = jsonObject.getString("uuid");
            String langCode = jsonObject.optString("langCode");
            String plid = jsonObject.optString("plid");
            String pushId = jsonObject.optString("notificationid");
            boolean isRichNotification = jsonObject.optBoolean("isRichNotification", false);
            if (context != null) {
                AppLogger.logMessage("NotificationType: non-stack, Title:" + message + ", Deeplink:" + aurl + ", Module: Push ," +
                        "Languages:" + AppUtils.getSelectedLanguageNames(context) + ", Category: Push");
            }
            if (bundle != null && !TextUtils.isEmpty(aurl) && !aurl.contains("-$|$-notiftitle=")) {
                aurl = aurl + "-$|$-" + "notiftitle=" + message;
                if (!aurl.contains("-$|$-isFromNotification=")) {
                    aurl = aurl + "-$|$-" + "isFromNotification=" + "true-$|$-" + "uniqueID=" + uniqueId;
                }
                setDeepLinkExtra(bundle, aurl);
            }
            boolean isPush = jsonObject.getBoolean("isLongPush");
            // The language id is the part of plid before the first colon, so "12:abc" gives 12. A
            // plid with no colon keeps the resource default, and a non-numeric prefix is logged
            // and also keeps the default.
            languageId = context.getResources().getInteger(R.integer.default_language_id);
            try {
                String[] arr = plid.split(":");
                if (arr.length > 1) {
                    languageId = Integer.parseInt(arr[0]);
                }
            } catch (Exception e) {
                com.ixvevel.np.nplogger.AppLogger.printException(e);
            }
            boolean isImportant = jsonObject.optBoolean("isImportant", false);
            // The publication name derived from the language id and plid is used both as channelId
            // and as the builder's publication name.
            PublicationId pubId = PublicationId.create(languageId, plid);
            String channelId = pubId.publicationName;

            PushPayload payload = new PushPayload();
            payload.setJson(jsonObject);


            PushNotificationBuilder pushNotificationBuilder = new PushNotificationBuilder();
            pushNotificationBuilder.setImportant(isImportant)
                    .setId(uuid)
                    .setData(jsonObject)
                    .setMessage(message)
                    .setSubject(title)
                    .setContentIntent(createContentIntent(context, aurl, message,
                            langCode, plid, null, null, null, false,
                            isRichNotification, pushId))
                    .setShareEnabled(true)
                    .setSaveEnabled(false)
                    .setSaveIntent(null)
                    .setSilent(false)
                    .setPublication(pubId)
                    .setPublicationName(channelId)
                    .setBigPictureUrl( jsonObject.optString("bigPicture"))
                    .setPayload(payload)
                    .setLongPush(isPush)
                    .setNotificationId(pushId);
            // Hands off to buildPushNotification, which applies the daily quota, loads any big
            // picture and tracks delivery.
            builder = buildPushNotification(context,pushNotificationBuilder);


        } catch (JSONException e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
        }
        return builder;

    }

    /**
     * Builds the summary for several displayable pushes. The title counts the displayable entries,
     * and the content says how many go beyond the five lines the layout can show. Seven entries
     * give "7 news alerts" and "2 more alerts", six give "1 more alert", and five or fewer keep
     * "Tap to view".
     */
    private static NotificationCompat.Builder buildStackedNotification(final Context context, final JSONArray jsonArray, Bundle bundle) {
        int totalUnreadNotifications = 0;
        String content = "Tap to view";
        NotificationCompat.Builder builder = null;
        try {


            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                if (isDisplayable((JSONObject) jsonArray.get(i))) {
                    ++totalUnreadNotifications;
                }
            }
            String title = totalUnreadNotifications + " news alert";
            if (totalUnreadNotifications > 1) {
                title += "s";
            }
            if (totalUnreadNotifications > 5) {
                content = (totalUnreadNotifications - 5) + " more alert";
                if (totalUnreadNotifications - 5 > 1) {
                    content += "s";
                }
            }

            int langId = AppUtils.getDefaultLanguageId(context);
            // The summary's deep link is the scheme with "://open", the default publication,
            // type=nc and a random uniqueID. It is written into the bundle's actions extra as well
            // as into the content intent.
            String aurl = context.getResources().getString(R.string.scheme) + "://open" +
                    "-$|$-pub=" + context.getResources().getString(R.string.default_publication_id) +
                    "-$|$-type=nc" + "-$|$-uniqueID=" + new SecureRandom().nextInt();
            setDeepLinkExtra(bundle, aurl);
            boolean isImportant = false;
            // The first entry's isImportant and notificationid stand for the whole stack; a
            // failure to read them is logged and leaves false or "" in place.
            try {
                isImportant = jsonArray.getJSONObject(0).optBoolean("isImportant", false);
            } catch (Exception e) {
                com.ixvevel.np.nplogger.AppLogger.printException(e);
            }
            AppLogger.logMessage("NotificationType: Stack, Title:" + content + ", Deeplink:" + aurl + ", Module: Push ," +
                    "Languages:" + AppUtils.getSelectedLanguageNames(context) + ", Category: Push");
            String pushId = "";
            try {
                pushId = jsonArray.getJSONObject(0).optString("notificationid");
            } catch (Exception e) {
                com.ixvevel.np.nplogger.AppLogger.printException(e);
            }

            // The first entry also serves as payload and data, so delivery tracking and the
            // isCricket check in buildNotification both read that entry.
            PushPayload payload = new PushPayload();
            payload.setJson(jsonArray.getJSONObject(0));
            PushNotificationBuilder notificationBuilder = new PushNotificationBuilder();
            // Every stacked summary shares the fixed id "10001", and its intent is flagged as
            // stacked with the screen "notification center/list".
            notificationBuilder.setId("10001")
                    .setMessage(content)
                    .setData(jsonArray.getJSONObject(0))
                    .setPayload(payload)
                    .setImportant(isImportant)
                    .setShareUrl("")
                    .setContentIntent(createPendingIntent(context, aurl, "", String.valueOf(langId),
                    context.getResources().getString(R.string.default_publication_id), null, null, "notification center/list", true,
                            false))
                    .setShareEnabled(false)
                    .setSaveEnabled(false)
                    .setSaveIntent(null)
                    .setStacked(true)
                    .setLongPush(true)
                    .setSummaryTitle(title).setNotificationId(pushId);

            builder = buildNotification(context,notificationBuilder, jsonArray);

        } catch (JSONException e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
        }
        return builder;

    }

    /**
     * Stamps the current time under key_last_push_received_time; a null context skips the write.
     */
    public static void saveLastPushReceivedTime(final Context context) {
        if (context != null) {
            PrefsHelper.putLong(context, "key_last_push_received_time", System.currentTimeMillis());
        }
    }

    /**
     * Keeps the latest push in two places: as a JSON string in shared preferences and in
     * PushNotificationStore. A null json is written to preferences as the string "null".
     */
    public static void saveLatestPush(final Context context, JSONObject json) {
        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        preferences.edit().putString("keyLatestPushValue", String.valueOf(json)).apply();
        PushNotificationStore.getInstance(context.getApplicationContext()).save(json);
    }
    /**
     * Cancels each displayable entry that carries a non-negative displayPushId; any exception is
     * logged and ends the loop.
     */
    private static void cancelDisplayedPushes(NotificationManager notificationManager, JSONArray jsonArray) {

        try {
            JSONObject item;
            for (int i = 0; i < jsonArray.length(); i++) {
                item = jsonArray.optJSONObject(i);

                if (isDisplayable(item) && getDisplayPushId(item) >= 0) {
                    notificationManager.cancel(item.optInt("displayPushId"));
                }
            }
            // cancels a push shown earlier with the fixed default id
            notificationManager.cancel(1004);

        } catch (Exception e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
        }

    }

    /**
     * -1 means no display id was assigned; buildPushPayload stores the id only when it is
     * non-negative.
     */
    public static int getDisplayPushId(JSONObject item) {
        return item.optInt("displayPushId", -1);
    }

    /**
     * Keeps the entries whose isRead is false and whose langCode, or plid prefix when langCode is
     * empty, is among the selected languages or is "0". Returns null for a null array or context.
     * isRead is read with getBoolean, so an entry without it ends the scan through the catch, and
     * the entries gathered so far are returned.
     */
    public static JSONArray filterUnreadNotifications(Context context, JSONArray jsonArray) {
        if (jsonArray == null || context == null) {
            return null;
        }
        JSONArray unreadPushes = new JSONArray();

       Set<String> mLangIds = AppUtils.getSelectedLangs(context, new LinkedHashSet<String>());
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                boolean isRead = jsonObject.getBoolean("isRead");
                if (!isRead
                        && isUnreadForPublication(jsonObject,mLangIds) ) {
                    unreadPushes.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
        }
        return unreadPushes;
    }

    /**
     * Entry point for showing a push. It merges the incoming push with stored unread ones, then
     * picks a single or a stacked notification. It returns null when nothing is displayable,
     * during quiet time, or when building fails. A single notification is chosen when there is one
     * displayable push, when stacking is turned off, or when the incoming push says isStacked
     * false; the first displayable element is the one shown.
     */
    public static NotificationCompat.Builder createNotification(Context context, final JSONObject jsonObject, final JSONArray jsonArray, Bundle bundle, int uniqueId) {
        final JSONArray displayableArray = collectDisplayablePushes(jsonObject, jsonArray);
        NotificationCompat.Builder builder = null;
        if (displayableArray.length() > 0 && !QuietTime.isQuietTime(context)) {
            try {
                if (displayableArray.length() == 1
                        || !AppUtils.isStackedNotificationEnabled(context)
                        || (jsonObject.has("isStacked") && !jsonObject.getBoolean("isStacked"))) {

                    builder = buildSingleNotification(context, (JSONObject) displayableArray.get(0), bundle, uniqueId);
                } else {
                    builder = buildStackedNotification(context, displayableArray, bundle);
                }
            } catch (Exception e) {
                com.ixvevel.np.nplogger.AppLogger.printException(e);
            }

        }
        return builder;

    }

    /**
     * Builds a notification for one push with custom collapsed and expanded layouts, optional
     * share and save actions and a big picture. Like buildNotification, it applies the daily quota
     * first and returns null, after tracking non-delivery, when the quota refuses. Unlike it,
     * sound and vibration here follow only the user preferences, not the silent flag.
     */
    public static NotificationCompat.Builder buildPushNotification(final Context context, final PushNotificationBuilder pushNotificationBuilder) {

        String headerTitle = null;
        boolean isCricket = false;
        if (pushNotificationBuilder.getData() != null) {
            isCricket = pushNotificationBuilder.getData().optBoolean("isCricket", false);

            try {
                 // headertitle is optional: when it is absent, getString throws, the stack trace
                 // is printed and the header stays hidden below.
                 headerTitle = pushNotificationBuilder.getData().getString("headertitle");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!canSendNotification(context, pushNotificationBuilder.isPriorityPush(), isCricket)) {
            trackNotDelivered(context, pushNotificationBuilder.getPayload().getJson());
            return null;
        }

        if (pushNotificationBuilder.getLargeIcon() == null) {
            pushNotificationBuilder.setLargeIcon(  BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon));
        }

        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        boolean isVibEnabled = preferences.getBoolean("notificationVibration\u00dfEnabled", true);
        boolean isAudioEnabled = preferences.getBoolean("notificationSoundEnabled", true);

        final int iconResource = R.drawable.icon_statusbar;



        // The sub text is capitalized word by word, and an empty result falls back to the app's
        // display name.
        String tempAppName = TextStyles.capitalizeWords(pushNotificationBuilder.getSubText());
        String appName = TextUtils.isEmpty(tempAppName)
                ? ShareHelper.getAppName(context) : tempAppName;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, SeldeLixManager.channelId);

        /*
            * Share and Save Article Actions in expandable Push
         */
        if (pushNotificationBuilder.isShareEnabled()) {
            // The same share intent is also wired to the txtShare view of the expanded layout
            // below; the save action uses the intent the caller supplied.
            builder.addAction(R.drawable.noti_share_article, "Share", createSharePendingIntent(context, pushNotificationBuilder));
        }
        if (pushNotificationBuilder.isSaveEnabled()) {
            builder.addAction(R.drawable.noti_save_article, "Save Article", pushNotificationBuilder.getSaveIntent());
        }

        /*
            * Get BitMapImage
         */
        Bitmap bitmapImage = null;
            // Loads the big picture synchronously, scaled to fit 800x600. Future.get blocks the
            // calling thread until Glide finishes, so this method has to run off the main thread.
            // A failed or interrupted load is logged and leaves the bitmap null.
            if (!TextUtils.isEmpty(pushNotificationBuilder.getBigPictureUrl())) {
                Future<Bitmap> futureTarget = Glide.with(context)
                        .asBitmap()
                        .load(pushNotificationBuilder.getBigPictureUrl())
                        .apply(new RequestOptions().override(800, 600))
                        .submit();
                try {
                    bitmapImage = futureTarget.get();
                } catch (ExecutionException | InterruptedException e) {
                    com.ixvevel.np.nplogger.AppLogger.printException(e);
                }
            }

        /*
           * Implementation of customPushView
        */

        RemoteViews collapsed = new RemoteViews(context.getPackageName(), R.layout.notification_collapse);
        RemoteViews expanded = new RemoteViews(context.getPackageName(), R.layout.notification_expand);
        collapsed.setTextViewText(R.id.title, pushNotificationBuilder.getMessage());
        expanded.setTextViewText(R.id.title, pushNotificationBuilder.getMessage());
        collapsed.setTextViewText(R.id.txt_app_name, appName);
        expanded.setTextViewText(R.id.txt_app_name, appName);
        collapsed.setImageViewBitmap(R.id.img_app_logo, pushNotificationBuilder.getLargeIcon());
        expanded.setImageViewBitmap(R.id.imagenotileft, pushNotificationBuilder.getLargeIcon());
        /*Share Intent*/
        expanded.setOnClickPendingIntent(R.id.txtShare, createSharePendingIntent(context, pushNotificationBuilder));

        // A missing header, or the literal placeholder "$header", hides the header text and its
        // separator dot in both layouts. Otherwise the header is capitalized and shown.
        if (TextUtils.isEmpty(headerTitle) || headerTitle.equalsIgnoreCase("$header")) {
            collapsed.setViewVisibility(R.id.txt_header_name, View.GONE);
            collapsed.setViewVisibility(R.id.view_dot_2, View.GONE);
            expanded.setViewVisibility(R.id.txt_header_name, View.GONE);
            expanded.setViewVisibility(R.id.view_dot_2, View.GONE);
        }
        else {
            collapsed.setViewVisibility(R.id.txt_header_name, View.VISIBLE);
            collapsed.setViewVisibility(R.id.view_dot_2, View.VISIBLE);
            expanded.setViewVisibility(R.id.txt_header_name, View.VISIBLE);
            expanded.setViewVisibility(R.id.view_dot_2, View.VISIBLE);
            headerTitle = TextStyles.capitalizeWords(headerTitle);
            collapsed.setTextViewText(R.id.txt_header_name, headerTitle);
                expanded.setTextViewText(R.id.txt_header_name, headerTitle);
        }
        // The time is formatted on a 24-hour clock with zero padding: 9:05 becomes "09:05" and
        // 14:30 becomes "14:30".
        Calendar calendar = Calendar.getInstance();
        int hr = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);

        String amPM = hr < 10 ? "0" : "";
        amPM += hr + ":";
        amPM += min < 10 ? "0" : "";
        amPM += min;
        collapsed.setTextViewText(R.id.txt_time, amPM);
        expanded.setTextViewText(R.id.txt_time, amPM);
            // With a picture, the collapsed layout shows it on the left and the expanded layout
            // shows it full size; without one, the expanded image view is hidden.
            if (bitmapImage != null) {
                collapsed.setImageViewBitmap(R.id.imagenotileft, bitmapImage);
                expanded.setImageViewBitmap(R.id.img_notification, bitmapImage);
            } else {
                expanded.setViewVisibility(R.id.img_notification, View.GONE);
            }

        /*
          * Implementation of Custom View ENDS
           */

        builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(pushNotificationBuilder.getMessage()).setSummaryText(appName))
                .setSmallIcon(iconResource)
                .setCustomHeadsUpContentView(collapsed)
                .setCustomContentView(collapsed)
                .setCustomBigContentView(expanded)
                .setContentIntent(pushNotificationBuilder.getContentIntent())
                .setContentTitle(pushNotificationBuilder.getMessage())
                .setSubText(appName)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setLargeIcon(pushNotificationBuilder.getLargeIcon())
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis())
                .setGroup(randomNotificationId());


        // Whenever a picture URL is set, a BigPictureStyle holding the bitmap loaded above
        // replaces the BigTextStyle set in the chain; the chain also gave this notification a
        // random group key from randomNotificationId.
        if (!TextUtils.isEmpty(pushNotificationBuilder.getBigPictureUrl())) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapImage));
        }

        // Defaults are chosen from the preferences alone: both on gives DEFAULT_ALL, only
        // vibration gives DEFAULT_VIBRATE, only sound gives DEFAULT_SOUND, and both off leaves
        // lights only.
        if ( isVibEnabled && isAudioEnabled) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else if ( isVibEnabled) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else if ( isAudioEnabled) {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        // Delivery is tracked as non-stacked, and a "notificationDelivered" event is sent through
        // AppsFlyerTracker, before the unposted builder is returned.
        trackDelivered(context, pushNotificationBuilder.getPayload().getJson());
        AppsFlyerTracker.getInstance(context).trackEvent("notificationDelivered");
        return builder;
    }
    /**
     * check Push should be sent to UI or not
     * test first the langCode then the plid.
     */
    public static boolean isUnreadForPublication(final JSONObject pObject, final Set<String> langIds) {
        // Examples with the selected languages {"5"}: langCode "5" gives true; an empty langCode
        // with plid "5:x" gives true; an empty langCode with an empty plid gives false; langCode
        // "0" gives true for any selection.
        final CharSequence plid = pObject.optString("plid");
        String langCode = pObject.optString("langCode");

        if (TextUtils.isEmpty(langCode)) {
            return !TextUtils.isEmpty(plid) && plid.toString().split(":").length > 0
                    && isPublicationAllowed(plid.toString().split(":")[0], langIds);
        }
        return isPublicationAllowed(langCode, langIds);
    }
    /**
     * Returns the first share action, which carries both the share subject ("^s") and URL ("^u"),
     * or null if there is none.
     */
    private static PushAction findItemByKey(String key,PushMessage pushMessage) {
        List<PushAction> list = pushMessage.getActions();
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getType() == PushActionType.SHARE){
                return list.get(i);
            }
        }

        return null;
    }



    /**
     * Opens DirectDeeplinkActivity; createContentIntent adds the flags and extras.
     */
    public static Intent newDeeplinkIntent(final Context context) {
        return new Intent(context, DirectDeeplinkActivity.class);

    }

    /**
     * Copies every custom parameter into the bundle as a string through String.valueOf, so a null
     * value becomes "null". With no parameters, an empty bundle is returned. buildPushPayload
     * reads all its push fields from this bundle.
     */
    public static Bundle toBundle(PushMessage pushMessage){
        Bundle bundle = new Bundle();
        if (pushMessage.getCustomParams() == null) {
            return bundle;
        }

        for (String key : pushMessage.getCustomParams().keySet()) {
            bundle.putString(key, String.valueOf(pushMessage.getCustomParams().get(key)));

        }

        return bundle;
    }

    /**
     * Fills the big layout with the title, the text and a 12-hour time such as "03:45 PM", then up
     * to five message rows. Rows three to five are hidden when there is no line for them: three
     * lines fill text1 to text3 and hide text4 and text5. text1 and text2 keep the layout's own
     * content when there is no line for them.
     */
    public static RemoteViews createBigImageViews(Context context,String title,String text, List<String> messageLines){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.notification_big_image);
        remoteViews.setTextViewText(R.id.title,title);
        remoteViews.setTextViewText(R.id.text,text);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        remoteViews.setTextViewText(R.id.time,format.format(cal.getTime()));
        if(messageLines.size() == 5){
            remoteViews.setTextViewText(R.id.text5,messageLines.get(4));
        }else{
            remoteViews.setViewVisibility(R.id.text5, View.GONE);
        }
        if(messageLines.size() >= 4){
            remoteViews.setTextViewText(R.id.text4,messageLines.get(3));
        }else{
            remoteViews.setViewVisibility(R.id.text4, View.GONE);
        }
        if(messageLines.size() >= 3){
            remoteViews.setTextViewText(R.id.text3,messageLines.get(2));
        }else{
            remoteViews.setViewVisibility(R.id.text3, View.GONE);
        }
        if(messageLines.size() >= 2){
            remoteViews.setTextViewText(R.id.text2,messageLines.get(1));
        }
        if(messageLines.size() >= 1){
            remoteViews.setTextViewText(R.id.text1,messageLines.get(0));
        }
        return remoteViews;
    }

    /**
     * Collapsed counterpart with a title, a text and the same 12-hour time; buildNotification
     * passes the app name and the builder title.
     */
    public static RemoteViews createSmallContentViews(Context context,String title, String text) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_small_content);
        remoteViews.setTextViewText(R.id.title, title);
        remoteViews.setTextViewText(R.id.text, text);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        remoteViews.setTextViewText(R.id.time, format.format(cal.getTime()));
        return remoteViews;
    }

    /**
     * Joins with "-" the part of plid after the first colon, then "stacked" or "nonstacked" when
     * isExtraDetails is set and isStacked is not null, then typeAsString, then the message.
     * Example: plid "3:Foo", stacked, typeAsString "news", message "Hi" gives
     * "Foo-stacked-news-Hi". Any exception returns null.
     */
    public static String buildTrackingLabel(final JSONObject jsonData, final Boolean isStacked, boolean isExtraDetails) {
        try {

        StringBuilder extraData = new StringBuilder();
        String plid = jsonData.optString("plid");
        String message = jsonData.optString("message");

        if (!TextUtils.isEmpty(plid)) {
            String[] arr = plid.split(":");
            if (!TextUtils.isEmpty(arr[1])) {
                extraData.append(arr[1]);
            }
        }

        if (extraData.length() > 0) {
            extraData.append("-");
        }

        if (isExtraDetails && isStacked != null) {
            if (isStacked) {
                extraData.append("stacked");
            } else {
                extraData.append("nonstacked");
            }
        }

        String typeAsString = jsonData.optString("typeAsString");
        if (!TextUtils.isEmpty(typeAsString)) {

            if (extraData.length() > 0) {
                extraData.append("-");
            }
            extraData.append(typeAsString);
        }

        if (!TextUtils.isEmpty(message)) {

            if (extraData.length() > 0) {
                extraData.append("-");
            }
            extraData.append(message);
        }

        return extraData.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the part of plid before the first colon, so "12:abc" gives "12"; an empty plid or
     * ":" gives null.
     */
    private static String getPublicationId(final String plid) {
        return TextUtils.isEmpty(plid) || ":".equalsIgnoreCase(plid) ? null : plid.split(":")[0];
    }

    /**
     * Same as createContentIntent, but without a notification id.
     */
    public static PendingIntent createPendingIntent(Context context,String aurl,String msg, String langid, String pubid, String url, String feedUrl, String screen, boolean isstacked, boolean isRichNotification) {

        return createContentIntent(context, aurl, msg, langid, pubid, url, feedUrl, screen, isstacked, isRichNotification, null);
    }
    /**
     * Builds a content intent that opens DirectDeeplinkActivity, with the deep link and
     * notification details as extras. SINGLE_TOP with CLEAR_TOP hands the intent to an existing
     * instance instead of stacking a new one. langid, when non-empty, must parse as an integer,
     * otherwise this method throws. Optional extras are added only when they are not blank.
     */
    public static PendingIntent createContentIntent(Context context,String aurl,String msg, String langid, String pubid, String url, String feedUrl, String screen, boolean isstacked, boolean isRichNotification,String cokenotid) {
        Intent broadcastIntent = newDeeplinkIntent(context);
        broadcastIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        broadcastIntent.putExtra("message", msg);
        broadcastIntent.putExtra("isNotification", true);
        broadcastIntent.putExtra("isStacked", isstacked);
        broadcastIntent.putExtra("sectionname", "Notification");
        broadcastIntent.putExtra("pubID", pubid);
        if(!TextUtils.isEmpty(langid)){
            broadcastIntent.putExtra("langID", Integer.parseInt(langid));
        }

        if(!TextUtils.isEmpty(aurl)){
            broadcastIntent.putExtra("deepLink", aurl);
        }
        if (!TextUtils.isEmpty(url) && url.trim().length()>0) {
            broadcastIntent.putExtra("shareurl", url);
        }
        if (!TextUtils.isEmpty(feedUrl) && feedUrl.trim().length()>0) {
            broadcastIntent.putExtra("feedurl", feedUrl);
        }
        if (!TextUtils.isEmpty(screen) && screen.trim().length()>0) {
            broadcastIntent.putExtra("screen", screen);
        }
        if (!TextUtils.isEmpty(cokenotid) && cokenotid.trim().length()>0) {
            broadcastIntent.putExtra("cokeNotificationId", cokenotid);
        }
        broadcastIntent.putExtra("isRichNotification", isRichNotification);
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of another notification's intent.
        return PendingIntent.getActivity(context.getApplicationContext(), new SecureRandom().nextInt(), broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns a double in [1, 100000) as text: Math.random() of 0.5 gives 0.5 × 99999 + 1 =
     * 50000.5, which becomes "50000.5". buildPushNotification uses it as the group key.
     */
    private static String randomNotificationId(){
        double randomDouble = Math.random();
        randomDouble = randomDouble * (100000 - 1) + 1;
        return String.valueOf(randomDouble);
    }

    /**
     * Builds a broadcast to ShareBroadcastReceiver carrying the share subject, text and headline.
     * type is "DL" when saving is enabled and "NDL" otherwise, and shareurl is added only when it
     * is not blank. The request code is random, as in createContentIntent.
     */
    public static PendingIntent createSharePendingIntent(Context context, PushNotificationBuilder pushNotificationBuilder) {

        String message = ShareHelper.buildShareText(context, pushNotificationBuilder.getMessage(), pushNotificationBuilder.getShareUrl());

        String appName = context.getResources().getString(R.string.app_name);
        String sourceType;
        if (pushNotificationBuilder.isSaveEnabled()) {
            sourceType = "DL";
        } else {

            sourceType = "NDL";
        }

        Intent sharingIntent = new Intent(context, ShareBroadcastReceiver.class);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, (appName + ": " + pushNotificationBuilder.getMessage()));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, " \n" + message);
        sharingIntent.putExtra("headline", pushNotificationBuilder.getMessage() + "");
        sharingIntent.putExtra("type", sourceType);
        String url = pushNotificationBuilder.getShareUrl();
        if(!TextUtils.isEmpty(url) && url.trim().length()>0){
            sharingIntent.putExtra("shareurl", url);
        }
        return PendingIntent.getBroadcast(context, new SecureRandom().nextInt(), sharingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns push_today_count for the current day. If push_counter_day is unset or falls on a
     * different day of the year, both keys are reset (the day stamped now, the count set to 0) and
     * 0 is returned, so the first call each day writes preferences.
     */
    public static int getTodayPushCount(Context context) {
        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        int totalNotification = preferences.getInt("push_today_count", 0);
        final Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);
        final long counterFiredOnMillis = PrefsHelper.getPrefs(context).getLong("push_counter_day", 0);
        cal.setTimeInMillis(counterFiredOnMillis);
        int oldDay = cal.get(Calendar.DAY_OF_YEAR);
        if (counterFiredOnMillis == 0 || oldDay != currentDay) {
            PrefsHelper.getPrefs(context).edit().putLong("push_counter_day", System.currentTimeMillis()).apply();
            PrefsHelper.getPrefs(context).edit().putInt("push_today_count", 0).apply();
            totalNotification = 0;
        }
        return totalNotification;
    }

    /**
     * Puts the incoming push first, unfiltered, then each stored entry whose isRead is not true; a
     * missing isRead counts as unread. A read failure is logged and the entries gathered so far
     * are returned.
     */
    public static JSONArray collectUnreadPushes(Context context, JSONObject jsonObject, JSONArray jsonArray) {
        JSONArray unreadPushes = new JSONArray();
        unreadPushes.put(jsonObject);
        JSONObject jsonObject2;
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject2 = jsonArray.getJSONObject(i);
                    if (!jsonObject2.optBoolean("isRead")) {
                        unreadPushes.put(jsonObject2);
                    }
                }
            } catch (Exception e) {
                com.ixvevel.np.nplogger.AppLogger.printException(e);
            }
        }

        return unreadPushes;
    }

    /**
     * Counts through filterUnreadNotifications, so the language filter applies; returns 0 for a
     * null array or context.
     */
    public static int countUnreadPushes(Context context, JSONArray jsonArray) {
        int unReadPush = 0;

        if (jsonArray != null && context != null) {
            JSONArray unreadPushes = filterUnreadNotifications(context, jsonArray);
            if (unreadPushes != null) {
                unReadPush = unreadPushes.length();
            }
        }

        return unReadPush;
    }

    /**
     * Works like collectUnreadPushes but also requires isDisplayable. The incoming push is added
     * when displayable, whatever its isRead; stored entries are added only when both unread and
     * displayable.
     */
    private static JSONArray collectDisplayablePushes(JSONObject jsonObject, JSONArray jsonArray) {
        JSONArray displayablePushes = new JSONArray();

        if (isDisplayable(jsonObject)) {
            displayablePushes.put(jsonObject);
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    if (!jsonObject1.optBoolean("isRead") && isDisplayable(jsonObject1)) {
                        displayablePushes.put(jsonObject1);
                    }
                }
            } catch (Exception e) {
                com.ixvevel.np.nplogger.AppLogger.printException(e);
            }
        }
        return displayablePushes;
    }

    /**
     * Turns a received PushMessage into the JSON shape that this class stores and shows. Fields
     * come from the message first and from the custom parameters as a fallback. Flags arrive as
     * strings, and only a case-insensitive "true" sets them. Returns null if anything throws.
     */
    public static JSONObject buildPushPayload(Context context, PushMessage pushMessage, int displayPushId) {
        PushAction shareSubject = findItemByKey("^s",pushMessage);
        PushAction shareUrl = findItemByKey("^u",pushMessage);
        String pubId;
        Bundle push = toBundle(pushMessage);
        try {
            pubId = (String) push.get("plid");
            JSONObject jsonObject = new JSONObject();

            // bigPicture is written only when the style carries a URL; buildSingleNotification
            // reads it with optString, so its absence means no picture.
            if(pushMessage.getStyle() != null
                    && !TextUtils.isEmpty(pushMessage.getStyle().getBigPictureUrl())){
                jsonObject.put("bigPicture",pushMessage.getStyle().getBigPictureUrl());
            }

            String message = pushMessage.getContentText();
            jsonObject.put("message", TextUtils.isEmpty(message) ?
                    (String) push.get("message") : message);

            // plid falls back to the default publication id resource when the parameter is empty.
            jsonObject.put("plid", TextUtils.isEmpty(pubId) ?
                    context.getResources().getString(R.string.default_publication_id) : pubId);

            // Deep link priority: the custom "newDl" parameter, then the message's own deep link,
            // then "".
            String dl = "";
            if (push.containsKey("newDl")) {
                dl = (String) push.get("newDl");
            }
            if (!TextUtils.isEmpty(dl)) {
                jsonObject.put("dl", dl);
            } else if (pushMessage.getDeepLink() != null) {
                jsonObject.put("dl", pushMessage.getDeepLink());
            } else {
                jsonObject.put("dl", "");
            }

            String notificationId = pushMessage.getNotificationId();
            if (!TextUtils.isEmpty(notificationId)) {
                jsonObject.put("notificationid", notificationId);
            } else if (push.containsKey("notificationid")){
                jsonObject.put("notificationid", push.get("notificationid"));
            }


            // Defaults apply when a parameter is missing or empty: isLongPush true, isImportant
            // false, override true, and newUI, isCricket and dontShowSubPubName false. isStacked
            // is written only when present, so createNotification's isStacked check applies only
            // then.
            boolean isLongPush = false;
            String pushPercentage = null;
            if (push.containsKey("isLongPush")) {
                pushPercentage = (String) push.get("isLongPush");
            }
            if (!TextUtils.isEmpty(pushPercentage)) {
                isLongPush = "true".equalsIgnoreCase(pushPercentage);
            } else {
                isLongPush = true;
            }

            boolean isImportant = false;
            String pushImportant = null;
            if (push.containsKey("isImportant")) {
                pushImportant = (String) push.get("isImportant");
            }
            if (!TextUtils.isEmpty(pushImportant)) {
                isImportant = "true".equalsIgnoreCase(pushImportant);
            }

            String stacked = null;
            if (push.containsKey("isStacked")) {
                stacked = (String) push.get("isStacked");
            }
            if (!TextUtils.isEmpty(stacked)) {
               jsonObject.put("isStacked","true".equalsIgnoreCase(stacked));
            }

            String override = null;
            if (push.containsKey("override")) {
                override = (String) push.get("override");
            }
            // Because override defaults to true, a built payload counts as displayable unless the
            // sender passes override=false without isStacked=true.
            jsonObject.put("override", !TextUtils.isEmpty(override) ? "true".equalsIgnoreCase(override) : true);

            String newUI = null;
            if (push.containsKey("newUI")) {
                newUI = (String) push.get("newUI");
            }
            jsonObject.put("newUI", !TextUtils.isEmpty(newUI) ? "true".equalsIgnoreCase(newUI) : false);

            String isCricket= null;
            if (push.containsKey("isCricket")) {
                isCricket = (String) push.get("isCricket");
            }
            jsonObject.put("isCricket", !TextUtils.isEmpty(isCricket) ? "true".equalsIgnoreCase(isCricket) : false);

            String hideSub= null;
            if (push.containsKey("dontShowSubPubName")) {
                hideSub = (String) push.get("dontShowSubPubName");
            }
            jsonObject.put("dontShowSubPubName", !TextUtils.isEmpty(hideSub) ? "true".equalsIgnoreCase(hideSub) : false);


            jsonObject.put("isImportant", isImportant);
            jsonObject.put("isLongPush", isLongPush);
            // A new payload starts unread. uuid is the current time in milliseconds, and the same
            // timestamp serves as pushID when none is given.
            jsonObject.put("isRead", false);
            String timeStamp = String.valueOf(System.currentTimeMillis());
            jsonObject.put("uuid", timeStamp);

            String langCode = null;
            if (push.containsKey("langCode")) {
                langCode = (String) push.get("langCode");
            }
            jsonObject.put("langCode", TextUtils.isEmpty(langCode) ? String.valueOf(
                    context.getResources().getInteger(R.integer.default_language_id)) : langCode);

            // cancelDisplayedPushes later uses this id to remove this notification when a stack
            // replaces it.
            if (displayPushId >= 0) {
                jsonObject.put("displayPushId", displayPushId);
            }

            String pushId = null;
            if (push.containsKey("pushID")) {
                pushId = (String) push.get("pushID");
            }
            if (!TextUtils.isEmpty(pushId)) {
                jsonObject.put("pushID", pushId);
            } else {
                jsonObject.put("pushID", timeStamp);
            }


            if(push.containsKey("headertitle")){
                jsonObject.put("headertitle",push.get("headertitle"));
            }

            // Without a deep link, type and msid are blank and isLongPush is forced to false.
            // Otherwise AdRequestHelper resolves the link to an article model, whose fields
            // override type, plid, langCode and long-push.
            String aUrl = jsonObject.getString("dl");
            if (TextUtils.isEmpty(aUrl)) {
                jsonObject.put("type", "");
                jsonObject.put("msid", "");
                jsonObject.put("isLongPush", false);
            } else {
                ArticleModel articleShow = AdRequestHelper.resolveItem(context, aUrl);

                if (articleShow != null) {
                    jsonObject.put("type", articleShow.getType());
                    jsonObject.put("typeAsString", articleShow.getTypeName());
                    jsonObject.put("msid", articleShow.getLanguage());
                    jsonObject.put("isRichNotification", articleShow.getRich());
                    if (!TextUtils.isEmpty(articleShow.getCampaign())) {
                        jsonObject.put("plid", articleShow.getCampaign());
                    }

                    // langCode follows the possibly replaced plid: campaign "7:xyz" gives "7". If
                    // plid yields null, the earlier langCode stays.
                    langCode = getPublicationId(jsonObject.getString("plid"));
                    if (!TextUtils.isEmpty(langCode)) {
                        jsonObject.put("langCode", langCode);
                    }

                    // The article can only switch long-push on; a false from it leaves the earlier
                    // value.
                    if (articleShow.isLongPush()) {
                        jsonObject.put("isLongPush", articleShow.isLongPush());
                    }

                    // su priority: the share action's message, then the share action's URL, then
                    // the custom "su" parameter, then the article's su, then "".
                    if (shareSubject != null && !TextUtils.isEmpty(shareSubject.getShareMessage())) {
                        jsonObject.put("su", shareSubject.getShareMessage());
                    } else {
                        if (shareUrl != null && !TextUtils.isEmpty(shareUrl.getShareUrl())) {
                            jsonObject.put("su", shareUrl.getShareUrl());
                        } else {
                            String sourceTypeParam = null;
                            if (push.containsKey("su")) {
                                sourceTypeParam = (String) push.get("su");
                            }
                            String s = ContentUtils.firstNonEmpty(sourceTypeParam, articleShow.getSu(), "");
                            jsonObject.put("su", s);

                        }
                    }
                } else {
                    // An unresolved link forces isLongPush to false and leaves su unset.
                    jsonObject.put("isLongPush", false);
                }
            }
            return jsonObject;
        } catch (Exception e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
        }

        return null;
    }

    /**
     * Daily quota gate, active only when the notificationCountCheck resource is true; otherwise
     * every push is allowed. The limit is push_Limit_Server, default 15. With a limit of 15, a
     * count of 14 is allowed and becomes 15, while a count of 15 is refused unless the push is
     * special or cricket. A special push is allowed and counted even over the limit; a cricket
     * push is allowed and not counted.
     */
    public static boolean canSendNotification(Context context, boolean isSpecialPush, boolean isCricketPush) {
        boolean isNotificationAllowed = true;
        if (context.getResources().getBoolean(R.bool.notificationCountCheck)) {
            int totalPush = getTodayPushCount(context);
            int allowedPushCount = PrefsHelper.getInt(context, "push_Limit_Server", 15);

            // a push under today's limit is let through like a special push
            if (!isSpecialPush && totalPush < allowedPushCount) {
                isSpecialPush = true;
            }

            if (isSpecialPush && !isCricketPush) {
                PrefsHelper.getPrefs(context).edit().putInt("push_today_count", totalPush + 1).apply();
            }

            if (!isSpecialPush && !isCricketPush ) {
                isNotificationAllowed = false;
            }
        }
        return isNotificationAllowed;
    }

    /**
     * True when override is present and true, or when isStacked is present and true; && binds
     * before ||. {"override":false,"isStacked":true} gives true and {} gives false.
     */
    private static boolean isDisplayable(final JSONObject jsonObject) {
        return jsonObject.has("override") && jsonObject.optBoolean("override", true)
                || (jsonObject.has("isStacked") && jsonObject.optBoolean("isStacked", true));
    }

    /**
     * "0" is accepted whatever the language selection.
     */
    private static boolean isPublicationAllowed(String langId, Set<String> langIds) {
        return "0".equalsIgnoreCase(langId) || langIds.contains(langId);
    }
}
