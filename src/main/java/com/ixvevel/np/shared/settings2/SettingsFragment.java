/*
 * Shows the settings screen as a list of sections and runs the login, logout, user-data and ad
 * flows behind its rows. Loading is a state chain in loadSettings: with no URL config it asks
 * MasterFeedManager for the app config, answered in onRootFeedLoaded or onRootFeedError. With
 * config but no settings texts it fetches them, answered in onSettingsLoaded or onDataError, and
 * with both it builds and shows the adapter. Taps arrive in onItemClick and the LoginItem
 * callbacks, and SSO results return through the SsoUserListener methods. The adapter field is
 * shared by rendering, tap handling, login refresh and the save pass in onStop.
 */
package com.ixvevel.np.shared.settings2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.login.nativesso.callback.LogoutCallback;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.CubeExitConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.config.SettingsResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.dialogs.OptionTexts;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.networking.VolleyRequestManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.HeaderListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.GdprConsentManager;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.OffensiveManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.settings.adapters.BasicAdapter;
import com.ixvevel.np.shared.settings.adapters.CacheClearAdapter;
import com.ixvevel.np.shared.settings.adapters.DefaultAdapter;
import com.ixvevel.np.shared.settings.adapters.FontSizeAdapter;
import com.ixvevel.np.shared.settings.adapters.FontSizeItem;
import com.ixvevel.np.shared.settings.adapters.InstalledAppDataAdapter;
import com.ixvevel.np.shared.settings.adapters.LoginItem;
import com.ixvevel.np.shared.settings.adapters.NotificationAdapter;
import com.ixvevel.np.shared.settings.adapters.OfflinePrefetchItem;
import com.ixvevel.np.shared.settings.adapters.SeparatedTextAdapter;
import com.ixvevel.np.shared.settings.adapters.SimpleSwitchAdapter;
import com.ixvevel.np.shared.settings.adapters.SwitchPreferenceAdapter;
import com.ixvevel.np.shared.settings.adapters.SyncImageItem;
import com.ixvevel.np.shared.settings.adapters.TitleAdapter;
import com.ixvevel.np.shared.settings.adapters.VideoAutoplayItem;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.binding.UserDataDialogBinding;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.interstitial.DfpCustomizer;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.BaseDeeplinkActivity;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.widget.BottomBackFillAdView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ShareHelper;
import com.ixvevel.np.shared.utils.TextStyles;
import com.ixvevel.ssomodule.SsoManager;
import app.request.JsonBodyModelRequest;
import com.ixvevel.np.shared.userdata.UserDataFragment;
import identity.sdk.client.listener.SsoException;

/**
 * Acts as listener for its own LoginItem row, the shared preferences, the app-config feed, SSO
 * session lookups and the user-data screen's result. Callbacks from all these sources land on this
 * one instance, and many of them check getActivity() before using it, because they can arrive
 * after the fragment is detached.
 */
public class SettingsFragment extends RecyclerFragment implements LoginItem.LoginListener, SharedPreferences.OnSharedPreferenceChangeListener, AdConfigListener, SsoUserListener, UserDataFragment.Callback {
    /**
     * Type codes stored on each SettingItem. onItemClick and openEuUserDataPage compare an item's
     * type with these fields, which is how the app version row and the two EU data rows are
     * recognised.
     */
    public int typeShareFeedback = 1;
    public int typeLink = 2;
    public int typeShareApp = 3;
    public int typeRate = 4;
    public int typeAppVersion = 5;
    public int typeDownloadData = 8;
    public int typeDeleteData = 9;
    public int typeDfpPersonalize = 10;
    /**
     * Progress dialog opened by showProgress. showProgress overwrites this reference without
     * closing the old dialog, while replaceProgress closes the current one first; dismissProgress
     * closes whatever this field holds.
     */
    private Dialog progressDialog;
    /**
     * Root adapter built by buildSettingsAdapter. Its first child is the LoginItem that
     * refreshLoginItem updates, and onItemClick maps flat list positions through it. It is null
     * until the first render.
     */
    protected BaseDetailAdapter adapter;
    /**
     * Saved list position. scrollToSavedPosition acts only when the value is above zero, so both
     * the default -1 and position 0 leave the list at the top.
     */
    protected int scrollPosition = -1;
    protected PublicationId publicationId;
    protected MasterFeedManager masterFeedManager;
    protected AdItem adSection;
    private AdController adController;
    private UrlConfig urlConfig;
    private LocalizedStrings configData;
    private SettingsResponse settingsData;
    /**
     * Countdown of taps left on the app version row before the configuration screen opens. It is
     * read from the "developerOption" preference with a default of 12 and written back on each
     * counted tap, so progress survives leaving the screen.
     */
    private int developerTapCount;

    /**
     * Shared error handler for both requests in the load chain. It does nothing once a recycler
     * adapter is set, so a late failure cannot replace content already shown. Otherwise it hides
     * the spinner, and errors without a raw response or request return without showing the error
     * view.
     */
    private void onDataError(VolleyError error) {
        if (isNotReady()) {
            return;
        }
        if (getRecyclerAdapter() != null) {
            return;
        }
        setLoadingVisible(false);
        if (error.getRawResponse() == null || error.getRawResponse().request == null) {
            return;
        }
        // The network error view appears only when one of the two data sets is still missing.
        if (hasPendingRequests(error)) {
            showNetworkError();
            return;
        }
    }

