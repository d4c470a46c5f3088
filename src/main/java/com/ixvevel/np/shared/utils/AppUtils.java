/*
 * Static helpers that the app's screens and services share: SharedPreferences-backed settings,
 * toasts styled for a language's font, messages taken from the master feed, service and alarm
 * control, and a few network requests. Most state lives in the preferences that
 * PrefsHelper.getPrefs returns, and shared keys tie the methods together. initSelectedLangs seeds
 * "selectedLangs", which getSelectedLangs, collectLanguageNames and the subscribe request read.
 * loadSelectedLanguageNames and loadAllLanguageMap store "id:name" sets that
 * getSelectedLanguageNames and getLanguageNameById later split. Several writers call
 * SeldeLixManager.setup after applying their change, and localized text comes from
 * MasterFeedManager.getFeedState, so those messages depend on the loaded feed.
 */
package com.ixvevel.np.shared.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.article.parser.ContentUtils;
import app.request.GenericRequest;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixvevel.colombia.dmp.android.DmpManager;
import com.android.volley.NetworkError;
import com.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixvevel.np.core.base.EuRegion;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.base.SessionComponent;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LanguageInfo;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.error.ErrorResponse;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.newsletter.SubscribeResponse;
import com.ixvevel.np.data.model.home.WidgetConfig;
import com.ixvevel.np.data.model.home.match.CalendarItem;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.networking.VolleyRequestManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.framework.PlayerCommand;
import com.ixvevel.np.shared.framework.CalveBexMusicService;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.npcoke.InstallReferrerReceiver;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    private static final SecureRandom secureRandom = new SecureRandom();

    /**
     * Chooses the dark text colour only when ThemeUtils.getNetworkClass returns 1, and the default
     * colour for any other value. A null context cannot resolve resources, so a fixed hex colour
     * is parsed instead.
     */
    public static int getNavItemTextColor(Context context) {
        if (context != null) {
            int theme = ThemeUtils.getNetworkClass(context);
            int color;
            if (theme == 1) {
                color = R.color.lang_nav_item_text_dark;
            } else {
                color = R.color.lang_nav_item_text_default;
            }
            return context.getResources().getColor(color);
        }
        return Color.parseColor("#333333");
    }

    /**
     * Set the title for the BaseFragment from a message and a language id. The language
     * ensures that the correct font is used to display this text
     *
     * @param fragment The BaseFragment on which to set the title
     * @param message The text of the title to set
     * @param languageId The language id to use so that the correct Font is used for display
     */
    public static void showFragmentMessage(BaseFragment<?> fragment, String message,
            int languageId) {
        /* First check to see whether we can update the title of the fragment. If not just return */
        if (fragment == null) {
            return;
        }

        // TextStyles needs a live activity to build the styled title, so a fragment that is not
        // attached is left unchanged.
        if (fragment.getActivity() == null) {
            return;
        }

        /* Now set the title */
        fragment.setTitle2(TextStyles.createStyledText(fragment.getActivity(),
                message,
                languageId));
    }

    /**
     * Builds an implicit broadcast with request code 0 and FLAG_UPDATE_CURRENT. Every call
     * therefore resolves to the same PendingIntent, which suits callers that schedule or cancel it
     * by identity, as cancelAlarm does.
     */
    public static PendingIntent createOfflineDownloadIntent(Context context) {
        Intent offlineDownloadIntent = new Intent();
        offlineDownloadIntent.setAction("com.ixvevel.calvebex.ACTION_START_OFFLINE_DOWNLOAD");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;

        return PendingIntent.getBroadcast(context, 0,
                offlineDownloadIntent, flags);
    }

    /**
     * Delegates to showToast with LENGTH_SHORT, so the same null-context and empty-message guards
     * apply.
     */
    public static void showShortToast(int languageId, Context context, final String msg) {
        showToast(languageId, context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * Returns a list holding one filter. The filter ignores the account type and accepts an
     * account only when its name contains the fixed substring, compared case-sensitively.
     */
    public static List<SmsReceiver.AccountFilter> getAccountFilters() {

        List<SmsReceiver.AccountFilter> accountFilters = new ArrayList<>();
        SmsReceiver.AccountFilter f = (type, name)
                -> name.contains("Example Media");

        accountFilters.add(f);

        return accountFilters;
    }

    /**
     * A toast is shown only for a non-null context and a non-empty message; otherwise the call
     * does nothing. The text passes through TextStyles so that the font matches the given language
     * id.
     */
    public static void showToast(int languageId, Context context, final String msg, int length) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, TextStyles.createStyledText(context, msg, languageId), length)
                 .show();
        }
    }

    /**
     * Returns the first run of six digits in the message, or "" when none is found. A longer run
     * is cut to its first six digits: "code 1234567" gives "123456". A null message throws from
     * Pattern.matcher.
     */
    public static String extractSixDigitCode(String message) {

        Pattern codePattern = Pattern.compile("(\\d{6})");
        Matcher matcher = codePattern.matcher(message);

        boolean hasCode = matcher.find();

        String verificationCode = "";
        if (hasCode) {
            verificationCode = matcher.group(1);

        }
        return verificationCode;
    }

    /**
     * Unlike showToast, the language comes from the default_language_id resource and not from the
     * caller, and any CharSequence is accepted.
     */
    public static void showToastText(Context context, CharSequence text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context,
                    TextStyles.createStyledText(context,
                            text,
                            getDefaultLanguageId(context)),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Returns null for null or empty JSON; otherwise the new SectionItem is filled by its own
     * parseJson.
     */
    public static SectionItem createItemFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        SectionItem item = new SectionItem();
        item.parseJson(json);
        return item;
    }

    /**
     * Only NetworkError selects the network message. Every other error, including a null err
     * (instanceof is false), gets the generic "something went wrong" text. id must not be null
     * because its languageId is read.
     */
    public static void showErrorToast(Context context, PublicationId id, VolleyError err) {
        if (context == null) {
            return;
        }
        String msg;
        if (err instanceof NetworkError) {
            msg = MasterFeedManager.getFeedState(context).getNetworkErrorToastMessage();
        } else {
            //for other errors
            msg = MasterFeedManager.getFeedState(context).getToastSomethingWentWrong();
        }
        /* Display a small toast message with this text */
        showShortToast(id.languageId, context, msg);
    }

    /**
     * Stored entries have the form "id:name", and only the part after the first ':' is kept,
     * joined by commas. For example {"1:English", "3:Hindi"} gives "English,Hindi", in the set's
     * iteration order. Each entry must contain a ':' followed by text.
     */
    public static String getSelectedLanguageNames(Context context) {

        if (context == null) {
            return "";
        }

        Set<String> commaSepStrings = PrefsHelper.getPrefs(context).getStringSet("pref_selected_language_names", null);
        if (commaSepStrings == null || commaSepStrings.size() <= 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = commaSepStrings.iterator();
        while (iterator.hasNext()) {
            String stringSet = iterator.next();
            String[] split = stringSet.split(":");
            builder.append(split[1]);

            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Any exception from startService, such as the system refusing a background start, is logged
     * rather than thrown, so callers get no result to check.
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Returns at most one "id:name" entry, for the given language when its code is among the
     * selected ids. The English name is preferred and the native name is used when it is empty. As
     * a side effect, the language's CTN code is saved through saveLanguageMapping.
     */
    private static Set<String> collectLanguageNames(Context context, LanguageInfo language) {
        Set<String> langIds = getSelectedLangs(context, new LinkedHashSet<>());
        Set<String> commaSepStrings = new HashSet<>();
        if (langIds != null && langIds.size() > 0) {

            // A TreeSet keeps the codes sorted, so the comma-joined mapping string does not depend
            // on set iteration order.
            Set<String> ctnCodes = new TreeSet<>();

            for (String langId : langIds) {
                try {
                    // It describes one language, so at most one selected id can match it. The
                    // loop stops at the first match, and a language code of 0 never matches.
                    if (language.getLanguageCode() != 0 && String.valueOf(language.getLanguageCode())
                                                                        .equalsIgnoreCase(langId)) {
                        String name = language.getLanguageNameEng();
                        if (TextUtils.isEmpty(name)) {
                            name = language.getLanguageName();
                        }
                        commaSepStrings.add(langId + ":" + name);
                        if (!TextUtils.isEmpty(language.getCtnLanguageCode())) {
                            ctnCodes.add(language.getCtnLanguageCode());
                        }
                        break;
                    }
                } catch (Exception e) {
                    AppLogger.printException(e);
                }
            }

            // save ctn mapping
            saveLanguageMapping(context, ctnCodes);
        }
        return commaSepStrings;
    }

    /**
     * From Android O, startForegroundService is used because background starts are restricted
     * there. The started service must then call startForeground in time. Failures are only logged.
     */
    public static void startServiceCompat(Context context, Intent serviceIntent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Falls back to the given default both for a null context and when the key is absent. Callers
     * pass a fresh LinkedHashSet so that an empty result is never null.
     */
    public static Set<String> getSelectedLangs(Context context, Set<String> defaultLang) {
        if (context != null) {
            return PrefsHelper.getStringSet(context, "selectedLangs", defaultLang);
        }
        return defaultLang;
    }

    /**
     * Stopping is done by delivering a STOP player command through startService, not through
     * stopService, so the service handles the command itself. A refused start is only logged.
     */
    public static void stopMusicService(Context mContext) {
        if (mContext == null) {
            return;
        }
        Intent intent = new Intent(mContext, CalveBexMusicService.class);
        intent.putExtra(
                "EXTRA_PLAYER_COMMAND", PlayerCommand.STOP.getCode());
        AppUtils.startServiceSafely(mContext, intent);
    }

    /**
     * Appends one space and places the image span over it, replacing that character visually. For
     * "Live" the string becomes "Live " with the icon spanning index 4 to 5.
     */
    public static SpannableString withTrailingIcon(Context context,
            int imgId,
            CharSequence text) {
        ImageSpan align_bottom = new ImageSpan(context, imgId);
        String format = text + " ";
        SpannableString ss = new SpannableString(format);
        ss.setSpan(align_bottom, text.length(), text.length() + 1, 0);
        return ss;
    }

    /**
     * Set a simple boolean flag.
     * @param key - the key of the flag to set
     * @param value - the value of the flag
     */
    public static void setBooleanPref(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        preferences.edit().putBoolean(key, value).apply();
        SeldeLixManager.setup(context);
    }

    /**
     * Mirror of withTrailingIcon: a space is prepended and the icon covers index 0 to 1, so the
     * text starts after the icon.
     */
    public static SpannableString withLeadingIcon(Context context,
            int imgId,
            CharSequence text) {
        ImageSpan align_bottom = new ImageSpan(context, imgId);
        String format = " " + text;
        SpannableString ss = new SpannableString(format);
        ss.setSpan(align_bottom, 0, 1, 0);

        return ss;
    }

    /**
     * Stores the current time in milliseconds, which shouldShowLocationWidgetReminder measures its
     * interval from.
     */
    public static void saveLocationWidgetReminder(Context context) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        prefs.edit().putLong("key_location_widget_reminder",
                System.currentTimeMillis()).apply();
        SeldeLixManager.setup(context);
    }

    /**
     * Only FeedItem instances get an icon. Type 12 uses the rating bands of getRatingIcon, type 13
     * a fixed drawable, and every other case returns 0, meaning no icon.
     */
    public static int getIconForItem(NewsItem2 item) {
        int iconId = 0;
        if (item instanceof FeedItem) {
            FeedItem fItem = (FeedItem) item;
            switch (item.getType()) {
                case 12:
                    iconId = getRatingIcon(fItem.getRating());
                    break;
                case 13:
                    iconId = R.drawable.smiley;
                    break;
                default:
                    iconId = 0;
            }
        }
        return iconId;
    }

    /**
     * Rules are checked in a fixed order, and the first failure's localized message is returned:
     * empty, then length outside 6..14 inclusive, no lowercase letter, none of !@#$%^&*(), no
     * digit. For example "abcdef1" fails the special-character check before the digit check is
     * reached. null means the password passed every rule; uppercase letters are not required.
     */
    public static String getPasswordStrengthMessage(LocalizedStrings localizedStrings, String password) {
        if (TextUtils.isEmpty(password)) {
            return localizedStrings.getSsoPasswordEmptyError();
        }
        String regex = "";
        if (password.length() < 6 || password.length() > 14) {
            return localizedStrings.getSsoPassWordLengthError();
        }

        regex = ".*[a-z]+.*";
        if (!password.matches(regex)) {
            return localizedStrings.getSsoPasswordLowercaseCharError();
        }
        regex = ".*[!@#$%^&*()]+.*";
        if (!password.matches(regex)) {
            return localizedStrings.getSsoPasswordSpecialCharError();
        }
        regex = ".*[0-9]+.*";
        if (!password.matches(regex)) {
            return localizedStrings.getSsoPasswordNumberError();
        }
        return null;
    }

    /**
     * Returns the start index of the first occurrence, or -1 when subString is absent. An empty
     * subString gives 0. Neither argument may be null.
     */
    public static int indexOfSafe(String mainString, String subString) {
        if (mainString.contains(subString)) {
            return mainString.indexOf(subString);
        } else {
            return -1;
        }
    }

    /**
     * Maps a rating to one of five feed labels: [0,1) to 0, [1,2) to 1, [2,3] to 2, (3,4] to 3 and
     * (4,5] to 4. So 3.0 picks label 2 and 3.5 picks label 3. Values outside 0..5 return null, and
     * so does any exception, such as a label list with fewer than five entries.
     */
    public static String getRatingLabel(Context context, Float rating) {
        if (rating == null) {
            return null;
        }
        try {
            List<String> ratingLabels = MasterFeedManager.getFeedState(
                    context).getRatingText();
            if (rating >= 0 && rating < 1) {
                return ratingLabels.get(0);
            } else if (rating >= 1 && rating < 2) {
                return ratingLabels.get(1);
            } else if (rating >= 2 && rating <= 3) {
                return ratingLabels.get(2);
            } else if (rating > 3 && rating <= 4) {
                return ratingLabels.get(3);
            } else if (rating > 4 && rating <= 5) {
                return ratingLabels.get(4);
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Get the theme selection from the persistence. <br/>
     * If no theme is selected return the default THEME (which is 0).
     *
     * @param context - to access Shared Preferences
     * @return int - theme selection.
     */
    public static int getThemeSelection(Context context) {
        int result = 0;// default theme selection
        if (context != null) {
            SharedPreferences prefs = PrefsHelper.getPrefs(context);
            int temp = prefs.getInt("themeselection", 0);
            // Any stored value other than 0 or 1 is overwritten with 0, so later reads find a
            // valid selection without repeating this repair.
            if (temp == 0 || temp == 1) {
                result = temp;
            } else {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("themeselection", result);
                editor.apply();
            }
        }

        return result;

    }

    /**
     * Returns "" both for a null context and when no id has been stored.
     */
    public static String getUserGameId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        return prefs.getString("user_game_id", "");
    }

    public static boolean isAppNative(Context context) {
        return context.getResources()
                      .getBoolean(R.bool.isAppNative);
    }

    /**
     * The first version code seen is recorded once, and only when it is positive; later calls
     * compare it with the current code. A fresh install stores the current code, so it returns
     * false. Stored 120 with current 125 returns true. If no positive code was ever stored, the
     * read gives -1 and the result is false.
     */
    public static boolean isUpgradedInstall(Context context) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        if (!prefs.contains("firstInstallVersionCode")) {
            int versionCode = com.ixvevel.np.baseutils.util.AppUtils.getVersionCode(context);
            if (versionCode > 0) {
                prefs.edit().putInt(
                        "firstInstallVersionCode",
                        versionCode).apply();
            }
        }

        int firstVersionCode = prefs.getInt(
                "firstInstallVersionCode", -1);
        int currentVersion = com.ixvevel.np.baseutils.util.AppUtils.getVersionCode(context);

        return firstVersionCode != -1 && firstVersionCode < currentVersion;
    }

    /**
     * The id "0" is dropped before joining. With nothing left, "1" is returned as the fallback id.
     * For example {"1","3"} with "|" gives "1|3".
     */
    public static String getSelectedLangsJoined(Context context, String glue) {
        Set<String> selectedLangs = getSelectedLangs(context, new LinkedHashSet<String>());
        selectedLangs.remove("0");
        if (selectedLangs.size() > 0) {
            return org.jsoup.internal.StringUtil.join(selectedLangs, glue);
        } else {
            return "1";
        }
    }

    /** The message that the feed's error message map gives for an error code, or null. */
    private static String errorMessage(LocalizedStrings config, String code) {
        List<ErrorResponse> messages = config.getError_message_map();
        if (messages == null) {
            return null;
        }
        for (ErrorResponse message : messages) {
            // Codes are matched case-sensitively with equals, and the first matching entry wins.
            if (code.equals(message.getErrorCode())) {
                return message.getErrorValue();
            }
        }
        return null;
    }

    /**
     * Turns an SSO error code into a feed message and shows it as a toast. Some codes reuse
     * another code's entry: 424 and 425 use 414, 419 uses 417, and 433 uses 429. Codes 402, 405
     * and 406 use dedicated getters, 4015 shows nothing, and unlisted codes get the default SSO
     * error. A code that is missing from the map yields null, so no toast appears.
     */
    public static void showErrorMessage(Context context, int languageId, int errorCode) {
        String msg = null;
        LocalizedStrings config = MasterFeedManager.getFeedState(context);

        switch (errorCode) {
            case 4015:
                // no message is shown for this code
                break;

            case 414:
                msg = errorMessage(config, "414");
                break;
            case 415:
                msg = errorMessage(config, "415");
                break;
            case 429:
                msg = errorMessage(config, "429");
                break;
            case 4001:
                msg = errorMessage(config, "4001");
                break;
            case 417:
                msg = errorMessage(config, "417");
                break;
            case 418:
                msg = errorMessage(config, "418");
                break;
            case 420:
                msg = errorMessage(config, "420");
                break;
            case 421:
                msg = errorMessage(config, "421");
                break;
            case 422:
                msg = errorMessage(config, "422");
                break;
            case 423:
                msg = errorMessage(config, "423");
                break;
            case 424:
            case 425:
                msg = errorMessage(config, "414");
                break;
            case 419:
                msg = errorMessage(config, "417"); //same
                break;
            case 403:
                msg = errorMessage(config, "403");
                break;
            case 430:
                msg = errorMessage(config, "430");
                break;
            case 402:
                msg = config.getSsoInvalidMobile();
                break;
            case 405:
            case 406:
                msg = config.getSsoUnverifiedId();
                break;
            case 407:
            case 408:
                // 407 and 408 look up their own code, turned into the string key.
                msg = errorMessage(config, String.valueOf(errorCode));
                break;
            case 433:
                msg = errorMessage(config, "429");
                break;
            default:
                msg = config.getSsoDefaultError();
                break;
        }

        // Empty or null messages are skipped, which covers 4015 and codes that are absent from the
        // feed map.
        if (!TextUtils.isEmpty(msg)) {
            showShortToast(languageId, context, msg);
        }
    }

    /**
     * Hides the soft keyboard using the view's window token. A missing input service or any
     * exception is ignored, so this never fails the caller.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }

        try {
            InputMethodManager imm =
                    (InputMethodManager) view.getContext()
                                             .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /**
     * A city counts as chosen once "pref_city_code" holds a non-empty string.
     */
    private static boolean hasCityCode(Context context) {
        String string = PrefsHelper.getPrefs(context)
                                   .getString("pref_city_code", null);
        return !TextUtils.isEmpty(string);
    }

    /**
     * Reads a build resource flag; it is also the default that isStackedNotificationEnabled uses.
     */
    public static boolean isStackNotificationEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.stack_notification_enabled);
    }

    public static int getDefaultLanguageId(Context context) {
        return context.getResources().getInteger(R.integer.default_language_id);
    }

    /**
     * When the key has never been stored, flash cards count as enabled.
     */
    public static boolean isFlashCardEnabled(Context context) {
        return PrefsHelper.getBoolean(context, "flashCardswitchnew", true);
    }

    /**
     * A feed value of -1 means the feature is off on every device. Otherwise the device SDK must
     * be at least that value: minimum 21 on SDK 30 gives true.
     */
    public static boolean isSdkVersionSupported(Context context) {
        int version = MasterFeedManager.getFeedSettings(context).getGameZopMinSdkVersion();
        if (version == -1) {
            return false;
        }
        return android.os.Build.VERSION.SDK_INT >= version;
    }

    /**
     * Seeds the preferences only when "selectedLangs" is absent, so a choice the user made is
     * never replaced. The single default id is stored both as the selected set and as the display
     * language code.
     */
    public static void initSelectedLangs(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        if (!prefs.contains("selectedLangs")) {
            int defLangId = context.getResources().getInteger(R.integer.default_language_id);
            Set<String> strings = new HashSet<>();
            strings.add(String.valueOf(defLangId));

            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("selectedLangs", strings);
            editor.putInt("displayLanguageCode", defLangId);
            editor.apply();
        }
    }

    /**
     * Returns false until NetworkManager is ready, or for a null context. It returns true when the
     * stored GDPR version differs from the current app version string, which covers fresh installs
     * and updates. Otherwise it returns true once more than the recheck interval has passed since
     * the last geo API request.
     */
    public static boolean needsGdprConsent(Context context) {
        NetworkManager networkManager = NetworkManager.getInstance();
        if (!networkManager.isReady() || context == null) {
            return false;
        }
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String savedGdprVersion = prefs.getString("keyGDPRVersion", "");
        String newGdprVersion = com.ixvevel.np.baseutils.util.AppUtils.getVersionCodeString(context);
        if (savedGdprVersion == null || TextUtils.isEmpty(savedGdprVersion) || !savedGdprVersion.equalsIgnoreCase(
                newGdprVersion)) {
            //reset gdpr settings whenever new version of app is installed
            return true;
        } else {
            // A stored interval of zero or below, or a missing one, becomes 6 hours.
            int diff = prefs.getInt("key_euro_recheck_time_diff", -1);
            if (diff <= 0) {
                diff = 6; //hrs
            }
            long lastTime = prefs.getLong("keyGeoApiRequestTime", 0);
            long current = System.currentTimeMillis();
            // The interval is multiplied in int before the long comparison: 6 hours gives
            // 21,600,000 ms. Values above 596 hours exceed the int range.
            return current - lastTime > diff * 60 * 60 * 1000;
        }
    }

    /**
     * The result is the feed's language offline download flag; a null context gives false.
     */
    public static boolean isNotificationPromptEnabled(Context context) {
        if (context != null) {
            return MasterFeedManager.getFeedSettings(context)
                                    .getLanguageOfflineDownloadEnabled();
        }
        return false;
    }

    public static boolean hasPermission(Context context, String permissionName) {
        if (context == null) {
            return false;
        }

        // Before Android M, permissions are granted at install time, so the check returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        return androidx.core.content.ContextCompat.checkSelfPermission(context, permissionName)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Once a city is chosen, the reminder never shows. Without a city, article screens always show
     * it. Other screens show it when the time since the last saved reminder exceeds the feed's
     * city selection interval. A reminder that was never saved reads as 0, so the elapsed time is
     * large and the result is true.
     */
    public static boolean shouldShowLocationWidgetReminder(Context context, boolean typeArticle) {

        boolean hasCityCode = hasCityCode(context);

        if (hasCityCode) {
            return false;
        }

        if (typeArticle) {
            return true;
        }

        PubSpecificConfig feedSettings = MasterFeedManager.getFeedSettings(context);

        SharedPreferences prefs = PrefsHelper.getPrefs(context);

        long lastShown =
                prefs.getLong("key_location_widget_reminder",
                0);
        long currentTimeMillis = System.currentTimeMillis();
        return currentTimeMillis - lastShown > feedSettings.getCitySelectionInterval();
    }

    /**
     * A value the user set under "stackedNotificationEnabled" takes precedence. Otherwise the
     * "_ab" key is read. Both fall back to the resource flag.
     */
    public static boolean isStackedNotificationEnabled(Context context) {


        boolean hasKey = PrefsHelper.contains(context, "stackedNotificationEnabled");

        if (hasKey) {
            return PrefsHelper.getBoolean(context,
                    "stackedNotificationEnabled",
                    isStackNotificationEnabled(context));

        }

        return PrefsHelper.getBoolean(context,
                "stackedNotificationEnabled_ab",
                isStackNotificationEnabled(context));
    }

    /**
     * Removes the alarm and then cancels the PendingIntent itself, so that intent can no longer be
     * sent. Both arguments must be non-null.
     */
    public static void cancelAlarm(Context context, PendingIntent alarmPendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmPendingIntent);
        alarmPendingIntent.cancel();
    }

    /**
     * Tests whether an "HH:mm" 24-hour time lies in the window, with the start included and the
     * end excluded. Equal start and end give an empty window. Malformed input throws
     * IllegalArgumentException before parsing.
     */
    public static boolean isTimeInWindow(String startWindow, String endWindow, String currentTime)
            throws ParseException {
        final String TIME_PATTERN =
                "^([0-1][0-9]|2[0-3]):([0-5][0-9])$";

        if (startWindow.matches(TIME_PATTERN)
                && endWindow.matches(TIME_PATTERN)
                && currentTime.matches(TIME_PATTERN)) {
            Calendar startCal = Calendar.getInstance();
            startCal.setTime(ContentUtils.parseDate(startWindow, "HH:mm"));
            Calendar currentTimeCal = Calendar.getInstance();
            currentTimeCal.setTime(ContentUtils.parseDate(currentTime, "HH:mm"));
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(ContentUtils.parseDate(endWindow, "HH:mm"));

            // we need to add a day so that time window comparison works fine when it crosses date boundary

            if (endWindow.compareTo(startWindow) < 0) { // crossing day boundary add dates accordingly
                endCal.add(Calendar.DATE, 1);
                if (currentTime.compareTo(startWindow) < 0) {
                    currentTimeCal.add(Calendar.DATE, 1);
                }
            }
            Date time = currentTimeCal.getTime();
            return (time.after(startCal.getTime()) || time.compareTo(startCal.getTime()) == 0)
                    && time.before(endCal.getTime());
        } else {
            throw new IllegalArgumentException(
                    "Not a valid time, expecting HH:MM format");
        }
    }

    /**
     * Turn the cricket notification preference on when the feed has enabled cricket notifications
     */
    public static void syncCricketNotificationPref(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        if (preferences.contains("cric_notif_enabled_from_feed")) {
            if (!preferences.contains("key_cricket_notif_enabled")) {
                preferences.edit()
                           .putBoolean("key_cricket_notif_enabled", true)
                           .apply();
            }
            boolean isEnabled =
                    preferences.getBoolean("key_cricket_notif_enabled",
                    true);
            if (!isEnabled) {
                AnalyticsTracker.trackEventWithCategory(context,
                        "PushNotification",
                        "MyAlertsSelect",
                        "NewCricketScore-on");

                preferences.edit()
                           .putBoolean("key_cricket_notif_enabled", true)
                           .apply();
            }
            SeldeLixManager.setup(context);
        }
    }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the activity's window. A null activity is ignored, and
     * exceptions such as a missing window are logged.
     */
    public static void setKeepScreenOn(FragmentActivity activity, boolean toOn) {
        if (activity != null) {
            try {
                if (toOn) {
                    activity.getWindow()
                            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow()
                            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }
    }

    /**
     * A null context counts as inside the EU. So does any session state other than NOT_IN_EU,
     * including an unknown one.
     */
    public static boolean isInEuropeanUnion(Context context) {
        if (context == null) {
            return true;
        }
        return SessionComponent.getState(context) != EuRegion.NOT_IN_EU;
    }

    /**
     * A permanent dot always shows. Otherwise the section uid must be in the stored red-dot set
     * and the item must also allow the new dot. A missing uid never shows a dot.
     */
    public static boolean hasRedDot(Context context, SectionItem item) {
        if (context == null || item == null || TextUtils.isEmpty(item.getUid())) {
            return false;
        }
        if (item.isShowPermanentDot()) {
            return true;
        }
        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        Set<String> redDotSet =
                preferences.getStringSet("key_red_dot_sections_mapping",
                        new HashSet<String>());
        return redDotSet.contains(item.getUid()) && item.isShowNewDot();
    }

    /**
     * Wrapper to clear cache in a separate thread
     *
     * @param context context to access cache dir
     */
    public static void clearCacheAsync(final Context context) {
        if (context == null) {
            return;
        }

        try {
            new Thread(() -> {
                try {
                    String path = context.getCacheDir().getAbsolutePath();
                    File cachePath = new File(path);
                    if (cachePath.exists()) {
                        deleteRecursively(cachePath);
                    }
                } catch (Exception e) {
                    AppLogger.printException(e);
                }
            }).start();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Clear the image cache of the request manager in a separate thread
     *
     * @param context Context to access the Volley Request Manager
     */
    public static void flushRequestQueue(Context context) {
        if (context == null) {
            return;
        }
        try {
            VolleyRequestManager requestManager = NetworkComponent.getNetworkManager(context);
            if (requestManager != null) {
                new Thread(requestManager::clearImageCache).start();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Builds the minimal JSON that SectionItem.parseJson reads, with the English name also used as
     * the display name. It returns null if building the JSON fails.
     */
    static SectionItem createSectionItem(String nameEnglish, String uid, int tn) {

        try {
            JSONObject sectionJson = new JSONObject();
            sectionJson.put("name", nameEnglish);
            sectionJson.put("sectionNameEnglish",
                    nameEnglish);
            sectionJson.put("uid", uid);
            sectionJson.put("tn", tn);

            return AppUtils.createItemFromJson(sectionJson.toString());
        } catch (JSONException e) {
            AppLogger.printException(e);
        }
        return null;
    }

    /**
     * Counts calendar days between two instants, not 24-hour periods, using the default time zone.
     * It is symmetric and never negative. Within one year it is the difference of day-of-year
     * values.
     */
    public static int daysBetween(long time1, long time2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            return Math.abs(calendar1.get(Calendar.DAY_OF_YEAR) - calendar2.get(Calendar.DAY_OF_YEAR));
        }
        // The later year goes into calendar1, so the loop below can walk it back toward
        // calendar2's year.
        if (calendar2.get(Calendar.YEAR) > calendar1.get(Calendar.YEAR)) {
            Calendar temp = calendar1;
            calendar1 = calendar2;
            calendar2 = temp;
        }
        int extraDays = 0;
        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);

        // Each step back adds the full length of the year just entered. For 31 Dec 2023 and 1 Jan
        // 2024: day1 is 1, one step adds 365, and 365 - 365 + 1 gives 1.
        while (calendar1.get(Calendar.YEAR) > calendar2.get(Calendar.YEAR)) {
            calendar1.add(Calendar.YEAR, -1);
            // getActualMaximum() important for leap years
            extraDays += calendar1.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return extraDays - calendar2.get(Calendar.DAY_OF_YEAR) + day1;
    }

    /**
     * delete a file or a directory including all files and folders
     */
    public static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {

            if (file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
        }

        boolean delete = file.delete();
    }

    /**
     * When the match header is non-empty, an analytics event is tracked. When the deep link is
     * non-empty, it is opened under a "Cricket" parent with the series name as its title. A null
     * context or calendar item does nothing.
     */
    public static void showCricketNotification(final Context context,
            CalendarItem calendarItem,
            String deepLink) {
        if (context == null || calendarItem == null) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putBoolean("cricket_notification", true);
        String matchHeader = calendarItem.getMatchHeader();
        if (!TextUtils.isEmpty(matchHeader)) {
            AnalyticsTracker.trackEventWithCategory(context, "NewCricket", "WidgetEntry", matchHeader);
            extras.putString("screenPath", "ScoreCard-" + matchHeader);
        }

        if (!TextUtils.isEmpty(deepLink)) {
            NavigationHelper.openDeeplinkWithTitle(context,
                    DeeplinkUrls.appendDeeplinkParent(deepLink, "Cricket"),
                    calendarItem.getSeriesName());
        }
    }

    /**
     * Scales by the horizontal physical dpi over the 160 dpi baseline and rounds: 10 dp at xdpi
     * 320 gives 20 px.
     */
    public static int dpToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().xdpi;

        return Math.round(dp * (scale / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Uses the same bands as getRatingLabel. It returns 0, meaning no icon, for null or for
     * ratings outside 0..5.
     */
    public static int getRatingIcon(Float rating) {
        int iconResId = 0;
        if (rating == null) {
            return iconResId;
        }
        if (rating >= 0 && rating < 1) {
            iconResId = R.drawable.bakwas;
        } else if (rating >= 1 && rating < 2) {
            iconResId = R.drawable.pakau;
        } else if (rating >= 2 && rating <= 3) {
            iconResId = R.drawable.thik_thak;
        } else if (rating > 3 && rating <= 4) {
            iconResId = R.drawable.badhiya;
        } else if (rating > 4 && rating <= 5) {
            iconResId = R.drawable.bahut_badhiya;
        }
        return iconResId;
    }

    /**
     * Resolves the install source in order. First a cached "asource", then the brand resource,
     * then a one-line Base64 JSON file under /system/etc whose "ver" field is used, and last the
     * saved install referrer. The brand and file results are cached in "asource"; the referrer is
     * not cached, so it is read again each time.
     */
    public static String getAppSource(Context context) {

        if (context == null) {
            return null;
        }
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String src = prefs.getString("asource", null);

        //check if brand info is saved in resources
        if (TextUtils.isEmpty(src) && context.getResources() != null) {
            String brand = context.getResources()
                                  .getString(R.string.np_preburn_brand);
            if (!TextUtils.isEmpty(brand)) {
                prefs.edit().putString("asource", brand).apply();
                return brand;
            }

            final String mPreloadedInfo = "com.ixvevel.calvebex";
            File file = new File("/system/etc/" + mPreloadedInfo);
            // Check if preloaded by reading the source file under /system/etc
            String glider = null;
            if (file.exists()) {
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    String str = br.readLine();
                    glider = str;
                    if (!TextUtils.isEmpty(str)) {
                        byte[] decodedBytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
                        glider = new String(decodedBytes);
                        // If the decoded text is not JSON, the exception is logged and glider
                        // keeps the decoded text, which is then cached as the source.
                        JSONObject obj = new JSONObject(glider);
                        glider = obj.optString("ver");
                    }
                } catch (JSONException | IOException e) {
                    AppLogger.printException(e);
                }
            }
            if (!TextUtils.isEmpty(glider)) {
                prefs.edit().putString("asource", glider).apply();
                src = glider;
            } else {
                src = prefs.getString("install_referrer", null);
            }
        }
        return src;
    }

    /**
     * Counts only while notifications are off. Counts 1 to 3 mark the card as shown. Count 4 is
     * reset to -6 and hides the card, so the counts then climb through -5..0 while hidden before
     * reaching 1 again. The result is a cycle of 3 shown calls followed by 7 hidden ones.
     */
    public static void updateNotificationCheckCount(Context context) {
        SharedPreferences preferences = PrefsHelper.getPrefs(context);

        boolean isNotificationEnabled =
                preferences.getBoolean("notificationEnabled", true);
        if (isNotificationEnabled) {
            // do not show notif check dialog if notifications is on.
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        int count = preferences.getInt("notif_app_check_count", 0) + 1;
        if (count > 0 && count <= 3) {
            editor.putBoolean("notif_card_shown", true);
            editor.putInt("notif_app_check_count", count);
        } else { // count == 4, >= 5
            if (count == 4) {
                count = -6;
            }
            editor.putBoolean("notif_card_shown", false);
            editor.putInt("notif_app_check_count", count);
        }
        editor.apply();
    }

    /**
     * The Play services lookup blocks and throws when called on the main thread. Any failure
     * yields the Android id when fallbackToImei is true, and "" otherwise.
     */
    public static String getAdvertisingId(Context context, boolean fallbackToImei) {

        String id;
        try {
            AdvertisingIdClient.Info info =
                    AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            id = info.getId();
        } catch (Exception e) {
            id = fallbackToImei ? com.ixvevel.np.baseutils.util.AppUtils.getAndroidId(context) : "";
        }
        return id;
    }

    /**
     * Returns false when the flag has never been stored.
     */
    public static boolean shouldAvoidVideoPause(Context context) {
        return PrefsHelper.getBoolean(context, "avoid_video_pause", false);
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Starts the transition activity from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is required. The deep link travels as the intent data, and the
     * activity is kept out of recents. A null URL only logs, and exceptions are logged through
     * InstallReferrerReceiver rather than thrown.
     */
    public static void openDeeplinkActivity(Context context, String deeplinkUrl) {
        try {
            InstallReferrerReceiver.logMessage("inside openDeepLinkActivity dl =" + deeplinkUrl);
            if (deeplinkUrl != null) {
                Intent deeplinkIntent = new Intent();
                deeplinkIntent.setClass(context.getApplicationContext(),
                        DeeplinkTransitionActivity.class);
                deeplinkIntent.setAction(DeeplinkTransitionActivity.class.getName());
                deeplinkIntent.addFlags(
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                deeplinkIntent.setData(Uri.parse(deeplinkUrl));
                context.getApplicationContext().startActivity(deeplinkIntent);
            }
            InstallReferrerReceiver.logMessage("exit openDeepLinkActivity ");

        } catch (Exception e) {
            InstallReferrerReceiver.logMessage("openDeepLinkActivity exception " + e.getLocalizedMessage());
        }
    }

    /**
     * The OTA flag wins over preburn when both are set. It returns "" for a null context or for
     * neither flag.
     */
    public static String getBuildType(Context context) {
        if (context != null) {
            boolean isOtaBuild = context.getResources().getBoolean(R.bool.isOtaBuild);
            if (isOtaBuild) {
                return "ota";
            }
            boolean isPreburnBuild = context.getResources().getBoolean(R.bool.isPreburnBuild);
            if (isPreburnBuild) {
                return "preburn";
            }
        }
        return "";
    }

    /**
     * Joins the values with commas in the set's iteration order, which is sorted when the caller
     * passes collectLanguageNames' TreeSet. For example {"en","hi"} gives "en,hi". A null or empty
     * set writes nothing and keeps the old value.
     */
    public static void saveLanguageMapping(Context context, Set<String> set1) {
        if (context != null && set1 != null && set1.size() > 0) {
            String commaSepStrings = "";
            for (String s : set1) {
                if (TextUtils.isEmpty(commaSepStrings)) {
                    commaSepStrings = s;
                } else {
                    commaSepStrings += "," + s;
                }
            }
            PrefsHelper.putString(context, "personalized_feed_mapping",
                    commaSepStrings);
        }
    }

    /**
     * Checks the listed packages in order and returns the first installed one, or null.
     * Uninstalled packages throw NameNotFoundException, which the loop skips.
     */
    public static String findChromePackage(Context context) {
        if (context == null) {
            return null;
        }
        String mChromePackage = null;
        ArrayList<String> chromePackages = new ArrayList<String>();
        chromePackages.add("com.android.chrome");
        chromePackages.add("com.chrome.beta");
        chromePackages.add("com.chrome.dev");
        chromePackages.add("com.google.android.apps.chrome");
        PackageManager pm = context.getPackageManager();

        for (String chromePackage : chromePackages) {
            try {
                PackageInfo pi = pm.getPackageInfo(chromePackage,
                        PackageManager.GET_ACTIVITIES);
                if (pi == null) {
                    continue;
                }
                if (pi.toString()
                      .contains(chromePackage)) {
                    mChromePackage = chromePackage;
                    break;
                }
            } catch (Exception e) {
                continue;
            }
        }
        return mChromePackage;
    }

    /**
     * Once the feed loads, the whole "key_all_lang_map" set is replaced by a single "code:name"
     * entry, with the name lowercased and the English name preferred. Feed errors and exceptions
     * are ignored, so the old map stays.
     */
    public static void loadAllLanguageMap(Context context) {
        if (context == null) {
            return;
        }
        try {
            AdConfigListener listner = new AdConfigListener() {
                @Override
                public void onRootFeedLoaded(AppConfig config) {
                    Set<String> commaSepStrings = new HashSet<>();
                    String name = config.getAppList()
                                        .getLanguageNameEng();
                    if (TextUtils.isEmpty(name)) {
                        name = config.getAppList()
                                     .getLanguageName();
                    }
                    commaSepStrings.add(config.getAppList()
                                              .getLanguageCode() + ":" + name.toLowerCase());
                    SharedPreferences prefs = PrefsHelper.getPrefs(context);
                    prefs.edit()
                         .putStringSet("key_all_lang_map", commaSepStrings)
                         .apply();
                }

                @Override
                public void onRootFeedError(com.ixvevel.np.android.volley.VolleyError error) {
                }
            };
            MasterFeedManager masterFeedManager = MasterFeedManager.getMasterManager(context);
            masterFeedManager.loadFeed(listner);
        } catch (Exception e) {
        }
    }

    /**
     * Asynchronous: when the feed loads, the set from collectLanguageNames replaces
     * "pref_selected_language_names", even when it is empty. The same call also updates the CTN
     * mapping. Feed errors leave the stored names unchanged.
     */
    public static void loadSelectedLanguageNames(final Context context) {
        MasterFeedManager masterFeedManager = MasterFeedManager.getMasterManager(context);
        masterFeedManager.loadFeed(new AdConfigListener() {
            @Override
            public void onRootFeedLoaded(AppConfig config) {
                Set<String> commaSepStrings =
                        AppUtils.collectLanguageNames(context, config.getAppList());
                SharedPreferences prefs = PrefsHelper.getPrefs(context);
                prefs.edit()
                     .putStringSet("pref_selected_language_names", commaSepStrings)
                     .apply();
            }

            @Override
            public void onRootFeedError(com.ixvevel.np.android.volley.VolleyError error) {
            }
        });
    }

    /**
     * "Home-01" is the section used until saveDefaultHomeSection stores one.
     */
    public static String getDefaultHomeSection(Context context) {
        String homeSectionId =
                PrefsHelper.getString(context, "keyDefaultHomeSection");
        return TextUtils.isEmpty(homeSectionId) ? "Home-01" : homeSectionId;
    }

    /**
     * Returns the items in their original order, minus the listed type codes and any item marked
     * hidden. allItems must not be null.
     */
    public static List<NewsItem2> filterSupportedItems(List<FeedItem> allItems) {
        int size = allItems.size();
        List<NewsItem2> nativeItems = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            FeedItem feedItem = allItems.get(i);
            int type = feedItem.getType();
            switch (type) {
                case 1:
                case 4:
                case 15:
                case 25:
                case 31:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                    continue;
                default:
                    if (!feedItem.isHidden()) {
                        nativeItems.add(feedItem);
                    }
                    break;
            }
        }
        return nativeItems;
    }

    /**
     * Forwards a non-empty referer to the DMP singleton, and skips it when no instance exists.
     */
    public static void addDmpReferer(Context context, String referer) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(referer)) {
            return;
        }
        DmpManager dmpInstance = DmpManager.getInstance();
        if (dmpInstance != null) {
            dmpInstance.addReferer(referer);
        }
    }

    /**
     * The height of the current display metrics, in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources()
                      .getDisplayMetrics().heightPixels;
    }

    /**
     * Resends the email subscription when the language choice changed. Native-app builds and
     * missing widgets skip it.
     */
    public static void sendLanguageSubscribeRequest(Context context,
            NetworkRequest request,
            ArrayList<WidgetConfig> recommendedWidgets) {
        if (recommendedWidgets == null || recommendedWidgets.size() <= 0) {
            return;
        }
        if (isAppNative(context)) {
            return;
        }
        WidgetConfig subscribeWidget = null;
        // The loop does not stop at a match, so the last type-0 widget with a change URL is used.
        for (WidgetConfig config : recommendedWidgets) {

            if (config.getType() == 0
                    && !TextUtils.isEmpty(config.getSubscribeChangeUrl())) {
                subscribeWidget = config;
            }

        }
        if (subscribeWidget == null) {
            return;
        }
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        //send selected language request
        final boolean changed = prefs.getBoolean("key_change_language_subscribe",
                false);
        final String id = prefs.getString("keyIsSubscribeEmail", null);

        // A request is sent only when the change flag is set and an email id is stored. On failure
        // the flag stays set, so a later call tries again.
        if (changed && !TextUtils.isEmpty(id)) {//resend changed language content
            Set<String> langIds = getSelectedLangs(context, new LinkedHashSet<>());
            Map<String, String> headers = new HashMap<>();
            headers.put("EM", id);
            headers.put("APK", subscribeWidget.getSubscribeApkUrl());
            headers.put("LS", subscribeWidget.getSubscribeLsUrl());
            // The "<language_id>" placeholder becomes the selected ids joined by "|", for example
            // "1|3". The placeholder has no regex metacharacters, so replaceAll matches it
            // literally.
            String subscribeUrl = subscribeWidget.getSubscribeChangeUrl()
                                                 .replaceAll("<language_id>",
                                                         org.jsoup.internal.StringUtil.join(langIds, "|"));
            if (prefs.getBoolean("keyIsSubscribeEmailAdHoc", false)) {
                Uri.Builder builder = Uri.parse(subscribeUrl).buildUpon();
                builder.appendQueryParameter("adhoc", "true");
                subscribeUrl = builder.build().toString();
            }
            GenericRequest<SubscribeResponse> sendSubRequest =
                    new GenericRequest<>(SubscribeResponse.class,
                            subscribeUrl,
                            1,
                            (response, url) -> {
                                // Success clears the change flag and records the ids that were
                                // sent under a debug key.
                                prefs.edit()
                                     .remove("key_change_language_subscribe")
                                     .apply();
                                prefs.edit()
                                     .putString("key_sendpal_language_debug",
                                             org.jsoup.internal.StringUtil.join(langIds, "|"))
                                     .apply();
                            },
                            (error) -> { });
            sendSubRequest.setHeaders(headers);
            sendSubRequest.setContentType("application/json; charset=UTF-8");
            sendSubRequest.setShouldCache(false);
            sendSubRequest.setMaxRetries(1);
            sendSubRequest.setPriority(VolleyRequest.Priority.HIGH);
            request.addWithRetryPolicy(sendSubRequest);
        }
    }

    /**
     * The width of the current display metrics, in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources()
                      .getDisplayMetrics().widthPixels;
    }

    /**
     * Posts a survey answer as the form fields surveyid and paramKey with the value. Nothing is
     * sent when the URL, the key or the id is empty.
     */
    public static void uploadSurvey(final Context context,
            final int value,
            final String url,
            final String paramKey,
            final String id) {

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(paramKey) || TextUtils.isEmpty(id)) {
            return;
        }
        // A Volley POST, so getParams supplies the form body.
        com.android.volley.Request<String> request =
                new StringRequest(com.android.volley.Request.Method.POST,
                        url,
                        s -> {
                            try {
                                JSONObject responseObject = new JSONObject(s);
                                String msg = responseObject.optString("msg");
                                // The upload is marked done only when the response has no "msg" or
                                // an empty one; optString returns "" for a missing key. Non-JSON
                                // responses and network errors leave it unmarked.
                                if (TextUtils.isEmpty(msg)) {
                                    PrefsHelper.putBoolean(context,
                                            "key_nps_survey_uploaded",
                                            true);
                                }
                            } catch (JSONException e) {
                                AppLogger.printException(e);
                            }
                        },
                        (error) -> { }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("surveyid", id);
                        params.put(paramKey, String.valueOf(value));
                        return params;
                    }
                };

        request.setShouldCache(false);
        VolleyRequestManager networkManager = NetworkComponent.getNetworkManager(context);
        NetworkRequest networkRequest =
                networkManager.newRequest("Survey");
        networkRequest.addWithRetryPolicy(request);
    }

    /**
     * The referrer must be stored first because getAppSource falls back to it. The resolved source
     * is then handed to the analytics tracker. If "asource" is already cached, that value is
     * passed instead of the referrer.
     */
    public static void saveInstallReferrer(Context context, String referrer) {
        PrefsHelper.getPrefs(context)
                   .edit()
                   .putString("install_referrer", referrer)
                   .apply();

        String source = getAppSource(context);
        com.calvebex.tracking.analytics.GoogleAnalyticsTracker.getInstance(context).setInstallSource(source);
    }

    /**
     * Returns the index just past the first occurrence: "abc" with "b" gives 2. An absent
     * subString gives 0, the same value as for a match that starts and ends at index 0.
     */
    public static int indexAfter(String targetString, String subString) {
        if (targetString.contains(subString)) {
            return targetString.indexOf(subString) + subString.length();
        } else {
            return 0;
        }
    }

    /**
     * Only type-12 FeedItems get a label, through getRatingLabel; every other item gets null.
     */
    public static String getRatingLabelForItem(Context context, NewsItem2 item) {
        String labelTxt = null;
        if (item instanceof FeedItem) {
            FeedItem fItem = (FeedItem) item;
            switch (item.getType()) {
                case 12:
                    labelTxt = AppUtils.getRatingLabel(context, fItem.getRating());
                    break;
            }
        }
        return labelTxt;
    }

    /**
     * Both the id and the name are saved in one edit. Choosing the recommended section, compared
     * case-insensitively, also resets the recommend article count to -1.
     */
    public static void saveDefaultHomeSection(Context context, String id, String sectionName) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("keyDefaultHomeSection", id);
        editor.putString("keyDefaultHomeSectionName", sectionName);

        if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase("Recommended-News-01")) {
            editor.putInt("keyRecommendDefaultArticleCount", -1);
        }
        editor.apply();
    }

    /**
     * Looks up the lowercased name that loadAllLanguageMap stored for a numeric code, or null when
     * it is not found. Each entry must begin with an integer before the ':', or parsing throws.
     */
    public static String getLanguageNameById(Context context, int languageId) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        Set<String> set = prefs.getStringSet("key_all_lang_map", null);
        if (set != null && set.size() > 0) {

            for (String stringSet : set) {
                String[] split = stringSet.split(":");
                if (Integer.parseInt(split[0]) == languageId) {
                    return split[1];
                }
            }
        }
        return null;
    }

    /**
     * The dismiss count grows only when an email id is stored and isGoodId is true. An id of -2
     * sets the count to 2 whatever it was. The id is stored under "keyListSubscribe" in every
     * case.
     */
    public static void saveSubscribeDismiss(Context context, long id, boolean isGoodId) {

        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String lastEmailId = prefs.getString("keyIsSubscribeEmail", null);
        int dismissCount = prefs.getInt("keyIsSubscribeDismiss", 0);

        if (!TextUtils.isEmpty(lastEmailId)) {
            if (isGoodId) {
                dismissCount += 1;
            }
        }
        if (id == -2L) {
            dismissCount = 2;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("keyIsSubscribeDismiss", dismissCount);
        edit.putLong("keyListSubscribe", id);
        edit.apply();
    }

    /**
     * Matches codes case-insensitively, and the first match wins. A null list, an empty code or no
     * match returns defaultValue.
     */
    public static String findMappedValue(String erroCode,
            List<ErrorResponse> mappings,
            String defaultValue) {
        if (mappings != null && !TextUtils.isEmpty(erroCode)) {
            for (ErrorResponse errorMapping : mappings) {
                if (erroCode.equalsIgnoreCase(errorMapping.getErrorCode())) {
                    return errorMapping.getErrorValue();
                }
            }
        }
        return defaultValue;
    }

    /**
     * The first trigger falls on the hour at minute 0 and second 0: today if that hour has not yet
     * begun, otherwise tomorrow. At 08:10 with hrsOfDay 9 it fires today at 09:00; at 14:30 it
     * fires tomorrow. RTC does not wake the device, and the inexact repeat lets the system shift
     * deliveries.
     */
    public static void scheduleDailyAlarm(Context context,
            int hrsOfDay,
            PendingIntent alarmPendingIntent) {
        Calendar calendar = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        if (current.get(Calendar.HOUR_OF_DAY) >= hrsOfDay) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hrsOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                alarmPendingIntent);
    }

    /** Keeps the share url of what the screen shows on the activity, for its share action. */
    public static void updateShareUrl(androidx.fragment.app.FragmentActivity activity, String url) {
        if (activity != null && activity.getIntent() != null) {
            // Replaces any earlier EXTRA_TEXT on the activity's current intent object.
            activity.getIntent().putExtra(android.content.Intent.EXTRA_TEXT, url);
        }
    }

    /** Shows a screen's message text in the publication's language while the screen is added. */
    public static void applyLanguage(BaseFragment<?> fragment, android.view.View view, int languageId) {
        // Views of other types and fragments that are not added are left unchanged.
        if (fragment != null && fragment.isAdded() && view instanceof com.ixvevel.np.shared.ui.widget.LanguageFontTextView) {
            ((com.ixvevel.np.shared.ui.widget.LanguageFontTextView) view).setLanguage(languageId);
        }
    }

    /** Fetches the publication's extra config (pub_specific extraConfigUrl) and keeps its body in prefs "extra_config". */
    public static void loadExtraConfig(Context context, NetworkRequest request, String url) {
        if (context == null || request == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The application context is captured so that the response callback does not keep the
        // caller's context alive. On error nothing is written, and the previous "extra_config"
        // stays.
        final Context appContext = context.getApplicationContext();
        request.addWithRetryPolicy(new StringRequest(com.android.volley.Request.Method.GET, url,
                response -> PrefsHelper.getPrefs(appContext).edit().putString("extra_config", response).apply(),
                error -> { }));
    }
}
