/*
 * Static helpers for the home screen. They open screens through FragmentContentActivity with
 * argument bundles, and copy master-feed config into SharedPreferences before acting on it (flash
 * card prompt, offline download alarm, video autoplay default). They also drive the app-update
 * icon, the popup limited per version, the recommend dialog and coachmark, badges and the header
 * promotion. All state lives in the PrefsHelper preferences, and keys written in one method are
 * read in another. For example, saveRemoteConfig writes auto_download_default_time for
 * updateOfflineDownloadSettings, and showRecommendCoachmark writes the session counter that
 * handleRecommendPrompt tests.
 */
package com.ixvevel.np.shared.exitad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.ixvevel.np.core.activity.BaseActivity;
import com.ixvevel.np.core.base.TaskExecutor;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.update.AppUpdateInfo;
import com.ixvevel.np.data.model.config.ActionBarConfig;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.coachmark.RecommendConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.coachmark.CoachMarkBaseFragment;
import com.ixvevel.np.shared.coachmark.CoachMarkFragment;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.adcontrol.AdRequestHelper;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appupdate.AppUpdateManager;
import com.ixvevel.np.shared.appupdate.AppUpdateStatus;
import com.ixvevel.np.shared.flashNews.FlashNewsService;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.fragment.home.newHome.HomeFragment;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.TextStyles;
import com.ixvevel.ssomodule.SsoManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Has no fields and every member is static, so callers must pass the Context and views on each
 * call.
 */
public class HomePromptHelper {


    /**
     * Posts to the main thread, so the service start and the language-name load can be requested
     * from whatever thread runs the config refresh.
     */
    private static void startFlashNewsService(Context context) {
        TaskExecutor.from(context).postToMain(() -> {
            AppUtils.startServiceCompat(context, new Intent(context, FlashNewsService.class));
            AppUtils.loadSelectedLanguageNames(context);
        });
    }


    /**
     * Runs two independent checks, and both read isFlashCardEnabled, so normally only one of them
     * acts. With a threshold of 3 and an alert counter of 3 while disabled, the enable dialog is
     * shown. When enabled, the service is started after the sticky interval.
     */
    private static void handleFlashCard(Context context, PubSpecificConfig config) {
        if (!config.getFeatureFlashCard()) return;

        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        int threshold = config.getFlashCardAlertBoxReappearSessionCount();
        int sessionClosed = prefs.getInt("flashCardCLoseSessionnew", -1);
        int sessionAlert = prefs.getInt("flashCardAlertSessionnew", 0);

        if (sessionAlert >= threshold && !AppUtils.isFlashCardEnabled(context)) {
            // The dialog is posted to the main thread because it inflates views and shows an
            // AlertDialog.
            TaskExecutor.from(context).postToMain(() -> showFlashCardDialog(context));
        }

        if (AppUtils.isFlashCardEnabled(context)) {
            if (sessionClosed == -1 || sessionClosed >= config.getFeatureFlashCardReappearSessionCount()) {
                TaskExecutor.from(context).postToMainDelayed(() -> {
                    // The null check runs when the delayed task fires. The context captured at
                    // scheduling time is the one that is used.
                    if (context != null) {
                        startFlashNewsService(context);
                    }
                }, config.getStickyNotificationInterval());
            }
        }
    }


    /**
     * Edition and ad section go through BundleBuilder, and the route key "notification_center"
     * tells FragmentContentActivity which screen to build.
     */
    public static void openNotificationCenter(Context context, String screenPath, PublicationId editionInfo, AdItem adItem) {
        Bundle args = new Bundle();
        args.putString("screenPath", screenPath);
        args = BundleBuilder.putEdition(args, editionInfo);
        args = BundleBuilder.putAdSection(args, adItem);
        FragmentContentActivity.start(context, args, "notification_center", 0);
    }


    public static void openSearchScreen(Context context, String screenPath, String detailID, AdItem adItem) {
        Bundle args = new Bundle();
        // Empty or null values are left out, so the search screen finds the key absent rather than
        // holding an empty string.
        if (!TextUtils.isEmpty(screenPath)) args.putString("screenPath", screenPath);
        if (!TextUtils.isEmpty(detailID)) args.putString("detailID", detailID);

        args = BundleBuilder.putAdSection(args, adItem);
        FragmentContentActivity.start(context, args, "search_screen", 0);
    }