    /**
     * Updates only the adapter at index 0, which buildSettingsAdapter fills with the LoginItem
     * from buildProfileSection. If that section were moved away from the front, this call would
     * silently do nothing. The failure and logout paths pass null as the user.
     */
    private void refreshLoginItem(LoginUser user) {
        if (adapter != null) {
            NetworkRecyclerAdapter adapter = this.adapter.getAdapterAt(0);
            if (adapter instanceof LoginItem) {
                ((LoginItem) adapter).setUser(user);
            }
        }
    }

    /**
     * Success path of fetchSettings. Storing the parsed texts makes the next loadSettings pass
     * fall through to renderContent.
     */
    private void onSettingsLoaded(NetworkResponse response, SettingsResponse parsedResponse) {
        this.settingsData = parsedResponse;
        loadSettings();
    }

    /**
     * Positive button of the logout dialog. The dialog is dismissed first, and the SSO logout runs
     * only while an activity is attached; results go to the callback built in onLogoutClick.
     */
    private void onLogoutConfirmed(LogoutCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (getActivity() != null) {
            SsoManager.getInstance(getActivity())
                    .logout(getActivity(), callback);
        }
    }

    /**
     * Advances the load chain by one step, chosen by which data is still null. On first load both
     * are null, so the app feed is requested; onRootFeedLoaded sets urlConfig and calls back here,
     * which now fetches settings. onSettingsLoaded then sets settingsData and calls back again,
     * which renders. Once both are set, each call only re-renders.
     */
    private void loadSettings() {
        if (this.urlConfig == null) {
            masterFeedManager.loadFeed(this);
        } else if (this.settingsData == null) {
            fetchSettings();
        } else {
            renderContent();
        }
    }

    /**
     * Opens the notification management screen for the current edition through the screen factory.
     */
    private void openNotificationSettings() {
        Bundle bundle = BundleBuilder.putEdition(null, this.publicationId);
        BaseFragment fragment = ScreenFragmentFactory.fromContext(getActivity()).create("manage_notification", bundle);
        FragmentHelper.show(getActivity(), fragment);
    }

    /**
     * Opens the EU user-data screen for a download or delete request. The type chooses the
     * analytics action, and any other type sends an empty action. The edition and type go into the
     * bundle only when publicationId is set. Registering this fragment as callback routes the
     * outcome to onOtpResult.
     */
    private void openEuUserDataPage(int type) {
        if (getActivity() == null) {
            return;
        }
        String action = "";
        if (type == this.typeDownloadData) {
            action = "downloadmydata";
        } else if (type == this.typeDeleteData) {
            action = "Deletemydata";
        }
        AnalyticsTracker.trackEventWithCategory(getActivity(), "GDPR", "Tap", action);
        Bundle tagBundle = new Bundle();
        if (this.publicationId != null) {
            tagBundle = BundleBuilder.putEdition(tagBundle, this.publicationId);
            tagBundle.putInt("eu_user_data_type", type);
        }
        UserDataFragment euUserDataWidget = (UserDataFragment) ScreenFragmentFactory.fromContext(getActivity()).create("eu_user_data", tagBundle);
        euUserDataWidget.setCallback(this);
        FragmentHelper.show(getActivity(), euUserDataWidget);
    }

    /**
     * Needs urlConfig, so it only runs after onRootFeedLoaded has stored it. The response goes to
     * onSettingsLoaded and failures go to onDataError.
     */
    private void fetchSettings() {
        SettingsFragment fragment = this;
        dispatchRequest(new JsonBodyModelRequest<>(SettingsResponse.class, urlConfig.getSettingTranslation(), (response, parsedResponse) -> onSettingsLoaded(response, parsedResponse), error -> fragment.onDataError(error)));
    }

    /**
     * Run from onStop. It walks each header section whose item adapter is a BaseDetailAdapter and
     * asks each known row type to persist or report its current value. Sections of other shapes,
     * such as the bare LoginItem, are skipped. Rows are matched by instanceof in a fixed order, so
     * a row matching two branches gets only the first.
     */
    private void releasePreferenceResources() {
        if (this.adapter == null || this.adapter.getAdapters().size() <= 0) {
            return;
        }
        for (NetworkRecyclerAdapter sectionadapter : this.adapter.getAdapters()) {
            if (sectionadapter instanceof HeaderListAdapter) {
                HeaderListAdapter sadapter = (HeaderListAdapter) sectionadapter;
                if (sadapter.getItemAdapter() == null || !(sadapter.getItemAdapter() instanceof BaseDetailAdapter)) {
                    continue;
                }
                BaseDetailAdapter detailAdapter = (BaseDetailAdapter) sadapter.getItemAdapter();
                if (detailAdapter.getAdapters() == null) {
                    continue;
                }
                for (NetworkRecyclerAdapter item : detailAdapter.getAdapters()) {
                    if (item instanceof FontSizeItem) {
                        ((FontSizeItem) item).saveThemeSetting(getActivity());
                    } else if (item instanceof VideoAutoplayItem) {
                        ((VideoAutoplayItem) item).saveAutoplaySetting(getActivity());
                    } else if (item instanceof FontSizeAdapter) {
                        ((FontSizeAdapter) item).trackFontChange(getActivity());
                    } else if (item instanceof SyncImageItem) {
                        ((SyncImageItem) item).saveSyncSetting(getActivity());
                    } else if (item instanceof OfflinePrefetchItem) {
                        ((OfflinePrefetchItem) item).saveOfflineSetting(getActivity());
                    } else if (item instanceof SwitchPreferenceAdapter) {
                        ((SwitchPreferenceAdapter) item).trackTap(getActivity());
                    }
                }
            }
        }
    }

