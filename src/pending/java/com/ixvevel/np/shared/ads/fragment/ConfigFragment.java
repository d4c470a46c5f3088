package com.ixvevel.np.shared.ads.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.ixvevel.np.baseutils.device.info.DeviceInfo;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.util.LaunchTimer;
import com.ixvevel.np.nplogger.LogManager;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.web.AdViewHelper;
import com.ixvevel.np.shared.appwidget.NavigationIconUtils;
import com.ixvevel.np.shared.config.RootFeedManager;
import com.ixvevel.np.shared.feed.RootFeedPreferences;
import com.ixvevel.np.shared.seldeLix.SeldeLixHelper;
import com.ixvevel.np.shared.prefs.PreferenceUtils;
import com.ixvevel.np.shared.ui.widget.ConfigTextView;
import com.ixvevel.np.shared.utils.AdvertisingIdHelper;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.DetailLayoutHelper;
import com.ixvevel.np.shared.utils.OemUtils;
import com.calvebex.tracking.analytics.AnalyticsUtils;

public class ConfigFragment extends BaseFragment {

    /**
     * Holds every view on the configuration screen. All of them are looked up once, from the
     * layout given by getLayoutId.
     */
    private static class ConfigHolder extends BaseFragment.ViewHolder {
        private final ConfigTextView debugEnabledText;
        private final SwitchCompat enableDebugSwitch;
        private final ConfigTextView rootFeedUrl;
        private final SwitchCompat rootFeedSwitch;
        private final ConfigTextView launchTimes;
        private final ConfigTextView appLinkUrl;
        private final ConfigTextView gaIdText;
        private final ConfigTextView fbId;
        private final ConfigTextView colombiaClientId;
        private final ConfigTextView pubmaticId;
        private final ConfigTextView seldeLixId;
        private final ConfigTextView gcmSenderId;
        private final ConfigTextView fcmId;
        private final ConfigTextView seldeLixUid;
        private final ConfigTextView seldeLixTags;
        private final ConfigTextView androidId;
        private final ConfigTextView advertisingId;
        private final ConfigTextView adSessionCount;
        private final ConfigTextView ctnFeedParams;
        private final ConfigTextView playStoreEnabled;
        private final ConfigTextView aSource;
        private final ConfigTextView sendpalLanguageSent;
        private final ConfigTextView pushLimitCount;
        private final RadioGroup detailLayoutGroup;

        // Oem data
        private final ConfigTextView partnerUrl;
        private final ConfigTextView partnerName;
        private final ConfigTextView oemStatus;

        ConfigHolder(@NonNull View itemView) {
            super(itemView);
            debugEnabledText = itemView.findViewById(R.id.debugEnabledText);
            enableDebugSwitch = itemView.findViewById(R.id.enableDebugSwitch);

            rootFeedUrl = itemView.findViewById(R.id.rootFeedUrl);
            rootFeedSwitch = itemView.findViewById(R.id.rootFeedSwitch);

            launchTimes = itemView.findViewById(R.id.launchTimes);
            appLinkUrl = itemView.findViewById(R.id.app_link_url);

            gaIdText = itemView.findViewById(R.id.ga_id_text);
            fbId = itemView.findViewById(R.id.fb_id);
            colombiaClientId = itemView.findViewById(R.id.colombia_client_id);

            pubmaticId = itemView.findViewById(R.id.tv_pubmatic_id);
            seldeLixId = itemView.findViewById(R.id.tv_seldelix_id);

            gcmSenderId = itemView.findViewById(R.id.gcm_sender_id);
            fcmId = itemView.findViewById(R.id.tv_fcm_id);
            seldeLixUid = itemView.findViewById(R.id.tv_seldelix_uid);
            seldeLixTags = itemView.findViewById(R.id.tv_seldelix_tags);

            androidId = itemView.findViewById(R.id.and_id);
            advertisingId = itemView.findViewById(R.id.advertisingID);

            adSessionCount = itemView.findViewById(R.id.ad_session_count);
            ctnFeedParams = itemView.findViewById(R.id.ctn_feedparams);

            playStoreEnabled = itemView.findViewById(R.id.play_store_enabled);
            aSource = itemView.findViewById(R.id.aSource);
            sendpalLanguageSent = itemView.findViewById(R.id.sendpalLanguageSent);

            pushLimitCount = itemView.findViewById(R.id.push_limit_count);

            detailLayoutGroup = itemView.findViewById(R.id.detailLayoutGroup);

            partnerUrl = itemView.findViewById(R.id.partner_url);
            partnerName = itemView.findViewById(R.id.partner_name);
            oemStatus = itemView.findViewById(R.id.oem_status);

        }
    }

