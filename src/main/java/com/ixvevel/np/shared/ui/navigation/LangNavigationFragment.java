/*
 * Builds and drives the navigation drawer list from a composite adapter that holds a login row, an
 * update row and a main adapter, which is rebuilt on every config load. onResume and
 * onNavigationLoaded call fetchConfig, which loads the master feed, then looks up the SSO user in
 * performSsoLogin, and then rebuilds the main list from the stored menu in handleSsoResult and
 * renderSections. Expanding a section goes through setSelectedItem and toggleSection. The first
 * expansion fetches the section's children, and onResponseReceived or onRequestFailed update
 * sectionStates and the matching SectionAdapter. Item clicks are routed by adapter type to
 * openItem or to the listener set through setListener. Most paths then close the drawer through
 * onCancel.
 */
package com.ixvevel.np.shared.ui.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.login.nativesso.callback.LogoutCallback;
import com.login.nativesso.callback.SsoUserListener;
import com.login.nativesso.model.LoginUser;
import com.login.nativesso.model.SsoError;
import com.android.volley.VolleyError;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.catalog.CatalogEntry;
import com.ixvevel.np.data.model.catalog.CatalogList;
import com.ixvevel.np.data.model.catalog.MenuConfig;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.recycler.OnRecyclerItemClickListener;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ExpandableAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.NavigationManager;
import com.ixvevel.np.shared.adcontrol.OffensiveManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.RecommendSections;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.livetv.menu.MenuIconAdapter;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.TextStyles;
import com.ixvevel.ssomodule.SsoManager;

import app.request.ExtraRequest;
import app.article.parser.ContentUtils;

import identity.sdk.client.listener.SsoException;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Navigation drawer fragment.
 *
 * <p>Renders the SSO profile row, the app-update row, the menu icons and the section list,
 * and handles section expansion, login/logout and the theme toggle.
 */