    /**
     * A null context returns silently. With a null edition or allowed set to false, the user sees
     * a toast and nothing opens.
     */
    public static void openSectionReorder(Context context, PublicationId editionInfo, boolean allowed) {
        if (context == null) return;

        if (allowed && editionInfo != null) {
            Bundle args = BundleBuilder.putEdition(null, editionInfo);
            FragmentContentActivity.start(context, args, "section_reorder", 0);
            // The analytics category is built as "reordercategory-" + publicationName + "-" +
            // selected languages + "-add".
            trackEvent(context, "reordercategory-" + editionInfo.publicationName + "-" + AppUtils.getSelectedLanguageNames(context) + "-add", "Tap", null);
        } else {
            AppUtils.showToastText(context, "Please try again latter");
        }
    }

    /**
     * sectionItem must be non-null, because the fallback reads its name. For the LocalCity-01
     * section, a saved pref_city_code replaces the name; with no saved code, the name is still
     * returned.
     */
    public static String resolveSectionCode(Context context, SectionItem sectionItem) {
        if (isLocalCitySection(sectionItem)) {
            SharedPreferences prefs = PrefsHelper.getPreferences(context);
            String cityCode = prefs.getString("pref_city_code", null);

            if (!TextUtils.isEmpty(cityCode)) {
                return cityCode; // Use saved city code
            }
        }

        return sectionItem.getName(); // Default (normal section)
    }

    /**
     * Returns at once. The preference writes and follow-up actions happen later, on whatever
     * thread TaskExecutor.execute uses.
     */
    public static void refreshAppConfig(Context context) {
        TaskExecutor.from(context).execute(() -> saveRemoteConfig(context));
    }

    /**
     * Copies push, flash card, download, EU-check, in-app-update and recommend values from the
     * master feed into preferences. It then runs the offline-download and flash card checks, and
     * seeds videoAutoPlay once.
     */
    private static void saveRemoteConfig(Context context) {
        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        AppConfig appConfig = MasterFeedManager.getMasterFeed(context);
        PubSpecificConfig pubConfig = appConfig.getPubSpecific();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("push_Limit_Server", pubConfig.getPushNotificationLimtCounter());
        editor.putBoolean("flashCardFeaturenew", pubConfig.getFeatureFlashCard());
        editor.putInt("flashCardAfterCLoseSessionnew", pubConfig.getFeatureFlashCardReappearSessionCount());
        editor.putInt("auto_download_default_time", pubConfig.getLanguageAutoDownloadDefaultTime());
        editor.putInt("key_euro_recheck_time_diff", pubConfig.getEuGeoapiHit());
        editor.putString("keyInAppImmediateVersions", appConfig.getAppList().getInAppUpdateVersions());
        editor.putInt("keyInAppForceVersionMin", appConfig.getAppList().getForceUpdateMin());

        // The recommend keys are written only when the model exists; otherwise the previously
        // stored limits stay in place.
        if (pubConfig.getRecommendedSettingTextModel() != null) {
            RecommendConfig recommendConfig = pubConfig.getRecommendedSettingTextModel();
            editor.putString("keyRecommendCountLimit", recommendConfig.getSessionCounts());
            editor.putInt("keyRecommendDefaultArticleLimit", recommendConfig.getDefaultDialogArticleCount());
        }

        // This must run before updateOfflineDownloadSettings. apply() updates the in-memory
        // preferences at once, so the next method sees the new auto_download_default_time.
        editor.apply();

        updateOfflineDownloadSettings(context);
        handleFlashCard(context,pubConfig);

        // -1 marks a value that was never stored. Only in that case is the feed default, for
        // example 1, written; a value already stored is never overwritten here.
        int videoAutoPlay = prefs.getInt("videoAutoPlay", -1);
        if (videoAutoPlay == -1) {
            videoAutoPlay = appConfig.getPubSpecific().getDefaultVideoAutoPlay();
            prefs.edit().putInt("videoAutoPlay", videoAutoPlay).apply();
        }
    }


    /**
     * Thin wrapper that keeps the analytics argument order (category, action, label) in one place.
     */
    private static void trackEvent(Context context, String category, String action, String label) {
        AnalyticsTracker.trackEventWithCategory(context, category, action, label);
    }