    /**
     * Reports the screen name. setResumed calls this on every call, whether resuming or pausing.
     */
    private void trackScreenView() {
        AnalyticsTracker.trackEvent(getActivity(), getScreenName());
    }

    /**
     * A saved position of 0 or less leaves the list where it is.
     */
    private void scrollToSavedPosition() {
        if (this.scrollPosition > 0) {
            getViewHolder().getRecyclerView().getLayoutManager().scrollToPosition(this.scrollPosition);
        }
    }

    /**
     * Shows the settings title from the current feed texts in the edition's language, so
     * publicationId must already be set by onCreate.
     */
    private void applyLanguage() {
        AppUtils.showFragmentMessage(this, MasterFeedManager.getFeedState(getActivity()).getSettingsTitle(), this.publicationId.languageId);
    }

    /**
     * Shown after a confirmed OTP. For a download the message gets the email: a "<email id>"
     * placeholder is replaced by it, otherwise the email is appended after a space. For example,
     * "Sent to <email id>" becomes "Sent to " followed by the address. For a delete, the delete
     * message is used, and caches are cleared and the feed reloaded before the dialog opens. Any
     * exception is logged and no dialog shows.
     */
    private void showEmailDialog(int type, String userEmail) {
        if (getActivity() == null) {
            return;
        }
        try {
            String alertTitile = configData.getDialogOk();
            String alertMessage = settingsData.getUserDataDownloadMessage();
            if (type == typeDownloadData) {
                if (!TextUtils.isEmpty(alertMessage) && alertMessage.contains("<email id>")) {
                    alertMessage = alertMessage.replace("<email id>", userEmail);
                } else {
                    alertMessage = alertMessage + " " + userEmail;
                }
            } else {
                alertMessage = settingsData.getUserDataDeleteMessage();
                clearImageCache();
            }
            // Uses a custom layout whose OK button dismisses the dialog; tapping outside the
            // dialog also closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            UserDataDialogBinding binding = UserDataDialogBinding.inflate(LayoutInflater.from(getActivity()));
            builder.setView(binding.getRoot());
            binding.alertMessage.setLanguage(publicationId.languageId);
            binding.alertMessage.setText(alertMessage);
            binding.alertOk.setLanguage(publicationId.languageId);
            binding.alertOk.setText(alertTitile);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            binding.alertOk.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }
    }

    /**
     * Hides the host activity's header when that activity is a BaseDeeplinkActivity; onStop calls
     * this.
     */
    private void disableActivityNav() {
        if (getActivity() instanceof BaseDeeplinkActivity) {
            ((BaseDeeplinkActivity) getActivity()).setShowHeader(false);
        }
    }

    /**
     * Refreshes the login row. When the network manager is ready, the user is fetched
     * asynchronously, and all three outcomes update the row, with null on exception or error.
     * Otherwise the SSO manager's current user is applied at once.
     */
    private void registerSsoListener() {
        if (getActivity() == null) {
            return;
        }
        if (NetworkManager.getInstance().isReady()) {
            // The answer can arrive after the fragment is detached, so each branch updates the row
            // only while an activity is attached.
            SsoManager.getInstance(getActivity()).getUserDetail(new SsoUserListener() {

                @Override
                public void onException(SsoException exception) {
                    if (SettingsFragment.this.getActivity() != null) {
                        SettingsFragment.this.refreshLoginItem(null);
                    }
                }

                @Override
                public void onError(SsoError error) {
                    if (SettingsFragment.this.getActivity() != null) {
                        SettingsFragment.this.refreshLoginItem(null);
                    }
                }

                @Override
                public void onUserLoaded(LoginUser user) {
                    if (SettingsFragment.this.getActivity() != null) {
                        SettingsFragment.this.refreshLoginItem(user);
                    }
                }
            });
        } else {
            refreshLoginItem(SsoManager.getInstance(getActivity()).getUser());
        }

    }

    /**
     * Clears the network response cache and the image cache, then reloads the master feed with no
     * listener and its flag set to true. Used by the cache-clear row and after a user-data delete.
     */
    private void clearImageCache() {
        VolleyRequestManager requestManager = NetworkComponent.getNetworkManager(getActivity());
        requestManager.clearCache();
        requestManager.clearImageCache();
        MasterFeedManager.getMasterManager(getActivity()).loadFeedWithFlag(null, true);
    }

    /**
     * Logs the tap, then opens the DFP personalization dialog offered to EU users.
     */
    private void openDfpCustomize() {
        if (getActivity() == null) {
            return;
        }
        AnalyticsTracker.trackEventWithCategory(getActivity(), "GDPR", "Tap", "Customize DFP");
        DfpCustomizer dfpCustomizer = new DfpCustomizer(null);
        dfpCustomizer.show(getActivity());
    }