public class LangNavigationFragment extends RecyclerFragment implements
        NavigationManager.NavigationListener, DownloadLanguageAdapter.DownloadActionListener,
        LoginNavAdapter.LoginNavListener, SsoUserListener, ExpandableAdapter.ExpandListener,
        OnRecyclerItemClickListener {

    /**
     * Per-section expansion state keyed by section uid. An entry of (true, null) means the
     * subsection request has been sent but has not answered yet. Any entry stops toggleSection
     * from fetching again. onRequestFailed removes the entry, so the next expansion retries.
     */
    private final HashMap<String, Map.Entry<Boolean, SectionList>> sectionStates = new LinkedHashMap<>();
    /**
     * Maps a section uid to the SectionAdapter created for it in addSectionItems, so a subsection
     * response can find the adapter to fill. A re-render that puts the same uid replaces the older
     * adapter.
     */
    private final HashMap<String, SectionAdapter> sectionItems = new LinkedHashMap<>();
    /**
     * Holds the rebuilt list (icon grid, banner rows, section groups). It is cleared by
     * renderSections and nested as the last child of the composite adapter built in setupAdapters.
     */
    private final BaseDetailAdapter mainAdapter = new BaseDetailAdapter();
    /**
     * The section adapter chosen most recently for expansion; setSelectedItem toggles it when a
     * different section is chosen.
     */
    private SectionAdapter selectedItem;
    /**
     * Icons per row in the top menu; renderSections pads the icon list to a multiple of this
     * value.
     */
    private int columnCount = 5;
    /**
     * Set from the SSO lookup in handleSsoResult and cleared on logout; addSectionRow shows LogOut
     * entries only while it is true.
     */
    private boolean ssoLoggedIn = false;

    /**
     * May be null before setListener and after resetState; every use below checks it.
     */
    private NavigationCallbacks navListener;

    private LoginNavAdapter navAdapter;
    private DownloadLanguageAdapter updateAdapter;

    /**
     * Last non-empty section list from the config; addSectionItems groups it into pinned and
     * expandable sections.
     */
    private SectionList cachedData;
    /**
     * Menu delivered by NavigationManager; it stays null until onNavigationLoaded, and
     * renderSections treats null as an empty drawer.
     */
    private MenuConfig navResponse;
    /**
     * Assigned in setupAdapters during onCreate; its languageId styles every dialog and text shown
     * here.
     */
    private PublicationId languageInfo;
    /**
     * Shared by showProgress, showProgressSafely and dismissProgress so a login progress dialog
     * can be closed from the SSO callbacks.
     */
    private Dialog progressDialog;

    @Override
    protected void onRequestFailed(com.ixvevel.np.android.volley.VolleyError error) {
        super.onRequestFailed(error);
        Object failed = error.getRawResponse() != null ? error.getRawResponse().request : null;
        if (failed instanceof ExtraRequest) {
            ExtraRequest extraRequest = (ExtraRequest) failed;
            SectionItem item = extraRequest.getExtra();
            sectionStates.remove(item.getUid());
        } else {
            showNetworkError();
        }
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object object) {
        super.onResponseReceived(response, object);
        VolleyRequest<?> request = response.rawResponse != null ? response.rawResponse.request : null;
        if (request instanceof ExtraRequest) {
            ExtraRequest extraRequest = (ExtraRequest) request;
            SectionItem item = extraRequest.getExtra();
            SectionList list = (SectionList) object;
            sectionStates.put(item.getUid(), new AbstractMap.SimpleEntry<>(true, list));
            sectionItems.get(item.getUid())
                    .setSectionItems(new ArrayList<>(list.getItemMap().values()));
        }
    }

    @Override
    public void resetState() {
        NavigationManager.getInstance(getActivity()).removeListener(this);
        navListener = null;
        super.resetState();
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View root) {

        return new NavViewHolder(root);
    }

    /**
     * Only records the chosen theme in analytics; an empty theme name records nothing.
     * onToggleChanged has already saved the theme and recreated the activity.
     */
    public void applyTheme(Context context, String selectedTheme) {
        if (TextUtils.isEmpty(selectedTheme)) {
            return;
        }
        AnalyticsTracker.trackEventWithCategory(context, "Theme", "Themeselect", selectedTheme);
    }

    @Override
    public void onNavigationLoaded(MenuConfig catalog) {
        navResponse = catalog;
        fetchConfig();
    }

    @Override
    public void onNavigationError(VolleyError error) {
        if (getActivity() == null) {
            return;
        }

        updateEmptyState(mainAdapter.getItemCount() == 0);
    }

    public void setListener(NavigationCallbacks listener) {
        navListener = listener;
    }

    @Override
    public void onActionClicked() {
        onCancel();

    }

    @Override
    public void onException(SsoException error) {

        dismissProgress();

        if (getActivity() == null) {
            return;
        }
        AppUtils.showErrorMessage(getActivity(), languageInfo.languageId, error.getCode());
    }

    /**
     * Walks the child adapters in order and asks each LanguageListAdapter or SectionAdapter to
     * refresh its selection. The loop stops at the first one that reports true, so adapters after
     * it are not refreshed. The flag is overwritten for each adapter, and nothing is returned.
     */
    public void hasExpandedSection() {
        if (mainAdapter.getAdapters() == null)
            return;
        boolean mHasExpandedSection = false;
        for (NetworkRecyclerAdapter adapter : mainAdapter.getAdapters()) {
            if (adapter instanceof LanguageListAdapter) {
                mHasExpandedSection = ((LanguageListAdapter) adapter).refreshSelection();
            } else if (adapter instanceof SectionAdapter) {
                mHasExpandedSection = ((SectionAdapter) adapter).updateSelectedState();
            }
            if (mHasExpandedSection) {
                break;
            }

        }
    }

    /**
     * Expands a section: loads its subsections, or shows the already loaded ones. A section
     * without a section URL is opened directly.
     *
     * @param isExpanded Is clicked group expanded or collapsed?
     */
    @Override
    public void onExpand(ExpandableAdapter adapter, boolean isExpanded) {
        SectionAdapter sectionAdapter;
        SectionItem item;

        if (!isExpanded) {
            return;
        }

        sectionAdapter = (SectionAdapter) adapter;
        item = sectionAdapter.getSection();

        if (item.hasSectionUrl()) {
            setSelectedItem((SectionAdapter) adapter);
            toggleSection(sectionAdapter, item);
        } else {
            openItem(item, null);
        }
    }

    /**
     * Asks for confirmation, then logs the user out.
     */
    private void logout() {
        LogoutCallback listener = new LogoutCallback() {
            @Override
            public void onSuccess() {
                // Login state is cleared before the activity check, so the login row shows the
                // logged-out state even if the fragment is detached.
                ssoLoggedIn = false;
                navAdapter.setLoggedInUser(null);
                if (getActivity() == null) {
                    return;
                }

                OffensiveManager.getInstance(getActivity()).clear();
                SpannableString logoutMSgTxt, ok = TextStyles
                        .createStyledText(getActivity().getApplicationContext(),
                                MasterFeedManager.getFeedState(getActivity()).getDialogOk(), languageInfo.languageId);
                logoutMSgTxt = TextStyles.createStyledText(getActivity().getApplicationContext(),
                        MasterFeedManager.getFeedState(getActivity()).getLogoutSuccessful(), languageInfo.languageId);
                SharedPreferences preferences = PrefsHelper.getPreferences(getActivity());
                // The login type saved at login (CrossWalk from onUserLoaded, otherwise defaulting
                // to Email) is reported with the logout event and then removed.
                String logInType = preferences.getString("key_sso_login_type", "Email");
                preferences.edit().remove("key_sso_login_type").apply();
                AnalyticsTracker.trackEventWithCategory(getActivity(), "UserStatus", "Logout",
                        logInType);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder
                        .setMessage(logoutMSgTxt)
                        .setCancelable(true)
                        .setPositiveButton(ok, (dialog, id) -> dialog.dismiss());
                builder.create().show();

                SeldeLixManager.setup(getActivity());
                // Reload the login dependent UI after the state change
                fetchConfig();
                onCancel();

            }

            @Override
            public void onError(SsoError error) {
                if (getActivity() == null) {
                    return;
                }

                AppUtils.showErrorMessage(getActivity(), languageInfo.languageId, error.code);
            }

            @Override
            public void onException(SsoException error) {
                if (getActivity() == null) {
                    return;
                }

                AppUtils.showErrorMessage(getActivity(), languageInfo.languageId, error.getCode());
            }
        };

        showLogoutDialog(listener);
    }


    /**
     * Show progress dialog
     */
    private void showProgress(Boolean cancel, SpannableString message) {
        // Indeterminate dialog with an empty title; the cancel flag decides whether back can
        // dismiss it, and onLoginClick passes false.
        progressDialog = ProgressDialog.show(getActivity(), "", message, true, cancel);

    }

    private void updateEmptyState(boolean empty) {
        // Skipped when the view holder is not ready. The spinner shown in bindViewHolder is hidden
        // in both cases, and the error text comes from the master feed's default network error
        // string.
        if (isNotReady()) {
            return;
        }

        getViewHolder().progressBar.setVisibility(View.GONE);
        if (empty) {
            LanguageFontTextView errorText = getViewHolder().errorText;
            if (errorText == null)
                return;
            String label = MasterFeedManager.getFeedState(getActivity()).getNetworkErrorDefault();
            errorText.setLanguage(languageInfo.languageId);
            errorText.setText(label);
            errorText.setVisibility(View.VISIBLE);
        } else {
            getViewHolder().errorText.setVisibility(View.GONE);
        }
    }

    private void showLogoutDialog(LogoutCallback listener) {
        // The title, message and confirm button use app string resources, while cancel uses the
        // feed's localized text; all are styled for the current language.
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        SpannableString title, msg, ok, cancel;

        title = TextStyles
                .createStyledText(getActivity(), getString(R.string.nav_logout), languageInfo.languageId);
        msg = TextStyles.createStyledText(getActivity(), getString(R.string.nav_logout_confirm), languageInfo.languageId);
        ok = TextStyles.createStyledText(getActivity(), getString(R.string.nav_logout), languageInfo.languageId);
        cancel = TextStyles.createStyledText(getActivity(), localizedStrings.getDialogCancel(), languageInfo.languageId);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(ok, (dialog, which) -> {
                    onLogoutConfirmed(listener, dialog, which);
                })
                .setNegativeButton(cancel, (dialog, id) -> dialog.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
        // Buttons are restyled only after show(), because AlertDialog creates its buttons when it
        // is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16f);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16f);


    }

    private void setupAdapters() {
        // Order matters: the composite adapter lists the login row, then the update row, then the
        // main list. mainAdapter is final and reused, so it is cleared and nested instead of being
        // replaced.
        languageInfo = PublicationId.fromContext(getActivity());
        navAdapter = new LoginNavAdapter(languageInfo, this);
        updateAdapter = new DownloadLanguageAdapter(getActivity(), R.layout.home_lang_nav_update_layout, languageInfo, this);

        mainAdapter.clearAdapters();
        BaseDetailAdapter adapter = new BaseDetailAdapter();
        adapter.addAdapter(navAdapter);
        adapter.addAdapter(updateAdapter);
        adapter.addAdapter(mainAdapter);
        setRecyclerAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up login or logout changes made in other screens and
        // re-renders the drawer.
        fetchConfig();
    }


    /**
     * Holds the recycler plus the spinner and error text; clicks on the error text are delivered
     * to this fragment.
     */
    private class NavViewHolder extends RecyclerFragment.RecyclerHolder {
        private final View progressBar;
        private final LanguageFontTextView errorText;

        private NavViewHolder(View view) {
            super(view, R.id.nav_recyclerview);
            errorText = view.findViewById(R.id.network_error_text);
            progressBar = view.findViewById(R.id.progressbar);
            errorText.setOnClickListener(LangNavigationFragment.this);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // The grid has 10 spans, and the composite adapter decides each row's span size.
            // getRecyclerAdapter() must already be set, which setupAdapters does in onCreate.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 10, GridLayoutManager.VERTICAL, false);
            layoutManager.setSpanSizeLookup(getRecyclerAdapter().createSpanSizeLookup(layoutManager.getSpanCount()));
            return layoutManager;
        }
    }

    @Override
    public NavViewHolder getViewHolder() {
        return (NavViewHolder) super.getViewHolder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupAdapters();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_nav_layout;
    }

    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        // Clicks on list rows go to onItemClick. The spinner shows until updateEmptyState hides
        // it.
        OnRecyclerItemClickListener.attach(holder.getRecyclerView(), this);
        getViewHolder().progressBar.setVisibility(View.VISIBLE);
        // Registration is paired with removeListener in resetState.
        NavigationManager.getInstance(getActivity()).addListener(this);
    }


    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView adapter) {
        NetworkRecyclerAdapter.ItemSpec itemSpec;
        NetworkRecyclerAdapter baseAdapter;
        int i;
        // specAt maps the list position to the child adapter that owns it. Its startPosition is
        // used as the index inside that adapter; SectionItemAdapter takes no index because it
        // holds one item.
        itemSpec = ((NetworkRecyclerAdapter) adapter.getAdapter()).specAt(position);
        baseAdapter = itemSpec.adapter;
        i = itemSpec.startPosition;

        if (baseAdapter instanceof BannerAdapter) {
            CatalogEntry entry = ((BannerAdapter) baseAdapter).getItem(i);
            handleItemClick(entry);
        } else if (baseAdapter instanceof SectionItemAdapter) {
            openItem(((SectionItemAdapter) baseAdapter).getItem(), null);
        } else if (baseAdapter instanceof LanguageListAdapter) {
            openItem(((LanguageListAdapter) baseAdapter).getItem(i), null);
        } else if (baseAdapter instanceof SectionChildAdapter) {
            SectionChildAdapter childAdapter = (SectionChildAdapter) baseAdapter;
            // Child items open with the parent section's entry, so tracking and ads carry the
            // parent's path.
            openItem(childAdapter.getItem(i), childAdapter.toEntry());
        } else if (baseAdapter instanceof MenuIconAdapter) {
            // Padding entries added by renderSections are also icon items, so they reach this
            // branch too.
            CatalogEntry entry = (CatalogEntry) baseAdapter.getItem(i);
            Bundle extra = new Bundle();
            extra.putString("deeplink", entry.getDeeplink());
            extra.putString("type", entry.getMcode());
            if (this.navListener != null) {
                navListener.navigateTo(extra, entry.getText(), entry.getTextEng());
            }
            trackEvent("TopDrawer", "Tap", entry.getTextEng());
        }
    }

    private void handleItemClick(CatalogEntry item) {
        if (item == null) {
            return;
        }
        // The LogOut code opens the logout confirmation instead of navigating; both branches
        // record the tap.
        if ("LogOut".equals(item.getMcode())) {
            logout();
        } else {
            Bundle extra = new Bundle();
            extra.putString("deeplink", item.getDeeplink());
            extra.putString("type", item.getMcode());
            if (this.navListener != null) {
                navListener.navigateTo(extra, item.getText(), item.getTextEng());
            }
        }
        trackLeftDrawer(item.getTextEng());
    }

    /**
     * Dismisses the confirmation dialog and starts the SSO logout.
     */
    private void onLogoutConfirmed(LogoutCallback listener, DialogInterface dialog, int which) {

        dialog.dismiss();
        // Uses the same LogoutCallback built in logout, so success refreshes state and the drawer.
        SsoManager.getInstance(getContext()).logout(getContext(), listener);
    }

    private void performSsoLogin(SectionList sectionAll) {

        // Errors and exceptions count as logged out. All three outcomes reach handleSsoResult, so
        // the drawer re-renders after each config load.
        SsoManager.getInstance(getActivity()).getUserDetail(new SsoUserListener() {
            @Override
            public void onException(SsoException error) {
                handleSsoResult(sectionAll, null);
            }

            @Override
            public void onError(SsoError error) {
                handleSsoResult(sectionAll, null);
            }

            @Override
            public void onUserLoaded(LoginUser loginUser) {
                handleSsoResult(sectionAll, loginUser);
            }
        });

    }

    private void openItem(SectionItem item, AdItem adItem) {
        // The drawer closes before any early return, so even an ignored tap closes it.
        onCancel();
        if (ContentUtils.isEmptyItem(item)) {
            return;
        }
        // Re-tapping the section that the host already shows does nothing more.
        if (navListener != null && navListener.isItemSelected(item)) {
            return;
        }
        trackSection(item);

        // The default home section is never opened again. If the host has no selection,
        // scheduleBack triggers a back action instead.
        if (AppUtils.getDefaultHomeSection(getActivity()).equalsIgnoreCase(item.getUid())) {
            if (getActivity() != null) {
                if (navListener == null || !navListener.hasSelection()) {
                    scheduleBack();
                }
            }
            return;
        }

        applyLocalCity(item);
        // The tracking path is built before the item is added, so it holds only the parent's path,
        // and the item is added for the opened screen.
        AdItem adItemCopy = AdItem.copyOf(adItem);
        String screenView = buildTrackingPath(adItemCopy);
        adItemCopy.addFromItem(item);

        // Without a deeplink URL the section opens by its type with the "webviewother" fallback;
        // otherwise the deeplink opens with the English name as title.
        if (TextUtils.isEmpty(item.getDlUrl())) {
            NavigationHelper.openSectionByType(getActivity(), null,
                    item, item.getUid(), null, languageInfo, screenView,
                    adItemCopy, "webviewother");
        } else {
            NavigationHelper.openDeeplinkWithTitle(getActivity(), item.getDlUrl(), item.getSectionNameEnglish());
        }
    }

    private String buildTrackingPath(AdItem item) {
        // Prefixes "LeftDrawer/All Section" to the ad item's path joined with "/".
        return ContentUtils
                .joinNonEmpty("/", "LeftDrawer" + "/" + "All Section", item.joinWith("/"));
    }

    private void trackSection(SectionItem section) {
        String sectionName = section.getDisplayName();
        // The local-city section is tracked under the stored English city name, for example "All
        // Section/" followed by that name, when one is saved.
        if ("LocalCity-01".equals(section.getUid())) {
            SharedPreferences preferences = PrefsHelper.getPreferences(getActivity());
            String defaultCity = preferences.getString("pref_city_display_name_eng", null);
            if (!TextUtils.isEmpty(defaultCity)) {
                sectionName = defaultCity;
            }
        }

        trackLeftDrawer("All Section/" + sectionName);
    }

    private void trackEvent(String event, String action, String label) {
        AnalyticsTracker.trackEventWithCategory(getActivity(), event, action, label);
    }

    private void trackLeftDrawer(String action) {
        // Every drawer tap is recorded with category "LeftDrawer" and action "Tap"; the argument
        // is sent as the event label.
        AnalyticsTracker.trackEventWithCategory(getActivity(), "LeftDrawer", "Tap", action);
    }

    private void fetchSubsection(SectionItem section, String uri) {
        // The section rides on the ExtraRequest so onResponseReceived and onRequestFailed can
        // recover its uid with getExtra.
        if (section == null) {
            return;
        }
        dispatchRequest(new ExtraRequest(section, uri, this, this));
    }

    private void handleBack() {
        // If the host is the router's activity class, a normal back press is sent; any other host
        // goes through the exit handling.
        ActivityRouter router = ActivityRouter.getInstance(getActivity());
        if (router.getActivityClass().isInstance(getActivity())) {
            getActivity().onBackPressed();
        } else {
            ActivityStateManager.getInstance(getActivity()).handleExit(getActivity());
        }
    }

    private void showProgressSafely(Boolean cancel, SpannableString progressDialogMsg) {
        // Any dialog still showing is dismissed before a new one is created, so only one appears.
        // Exceptions from showing are ignored, and the login still proceeds without a dialog.
        try {
            if (progressDialog == null) {
                showProgress(cancel, progressDialogMsg);
            } else if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                showProgress(cancel, progressDialogMsg);
            } else {
                showProgress(cancel, progressDialogMsg);
            }
        } catch (Exception ignored) {
        }
    }

    private void renderSections(MenuConfig menu) {
        boolean isEmpty = true;
        if (null != menu) {
            // Each call rebuilds the main list from scratch. A null menu skips this and leaves the
            // empty state showing.
            mainAdapter.clearAdapters();
            if (null != menu.getTopMenu() && !menu.getTopMenu().isEmpty()) {
                ArrayList<CatalogEntry> catalogEntries = new ArrayList<>(menu.getTopMenu().getItems());
                if (catalogEntries.size() > 0) {
                    // Pad the icon grid to full rows
                    if (catalogEntries.size() % columnCount != 0) {
                        // Pads the grid to full rows: with 7 icons and columnCount 5, 7 % 5 = 2,
                        // so 3 blank entries are added for 10 icons in 2 rows.
                        int size = columnCount - (catalogEntries.size() % columnCount);
                        for (int i = 0; i < size; i++) {
                            catalogEntries.add(new CatalogEntry());
                        }
                    }
                }
                ListAdapter iconMenuAdapter = new MenuIconAdapter(languageInfo.languageId);
                iconMenuAdapter.replaceAll(catalogEntries);
                mainAdapter.addAdapter(iconMenuAdapter);
            }

            ArrayList<CatalogList> catalogs = menu.getDrawerMenu().getItems();
            // Only drawer catalogs count toward non-empty, so a menu with only top icons still
            // shows the error text.
            if (catalogs.size() > 0) {
                isEmpty = false;
                for (int i = 0; i < catalogs.size(); i++) {
                    // A catalog whose first entry has the SectionAll code marks where the pinned
                    // and expandable sections are inserted; any other catalog becomes a banner
                    // row.
                    if (!"SectionAll".equalsIgnoreCase(catalogs.get(i).getCatalogs().get(0).getMcode()))
                        addSectionRow(catalogs, i);
                    else
                        addSectionItems();
                }
            }
        }
        updateEmptyState(isEmpty);
    }

    private void applyLocalCity(SectionItem section) {
        if ("LocalCity-01".equals(section.getUid())) {
            String defaultCity = PrefsHelper.getPreferences(getActivity()).getString("pref_city_code", null);
            if (!TextUtils.isEmpty(defaultCity)) {
                section.setName(defaultCity);
            }
        }
        section.setEnabledFlag(true);
    }

    /**
     * Loads the app config, then refreshes the login state and the section list.
     */
    private void fetchConfig() {

        // Guards both the direct call and the async result; the callback checks again because the
        // activity can go away while the feed loads.
        if (getActivity() == null) {
            return;
        }

        MasterFeedManager.getMasterManager(getActivity())
                .loadFeed(new AdConfigListener() {
                    @Override
                    public void onRootFeedLoaded(AppConfig config) {
                        if (getActivity() == null) {
                            //Main activity is not ready anymore
                            return;
                        }

                        if (updateAdapter != null) {
                            // The update row gets the config's translation data before the SSO
                            // lookup.
                            updateAdapter.setUser(config.getTranslation());
                        }
                        performSsoLogin(config.getSectionAll());
                    }

                    @Override
                    public void onRootFeedError(com.ixvevel.np.android.volley.VolleyError error) {
                        if (getActivity() == null) {
                            return;
                        }
                        // As in onNavigationError, the error shows only when nothing has been
                        // rendered yet.
                        updateEmptyState(mainAdapter.getItemCount() == 0);
                    }
                });
    }

    private void addSectionItems() {
        if (isNotReady()) {
            return;
        }
        List<List<SectionItem>> hmAllChilds;
        // Group 0 holds the pinned sections, shown as one list, and group 1 holds the expandable
        // sections. An empty result adds nothing.
        hmAllChilds = RecommendSections.groupSections(getActivity(), cachedData);
        if (hmAllChilds.size() == 0)
            return;
        List<SectionItem> recommendList = hmAllChilds.get(0);

        if (recommendList != null && recommendList.size() > 0) {
            ListAdapter<SectionItem> pinAdapter = new LanguageListAdapter(R.layout.lang_nav_item_section_pin, languageInfo.languageId);
            pinAdapter.replaceAll(recommendList);
            mainAdapter.addAdapter(pinAdapter);
        }
        // This separator is added even when there are no pinned sections.
        mainAdapter.addAdapter(new SeparatorAdapter());
        List<SectionItem> locationList = hmAllChilds.get(1);
        if (locationList != null && locationList.size() > 0) {
            for (SectionItem si : locationList) {
                AdItem adItem = new AdItem();
                adItem.addFromItem(si);
                SectionAdapter sectionAdapter = new SectionAdapter(si, languageInfo, adItem, this);
                mainAdapter.addAdapter(sectionAdapter);
                // Registered so that subsection responses can find this adapter by uid.
                sectionItems.put(si.getUid(), sectionAdapter);
            }
            mainAdapter.addAdapter(new SeparatorAdapter());
        }
    }

    private void addSectionRow(ArrayList<CatalogList> catalogs, int position) {
        ArrayList<CatalogEntry> catalogEntries = new ArrayList<>();
        for (CatalogEntry entry : catalogs.get(position).getCatalogs()) {
            // LogOut entries are matched ignoring case and kept only while logged in; every other
            // entry is kept.
            if ("LogOut".equalsIgnoreCase(entry.getMcode())) {
                if (ssoLoggedIn) {
                    catalogEntries.add(entry);
                }
                continue;
            }
            catalogEntries.add(entry);
        }

        ListAdapter sectionRowadapter;

        sectionRowadapter = new BannerAdapter(R.layout.lang_nav_item, R.layout.lang_nav_item_banner, languageInfo.languageId);
        mainAdapter.addAdapter(sectionRowadapter);
        sectionRowadapter.replaceAll(catalogEntries);
    }

    private void dismissProgress() {
        // A no-op when no dialog exists or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void scheduleBack() {
        // Runs handleBack 400 ms later on the fragment's handler rather than right away.
        getHandler().postDelayed(this::handleBack, 400L);
    }


    private void handleSsoResult(SectionList sectionAll, LoginUser loginUser) {

        // Skipped when the view is gone, so the login state and cache are left unchanged.
        if (isNotReady()) {
            return;
        }
        ssoLoggedIn = (loginUser != null);

        if (navAdapter != null) {
            navAdapter.setLoggedInUser(loginUser);
        }
        // A null or empty section list keeps the previously cached one, so a thin config does not
        // wipe the section groups.
        if (null != sectionAll && sectionAll.hasItems()) {
            this.cachedData = sectionAll;
        }
        // Renders the stored menu; if onNavigationLoaded has not happened yet, this shows the
        // empty state until it does.
        renderSections(navResponse);
    }

    private void toggleSection(SectionAdapter sectionAdapter, SectionItem item) {
        // Three cases: with no entry, the section is marked and shows its more indicator, and its
        // children are fetched. With a loaded non-empty list, the children are reapplied. An entry
        // that is still loading, or an empty list, does nothing.
        Map.Entry<Boolean, SectionList> mapItem = sectionStates.get(item.getUid());
        if (mapItem == null) {
            sectionStates.put(item.getUid(), new AbstractMap.SimpleEntry<>(true, null));
            sectionAdapter.setMoreVisible(true);
            fetchSubsection(item, item.getSectionUrl());
        } else if (mapItem.getValue() != null && mapItem.getValue().hasItems()) {
            sectionItems.get(item.getUid())
                    .setSectionItems(new ArrayList<>(mapItem.getValue().getItemMap().values()));
        }
    }

    private void setSelectedItem(SectionAdapter sectionAdapter) {
        // Toggles the previous selection only when a different section is chosen; choosing the
        // same adapter again leaves it unchanged.
        if (selectedItem != null && sectionAdapter != selectedItem) {
            selectedItem.toggleExpanded();
        }
        selectedItem = sectionAdapter;

    }

    @Override
    public void onCancel() {
        // Closing the drawer is the host's job; nothing happens without a listener.
        if (navListener != null) {
            navListener.closeDrawer();
        }
    }

    @Override
    public void onToggleChanged() {

        if (getActivity() == null) {
            return;
        }
        SharedPreferences preferences = PrefsHelper.getPreferences(getActivity());

        String selectedTheme;
        // A stored 0 switches to 1 (Black); any other value switches to 0 (White). The preference
        // is written before recreate() so the new activity reads it.
        switch (preferences.getInt("themeselection", 0)) {
            case 0:
                preferences.edit().putInt("themeselection", 1).apply();
                selectedTheme = "Black";
                break;
            default:
                preferences.edit().putInt("themeselection", 0).apply();
                selectedTheme = "White";
                break;
        }

        getActivity().recreate();

        applyTheme(getActivity(), selectedTheme);
    }

    @Override
    public void onUserLoaded(LoginUser userDetail) {


        if (getActivity() == null) {
            return;
        }
        dismissProgress();
        SharedPreferences preferences = PrefsHelper.getPreferences(getActivity());
        preferences.edit().putString("key_sso_login_type", "CrossWalk").apply();

        Bundle bundle = BundleBuilder.putEdition(null, languageInfo);

        bundle.putBoolean("sso_crosswalk_from_settings", true);

        // The user object is kept in FloatingArgs, and the returned key travels as the request
        // code for the started screen to look it up.
        int requestCode = FloatingArgs.store(userDetail);

        FragmentContentActivity.start(getActivity(), bundle, "sso_cross_walk", requestCode);

    }

    @Override
    public void onError(SsoError error) {

        if (getActivity() == null) {
            return;
        }

        dismissProgress();
        Bundle bundle = BundleBuilder.putEdition(null, languageInfo);
        bundle.putBoolean("sso_login_from_settings", true);
        FragmentContentActivity.start(getActivity(), bundle, "sso_login", 0);
    }

    /**
     * Opens profile management for a logged-in user.
     */
    @Override
    public void onUserClick() {

        if (getActivity() == null) {
            return;
        }

        LoginUser loginUser = SsoManager.getInstance(getActivity()).getUser();

        // Does nothing unless SSO already holds a user; the drawer closes only when the profile
        // screen opens.
        if (loginUser != null) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), "UserStatus", "ManageProfile", "");
            Bundle bundle = BundleBuilder.putEdition(null, languageInfo);
            FragmentContentActivity.start(getActivity(), bundle, "sso_manage_profile", 0);

            onCancel();
        }
    }

    /**
     * Starts the SSO login and shows a progress dialog meanwhile.
     */
    @Override
    public void onLoginClick() {

        if (getActivity() == null) {
            return;
        }
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        SpannableString progressDialogMsg = TextStyles.createStyledText(getActivity(), getString(R.string.please_wait), languageInfo.languageId);

        // Not cancelable. The result comes back through this fragment's onUserLoaded, onError or
        // onException, which dismiss the dialog, while the drawer closes at once.
        showProgressSafely(false, progressDialogMsg);
        SsoManager.getInstance(getActivity()).fetchSessionInfo(this);
        trackLeftDrawer("LoginButton");
        onCancel();
    }

}