    /**
     * When prompts are enabled, it seeds the offline download time from the config default only if
     * no time exists yet, turns Wi-Fi-only on, and schedules a daily alarm. When prompts are
     * disabled, it cancels that alarm and clears the Wi-Fi flag.
     */
    private static void updateOfflineDownloadSettings(Context context) {
        boolean enablement = AppUtils.isNotificationPromptEnabled(context);
        AppUtils.isNotificationPromptEnabled(context);

        SharedPreferences prefs = PrefsHelper.getPreferences(context);

        if (enablement) {
            // The offlineDownloadTime check means an existing time, such as one the user picked,
            // is never replaced by the config default.
            if (!prefs.contains("offlineDownloadTime")
                    && prefs.contains("auto_download_default_time")) {

                int defaultTime = prefs.getInt("auto_download_default_time", -1);
                // A stored default of -1 is treated as "no default", so nothing is seeded or
                // scheduled.
                if (defaultTime != -1) {
                    prefs.edit().putInt("offlineDownloadTime", defaultTime).apply();
                    prefs.edit().putBoolean("offlineDownloadOnWifi", true).apply();

                    // Schedule download
                    AppUtils.scheduleDailyAlarm(context, defaultTime, AppUtils.createOfflineDownloadIntent(context));
                }
            }
        } else {
            // If disabled, cancel any scheduled alarms
            AppUtils.cancelAlarm(context, AppUtils.createOfflineDownloadIntent(context));
            // offlineDownloadTime is left in place here, so only the alarm and the Wi-Fi flag
            // change.
            prefs.edit().putBoolean("offlineDownloadOnWifi", false).apply();
        }
    }


