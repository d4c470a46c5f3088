/*
 * Shows and edits notification settings: a master switch, per-feature toggles, quiet hours picked
 * from two hour spinners, and a grid of push-tag checkboxes built from the feed. onCreate loads
 * the stored values into fields and copies them into the saved* baseline. bindViewHolder then sets
 * up the spinner adapters, draws every control from the fields in refreshViews, and may open a
 * live-alert opt-out dialog. Each user change goes through onCheckedChanged or a spinner listener,
 * which updates the field and writes SharedPreferences at once; several settings also re-run
 * SeldeLixManager.setup. In resetState the current preferences are compared with the baseline to
 * send analytics events, and an empty push-tag set turns the master preference off.
 */
package com.ixvevel.np.shared.settings2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.flashNews.FlashNewsService;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.notification.QuietTime;
import com.ixvevel.np.shared.notification.live.HighPriorityLiveNotification;
import com.ixvevel.np.shared.notification.live.LiveNotificationType;
import com.ixvevel.np.shared.notification.live.LowPriorityLiveNotification;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ads.fragment.BottomAdFragment;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.ui.widget.LanguageFontCheckBox;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.TextStyles;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One CompoundButton listener serves every switch, the quiet-time checkbox and the tag checkboxes;
 * onCheckedChanged tells them apart by identity or by tag.
 */
public class NotificationPreferenceFragment extends BottomAdFragment implements CompoundButton.OnCheckedChangeListener {


    /**
     * Hour choices shared by both quiet-time spinners, built by the instance initializer. A list
     * position equals its 24-hour value, so a spinner position is used directly as the hour.
     */
    private final List<Map.Entry<String, Integer>> hourEntries;
    /**
     * Assigned in readArguments from PrefsHelper; every read and write of settings in this class
     * goes through it.
     */
    private SharedPreferences preferences;
    /**
     * Live values of each setting, kept in step with preferences by onCheckedChanged and used by
     * refreshViews to draw the controls.
     */
    private boolean notificationEnabled;
    private boolean flashCardEnabled;
    private boolean stackedNotificationEnabled;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private boolean liveEnabled;
    private boolean silentPeriodEnabled;
    /**
     * Quiet-time bounds as "HH:mm" strings. Spinner picks always give whole hours, e.g. position 7
     * gives "07:00". Both strings go to QuietTime.setQuietHours and into the quiet-time analytics
     * label.
     */
    private String alertStartTime = "00:00";
    private String alertEndTime = "00:00";
    /**
     * Spinner positions, equal to the start and end hours; refreshViews restores the spinner
     * selections from them.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    /**
     * Baseline copied by snapshotState in onCreate; trackPreferenceChanges compares current
     * preferences against it, so an event goes out only for settings that differ from the start of
     * the visit.
     */
    private boolean savedNotificationEnabled;
    private boolean savedStackedEnabled;
    private boolean savedSoundEnabled;
    private boolean savedVibrationEnabled;
    private boolean savedLiveEnabled;
    private boolean savedSilentPeriodEnabled;
    private boolean savedFlashCardEnabled;
    private String savedAlertStartTime = "00:00";
    private String savedAlertEndTime = "00:00";
    private boolean cricketEnabled;
    private boolean savedCricketEnabled;

    private boolean gameNotifEnabled;
    private boolean savedGameEnabled;

    private boolean gvmNotifEnabled;
    private boolean savedGvmEnabled;

    /**
     * Feature flag read from preferences that shows or hides the whole flash card row;
     * flashCardEnabled is the user's own on/off choice within it.
     */
    private boolean flashCardFeatureEnabled;
    /**
     * Assigned only by updatePushTag, so it stays null until a tag checkbox is toggled; while
     * null, trackPushTags and trackAlertTypes send nothing.
     */
    private Set<String> pushTags;
    /**
     * Live alert code from the arguments; setupViews passes it to showConfirmDialog, which acts
     * only on the low or high live notification codes.
     */
    private int liveAlertType;
    /**
     * From the "send_ga_event" argument; gates the EnablePushCard event in trackPushCardStatus.
     */
    private boolean sendGaEvent;


    {
        hourEntries = new LinkedList<>();
        hourEntries.add(new AbstractMap.SimpleImmutableEntry<String, Integer>("12:00 AM", 0));
        // Position 0 is "12:00 AM". From 1 to 23, hours above 12 have 12 subtracted and hours from
        // 12 up are PM, so 12 gives "12:00 PM", 13 gives "01:00 PM" and 23 gives "11:00 PM". Each
        // entry's Integer equals its position.
        for (int i = 1; i < 24; i++) {
            int val = i;
            if (val > 12)
                val = i - 12;
            hourEntries.add(new AbstractMap.SimpleImmutableEntry<String, Integer>(String.format("%02d:00 ", val) +
                    (i < 12 ? "AM" : "PM"), i));

        }
    }