    /**
     * Builds the general section: a header, the notification row, a data-sharing switch, and a
     * closing separator. The notification row is always present. The data-sharing switch appears
     * only outside the EU and only when the build is not a preburn build.
     */
    private NetworkRecyclerAdapter buildGeneralSection() {
        HeaderListAdapter adapter = new HeaderListAdapter();
        adapter.setHeaderAdapter(new TitleAdapter(R.layout.item_preference_header, settingsData.getAppSettings(), publicationId.languageId));
        BaseDetailAdapter bodyAdapter = new BaseDetailAdapter();
        SharedPreferences prefs = PrefsHelper.getPrefs(getActivity());
        bodyAdapter.addAdapter(new NotificationAdapter(configData, settingsData, publicationId.languageId, R.layout.item_preference_title_subtitle_manage_notification));
        boolean isPreburnApp = getResources().getBoolean(R.bool.isPreburnBuild);
        if (!isPreburnApp && !AppUtils.isInEuropeanUnion(getActivity())) {
            bodyAdapter.addAdapter(new InstalledAppDataAdapter(publicationId.languageId, settingsData, prefs, R.layout.item_preference_data_sharing, "key_data_sharing_switch"));
        }
        bodyAdapter.addAdapter(new DefaultAdapter(R.layout.item_preference_block_seperator));
        adapter.setItemAdapter(bodyAdapter);
        return adapter;
    }

    /**
     * Returns null when the config has no cube text model, and buildSettingsAdapter then leaves
     * the section out. Otherwise it builds a header, a switch bound to the "cubeSettingEnabled"
     * key, and a separator.
     */
    private NetworkRecyclerAdapter buildCubeSection() {
        CubeExitConfig cubeSetting = configData.getCubeSettingTextModel();
        if (cubeSetting != null) {
            TitleAdapter header = new TitleAdapter(R.layout.item_preference_header, cubeSetting.getSettingText(), publicationId.languageId);
            SwitchPreferenceAdapter pipSwitch = new SwitchPreferenceAdapter(R.layout.item_preference_cube_setting, "cubeSettingEnabled", cubeSetting, publicationId);
            BaseDetailAdapter bodyAdapter = new BaseDetailAdapter();
            bodyAdapter.addAdapter(pipSwitch);
            bodyAdapter.addAdapter(new BasicAdapter(R.layout.item_preference_block_seperator));
            HeaderListAdapter adapter = new HeaderListAdapter();
            adapter.setHeaderAdapter(header);
            adapter.setItemAdapter(bodyAdapter);
            return adapter;
        } else {
            return null;
        }
    }

    /**
     * Theme and font size rows, bound to the "themeselection" and "fontSize" keys. Both rows are
     * saved or reported in releasePreferenceResources.
     */
    private NetworkRecyclerAdapter buildThemeSection() {
        HeaderListAdapter adapter = new HeaderListAdapter();
        adapter.setHeaderAdapter(new TitleAdapter(R.layout.item_preference_header, settingsData.getCustomizeApp(), publicationId.languageId));
        SharedPreferences prefs = PrefsHelper.getPrefs(getActivity());
        BaseDetailAdapter bodyAdapter = new BaseDetailAdapter();
        bodyAdapter.addAdapter(new FontSizeItem(publicationId.languageId, settingsData, prefs, R.layout.item_preference_theme, "themeselection"));
        bodyAdapter.addAdapter(new FontSizeAdapter(publicationId.languageId, settingsData, prefs, R.layout.item_preference_font, "fontSize"));
        bodyAdapter.addAdapter(new DefaultAdapter(R.layout.item_preference_block_seperator));
        adapter.setItemAdapter(bodyAdapter);
        return adapter;
    }

    /**
     * Data and storage section. EU users first get a text list with download and delete rows
     * tagged with the EU type codes. A DFP personalization row is added to that list only when
     * DfpCustomizer reports it available. All users get the offline prefetch, video autoplay,
     * image sync and cache-clear rows.
     */
    private NetworkRecyclerAdapter buildDataSection() {
        HeaderListAdapter adapter = new HeaderListAdapter();
        adapter.setHeaderAdapter(new TitleAdapter(R.layout.item_preference_header, settingsData.getDataStorage(), publicationId.languageId));
        SharedPreferences prefs = PrefsHelper.getPrefs(getActivity());
        BaseDetailAdapter bodyAdapter = new BaseDetailAdapter();

        if (getActivity() != null && AppUtils.isInEuropeanUnion(getActivity())) {
            ListAdapter<SettingItem> euData = new SeparatedTextAdapter(R.layout.item_preference_title, publicationId.languageId);
            euData.add2(new SettingItem(typeDownloadData, 0, settingsData.getDownloadUserData(), null, "EUUserData"));
            euData.add2(new SettingItem(typeDeleteData, 0, settingsData.getDeleteUserData(), null, "EUUserData"));
            if (DfpCustomizer.isAvailable(getActivity())) {
                euData.add2(new SettingItem(typeDfpPersonalize, 0, configData.getDfpPersonalizeSettingText(), null, "EUDfpPersonalizeData"));
            }
            bodyAdapter.addAdapter(euData);
        }
        bodyAdapter.addAdapter(OfflinePrefetchItem.create(publicationId.languageId, settingsData, prefs, "prefetchStories", true));
        bodyAdapter.addAdapter(new VideoAutoplayItem(publicationId.languageId, settingsData, "videoAutoPlay"));
        bodyAdapter.addAdapter(SyncImageItem.create(publicationId.languageId, settingsData, prefs, "syncImages"));
        bodyAdapter.addAdapter(new CacheClearAdapter(settingsData, publicationId));

        bodyAdapter.addAdapter(new DefaultAdapter(R.layout.item_preference_block_seperator));
        adapter.setItemAdapter(bodyAdapter);
        return adapter;
    }