    /**
     * Returns early without downloaded-text. editionInfo must be non-null because its languageId
     * styles both texts.
     */
    private static void showUpdateMessageSnackbar(Context context, PublicationId editionInfo,
                                                  View rootView, View actionButton,
                                                  AppUpdateInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUpdateDownloadedText())) return;

        // The Snackbar action clicks actionButton, so restarting goes through whatever click
        // listener that view already has.
        View.OnClickListener mySnackbarClickListener = v -> actionButton.performClick();
        SpannableString messageSpan = TextStyles.createStyledText(context, info.getUpdateDownloadedText(), editionInfo.languageId);
        SpannableString buttonSpan = TextStyles.createStyledText(context, info.getRestartText(), editionInfo.languageId);

        // Snackbar accepts a custom duration in milliseconds, so the message stays for about eight
        // seconds.
        Snackbar.make(rootView,
                        messageSpan,
                        8000)
                .setAction(buttonSpan, mySnackbarClickListener)
                .setActionTextColor(Color.parseColor("#ffc900"))
                .show();
    }


    /**
     * isCompleted selects the done or downloading icon, the popup text, and the preference key
     * that limits how often the popup appears. Only the completed path also shows the restart
     * Snackbar. Any exception is logged, which can leave the views half updated.
     */
    private static void showAppUpdatePopup(Context context, PublicationId editionInfo,
                                           View rootView, HomeFragment.ViewHolder viewHolder,
                                           ImageView iconCircleDone, ImageView iconDown,
                                           ImageView iconPoint, boolean isCompleted) {
        try {
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
            AppUpdateInfo updateInfo = localizedStrings.getAppUpdateNotificationObject();
            if (updateInfo == null) return;

            View popupView = View.inflate(context, R.layout.app_update_popup_window, null);
            LanguageFontTextView popupText = popupView.findViewById(R.id.app_update_popup_text);
            popupText.setLanguage(editionInfo.languageId);

            // Download and install use separate keys, so each popup keeps its own version and
            // count record.
            String sharedKey;

            if (isCompleted) {
                sharedKey = "keyInAppUpdateInstall";
                iconCircleDone.setImageResource(R.drawable.app_update_icon_done);
                iconDown.setVisibility(View.GONE);
                popupText.setText(updateInfo.getReadyInstallText());
                showUpdateMessageSnackbar(context, editionInfo, rootView, viewHolder.appUpdateView, updateInfo);
            } else {
                sharedKey = "keyInAppUpdateDownload";
                iconCircleDone.setImageResource(R.drawable.app_update_icon_circle);
                iconDown.setVisibility(View.VISIBLE);
                popupText.setText(updateInfo.getDownloadText());
            }

            // After the reset in updateAppUpdateView, this swaps the default view out for the
            // update view in both states.
            iconCircleDone.setVisibility(View.VISIBLE);
            viewHolder.defaultUpdateView.setVisibility(View.GONE);
            viewHolder.appUpdateView.setVisibility(View.VISIBLE);

            // When the limit says no, the pointer is hidden so no arrow shows without its popup.
            if (shouldShowAppUpdatePopup(context, sharedKey)) {
                AppLogger.debug("SharedAppUpdateManager_", "PopupShown: True");
                showPopupWindow(context, iconPoint, popupView);
            } else {
                AppLogger.debug("SharedAppUpdateManager_", "PopupShown: False");
                iconPoint.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Waits 300 ms using a Handler on the calling thread's Looper, so it must be called from a
     * thread that has one. It only acts when the context is a BaseActivity, because the fragment
     * needs its fragment manager.
     */
    private static void showRecommendCoachmark(Context context, ImageView targetView, PublicationId edition,
                                               RecommendConfig recommendConfig) {

        try {

            new Handler().postDelayed(() -> {
                if (context instanceof BaseActivity) {
                    final LayoutInflater inflater1 = LayoutInflater.from(context);
                    final View bgOfActionBar = inflater1.inflate(R.layout.brief_tutorial_highlight_bg, null);
                    final View descriptionView = inflater1.inflate(R.layout.coachmark_recommend_change_home_desc, null);
                    // The single anchor view is targetView, and its size decides later whether the
                    // coachmark is shown.
                    final CoachMarkBaseFragment.CoachMarkItem item = new CoachMarkBaseFragment.CoachMarkItem(new View[]{targetView}, descriptionView, null, bgOfActionBar, 3);

                    BaseActivity baseActivity = (BaseActivity) context;

                    if (isCoachmarkVisible(baseActivity, item)) {
                        // Writing -1 stops the coachmark from returning. handleRecommendPrompt
                        // needs the counter to be at least a positive configured count, and -1
                        // never is.
                        PrefsHelper.getPreferences(context).edit().putInt("recommendHomeSectionCoachmarkSession", -1).apply();
                        final CoachMarkFragment coachMarkFragment = new CoachMarkFragment();
                        coachMarkFragment.setLanguageAndDescription(edition.languageId, recommendConfig.getHomeCoachmarkTitle());
                        coachMarkFragment.setListener(new CoachMarkBaseFragment.CoachMarkListener() {
                            // The item is the same for every position.
                            @Override
                            public CoachMarkBaseFragment.CoachMarkItem getItem(final int pos) {
                                return item;
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });

                        coachMarkFragment.show(baseActivity.getSupportFragmentManager(), "tutorial");
                    }
                }
            }, 300);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Returns true only when the dialog was shown, meaning the config has a non-empty title. The
     * caller stores this result, so a missing title means it tries again on a later call.
     */
    private static boolean showRecommendDialog(Context context, PublicationId editionInfo, RecommendConfig recommendConfig) throws Exception {

        if (recommendConfig != null && !TextUtils.isEmpty(recommendConfig.getHomeRecommendedTitle())) {

            String actionUrl = recommendConfig.getHomeRecommendedDeeplink();
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

            View customView = View.inflate(context, R.layout.dialog_recommend_home, null);
            LanguageFontTextView titleView = customView.findViewById(R.id.title);
            LanguageFontTextView doneView = customView.findViewById(R.id.doneView);
            LanguageFontTextView cancelView = customView.findViewById(R.id.cancelView);

            titleView.setLanguage(editionInfo.languageId);
            doneView.setLanguage(editionInfo.languageId);
            cancelView.setLanguage(editionInfo.languageId);

            titleView.setText(recommendConfig.getHomeRecommendedTitle());
            doneView.setText(recommendConfig.getHomeRecommendedYes());
            cancelView.setText(recommendConfig.getHomeRecommendedNo());

            builder.setView(customView);

            final android.app.AlertDialog dialog = builder.create();

            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            dialog.show();

            cancelView.setOnClickListener(v -> dialog.dismiss());

            // Yes sends a cross-navigation broadcast with the configured deeplink and the Home-01
            // source before closing. Cancel only closes.
            doneView.setOnClickListener(v -> {
                NavigationHelper.broadcastCrossNavigation(v.getContext(), actionUrl, null, "Home-01");
                dialog.dismiss();
            });

            return true;
        }
        return false;
    }

    /**
     * Returns true only when the item has no permanent dot and has a select icon. The
     * permanent-dot check decides whether the uid is recorded as seen; the select icon only
     * affects the return value.
     */
    public static boolean updateRedDotSection(Context context, SectionItem sectionItem) {
        if (sectionItem == null) return false;

        SharedPreferences prefs = PrefsHelper.getPreferences(context);
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> sectionKeys = new HashSet<>(prefs.getStringSet("key_red_dot_sections_mapping", new HashSet<>()));

        boolean changed = false;

        if (!sectionItem.isShowPermanentDot()) {
            // Adding a uid that is already present leaves the set unchanged, but it is still
            // written and reported as changed.
            sectionKeys.add(sectionItem.getUid());
            prefs.edit().putStringSet("key_red_dot_sections_mapping", sectionKeys).apply();
            changed = true;
        }

        return sectionItem.hasSelectIcon() && changed;
    }


    /**
     * Shows the circle and down arrow with a clockwise rotation and hides the pointer.
     * updateAppUpdateView clears the animation on its next call.
     */
    private static void showDownloadingAnimation(Context context, View appUpdateView, ImageView iconCircleDone,
                                                 ImageView iconDown, ImageView iconPoint) {
        try {
            iconCircleDone.setImageResource(R.drawable.app_update_icon_circle);
            iconCircleDone.setVisibility(View.VISIBLE);
            iconDown.setVisibility(View.VISIBLE);
            iconPoint.setVisibility(View.GONE);
            appUpdateView.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_clockwise);
            iconCircleDone.startAnimation(animation);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }


    /**
     * Any non-zero count is shown as text, negative values included; zero hides the badge, and a
     * null view is ignored.
     */
    public static void setBadgeCount(TextView badge, int count) {
        if (badge == null) return;
        if (count != 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }


    private static void showPopupWindow(Context context, ImageView iconPoint, View popupView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are pixels, not dp, so the inset changes with screen density.
        params.setMargins(30, 10, 30, 0);
        popupView.setLayoutParams(params);

        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(popupView);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // With the popup focusable, outside touches allowed and a background drawable set, tapping
        // outside closes it and fires the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The -20 vertical offset pulls the popup up over the pointer icon, and it is centred
        // horizontally on the icon.
        popupWindow.showAsDropDown(iconPoint, 0, -20, Gravity.CENTER_HORIZONTAL);

        iconPoint.setVisibility(View.VISIBLE);

        // Hiding the pointer on dismiss keeps it visible only while the popup is open.
        popupWindow.setOnDismissListener(() -> {
            if (iconPoint.getVisibility() == View.VISIBLE) {
                iconPoint.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Builds the enable-sticky-notification dialog in the default language. Enable sets
     * flashCardswitchnew, starts FlashNewsService and logs "Enable"; Later only logs and closes.
     */
    public static void showFlashCardDialog(Context context) {
        if (context == null) return;
        try {
            int langCode = AppUtils.getDefaultLanguageId(context);
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View customView = LayoutInflater.from(context).inflate(R.layout.flash_card_dialogue, null);

            LanguageFontTextView title = customView.findViewById(R.id.tv_title);
            LanguageFontTextView subtitle = customView.findViewById(R.id.tv_subtitle);
            LanguageFontTextView positiveButton = customView.findViewById(R.id.tv_positive);
            LanguageFontTextView negativeButton = customView.findViewById(R.id.tv_negative);
            TextView heading = customView.findViewById(R.id.title);

            title.setLanguage(langCode);
            title.setText(localizedStrings.getStickyNotificationTitle());
            subtitle.setLanguage(langCode);
            subtitle.setText(localizedStrings.getStickyNotificationMessage());
            positiveButton.setLanguage(langCode);
            positiveButton.setText(localizedStrings.getTextEnable());
            negativeButton.setLanguage(langCode);
            negativeButton.setText(localizedStrings.getDoLater());

            heading.setText(TextStyles.createStyledText(context, localizedStrings.getStickyNotificationCardMessage(), langCode));

            builder.setView(customView);
            final AlertDialog dialog = builder.show();

            positiveButton.setOnClickListener(v -> {
                try {
                    PrefsHelper.getPreferences(context).edit().putBoolean("flashCardswitchnew", true).apply();
                    // The service intent uses the application context, so it does not hold on to
                    // the dialog's context.
                    AppUtils.startServiceCompat(context, new Intent(context.getApplicationContext(), FlashNewsService.class));
                    AnalyticsTracker.trackEventWithCategory(context, "StickyNotificationPopup", "Tap", "Enable");
                    dialog.dismiss();
                } catch (Exception e) {
                    AppLogger.printException(e);
                }
            });

            negativeButton.setOnClickListener(v -> {
                AnalyticsTracker.trackEventWithCategory(context, "StickyNotificationPopup", "Tap", "Later");
                dialog.dismiss();
            });

            // The counter is reset as soon as the dialog is shown, whatever the user taps. With a
            // threshold of 3, handleFlashCard offers it again only once the counter reaches 3
            // again.
            PrefsHelper.getPreferences(context).edit().putInt("flashCardAlertSessionnew", 0).apply();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }


    /**
     * Falls back to the raw deeplink when resolving fails. A null item also ends in the catch,
     * because calling getTitle on it throws.
     */
    private static String getLocalizedTitle(Context context, String deeplink) {
        try {
            return AdRequestHelper.resolveItem(context, deeplink).getTitle();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return deeplink;
    }


    public static void handleAppUpdateIconClick(androidx.fragment.app.FragmentActivity activity, View v) {
        try {

            // The tag is the status that updateAppUpdateView stored. It is read back through
            // valueOf, which needs the enum's string form to match its name. A missing tag throws
            // and is only logged.
            AppUpdateStatus appUpdateStatus = AppUpdateStatus.valueOf(v.getTag().toString());
            AppUpdateManager.log("handleAppUpdateIconClick:" + appUpdateStatus.toString());
            // Flexible and Immediate start the update flow, and Downloaded installs; any other
            // status does nothing.
            switch (appUpdateStatus) {
                case Flexible:
                case Immediate:
                    AppUpdateManager.getInstance(activity).startUpdate(activity);
                    break;

                case Downloaded:
                    AppUpdateManager.getInstance(activity).install();
                    break;

            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }


    /**
     * Empty deeplinks are ignored. Otherwise the tap is logged under TopDrawer with the resolved
     * title, then the link opens with an empty title.
     */
    private static void handleDrawerClick(Context context, String deeplink) {
        if (!TextUtils.isEmpty(deeplink)) {
            AnalyticsTracker.trackEventWithCategory(context, "TopDrawer", "Tap", getLocalizedTitle(context, deeplink));
            NavigationHelper.openDeeplinkWithTitle(context, deeplink, "");
        }
    }


    public static void handleCrossLogin(Context context, int toastColor) {
        try {
            AppLogger.debug("NEWSSO", "handleCrossLogin");
            SsoManager ssoManager = SsoManager.getInstance(context);
            // The copied-user flag is cleared before the message is checked, so the toast is
            // attempted at most once per copy, even when no message is configured.
            if (!ssoManager.isUserCopied()) return;

            ssoManager.setUserCopied(false);
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(context);
            String message = localizedStrings.getCrossAppLoginText();
            if (TextUtils.isEmpty(message)) return;

            // Every "<user>" placeholder in the configured text is replaced with the signed-in
            // user's full name.
            String replacedMsg = message.replace("<user>", ssoManager.getUserFullName());
            trackEvent(context, "UserStatus", "Login", "CrossLogin");
            AppUtils.showShortToast(toastColor, context, replacedMsg);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }


    /**
     * Acts only when the section list contains Recommended-News-01. The first run shows the
     * dialog. Later runs show the coachmark when Home-01 is the default section and the stored
     * session count has reached the configured count, for example a count of 3 with a session
     * value of 3.
     */
    private static void handleRecommendPrompt(Context context, ImageView targetView, PublicationId edition,
                                              RecommendConfig recommendConfig, SectionList sections) {
        try {
            if (recommendConfig != null && sections.getItemMap().containsKey("Recommended-News-01")) {
                SharedPreferences prefs = PrefsHelper.getPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();

                if (!prefs.getBoolean("recommendHomeDialogShown", false)) {
                    boolean dialogShown = showRecommendDialog(context, edition, recommendConfig);
                    editor.putBoolean("recommendHomeDialogShown", dialogShown);
                } else {
                    String startSectionId = AppUtils.getDefaultHomeSection(context);
                    if (!TextUtils.isEmpty(startSectionId) && startSectionId.equalsIgnoreCase("Home-01")) {
                        int homeSession = prefs.getInt("recommendHomeSectionCoachmarkSession", 0);
                        int showSession = recommendConfig.getHomeSectionCoachmarkSessionCount();
                        // A configured count of 0 or less turns the coachmark off. The -1 written
                        // after it is shown keeps it off.
                        if (showSession > 0 && homeSession >= showSession) {
                            showRecommendCoachmark(context, targetView, edition, recommendConfig);
                        }
                    }
                }
                // In the coachmark branch this editor holds no changes. The -1 written there uses
                // its own editor, so the two do not overwrite each other.
                editor.apply();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }


    /**
     * Guards against null config, sections or item map so that handleRecommendPrompt can call
     * containsKey directly.
     */
    public static void checkRecommendPrompt(Context context, ImageView targetView, PublicationId edition,
                                            RecommendConfig recommendConfig, SectionList sections) {
        if (recommendConfig != null && sections != null && sections.getItemMap() != null) {
            handleRecommendPrompt(context, targetView, edition, recommendConfig, sections);
        }
    }


    /**
     * Does nothing for non-Activity contexts. Any failure in the cast or update call is caught by
     * the try block in updateAppUpdateView.
     */
    private static void triggerAppUpdateImmediate(Context context) {
        if (context instanceof Activity) {
            AppUpdateManager.getInstance(context).startUpdate((BaseActivity) context);
        }
    }

    /**
     * banner must be non-null, because its visibility is read. The promotion appears only while
     * banner is not visible, so the two never show together.
     */
    public static void showHeaderPromotion(Context context, ImageView ivHeaderBanner, View banner, ActionBarConfig actionBarConfig) {
        if (ivHeaderBanner == null || context == null || actionBarConfig == null)
            return;
        if (actionBarConfig.hasDeeplink() && banner.getVisibility() != View.VISIBLE) {

            ivHeaderBanner.setVisibility(View.VISIBLE);

            com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
            requestOptions = requestOptions.placeholder(R.drawable.header_promotion)
                    .error(R.drawable.header_promotion);
            // The header_promotion drawable is shown while loading and also if the image fails.
            com.bumptech.glide.Glide.with(context).load(actionBarConfig.getImageUrl()).apply(requestOptions).into(ivHeaderBanner);

            String deeplink = actionBarConfig.getDeeplink();
            ivHeaderBanner.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(deeplink)) {
                    handleDrawerClick(v.getContext(), deeplink);
                }
            });
        } else {
            ivHeaderBanner.setVisibility(View.GONE);
        }
    }

    /**
     * oldBundle must be non-null. Keys missing from it are copied as null, or false for
     * is_from_notification.
     */
    public static Bundle buildSectionBundle(Bundle oldBundle) {
        Bundle newBundle = new Bundle();

        // Keep original bundle intact
        newBundle.putBundle("sectionBundle", oldBundle);

        // Copy the section keys to the top level
        newBundle.putString("sectionID", oldBundle.getString("sectionID"));
        newBundle.putString("sectionAdCde", oldBundle.getString("sectionAdCde"));
        newBundle.putString("moreStack", oldBundle.getString("moreStack"));
        newBundle.putString("sectionNameEng", oldBundle.getString("sectionNameEng"));
        newBundle.putBoolean("is_from_notification", oldBundle.getBoolean("is_from_notification"));

        return newBundle;
    }


    /**
     * The answer rests only on the anchor's larger side being over 50 pixels. A 48x60 view passes,
     * while a view not yet laid out (0x0) fails. Any exception also gives false.
     */
    private static boolean isCoachmarkVisible(BaseActivity baseActivity, CoachMarkBaseFragment.CoachMarkItem item) {
        boolean isVisible = false;
        try {
            int[] location = new int[2];
            Rect rec = new Rect();
            baseActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rec);
            View anchor = item.getViews()[0];
            anchor.getLocationInWindow(location);
            int dimension = Math.max(anchor.getWidth(), anchor.getHeight());
            if (dimension > 50) {
                isVisible = true;
            }
        } catch (Exception e) {
            //Do nothing
        }

        return isVisible;
    }

    /**
     * Every call first resets the icons and views to the default state and stores the status as
     * the view's tag, then applies the case for that status.
     */
    public static void updateAppUpdateView(Context context, PublicationId editionInfo, View rootView,
                                           HomeFragment.ViewHolder viewHolder, final AppUpdateStatus appUpdateStatus) {
        try {
            ImageView iconCircleDone = viewHolder.appUpdateView.findViewById(R.id.update_app_icon_circle);
            ImageView iconDown = viewHolder.appUpdateView.findViewById(R.id.update_app_icon_down);
            ImageView iconPoint = viewHolder.appUpdateView.findViewById(R.id.update_app_arrow_icon);

            if (iconCircleDone == null || iconDown == null || iconPoint == null) return;

            // Clearing the animation stops a rotation left over from a previous Downloading state
            // before the icons change.
            iconCircleDone.clearAnimation();
            iconCircleDone.setVisibility(View.GONE);
            iconDown.setVisibility(View.GONE);
            iconPoint.setVisibility(View.GONE);
            viewHolder.defaultUpdateView.setVisibility(View.VISIBLE);
            viewHolder.appUpdateView.setVisibility(View.GONE);
            // The tag is what handleAppUpdateIconClick reads when the update icon is tapped.
            viewHolder.appUpdateView.setTag(appUpdateStatus);

            switch (appUpdateStatus) {
                case Flexible:
                    showAppUpdatePopup(context, editionInfo, rootView, viewHolder, iconCircleDone, iconDown, iconPoint, false);
                    break;

                case Immediate:
                    triggerAppUpdateImmediate(context);
                    break;

                case Downloading:
                    showDownloadingAnimation(context, viewHolder.appUpdateView, iconCircleDone, iconDown, iconPoint);
                    break;

                case Downloaded:
                    showAppUpdatePopup(context, editionInfo, rootView, viewHolder, iconCircleDone, iconDown, iconPoint, true);
                    break;

                default:
                    viewHolder.defaultUpdateView.setVisibility(View.VISIBLE);
                    viewHolder.appUpdateView.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Null-safe; a null item is never the local city section.
     */
    public static boolean isLocalCitySection(SectionItem sectionItem) {
        return sectionItem != null && "LocalCity-01".equals(sectionItem.getUid());
    }


    /**
     * Returns false whenever the default home section is Home-01, whatever the flag says;
     * otherwise it returns the flag, which defaults to false.
     */
    public static boolean shouldShowTopFragment(Context context) {
        SharedPreferences sharedPreferences = PrefsHelper.getPreferences(context);
        String currentSection = sharedPreferences.getString("keyDefaultHomeSection", "");

        // Condition 1: Current section is Home-01
        boolean isHomeSection = "Home-01".equalsIgnoreCase(currentSection);

        if (isHomeSection) {
            return false;
        }

        // Condition 2: Check if show top fragment flag is true
        return sharedPreferences.getBoolean("key_show_top_fragment", false);
    }


    /**
     * Stores "version::count" under the key. With version 40: no value shows and saves "40::1",
     * "40::1" shows and saves "40::2", and "40::2" stays hidden. The count carries over, so
     * "40::2" with version 41 saves "41::3" and shows only once. Malformed values or failures
     * return false and write nothing.
     */
    private static boolean shouldShowAppUpdatePopup(Context context, String key) {
        boolean show = false;
        try {
            SharedPreferences sharedPreferences = PrefsHelper.getPreferences(context);
            String version = String.valueOf(AppUpdateManager.getInstance(context).getAppUpdateInfo().availableVersionCode());
            String value = sharedPreferences.getString(key, null);

            AppLogger.debug("SharedAppUpdateManager_", "Key: " + key + " Value: " + value + " Version: " + version);

            int currentCount = 0;

            if (TextUtils.isEmpty(value)) {
                show = true;
            } else {
                String[] parts = value.split("::");
                String savedVersion = parts[0];
                currentCount = Integer.parseInt(parts[1]);


                // Show if version is new OR count < 2
                if (!savedVersion.equalsIgnoreCase(version) || currentCount < 2) {
                    show = true;
                }
            }

            if (show) {
                // Increment count and save back in same key
                int updatedCount = currentCount + 1;
                String newValue = version + "::" + updatedCount;
                sharedPreferences.edit().putString(key, newValue).apply();
            }

        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return show;
    }

}