    /**
     * Cancels one posted notification by id through the application context. A null context or a
     * missing service returns without action, and any exception is logged rather than thrown.
     */
    private static void cancelNotification(Context ctx, int notifyId) {
        if (ctx == null) {
            return;
        }
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) ctx.getApplicationContext().getSystemService(ns);
            if (nMgr == null) {
                return;
            }
            nMgr.cancel(notifyId);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Called from resetState. Reads each setting back from preferences and compares it with the
     * onCreate baseline, so a setting toggled on and then off again sends nothing. The push tag,
     * quiet time and alert type reports are always called; each decides for itself whether to
     * send.
     */
    private void trackPreferenceChanges() {
        boolean curNE = preferences.getBoolean("notificationEnabled", true);
        // Stacked and flash card states come from AppUtils helpers; the rest use the same keys and
        // defaults as readArguments, so a never-set key compares equal to its baseline.
        boolean curStack = AppUtils.isStackedNotificationEnabled(getActivity());
        boolean curFlashCard = AppUtils.isFlashCardEnabled(getActivity());
        boolean curSilentPeriodEnabled = preferences.getBoolean("notificationSilentPeriodEnabled", false);
        boolean curNSEnabled = preferences.getBoolean("notificationSoundEnabled", true);
        boolean curNVEnabled = preferences.getBoolean("notificationVibration\u00dfEnabled", true);
        boolean curNLEnabled = preferences.getBoolean("notificationLiveEnabled", true);
        boolean curNCEnabled = preferences.getBoolean("key_cricket_notif_enabled", true);
        boolean curNGEnabled = preferences.getBoolean("key_game_notif_enabled", true);
        boolean curNGVMEnabled = preferences.getBoolean("key_gvm_notif_enabled", true);


        // A master switch change is reported as "optin" or "optout" rather than through
        // trackToggle.
        if (curNE != savedNotificationEnabled) {
            trackOptInOut(curNE);
        }

        if (curStack != savedStackedEnabled) {
            trackToggle("Stack Notificatons", curStack);
        }

        // The flash card label uses capitalized "On"/"Off" and getContext, unlike the lower-case
        // labels from trackToggle.
        if (curFlashCard != savedFlashCardEnabled) {
            String status = curFlashCard ? "On" : "Off";
            AnalyticsTracker.trackEventWithCategory(getContext(), "PushNotification",
                    "MyAlertsSelect", "Sticky Notification Card" + "-" + status);
        }

        if (curNSEnabled != savedSoundEnabled) {
            trackToggle("sound", curNSEnabled);
        }

        if (curNVEnabled != savedVibrationEnabled) {
            trackToggle("vibration", curNVEnabled);
        }

        if (curNLEnabled != savedLiveEnabled) {
            trackToggle("liveElection", curNLEnabled);
        }
        if (curNCEnabled != savedCricketEnabled) {
            trackToggle("NewCricketScore", curNCEnabled);
        }
        if (curNGEnabled != savedGameEnabled) {
            trackToggle("GameNotification", curNGEnabled);
        }
        if (curNGVMEnabled != savedGvmEnabled) {
            trackToggle("GVMNotification", curNGVMEnabled);
        }
        trackPushTags();
        trackQuietTime(curSilentPeriodEnabled);
        trackAlertTypes(curNE);

    }

    /**
     * Sends "<label>-on" or "<label>-off" under PushNotification/MyAlertsSelect; e.g. ("sound",
     * false) gives "sound-off".
     */
    private void trackToggle(String analyticsLabel, boolean status) {
        String analyticsStatus = status ? "on" : "off";
        AnalyticsTracker.trackEventWithCategory(getActivity(), "PushNotification",
                "MyAlertsSelect", analyticsLabel + "-" + analyticsStatus);
    }

    /**
     * Only when the stored master flag is on, sends one DMP "ua" event per chosen tag as
     * "AlertType:<tag>". It skips the two tags named below, matched in any letter case. A null or
     * empty pushTags sends nothing.
     */
    private void trackAlertTypes(boolean curNE) {
            if (curNE) {
                if (pushTags != null && pushTags.size() > 0) {
                    for (String tag : pushTags) {
                        if ((!"across_pubs".equalsIgnoreCase(tag)) && (!"Yesconsent".equalsIgnoreCase(tag)))
                            AnalyticsTracker.trackDmpEvent(getActivity(), "ua", "AlertType:" + tag);
                    }

                }
            }

    }

    /**
     * Sends the given label as is under PushNotification/MyAlertsSelect.
     */
    private void trackAlertSelection(String alert) {
        AnalyticsTracker.trackEventWithCategory(getActivity(), "PushNotification",
                "MyAlertsSelect", alert);
    }

    /**
     * Sends the master switch state as On/Off under EnablePushCard, only when the fragment was
     * opened with send_ga_event true.
     */
    private void trackPushCardStatus(boolean wasOn) {
        if (sendGaEvent) {
            String status = wasOn ? "On" : "Off";
            AnalyticsTracker.trackEventWithCategory(getActivity(), "EnablePushCard",
                    "Notification Status", status);
        }
    }

    /**
     * wasOn is the new master state: true is sent as "optin", false as "optout".
     */
    private void trackOptInOut(boolean wasOn) {
        String alertSetting = wasOn ? "optin" : "optout";
        AnalyticsTracker.trackEventWithCategory(getActivity(), "PushNotification",
                "MyAlertsSelect", alertSetting);
    }

    /**
     * wasOn is the stored quiet-time flag at exit. If it is on, the start and end times are sent
     * when quiet time was off at entry or either time differs from the baseline, e.g. "Quite
     * time-on-22:00-07:00". If it is off, "Quite time-off" is sent only when quiet time was on at
     * entry. Off at both entry and exit sends nothing.
     */
    private void trackQuietTime(boolean wasOn) {

        if (wasOn) {
            boolean settingChanged = !savedSilentPeriodEnabled
                    || !savedAlertStartTime.equalsIgnoreCase(alertStartTime)
                    || !savedAlertEndTime.equalsIgnoreCase(alertEndTime);
            if (settingChanged) {
                String alertSetting = "Quite time" + "-" + "on" + "-" + alertStartTime + "-" + alertEndTime;
                AnalyticsTracker.trackEventWithCategory(getActivity(), "PushNotification",
                        "MyAlertsSelect", alertSetting);
            }

        } else if (savedSilentPeriodEnabled) {
            String alertSetting = "Quite time" + "-" + "off";
            AnalyticsTracker.trackEventWithCategory(getActivity(), "PushNotification",
                    "MyAlertsSelect", alertSetting);
        }

    }