    /**
     * Feedback section. The feedback row is always present, and the share row is present only when
     * the isPlayStoreEnabled resource allows it.
     */
    private NetworkRecyclerAdapter buildShareSection() {
        HeaderListAdapter adapter = new HeaderListAdapter();
        adapter.setHeaderAdapter(new TitleAdapter(R.layout.item_preference_header, settingsData.getFeedbackUrl(), publicationId.languageId));
        ListAdapter<SettingItem> separatedAdapter = new SeparatedTextAdapter(R.layout.item_preference_title, publicationId.languageId);
        separatedAdapter.add2(new SettingItem(typeShareFeedback, 0, settingsData.getShareFeedback(), null, "ShareFeedback"));
        // Without an activity the share entry is still shown
        boolean isPlayStoreEnabled = getActivity() == null || getActivity().getResources().getBoolean(R.bool.isPlayStoreEnabled);
        if (isPlayStoreEnabled) {
            separatedAdapter.add2(new SettingItem(typeShareApp, 0, settingsData.getShareApp(), null, "ShareApp"));
        }
        BaseDetailAdapter bodyAdapter = new BaseDetailAdapter();
        bodyAdapter.addAdapter(separatedAdapter);
        bodyAdapter.addAdapter(new DefaultAdapter(R.layout.item_preference_block_seperator));
        adapter.setItemAdapter(bodyAdapter);
        return adapter;
    }

    /**
     * The profile entry is a single LoginItem, not a header section, with this fragment as
     * listener. Taps on it come back through onLoginClick, onLogoutClick and onUserClick.
     */
    private NetworkRecyclerAdapter buildProfileSection() {
        String english_title = configData.getSettingsLogin();
        String isLoggedInTag = configData.getSettingsLogout();
        return new LoginItem(english_title, isLoggedInTag, this, publicationId.languageId);
    }

    /**
     * Same shape as buildCubeSection: null when there is no PiP text model, otherwise a header, a
     * switch on "pipSettingsOption", and a separator.
     */
    private NetworkRecyclerAdapter buildPipSection() {
        OptionTexts pipText = configData.getPipTextModel();
        if (pipText != null) {
            TitleAdapter header = new TitleAdapter(R.layout.item_preference_header, pipText.getPipSettingTitleText(), publicationId.languageId);
            SimpleSwitchAdapter pipSwitch = new SimpleSwitchAdapter(R.layout.item_preference_pip, "pipSettingsOption", pipText, publicationId);
            BaseDetailAdapter bodyAdapter = new BaseDetailAdapter();
            bodyAdapter.addAdapter(pipSwitch);
            bodyAdapter.addAdapter(new BasicAdapter(R.layout.item_preference_block_seperator));
            HeaderListAdapter adapter = new HeaderListAdapter();
            adapter.setHeaderAdapter(header);
            adapter.setItemAdapter(bodyAdapter);
            return adapter;
        } else {
            return null;
        }
    }

    /**
     * Info section: three link rows that onItemClick resolves by key, and a version row. The
     * version row carries the installed version name as its second text and is matched by type,
     * not key. This section has no trailing separator and is added last.
     */
    private NetworkRecyclerAdapter buildAboutSection() {
        HeaderListAdapter adapter = new HeaderListAdapter();
        adapter.setHeaderAdapter(new TitleAdapter(R.layout.item_preference_header, settingsData.getSettingsInfo(), publicationId.languageId));
        ListAdapter<SettingItem> separatedAdapter = new SeparatedTextAdapter(R.layout.item_preference_title, publicationId.languageId);
        separatedAdapter.add2(new SettingItem(typeLink, 0, settingsData.getAboutUs(), null, "About"));
        separatedAdapter.add2(new SettingItem(typeLink, 0, settingsData.getTermsOfUse(), null, "Terms"));
        separatedAdapter.add2(new SettingItem(typeLink, 0, settingsData.getPrivacyPolicy(), null, "Privacy"));
        separatedAdapter.add2(new SettingItem(typeAppVersion, 0, settingsData.getVersion(), com.ixvevel.np.baseutils.util.AppUtils.getVersionName(getActivity()), "AppVersion"));
        adapter.setItemAdapter(separatedAdapter);

        return adapter;
    }

    /**
     * Starting from the default 12, the first eleven taps count down to 1 and each value is saved;
     * a toast appears from 3 onward (3, 2, 1). The twelfth tap sees 1 and opens the configuration
     * screen without decrementing, so every later tap opens it too.
     */
    private void onDeveloperOptionTap() {
        if (developerTapCount == 1) {
            FragmentContentActivity.start(getActivity(), null, "configuration_fragment", 0);
        } else {
            developerTapCount--;
            PrefsHelper.getPrefs(getActivity()).edit().putInt("developerOption", developerTapCount).apply();
            if (developerTapCount <= 3) {
                AppUtils.showToastText(getActivity(), "You are " + developerTapCount + " steps away from being a developer");
            }
        }
    }