    @Override
    protected void onPostCreateView(BaseFragment.ViewHolder root, Bundle savedInstanceState) {
        super.onPostCreateView(root, savedInstanceState);
        AppUtils.setToolbarTitle(this, "Configurations", 1);
        setupViews();
    }

    private void onRootFeedToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Only switching on acts here; switching off leaves the stored root feed URL as it is.
            RootFeedPreferences.store.saveRootFeedUrl(getActivity(), getString(R.string.rootFeedUrlTest));
            // The process ends right after the test URL is saved, so nothing after this line runs
            // in the current session.
            System.exit(0);
        }
    }

    /**
     * Each bind step fills its own group of views. The advertising id and partner URL arrive
     * later, from callbacks.
     */
    private void setupViews() {
        ConfigHolder h = getViewHolder();
        bindDebugSection(h);
        bindRootFeed(h);
        bindLaunchInfo(h);
        bindTrackingIds(h);
        bindPushInfo(h);
        bindDeviceInfo(h);

        // Detail Layout Group
        setupDetailLayoutGroup(h);
        bindOemInfo(h);
    }

    /**
     * An empty mapping is returned as it is. Otherwise the photo gallery like param is appended
     * after a comma, so "a,b" becomes "a,b,<param>".
     */
    private String getCtnAudienceParams() {
        String ctnAudienceParams = PreferenceUtils.getString(getActivity(), "personalized_feed_mapping", "");
        if (!TextUtils.isEmpty(ctnAudienceParams)) {
            return ctnAudienceParams + "," + getString(R.string.ctn_photogallery_like_param);
        }
        return ctnAudienceParams;
    }

    /**
     * Builds "label: value" with only "label:" in bold. For example, ("AndroidID", "abc") gives
     * "AndroidID: abc". A null or empty value leaves just "AndroidID: ".
     */
    private SpannableStringBuilder formatLabelValue(String label, String value) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        String text = label + ":";
        SpannableString bold = new SpannableString(text);
        bold.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(bold);
        spannableStringBuilder.append(" ");
        if (!TextUtils.isEmpty(value))
            spannableStringBuilder.append(value);
        return spannableStringBuilder;
    }

    private int getIntegerRes(int value) {
        return getResources().getInteger(value);
    }

    private void bindDeviceInfo(@NonNull ConfigHolder holder) {
        holder.androidId.setText(formatLabelValue("AndroidID", DeviceInfo.getAndroidId(getActivity())));
        AdvertisingIdHelper.fetchAdvertisingId(getActivity(), this::showAdvertisingId);
        SharedPreferences preferences = PreferenceUtils.getPreferences(getActivity());
        // 0 is shown when no ad-disabled session count has been stored.
        int adSessionCount = preferences.getInt("ad_disable_sessions", 0);
        holder.adSessionCount.setText(formatLabelValue("AdSessionCount", String.valueOf(adSessionCount)));
        holder.ctnFeedParams.setText(formatLabelValue("CTNAudienceParams", getCtnAudienceParams()));
        boolean isPlayStoreEnabled = getResources().getBoolean(R.bool.isPlayStoreEnabled);
        holder.playStoreEnabled.setText(formatLabelValue("PlayStoreEnabled", String.valueOf(isPlayStoreEnabled)));
        holder.aSource.setText(formatLabelValue("ASource", AppUtils.getAppSource(getActivity())));

        // The subscribe flag is negated before it is shown. A stored false with no debug string
        // gives "true null", because string concatenation turns the null into "null".
        String sendPalLanguageSubscribe = !preferences.getBoolean("key_change_language_subscribe", false) + " " + preferences.getString("key_sendpal_language_debug", null);
        holder.sendpalLanguageSent.setText(formatLabelValue("Sendpal Language Send Success", sendPalLanguageSubscribe));
        // -1 is shown when the server has never stored a limit.
        String docCountLimit = String.valueOf(preferences.getInt("push_Limit_Server", -1));
        holder.pushLimitCount.setText(formatLabelValue("PushCountLimit", docCountLimit));
    }

    private void bindTrackingIds(@NonNull ConfigHolder holder) {
        AnalyticsUtils analyticsUtils = AnalyticsUtils.getInstance(getActivity());
        // Both GA ids share one view, one per line.
        holder.gaIdText.setText(formatLabelValue("Ga_Id", analyticsUtils.getGaId())
                .append("\n")
                .append(formatLabelValue("GaSpeed_Id", analyticsUtils.getGaSpeedId())));
        holder.fbId.setText(formatLabelValue("FacebookID", getStringRes(R.string.facebook_app_id)));

        holder.colombiaClientId.setText(formatLabelValue("ColombiaClientID",
                String.valueOf(getIntegerRes(R.integer.colombia_client_code))));
        // The enabled flag comes first. Publisher and profile ids follow on the next line,
        // separated by a space.
        holder.pubmaticId.setText(
                formatLabelValue("PubMatic", "Enabled-" + AdViewHelper.isPubMaticEnabled)
                        .append("\n")
                        .append(formatLabelValue("PubID", getString(R.string.publisherID)))
                        .append(" ")
                        .append(formatLabelValue("ProfileID", getString(R.string.openWrapProfileID)))
        );
        // Whether staging is active is shown first, then both the staging and live project ids, so
        // either can be checked whichever mode is on.
        holder.seldeLixId.setText(
                formatLabelValue("SeldeLix", "Staging-" + SeldeLixHelper.getInstance(getActivity()).isStaging(getActivity()))
                        .append("\n")
                        .append(formatLabelValue("Staging",
                                getString(R.string.seldeLix_project_id_debug)))
                        .append(" ")
                        .append(formatLabelValue("Live",
                                getString(R.string.seldeLix_project_id_live)))
        );
    }

    private void setupDetailLayoutGroup(@NonNull ConfigHolder holder) {
        RadioGroup radioGroup = holder.detailLayoutGroup;
        if (DetailLayoutHelper.isBottomLayout(getActivity())) {
            holder.detailLayoutGroup.check(R.id.detailLayoutGroupBottom);
        } else {
            holder.detailLayoutGroup.check(R.id.detailLayoutGroupNormal);
        }
        // The listener is attached after the initial check(), so restoring the current selection
        // does not write cachedLayout.
        radioGroup.setOnCheckedChangeListener((radioGroup1, checkedId) -> {
            if (checkedId == R.id.detailLayoutGroupBottom) {
                // 1 marks the bottom layout and 0 the normal one, matching the choice made by
                // isBottomLayout above.
                DetailLayoutHelper.cachedLayout = 1;
            } else if (checkedId == R.id.detailLayoutGroupNormal) {
                DetailLayoutHelper.cachedLayout = 0;
            }
        });
    }

    private void bindDebugSection(@NonNull ConfigHolder holder) {
        boolean isDebugEnabled = getResources().getBoolean(R.bool.debug_enabled);
        holder.debugEnabledText.setText(formatLabelValue("Debug Enabled", String.valueOf(isDebugEnabled)));
        // The switch is set before the listener is attached, so reflecting the current logging
        // state does not call onDebugToggled.
        holder.enableDebugSwitch.setChecked(LogManager.isLoggingEnabled());
        holder.enableDebugSwitch.setOnCheckedChangeListener(this::onDebugToggled);
    }

    private void bindLaunchInfo(@NonNull ConfigHolder holder) {
        // The "\n" value puts the launch times on the line below the bold label.
        holder.launchTimes.setText(formatLabelValue("Launch Times (in ms)", "\n")
                .append(LaunchTimer.getLaunchTimes()));
        // The "\n" value puts the URL on the line below the bold label.
        holder.appLinkUrl.setText(formatLabelValue("Web Linking Url", "\n")
                .append(getStringRes(R.string.url_msid_deeplink_data)));

    }

    private void bindPushInfo(@NonNull ConfigHolder holder) {
        final SharedPreferences preferences = PreferenceUtils.getPreferences(getActivity());
        holder.gcmSenderId.setText(formatLabelValue("GcmSenderID", getStringRes(R.string.gcmSender)));
        holder.fcmId.setText(formatLabelValue("FcmID",
                preferences.getString("FCM_ID", "")));
        holder.seldeLixUid.setText(formatLabelValue("SeldeLixUid",
                preferences.getString("GROWTH_RX_UI_ID", "")));
        // The value " " together with the newline puts the stored tags on their own line, and an
        // absent tags key leaves that line empty.
        SpannableStringBuilder tags = formatLabelValue("SeldeLix(Tags)", " ");
        tags.append("\n");
        tags.append(preferences.getString("GROWTH_RX_TAGS", ""));
        holder.seldeLixTags.setText(tags);
    }

    private void bindOemInfo(@NonNull ConfigHolder holder) {
        // The partner URL is looked up off the main thread, and the result is posted back in
        // fetchOemUrl.
        new Thread(this::fetchOemUrl).start();
        holder.partnerName.setText(formatLabelValue("OEMName", getStringRes(R.string.partner_name)));
        // The empty string prefix turns the boolean into "true" or "false". The default is false
        // when nothing is stored.
        String oemStatus = "" + PreferenceUtils.getPreferences(getActivity()).getBoolean("oem_status",
                false);
        holder.oemStatus.setText(formatLabelValue("OEMStatus", oemStatus));
    }

    private String getStringRes(int value) {
        return getString(value);
    }

    private void bindRootFeed(@NonNull ConfigHolder holder) {
        // The "\n" value puts the current root feed URL on the line below the bold label.
        holder.rootFeedUrl.setText(formatLabelValue("RootFeedUrl", "\n")
                .append(RootFeedManager.getRootFeedUrl(getActivity())));
        // The switch always starts off and is set before the listener is attached, so showing the
        // screen never triggers the save-and-exit path.
        holder.rootFeedSwitch.setChecked(false);
        // From here on, turning the switch on saves the test URL and ends the process.
        holder.rootFeedSwitch.setOnCheckedChangeListener(this::onRootFeedToggled);
    }

    @Override
    protected BaseFragment.ViewHolder createViewHolder(View convertView) {
        return new ConfigHolder(convertView);
    }

    @Override
    public ConfigHolder getViewHolder() {
        // The cast holds because createViewHolder always returns a ConfigHolder.
        return (ConfigHolder) super.getViewHolder();
    }

    private void onDebugToggled(CompoundButton buttonView, boolean isChecked) {
        // Only turning the switch on calls LogManager; turning it off does nothing in this
        // handler.
        if (isChecked) {
            LogManager.setLoggingEnabled(getActivity(), isChecked);
            LogManager.log("ConfigFragment", "Logging process is: " + isChecked);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.config_fragment;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getNavigationIcon() {
        return NavigationIconUtils.getNavigationIcon(getActivity());
    }

    private void fetchOemUrl() {
        final String oemUrl = OemUtils.getPartnerUrl(getActivity(), getStringRes(R.string.partner_url));
        final Activity activity = getActivity();
        // The fragment may be detached by the time the lookup ends, so the result is dropped when
        // there is no activity.
        if (activity != null) {
            activity.runOnUiThread(() -> showOemUrl(oemUrl));
        }
    }

    private void showOemUrl(String url) {
        final ConfigHolder holder = getViewHolder();
        // The view may already be gone when this runs on the UI thread, so a missing holder skips
        // the update.
        if (holder != null) {
            holder.partnerUrl.setText(formatLabelValue("OEMUrl", url));
        }
    }

    /**
     * Called back by AdvertisingIdHelper, possibly after the view is gone, hence the isNotReady
     * guard.
     */
    private void showAdvertisingId(String id) {
        if (isNotReady()) {
            return;
        }
        ConfigHolder h = getViewHolder();
        h.advertisingId.setText(formatLabelValue("AdvertisingID", id));
    }
}