    /**
     * Reports the whole tag set as one label. Null sends nothing and empty sends "optout".
     * Otherwise the tags are joined with commas in iteration order, which a HashSet does not fix.
     * A set that is just "Important", in any case, is sent unchanged; anything else gets an "all-"
     * prefix, e.g. {"Important","Sports"} may give "all-Sports,Important".
     */
    private void trackPushTags() {
        if (pushTags == null)
            return;

        if (pushTags.isEmpty()) {
            trackAlertSelection("optout");
            return;
        }

        StringBuilder tagsCSV = new StringBuilder();
        for (Iterator<String> iterator = pushTags.iterator(); iterator.hasNext(); ) {
            String next = iterator.next();
            tagsCSV.append(next);
            // A comma is added only between items, so there is no trailing separator.
            if (iterator.hasNext()) {
                tagsCSV.append(",");
            }
        }

        String alert = tagsCSV.toString();
        if ("Important".equalsIgnoreCase(alert)) {
            trackAlertSelection(alert);
            return;
        }
        alert = "all" + "-" + alert;
        trackAlertSelection(alert);
    }

    /**
     * Each selection turns the position into an "HH:00" string, keeps the position for
     * refreshViews, and writes both current bounds to QuietTime straight away. Quiet hours are
     * therefore stored without waiting for the screen to close.
     */
    private void bindSpinnerListeners(NotificationViewHolder holder) {
        holder.startTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Zero-pads to two digits: position 9 gives "09:00" and position 15 gives "15:00".
                alertStartTime = ((position < 10) ? "0" : "") + position + ":00";
                startPosition = position;
                QuietTime.setQuietHours(getActivity(), alertStartTime, alertEndTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        holder.endTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                alertEndTime = ((position < 10) ? "0" : "") + position + ":00";
                endPosition = position;
                QuietTime.setQuietHours(getActivity(), alertStartTime, alertEndTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows an opt-out dialog only for the low or high live alert code, and only when the
     * publication enables live election notifications. Low picks the cricket opt-out text and high
     * the election one; message and buttons are styled for the language. OK runs onDialogConfirm;
     * Cancel only closes.
     */
    private void showConfirmDialog(final Context ctx, int alertCode, int languageId) {
        final boolean isAlertCode = (alertCode == LiveNotificationType.LOW_NOTIFICATION_CODE
                || alertCode == LiveNotificationType.HIGH_NOTIFICATION_CODE);
        AppConfig masterFeed = MasterFeedManager.getMasterFeed(ctx);
        if (isAlertCode && masterFeed.getPubSpecific().getLiveElectionNotificationEnabled()) {
            String messageString = (alertCode == LiveNotificationType.LOW_NOTIFICATION_CODE)
                    ? masterFeed.getTranslation().getLiveCricketOptOutMsg() :
                    ((alertCode == LiveNotificationType.HIGH_NOTIFICATION_CODE)
                            ? masterFeed.getTranslation().getLiveElectionOptOutMsg() : "");
            SpannableString message = TextStyles.createStyledText(ctx, messageString, languageId);
            SpannableString positiveButton = TextStyles.createStyledText(ctx, masterFeed.getTranslation().getDialogOk(), languageId);
            SpannableString negativeButton = TextStyles.createStyledText(ctx, masterFeed.getTranslation().getDialogCancel(), languageId);
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(positiveButton, (dialog, which) -> onDialogConfirm(ctx, alertCode, dialog, which));
            builder.setNegativeButton(negativeButton, (dialog, which) -> dialog.cancel());
            builder.show();
        }
    }

    /**
     * Copies the stored set before editing, because the set returned by getStringSet must not be
     * modified in place. It is then written back whole. SeldeLix is re-set up so the new tag list
     * takes effect.
     */
    private void updatePushTag(boolean flag, String tag) {

        // Read with a null default; a never-saved set and an empty one both start an empty working
        // copy.
        Set<String> storedTags = preferences.getStringSet("notifcationPushTags", null);

        final Set<String> _tags;
        if (storedTags != null) {
            _tags = new HashSet<>(storedTags);
        } else {
            _tags = new HashSet<>();
        }

        // Adding a tag already present, or removing one that is absent, leaves the set unchanged,
        // yet it is still written back and SeldeLix is still set up again.
        if (flag) {
            _tags.add(tag);
        } else {
            _tags.remove(tag);
        }

        // Keeping the field in step lets trackPushTags and trackAlertTypes report the latest set
        // when the screen is reset.
        this.pushTags = _tags;
        preferences.edit().putStringSet("notifcationPushTags", _tags).apply();
        SeldeLixManager.setup(getActivity());
    }

    /**
     * Redraws every control from the fields and rebuilds the tag grid. It runs on first bind and
     * again after the master switch or quiet-time checkbox changes, so the controls that depend on
     * those two follow them.
     */
    private void refreshViews() {
        NotificationViewHolder holder = (NotificationViewHolder) getViewHolder();
        //Feature Flag - Flash card
        holder.flashCardLayout.setVisibility(flashCardFeatureEnabled ? View.VISIBLE : View.GONE);
        //Feature Flag - Game
        boolean isGameNotifEnabled = preferences.getBoolean("game_enabled", false);
        // The game, GVM and cricket rows show only when their feed flags, stored in preferences
        // with default false, are set; hiding a row does not change its switch value.
        holder.gameLayout.setVisibility(isGameNotifEnabled ? View.VISIBLE : View.GONE);

        //Feature Flag - GVM
        boolean isGvmNotifEnabled = preferences.getBoolean("gvm_enabled", false);
        holder.gvmLayout.setVisibility(isGvmNotifEnabled ? View.VISIBLE : View.GONE);

        //Feature Flag - Cricket
        boolean isCricNotifEnabled = preferences.getBoolean("cric_notif_enabled_from_feed", false);
        holder.cricketLayout.setVisibility(isCricNotifEnabled ? View.VISIBLE : View.GONE);

        // These five listeners are removed before setChecked, so restoring their state does not
        // run onCheckedChanged and write preferences again; all listeners are attached again
        // below.
        holder.notificationSwitch.setOnCheckedChangeListener(null);
        holder.soundSwitch.setOnCheckedChangeListener(null);
        holder.vibrationSwitch.setOnCheckedChangeListener(null);
        holder.electionSwitch.setOnCheckedChangeListener(null);
        holder.silentPeriodCheckbox.setOnCheckedChangeListener(null);

        holder.notificationSwitch.setChecked(notificationEnabled);
        holder.stackSwitch.setChecked(stackedNotificationEnabled);
        holder.flashCardSwitch.setChecked(flashCardEnabled);
        holder.soundSwitch.setChecked(soundEnabled);
        holder.vibrationSwitch.setChecked(vibrationEnabled);
        holder.electionSwitch.setChecked(liveEnabled);
        holder.silentPeriodCheckbox.setChecked(silentPeriodEnabled);
        holder.cricketSwitch.setChecked(cricketEnabled);
        holder.gameSwitch.setChecked(gameNotifEnabled);
        holder.gvmSwitch.setChecked(gvmNotifEnabled);
        holder.endTimeSpinner.setSelection(endPosition);
        holder.startTimeSpinner.setSelection(startPosition);

        // Spinners accept input only when notifications and quiet time are both on. The other
        // controls listed here follow the master switch alone.
        holder.endTimeSpinner.setEnabled(!notificationEnabled ? false : silentPeriodEnabled);
        holder.startTimeSpinner.setEnabled(!notificationEnabled ? false : silentPeriodEnabled);
        holder.silentPeriodCheckbox.setEnabled(notificationEnabled);
        holder.favoriteCategoriesLayout.setEnabled(notificationEnabled);
        holder.soundSwitch.setEnabled(notificationEnabled);
        holder.vibrationSwitch.setEnabled(notificationEnabled);
        holder.stackSwitch.setEnabled(notificationEnabled);
        holder.cricketSwitch.setEnabled(notificationEnabled);
        holder.gameSwitch.setEnabled(notificationEnabled);
        holder.gvmSwitch.setEnabled(notificationEnabled);


        // Attached after all state is restored, so only later taps reach onCheckedChanged.
        holder.notificationSwitch.setOnCheckedChangeListener(this);
        holder.stackSwitch.setOnCheckedChangeListener(this);
        holder.flashCardSwitch.setOnCheckedChangeListener(this);
        holder.silentPeriodCheckbox.setOnCheckedChangeListener(this);
        holder.soundSwitch.setOnCheckedChangeListener(this);
        holder.vibrationSwitch.setOnCheckedChangeListener(this);
        holder.cricketSwitch.setOnCheckedChangeListener(this);
        holder.gameSwitch.setOnCheckedChangeListener(this);
        holder.gvmSwitch.setOnCheckedChangeListener(this);
        holder.electionSwitch.setOnCheckedChangeListener(this);

        // Election row visibility comes from the feed settings, not from preferences.
        holder.electionLayout.setVisibility((MasterFeedManager.getFeedSettings(getActivity()).getLiveElectionNotificationEnabled()
                ? View.VISIBLE : View.GONE));

        // Tag checkboxes are rebuilt each time, so the stored tags and the enabled state are read
        // again.
        populateTagCheckboxes();

        // Spinner listeners are bound after the selections above are restored.
        bindSpinnerListeners(holder);
    }

    /**
     * Writes live notifications off to preferences and re-runs SeldeLix setup. It leaves
     * liveEnabled alone; onDialogConfirm updates that afterwards through resetLiveSwitch.
     */
    private static void disableLiveNotification(Context ctx) {
        SharedPreferences prefs = PrefsHelper.getPreferences(ctx);
        prefs.edit().putBoolean("notificationLiveEnabled", false).apply();
        SeldeLixManager.setup(ctx);
    }

    /**
     * Each spinner gets its own adapter over the shared hourEntries list. Rows show the entry key,
     * because a plain ArrayAdapter would print the entry's toString, such as "01:00 AM=1". The
     * drop-down reuses the same row view.
     */
    private SpinnerAdapter createHourAdapter() {
        return new ArrayAdapter<Map.Entry<String, Integer>>(getActivity(), R.layout.hour_spinner_layout, android.R.id.text1, hourEntries) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Map.Entry<String, Integer> item = getItem(position);
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setText(item.getKey());
                return v;
            }
        };
    }

    /**
     * Unchecks the election switch. With its listener attached and the switch on, this runs the
     * election branch of onCheckedChanged, which saves the off state, cancels live notifications
     * and records the opt-out. It does nothing once the view holder is gone.
     */
    private void resetLiveSwitch() {
        NotificationViewHolder holder = (NotificationViewHolder) getViewHolder();
        if (holder == null)
            return;
        holder.electionSwitch.setChecked(false);
    }

    /**
     * Returns true after a toast when notifications are on, quiet time is checked and both
     * spinners show the same hour, e.g. both at position 3 ("03:00 AM"). In every other case the
     * base class decides.
     */
    @Override
    public boolean shouldRetry() {
        NotificationViewHolder holder = (NotificationViewHolder) getViewHolder();
        if (notificationEnabled && holder.silentPeriodCheckbox.isChecked()) {
            if (holder.startTimeSpinner.getSelectedItemPosition() == holder.endTimeSpinner.getSelectedItemPosition()) {
                AppUtils.showToastText(getActivity(), "There should be 1 hour difference between set timings");
                return true;
            }
        }
        return super.shouldRetry();
    }

    /**
     * Loads the arguments and every stored setting into the fields. With null args it returns
     * before anything, preferences included, is loaded. The defaults here must match those in
     * trackPreferenceChanges so that unchanged settings compare equal.
     */
    private void readArguments(Bundle args) {

        if (args == null) {
            return;
        }

        sendGaEvent = (args.getBoolean("send_ga_event", false));
        liveAlertType = args.getInt("showLiveNotificationAlert", 0);
        stackedNotificationEnabled = AppUtils.isStackedNotificationEnabled(getActivity());
        flashCardEnabled = AppUtils.isFlashCardEnabled(getActivity());
        preferences = PrefsHelper.getPreferences(getActivity());
        notificationEnabled = preferences.getBoolean("notificationEnabled", true);
        flashCardFeatureEnabled = preferences.getBoolean("flashCardFeaturenew", true);
        silentPeriodEnabled = preferences.getBoolean("notificationSilentPeriodEnabled", false);
        soundEnabled = preferences.getBoolean("notificationSoundEnabled", true);
        vibrationEnabled = preferences.getBoolean("notificationVibration\u00dfEnabled", true);
        liveEnabled = preferences.getBoolean("notificationLiveEnabled", true);

        cricketEnabled = preferences.getBoolean("key_cricket_notif_enabled", true);
        gameNotifEnabled = preferences.getBoolean("key_game_notif_enabled", true);
        gvmNotifEnabled = preferences.getBoolean("key_gvm_notif_enabled", true);

    }

    /**
     * Adds one row of two tag checkboxes. nextTag holds indexes into names and values; the second
     * is -1 when no item is left. Each box's id and tag are its index, and that Integer tag is
     * what onCheckedChanged uses to find the push tag. A box starts checked only if its value is
     * in the stored set.
     */
    private void addTagCheckbox(NotificationViewHolder holder, int[] nextTag, List<String> names,
                                List<String> values, Set<String> storedTags, int languageId) {
        boolean hasStoredTags = (storedTags != null && storedTags.size() > 0);

        View checkView = holder.inflater.inflate(R.layout.layout_ua_tag_checkbox, holder.tagContainer, false);
        LanguageFontCheckBox check1 = checkView.findViewById(R.id.check1);
        LanguageFontCheckBox check2 = checkView.findViewById(R.id.check2);
        check1.setLanguage(languageId);
        check2.setLanguage(languageId);
        check1.setId(nextTag[0]);
        check1.setText(names.get(nextTag[0]));
        // The listener is cleared while the stored state is restored, so setChecked does not call
        // updatePushTag.
        check1.setOnCheckedChangeListener(null);
        check1.setChecked(hasStoredTags && storedTags.contains(values.get(nextTag[0])));
        check1.setOnCheckedChangeListener(this);
        check1.setTag(nextTag[0]);
        check1.setEnabled(notificationEnabled);

        if (nextTag[1] != -1) {
            check2.setId(nextTag[1]);
            check2.setText(names.get(nextTag[1]));
            check2.setOnCheckedChangeListener(null);
            check2.setChecked(hasStoredTags && storedTags.contains(values.get(nextTag[1])));
            check2.setOnCheckedChangeListener(this);
            check2.setTag(nextTag[1]);
            check2.setEnabled(notificationEnabled);
        } else {
            // The unused box is made invisible, which keeps its space in the row.
            check2.setVisibility(View.INVISIBLE);
        }
        holder.tagContainer.addView(checkView);
    }

    /**
     * Reads the stored quiet hours and, when both exist, sets the time strings and spinner
     * positions; otherwise the "00:00" defaults and position 0 remain. Only the hour sets the
     * position, e.g. a stored 22:30 gives "22:30" and position 22.
     */
    private void loadAlertTimes() {

        Date[] times = QuietTime.getQuietHours(getActivity());
        if (times.length == 2 && times[0] != null && times[1] != null) {
            // HH is the 24-hour field, so the hour part parses directly to a spinner position from
            // 0 to 23.
            DateFormat f = new SimpleDateFormat("HH:mm");
            alertStartTime = f.format(times[0]);
            startPosition = Integer.parseInt(alertStartTime.split(":")[0]);

            alertEndTime = f.format(times[1]);
            endPosition = Integer.parseInt(alertEndTime.split(":")[0]);
        }
    }

    /**
     * Lays out the feed's push tags two per row. If the display names and tag values differ in
     * count, the raw values are used as labels so the indexes stay aligned. Five tags give
     * ceil(5/2) = 3 rows with index pairs (0,1), (2,3) and (4,-1); no tags give no rows.
     */
    private void populateTagCheckboxes() {
        NotificationViewHolder holder = (NotificationViewHolder) getViewHolder();

        AppConfig appConfig = MasterFeedManager.getMasterFeed(getActivity());

        List<String> names = appConfig.getTranslation().getUaTagDisplayName();
        List<String> values = appConfig.getPubSpecific().getUaPushTags();
        Set<String> storedTags = preferences.getStringSet("notifcationPushTags", null);

        // Old rows are removed first because refreshViews calls this on every redraw.
        holder.tagContainer.removeAllViews();
        holder.tagContainer.setEnabled(notificationEnabled);

        if (names.size() != values.size()) {
            names = values;
        }

        int size = names.size();
        int rows = (int) Math.ceil((double) size / 2.0);
        for (int i = 0; i < rows; i++) {
            int startPos = i * 2;
            int[] nextTag = new int[2];
            nextTag[0] = startPos;
            // Same as startPos + 1 < size; otherwise -1 marks the missing second box.
            if (startPos + 1 <= size - 1) {
                nextTag[1] = startPos + 1;
            } else {
                nextTag[1] = -1;
            }

            addTagCheckbox(holder, nextTag, names, values, storedTags, publicationId.languageId);
        }

    }

    /**
     * Change analytics run first, while the baseline from onCreate still holds. If no push tag is
     * stored, the master preference is then forced off; the switch and the field are left as they
     * are.
     */
    @Override
    public void resetState() {
        trackPreferenceChanges();


        //check if no pushtag is set then we assume notification off
        Set<String> storedTags = preferences.getStringSet("notifcationPushTags", null);
        if (storedTags == null || storedTags.size() == 0)
            preferences.edit().putBoolean("notificationEnabled", false).apply();


        super.resetState();
    }

    /**
     * Arguments and stored quiet times must be loaded before snapshotState copies them as the
     * baseline for trackPreferenceChanges.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readArguments(getArguments());
        loadAlertTimes();
        snapshotState();
    }

    private void snapshotState() {
        savedNotificationEnabled = notificationEnabled;
        savedStackedEnabled = stackedNotificationEnabled;
        savedFlashCardEnabled = flashCardEnabled;
        savedSoundEnabled = soundEnabled;
        savedVibrationEnabled = vibrationEnabled;
        savedLiveEnabled = liveEnabled;
        savedSilentPeriodEnabled = silentPeriodEnabled;
        savedAlertStartTime = alertStartTime;
        savedAlertEndTime = alertEndTime;

        savedCricketEnabled = cricketEnabled;
        savedGameEnabled = gameNotifEnabled;
        savedGvmEnabled = gvmNotifEnabled;
    }


    /**
     * Adapters are set before refreshViews because it restores the spinner selections; the live
     * opt-out dialog is offered after the views are set up.
     */
    private void setupViews(NotificationViewHolder holder) {
        AppUtils.showFragmentMessage(this, MasterFeedManager.getFeedState(getContext()).getSettingsNotifications(), publicationId.languageId);


        holder.startTimeSpinner.setAdapter(createHourAdapter());
        holder.endTimeSpinner.setAdapter(createHourAdapter());
        refreshViews();
        showConfirmDialog(getActivity(), liveAlertType, publicationId.languageId);
    }

    /**
     * Closes the dialog, stores live notifications off and cancels the posted low or high live
     * notification that matches the code. It then unchecks the election switch so the switch and
     * liveEnabled match the stored value.
     */
    private void onDialogConfirm(Context ctx, int alertCode, DialogInterface dialog, int which) {
        dialog.cancel();

        NotificationPreferenceFragment.disableLiveNotification(ctx);

        if (alertCode == LiveNotificationType.LOW_NOTIFICATION_CODE) {
            NotificationPreferenceFragment.cancelNotification(ctx, LowPriorityLiveNotification.NOTIFY_ID_LOW_PRIO);
        } else if (alertCode == LiveNotificationType.HIGH_NOTIFICATION_CODE) {
            NotificationPreferenceFragment.cancelNotification(ctx, HighPriorityLiveNotification.NOTIFY_ID_HIGH_PRIO);
        }

        resetLiveSwitch();
    }

    /**
     * The base binding runs first; the holder is the NotificationViewHolder built by
     * createViewHolder.
     */
    @Override
    protected void bindViewHolder(BottomAdHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        setupViews((NotificationViewHolder) holder);

    }


    @Override
    protected BaseFragment.ViewHolder createViewHolder(View v) {
        return new NotificationViewHolder(v, publicationId);
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preference_notification;
    }

    /**
     * Matches the button by identity against each control in turn; each branch updates its field,
     * writes its preference at once and returns. An unmatched button with an Integer tag is
     * treated as a tag checkbox.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        NotificationViewHolder holder = (NotificationViewHolder) getViewHolder();
        if (holder.notificationSwitch == buttonView) {
            notificationEnabled = isChecked;
            preferences.edit().putBoolean("notificationEnabled", notificationEnabled).apply();
            // Turning notifications off also marks the notification card as shown and resets its
            // check counter before AppUtils updates the count.
            if (!isChecked) {
                preferences.edit().putBoolean("notif_card_shown", true).apply();
                preferences.edit().putInt("notif_app_check_count", 0).apply();
                AppUtils.updateNotificationCheckCount(buttonView.getContext());
            }

            // refreshViews re-enables or disables the dependent controls. SeldeLix is re-set up so
            // the master state takes effect.
            trackPushCardStatus(notificationEnabled);
            refreshViews();
            SeldeLixManager.setup(getActivity());
            return;
        }

        // The stack switch only stores the choice; SeldeLix is not set up again.
        if (holder.stackSwitch == buttonView) {
            stackedNotificationEnabled = isChecked;
            preferences.edit().putBoolean("stackedNotificationEnabled", stackedNotificationEnabled).apply();
            return;
        }
        // Stores the choice and zeroes the session counter. On starts FlashNewsService. Off
        // cancels notification id 1005 on Android O and above, or stops the service below O. A
        // localized toast confirms either way.
        if (holder.flashCardSwitch == buttonView) {
            flashCardEnabled = isChecked;
            preferences.edit().putBoolean("flashCardswitchnew", flashCardEnabled).apply();
            preferences.edit().putInt("flashCardAlertSessionnew", 0).apply();
            if (flashCardEnabled) {
                Intent intent = new Intent(getActivity().getApplicationContext(), FlashNewsService.class);
                AppUtils.startServiceCompat(getActivity(), intent);
            } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nMgr = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (nMgr != null) {
                    nMgr.cancel(1005);
                }
            } else {
                Intent intent=new Intent(getActivity().getApplicationContext(), FlashNewsService.class);
                getActivity().getApplicationContext().stopService(intent);
            }
            }
            LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
            String message = flashCardEnabled ? localizedStrings.getStickySwitchOn() : localizedStrings.getStickySwitchOff();
            AppUtils.showToastText(getContext(), message);
            return;
        }
        // refreshViews follows so the spinners are enabled or disabled along with the checkbox.
        if (holder.silentPeriodCheckbox == buttonView) {
            silentPeriodEnabled = isChecked;
            preferences.edit().putBoolean("notificationSilentPeriodEnabled", silentPeriodEnabled).apply();
            refreshViews();
            return;
        }
        if (holder.soundSwitch == buttonView) {
            soundEnabled = isChecked;
            preferences.edit().putBoolean("notificationSoundEnabled", soundEnabled).apply();
            return;
        }
        if (holder.vibrationSwitch == buttonView) {
            vibrationEnabled = isChecked;
            preferences.edit().putBoolean("notificationVibration\u00dfEnabled", vibrationEnabled).apply();
            return;
        }
        // Cricket, game and GVM toggles re-run SeldeLix setup so the change takes effect.
        if (holder.cricketSwitch == buttonView) {
            cricketEnabled = isChecked;
            preferences.edit().putBoolean("key_cricket_notif_enabled", cricketEnabled).apply();
            SeldeLixManager.setup(getActivity());
            return;
        }
        if (holder.gameSwitch == buttonView) {
            gameNotifEnabled = isChecked;
            preferences.edit().putBoolean("key_game_notif_enabled", gameNotifEnabled).apply();
            SeldeLixManager.setup(getActivity());
            return;
        }
        if (holder.gvmSwitch == buttonView) {
            gvmNotifEnabled = isChecked;
            preferences.edit().putBoolean("key_gvm_notif_enabled", gvmNotifEnabled).apply();
            SeldeLixManager.setup(getActivity());
            return;
        }
        // Both live notifications are cancelled on any change, on or off, and the opt-out flag is
        // stored as the inverse of liveEnabled.
        if (holder.electionSwitch == buttonView) {
            liveEnabled = isChecked;
            preferences.edit().putBoolean("notificationLiveEnabled", liveEnabled).apply();
            SeldeLixManager.setup(getActivity());
            cancelNotification(getActivity(), LowPriorityLiveNotification.NOTIFY_ID_LOW_PRIO);
            cancelNotification(getActivity(), HighPriorityLiveNotification.NOTIFY_ID_HIGH_PRIO);
            preferences.edit().putBoolean("is_live_cricket_notification_opt_out", !liveEnabled).apply();
            return;
        }
        // A tag checkbox's Integer tag indexes the feed's push tag list to find the value to add
        // or remove.
        if (buttonView.getTag() != null) {
            if (buttonView.getTag() instanceof Integer) {
                int tagId = (Integer) buttonView.getTag();
                String tag = MasterFeedManager.getFeedSettings(getContext()).getUaPushTags().get(tagId);
                updatePushTag(isChecked, tag);
            }
        }
    }

    /**
     * FragmentHelper handles back first; if it does not, the base class answers.
     */
    @Override
    protected boolean hasBackStack() {
        return FragmentHelper.handleBack(this) || super.hasBackStack();
    }

    @Override
    public String getScreenName() {
        return "Manage Notification";
    }

    /**
     * On resume, logs a screen view, prefixed by the "screenPath" argument when that is non-empty,
     * e.g. "Settings" gives "Settings/Manage Notification". It then shows the bottom ad, runs the
     * interstitial check and notifies ActivityStateManager.
     */
    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (resumed) {
            Object sp = getArguments().get("screenPath");
            String s;
            if (!TextUtils.isEmpty((String) sp)) {
                s = (String) sp + "/" + getScreenName();
            } else {
                s = getScreenName();
            }
            AnalyticsTracker.trackEvent(getActivity(), s);
            showBottomAd("Manage Notification", "Manage Notification", 5);
            InterstitialAdManager.triggerAdCheck(getActivity(), "Manage Notification");
            ActivityStateManager.getInstance(getActivity()).notifyAdResumed();
        }
    }