    /**
     * Final step of the load chain, skipped when isNotReady(). It hides the spinner, installs a
     * freshly built adapter, refreshes the login row on that adapter, and restores the scroll
     * position.
     */
    private void renderContent() {
        if (isNotReady()) {
            return;
        }
        setLoadingVisible(false);
        setRecyclerAdapter(buildSettingsAdapter());
        registerSsoListener();
        scrollToSavedPosition();
    }

    /**
     * Result from the user-data screen; a failed OTP shows nothing.
     */
    @Override
    public void onOtpResult(boolean result, int type, String email) {
        if (result) {
            showEmailDialog(type, email);
        }
    }

    /**
     * Replaces the adapter field on every call, and the returned adapter is empty if configData or
     * settingsData is missing. Section order is fixed, and the profile row must stay first for
     * refreshLoginItem. The cube and PiP sections are skipped when their builders return null.
     */
    public BaseDetailAdapter buildSettingsAdapter() {
        adapter = new BaseDetailAdapter();
        if (configData != null && settingsData != null) {
            adapter.addAdapter(buildProfileSection());
            adapter.addAdapter(buildGeneralSection());

            NetworkRecyclerAdapter cubeAdapter = buildCubeSection();
            if (cubeAdapter != null) {
                adapter.addAdapter(cubeAdapter);
            }
            NetworkRecyclerAdapter pipAdapter = buildPipSection();
            if (pipAdapter != null) {
                adapter.addAdapter(pipAdapter);
            }

            adapter.addAdapter(buildDataSection());
            adapter.addAdapter(buildThemeSection());
            adapter.addAdapter(buildShareSection());

            adapter.addAdapter(buildAboutSection());
        }
        return adapter;
    }

    @Override
    public boolean shouldRetry() {
        return super.shouldRetry();
    }

    /**
     * Undoes the preference listener registration made in onActivityCreated and destroys the ad
     * controller before the base reset runs.
     */
    @Override
    public void resetState() {
        PrefsHelper.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        if (adController != null) {
            adController.destroy();
        }
        super.resetState();
    }

    /**
     * Closes the dialog only if one exists and is showing, so repeated calls from several SSO
     * callbacks do nothing extra.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Registers the preference listener that resetState removes, then shows the localized title.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PrefsHelper.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(this);
        applyLanguage();
    }

    /**
     * Reads the developer countdown and the edition, gets the master feed manager that
     * loadSettings uses, and creates the ad controller.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences mPrefs = PrefsHelper.getPrefs(getActivity());
        developerTapCount = mPrefs.getInt("developerOption", 12);
        this.publicationId = PublicationId.fromContext(getActivity());
        this.masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        // adSection is not assigned anywhere in this class before this call.
        this.adController = AdsManager.getInstance(getActivity()).createAdLayout(getActivity(), publicationId, adSection);
    }

    /**
     * Starts the load chain, or resumes it at whichever step is still missing.
     */
    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadSettings();
    }

    /**
     * Binds the bottom ad view to the controller with the arguments shown. A failed cast or setup
     * is logged, not thrown.
     */
    protected void refreshHeaderView() {
        if (getViewHolder() == null) {
            return;
        }
        try {
            ((SettingsViewHolder) getViewHolder()).adView.setup(adController, "Settings", "Settings", 5);
        } catch (Exception ex) {
            AppLogger.printException(ex);
        }

    }

    /**
     * Opens an indeterminate progress dialog with an empty title and stores it.
     */
    public void showProgress(Boolean cancelable, SpannableString spannable) {
        progressDialog = ProgressDialog
                .show(getActivity(), "", spannable, true,
                        cancelable);
    }

    /**
     * If the layout has no progress bar, nothing changes.
     */
    protected void setLoadingVisible(boolean visible) {
        if (getViewHolder() != null) {
            SettingsViewHolder holder = (SettingsViewHolder) getViewHolder();
            if (holder.progressView != null) {
                holder.progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * SSO exception from fetchSessionInfo, which onLoginClick starts. The login progress is closed
     * even when detached, and the error code is shown only while attached.
     */
    @Override
    public void onException(SsoException exception) {
        dismissProgress();
        if (getActivity() != null) {
            AppUtils.showErrorMessage(getActivity(), this.publicationId.languageId, exception.getCode());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }


    /**
     * Logout confirmation, whose confirm button reuses the logout label. Button styling is applied
     * after show() because AlertDialog buttons are only available once the dialog is shown.
     */
    public void showLogoutDialog(LogoutCallback callback) {

        SpannableString title = TextStyles.createStyledText(getActivity(), configData.getSettingsLogout(), publicationId.languageId);

        SpannableString message = TextStyles.createStyledText(getActivity(), configData.getTextLogoutSure(), publicationId.languageId);

        SpannableString yes = TextStyles.createStyledText(getActivity(), configData.getSettingsLogout(), publicationId.languageId);
        SpannableString no = TextStyles.createStyledText(getActivity(), configData.getDialogCancel(), publicationId.languageId);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(yes, (d, w) -> onLogoutConfirmed(callback, d, w));
        builder.setNegativeButton(no, (dialog, which) -> dialog.cancel());

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(16f);

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(16f);
    }

    /**
     * Keeps at most one progress dialog on screen by closing the current one before opening the
     * next. Any exception raised while doing so is swallowed.
     */
    public void replaceProgress(Boolean cancelable, SpannableString spannable) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showProgress(cancelable, spannable);
        } catch (Exception ex) {
        }

    }

    /**
     * fetchSessionInfo found no usable session, so the SSO login screen opens with a flag marking
     * settings as its source.
     */
    @Override
    public void onError(SsoError error) {
        if (getActivity() != null) {
            dismissProgress();
            Bundle b = BundleBuilder.putEdition(null, publicationId);
            b.putBoolean("sso_login_from_settings", true);
            FragmentContentActivity.start(getActivity(), b, "sso_login", 0);
        }
    }

    /**
     * Ignores the error and reports pending while either the config texts or the settings texts
     * are missing. This is what lets onDataError show the network error view.
     */
    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        return (configData == null || settingsData == null);
    }

    /**
     * Session found. The login type "CrossWalk" is saved; the logout success path reads it back
     * for analytics and removes it. The crosswalk screen then opens, with the int returned by
     * FloatingArgs.store(user) passed as its start flags.
     */
    @Override
    public void onUserLoaded(LoginUser user) {
        if (getActivity() != null) {
            dismissProgress();
            PrefsHelper.getPrefs(getActivity()).edit().putString("key_sso_login_type", "CrossWalk").apply();
            Bundle b = BundleBuilder.putEdition(null, publicationId);
            b.putBoolean("sso_crosswalk_from_settings", true);
            int flags = FloatingArgs.store(user);
            FragmentContentActivity.start(getActivity(), b, "sso_cross_walk", flags);
        }
    }

    /**
     * Delegates to ThemeResolver with the current holder and edition.
     */
    @Override
    protected void showNetworkError() {
        ThemeResolver.showNetworkError(getActivity(), getViewHolder(), publicationId);
    }

    /**
     * Starts the login flow. It tracks the tap, opens a non-cancelable progress dialog labeled
     * with the login text, and asks SSO for session info. The answer comes back to onException,
     * onError or onUserLoaded on this fragment.
     */
    @Override
    public void onLoginClick() {
        if (getActivity() != null) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), "UserStatus", "LoginButton", "");
            SpannableString spannable = TextStyles.createStyledText(getActivity(), configData.getSettingsLogin(), publicationId.languageId);
            replaceProgress(false, spannable);
            SsoManager.getInstance(getActivity()).fetchSessionInfo(this);
        }
    }

    /**
     * Shows the confirmation dialog; results of the logout go to the anonymous callback below.
     */
    @Override
    public void onLogoutClick() {
        this.showLogoutDialog(new LogoutCallback() {

            @Override
            public void onException(SsoException exception) {
                if (SettingsFragment.this.getActivity() != null) {
                    AppUtils.showErrorMessage(SettingsFragment.this.getActivity(), SettingsFragment.this.publicationId.languageId, exception.getCode());
                }
            }

            @Override
            public void onError(SsoError error) {
                if (SettingsFragment.this.getActivity() != null) {
                    AppUtils.showErrorMessage(SettingsFragment.this.getActivity(), SettingsFragment.this.publicationId.languageId, error.getCode());
                }

            }

            // Clears OffensiveManager state, reports the stored login type (default "Email") and
            // removes it, and shows a success dialog. It then resets the login row to no user and
            // re-runs SeldeLixManager.setup.
            @Override
            public void onSuccess() {
                OffensiveManager.getInstance(SettingsFragment.this.getActivity()).clear();
                LocalizedStrings translation = MasterFeedManager.getFeedState(SettingsFragment.this.getActivity());
                SpannableString ok = TextStyles.createStyledText(SettingsFragment.this.getActivity(), translation.getDialogOk(), publicationId.languageId);
                SpannableString message = TextStyles.createStyledText(SettingsFragment.this.getActivity(), translation.getLogoutSuccessful(), publicationId.languageId);

                String ssoType = PrefsHelper.getPrefs(getActivity()).getString("key_sso_login_type", "Email");
                PrefsHelper.getPrefs(getActivity()).edit().remove("key_sso_login_type").apply();
                AnalyticsTracker.trackEventWithCategory(getActivity(), "UserStatus", "Logout", ssoType);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(ok, (dialog, which) -> dialog.dismiss());
                builder.create().show();
                SettingsFragment.this.refreshLoginItem(null);
                SeldeLixManager.setup(SettingsFragment.this.getActivity());
            }
        });
    }

    /**
     * The holder must be a SettingsViewHolder, since setLoadingVisible and refreshHeaderView cast
     * it to that type.
     */
    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View view) {
        return new SettingsViewHolder(view, R.id.recyclerView);
    }

    /**
     * Tap on the logged-in profile opens profile management for the current edition.
     */
    @Override
    public void onUserClick() {
        AnalyticsTracker.trackEventWithCategory(getActivity(), "UserStatus", "ManageProfile", "");
        Bundle b = BundleBuilder.putEdition(null, publicationId);
        FragmentContentActivity.start(getActivity(), b, "sso_manage_profile", 0);
    }

    /**
     * Resets the ad controller each time a view is bound.
     */
    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        if (adController != null) {
            adController.reset();
        }
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }

    /**
     * Maps the flat position to the section adapter that holds it and the offset used to read its
     * item. It then dispatches by adapter class, and for text rows by item key, compared without
     * regard to case.
     */
    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        NetworkRecyclerAdapter.ItemSpec spec = adapter.specAt(position);
        NetworkRecyclerAdapter adapterAtPosition = spec.adapter;
        int itemPosition = spec.startPosition;

        if (adapterAtPosition instanceof NotificationAdapter) {
            openNotificationSettings();
        } else if (adapterAtPosition instanceof SeparatedTextAdapter) {
            SettingItem item = (SettingItem) adapterAtPosition.getItem(itemPosition);

            // About and Terms return early while urlConfig is null; Privacy and the rows below do
            // not check it.
            if (item.key.equalsIgnoreCase("About")) {
                if (urlConfig == null) {
                    return;
                }
                AppLogger.debug("SettingsFragment", "Clicked on About");
                Bundle bundle = new Bundle();
                NavigationHelper.openHtmlContent(bundle, getActivity(), urlConfig.getAboutUsUrl(), item.title, true, false, publicationId, "webviewother");
            } else if (item.key.equalsIgnoreCase("Terms")) {
                if (urlConfig == null) {
                    return;
                }
                AppLogger.debug("SettingsFragment", "Clicked on Terms");
                Bundle bundle = new Bundle();
                NavigationHelper.openHtmlContent(bundle, getActivity(), GdprConsentManager.getTermsUrl(getActivity()), item.title, true, false, publicationId, "webviewother");
            } else if (item.key.equalsIgnoreCase("Privacy")) {
                AppLogger.debug("SettingsFragment", "Clicked on Privacy");
                Bundle bundle = new Bundle();
                NavigationHelper.openHtmlContent(bundle, getActivity(), GdprConsentManager.getPrivacyPolicyUrl(getActivity()), item.title, true, false, publicationId, "webviewother");
            } else if (item.key.equalsIgnoreCase("ShareFeedback")) {
                ShareHelper.sendFeedbackEmail(getActivity());
            } else if (item.key.equalsIgnoreCase("ShareApp")) {
                ShareHelper.shareApp(getActivity(), publicationId, true);
            } else if (item.key.equalsIgnoreCase("RateApp")) {
                ShareHelper.showRateApp(getActivity(), publicationId, true);
            } else if (item.type == typeAppVersion) {
                onDeveloperOptionTap();
            } else if (item.key.equalsIgnoreCase("EUUserData")) {
                openEuUserDataPage(item.type);
            } else if (item.key.equalsIgnoreCase("EUDfpPersonalizeData")) {
                openDfpCustomize();
            }
        } else if (adapterAtPosition instanceof CacheClearAdapter) {
            // Clears the caches, shows a toast, and asks the cache row to rebind.
            clearImageCache();
            AppUtils.showShortToast(publicationId.languageId, getActivity(), configData.getLiveNotificationTag());
            adapterAtPosition.notifyItemChanged(itemPosition);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preference;
    }

    /**
     * When leaving the screen, it hides the host header, saves row values through
     * releasePreferenceResources, and pauses ads. Ad refresh stays off until setResumed turns it
     * back on.
     */
    @Override
    public void onStop() {
        disableActivityNav();
        releasePreferenceResources();
        if (adController != null) {
            adController.pause();
            adController.setAllowRefresh(false);
        }
        super.onStop();
    }

    /**
     * Called on both resume and pause, and ad refresh follows the flag. The login row is refreshed
     * only once urlConfig is set. The ad header, interstitial check and ad-resume notice run only
     * when resuming with a view.
     */
    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (adController != null) {
            adController.setAllowRefresh(resumed);
        }
        trackScreenView();
        if (urlConfig != null) {
            registerSsoListener();
        }
        if (adapter != null) {
            setLoadingVisible(false);
        }
        if (resumed && getViewHolder() != null) {
            refreshHeaderView();
            InterstitialAdManager.triggerAdCheck(getActivity(), "Settings");
            ActivityStateManager.getInstance(getActivity()).notifyAdResumed();
        }
    }

    /**
     * A back press is first offered to FragmentHelper, and the base class decides only if that
     * does not handle it.
     */
    @Override
    protected boolean hasBackStack() {
        return FragmentHelper.handleBack(this) || super.hasBackStack();
    }

    /**
     * App-config failures share onDataError with settings failures.
     */
    @Override
    public void onRootFeedError(VolleyError error) {
        onDataError(error);
    }

    @Override
    public void onRootFeedLoaded(AppConfig response) {
        // Only the first config response is used; a later one is ignored once urlConfig is
        // set, so a repeated callback cannot restart the load chain.
        if (isNotReady() || this.urlConfig != null) {
            return;
        }
        applyLanguage();
        // urlConfig must be assigned before loadSettings, otherwise loadSettings would request
        // the app config again instead of moving on to the settings fetch.
        this.urlConfig = response.getUrls();
        // buildSettingsAdapter needs these translations as well as settingsData.
        this.configData = response.getTranslation();
        loadSettings();
    }

    @Override
    public String getScreenName() {
        return "Settings";
    }

    /**
     * Holds the progress bar and bottom ad view found in the fragment layout, and lays the list
     * out vertically.
     */
    public static class SettingsViewHolder extends RecyclerFragment.RecyclerHolder {
        private final View progressView;
        private final BottomBackFillAdView adView;

        public SettingsViewHolder(View view, int recyclerViewID) {
            super(view, recyclerViewID);
            progressView = view.findViewById(R.id.progressBar);
            adView = view.findViewById(R.id.bottomAdView);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        }


    }
}