    /**
     * Looks up every control of the layout once, sets the publication language on the labels and
     * fills their texts from the feed's localized strings. It also holds the inflater that
     * addTagCheckbox uses for tag rows.
     */
    private static class NotificationViewHolder extends BottomAdHolder {

        private final SwitchCompat notificationSwitch;
        private final SwitchCompat stackSwitch;
        private final SwitchCompat flashCardSwitch;
        private final SwitchCompat cricketSwitch;
        private final SwitchCompat gameSwitch;
        private final SwitchCompat gvmSwitch;
        private final SwitchCompat soundSwitch;
        private final SwitchCompat vibrationSwitch;
        private final SwitchCompat electionSwitch;
        private final CheckBox silentPeriodCheckbox;
        private final Spinner startTimeSpinner;
        private final Spinner endTimeSpinner;
        private final LinearLayout favoriteCategoriesLayout;
        private final LinearLayout tagContainer;
        private final LinearLayout flashCardLayout;
        private final LinearLayout gameLayout;
        private final LinearLayout cricketLayout;
        private final LinearLayout gvmLayout;
        private final LayoutInflater inflater;
        private final LinearLayout electionLayout;

        public NotificationViewHolder(View v, PublicationId publicationId) {
            super(v);
            inflater = LayoutInflater.from(v.getContext());

            notificationSwitch = v.findViewById(R.id.enableNotificationSwitch);
            stackSwitch = v.findViewById(R.id.stackNotificationSwitch);
            flashCardSwitch = v.findViewById(R.id.flashCardSwitch);
            cricketSwitch = v.findViewById(R.id.cricketNotificationSwitch);
            gameSwitch = v.findViewById(R.id.gameNotificationSwitch);
            gvmSwitch = v.findViewById(R.id.gvmNotificationSwitch);
            soundSwitch = v.findViewById(R.id.enableNotificationSound);
            vibrationSwitch = v.findViewById(R.id.enableNotificationVibration);
            electionSwitch = v.findViewById(R.id.enableElectionNotification);
            silentPeriodCheckbox = v.findViewById(R.id.alertPeriodCheckbox);
            startTimeSpinner = v.findViewById(R.id.spinnerAlertPeriodStart);
            endTimeSpinner = v.findViewById(R.id.spinnerAlertPeriodEnd);
            favoriteCategoriesLayout = v.findViewById(R.id.favoriteCategories);
            tagContainer = v.findViewById(R.id.checkbox_container);
            flashCardLayout = v.findViewById(R.id.feature_flash_card);

            gameLayout = v.findViewById(R.id.game_notification_setting);
            cricketLayout = v.findViewById(R.id.cricket_notification_setting);
            gvmLayout = v.findViewById(R.id.gvm_notification_setting);
            electionLayout = v.findViewById(R.id.ll_election_notification);

            LanguageFontTextView recieveTv = v.findViewById(R.id.tv_recieve);
            LanguageFontTextView stackTv = v.findViewById(R.id.tv_stacked_Notification);
            LanguageFontTextView soundTv = v.findViewById(R.id.tv_sound);
            LanguageFontTextView vibrateTv = v.findViewById(R.id.tv_vibrate);
            LanguageFontTextView electionTv = v.findViewById(R.id.tv_electionLive);
            LanguageFontTextView selectTagTv = v.findViewById(R.id.tv_select_tag);
            LanguageFontTextView alertPeriodTv = v.findViewById(R.id.alertPeriodTitle);
            LanguageFontTextView flashCardTv = v.findViewById(R.id.tv_flash_card);
            LanguageFontTextView flashCardExplainTv = v.findViewById(R.id.flash_card_explain);

            // The cricket label is a plain TextView, so it gets its text below but no language
            // setting.
            TextView cricNotifTv = v.findViewById(R.id.cric_haptik_notification);
            LanguageFontTextView gameNotifTv = v.findViewById(R.id.game_notification);
            LanguageFontTextView gvmNotifTv = v.findViewById(R.id.gvm_notification);
            LanguageFontTextView electionExplainTv = v.findViewById(R.id.live_notification_explain);

            recieveTv.setLanguage(publicationId.languageId);
            soundTv.setLanguage(publicationId.languageId);
            vibrateTv.setLanguage(publicationId.languageId);
            selectTagTv.setLanguage(publicationId.languageId);
            alertPeriodTv.setLanguage(publicationId.languageId);
            stackTv.setLanguage(publicationId.languageId);
            flashCardTv.setLanguage(publicationId.languageId);
            flashCardExplainTv.setLanguage(publicationId.languageId);
            gameNotifTv.setLanguage(publicationId.languageId);
            gvmNotifTv.setLanguage(publicationId.languageId);
            electionTv.setLanguage(publicationId.languageId);
            electionExplainTv.setLanguage(publicationId.languageId);


            // Label texts come from the feed state and are read once, when the holder is built.
            LocalizedStrings str = MasterFeedManager.getFeedState(v.getContext());
            recieveTv.setText(str.getRecieveNotification());
            soundTv.setText(str.getNotifSound());
            vibrateTv.setText(str.getNotifVibration());
            selectTagTv.setText(str.getNotifSelectAlert());
            alertPeriodTv.setText(str.getNotifTimeAlert());
            stackTv.setText(str.getStackNotification());
            flashCardTv.setText(str.getFlashCard());
            flashCardExplainTv.setText(str.getFlashCardExplain());

            cricNotifTv.setText(str.getCricketNotificationSwitchTitle());
            gameNotifTv.setText(str.getGameNotificationSwitchTitle());
            gvmNotifTv.setText(str.getGvmNotificationSwitchTitle());
            electionTv.setText(str.getLiveNotificationTag());
            electionExplainTv.setText(str.getLiveNotificationSubText());


        }


    }

}
