/*
 * Shows the home screen as a row of section tabs over a view pager, with one child fragment per
 * tab made by a screen factory once the app config arrives. onCreate reads the section arguments
 * and prepares the feed manager. onLoadData asks the master feed for config, and onRootFeedLoaded
 * then builds tabs either from an explicit section list or from the user's selected sections plus
 * a trailing "more" tab. While resumed, a local broadcast receiver handles cross-navigation and
 * city-fetched events through the fragment's handler. A null pubSpecific marks config as not yet
 * loaded and drives both the refetch and the network error display.
 */
package com.ixvevel.np.shared.ui.fragment.home.newHome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import app.article.parser.ContentUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.ViewPagerFragment;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.notification.ArticleModel;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdRequestHelper;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.RecommendSections;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.exitad.ExitAdPagerAdapter;
import com.ixvevel.np.shared.exitad.HomePromptHelper;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.prefs.PrefsCache;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.sections.trending.SearchNewsFragment;
import com.ixvevel.np.shared.ui.rippleEffect.RippleAnimationView;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.nplogger.AppLogger;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * T lets subclasses use their own holder type; createViewHolder builds a HomePagerViewHolder and
 * casts it to T.
 */
public class HomePagerFragment<T extends HomePagerFragment.HomePagerViewHolder> extends ViewPagerFragment<T> implements AdConfigListener {
    private String sectionName;
    /**
     * Null until setTabModeFor stores a mode; bindViewHolder reapplies it to each newly bound tab
     * layout.
     */
    private Integer tabMode;
    private List<SectionItem> sectionItems; // Ye list de raha hai ki kaunse tabs dikhane hain
    /**
     * sectionItem and sectionItems choose the mode: neither set means main home, sectionItem alone
     * means one tab, and sectionItems means an explicit tab list. readArguments sets at most one
     * of them.
     */
    private SectionItem sectionItem;
    private PubSpecificConfig pubSpecific;
    private MasterFeedManager masterFeedManager;
    /**
     * Positions whose red dot started animating, used to pause and resume the animation on stop
     * and start; the same position can be added more than once.
     */
    private List<Integer> redDotTabs;
    private PublicationId publicationId;
    private AdItem adSection;
    private String screenPath;
    private String screenName;
    /**
     * Limits the RetryError analytics event to one per start-to-stop cycle; onStop clears it.
     */
    private boolean retryErrorShown;

    private final BroadcastReceiver crossNavReceiver = new BroadcastReceiver() {
        private void dispatch(Intent intent) { handleBroadcast(intent); }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handling is deferred through the fragment's handler rather than run inside
            // onReceive.
            getHandler().post(() -> dispatch(intent));
        }
    };

    /**
     * In multi-section mode, loads the recommended sections from the item map and may show a
     * prompt anchored to the add-section button before the tabs are built.
     */
    private void showSectionData(SectionList sectionList) {
        if (isMultiSectionMode()) {
            RecommendSections.getInstance(getActivity()).load(getActivity(), sectionList.getItemMap());
            HomePromptHelper.checkRecommendPrompt(getActivity(),
                    getViewHolder().addSectionButton,
                    publicationId, pubSpecific.getRecommendedSettingTextModel(), sectionList);
        }
        hideNetworkError();
        populateTabs(sectionList);
        hideProgress();
    }

    // Switches to the matching tab; otherwise falls back to regular deeplink handling
    private void handleCrossNavigation(Bundle bundle) {
        if (bundle == null) return;
        // categoryId is only an analytics label; a resolved title is appended to it, so "home"
        // with title "Sports" becomes "home-Sports".
        String dp = bundle.getString("deeplink");
        String categoryId = bundle.getString("currentSection");
        // Stays true unless a tab key matches the resolved section id, in which case the generic
        // navigation below is skipped.
        boolean hasPage = true;
        try {
            final ArticleModel resolveItem = AdRequestHelper.resolveItem(getActivity(), dp);
            if (resolveItem != null) {
                if (!TextUtils.isEmpty(resolveItem.getTitle())) categoryId += "-" + resolveItem.getTitle();
                // Only items of type 112 that carry a section id are matched against tab keys,
                // ignoring case.
                if (resolveItem.getType() == 112 && !TextUtils.isEmpty(resolveItem.getSectionId())) {
                    String sectionId = resolveItem.getSectionId();
                    for (int i = 0; i < getPagerAdapter().tabEntries.size(); i++) {
                        if (getPagerAdapter().tabEntries.get(i).getKey().equalsIgnoreCase(sectionId)) {
                            getViewHolder().pager.setCurrentItem(i);
                            hasPage = false;
                            trackEvent("CrossNavigation", "Tap", categoryId);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) { }
        // An exception thrown before a tab matches leaves hasPage true, so the deeplink still goes
        // to the generic navigation handler.
        if (hasPage) NavigationHelper.handleCrossNavigation(getActivity(), bundle);
    }

    private void handleError(VolleyError error) {
        if (isNotReady()) return;
        // The error view appears only while config is still missing, because hasPendingRequests
        // checks pubSpecific; the retry event is then reported at most once.
        if (hasPendingRequests(error)) { showNetworkError(); reportRetryError(); }
    }

    private void handleBroadcast(Intent intent) {
        if (isNotReady() || intent == null || getPagerAdapter() == null) return;
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) return;
        if (action.equalsIgnoreCase("INTENT_CROSS_NAVIGATION")) {
            handleCrossNavigation(intent.getExtras());
        } else {
            Fragment parent = getParentFragment();
            if (!(parent instanceof HomeFragment) || !((HomeFragment) parent).selectLocalCity()) {
                selectLocalCityTab();
            }
        }
    }

    /**
     * Used for an explicit section list. The existing adapter is reused with its entries cleared,
     * and the add-section button is hidden for such lists.
     */
    private void showTabs(List<SectionItem> list) {
        hideNetworkError();
        HomePagerAdapter adapter = getPagerAdapter();
        if (adapter == null) adapter = new HomePagerAdapter(getChildFragmentManager());
        adapter.tabEntries.clear();
        buildTabsFromList(adapter, list);
        hideProgress();
        getViewHolder().setTabsVisible(isMultiSectionMode());
        getViewHolder().addSectionButton.setVisibility(View.GONE);
    }

    private void hideProgress() {
        if (getViewHolder() != null) getViewHolder().progressBar.setVisibility(View.GONE);
    }

    private void initManagers() {
        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        // Created in onCreate so it exists before onStart walks it in setRedDotsVisible.
        redDotTabs = new ArrayList<>();
    }

    private boolean isMainHome() { return sectionItem == null && sectionItems == null; }
    /**
     * False only when a single sectionItem was passed without a list; for example, only a
     * "sectionObject" argument yields one tab with the tab row hidden.
     */
    private boolean isMultiSectionMode() { return sectionItem == null || sectionItems != null; }

    /**
     * A titleColor of -1 keeps the current text color. Positions beyond the tab count are ignored,
     * and showing a dot also starts its animation and records the position.
     */
    private void updateTabIndicator(final int tabPosition, final int titleColor, final boolean showDot) {
        try {
            if (getViewHolder() == null) return;
            if (getViewHolder().tabLayout.getTabCount() <= tabPosition) return;
            com.ixvevel.np.core.widget.tabs.TabLayout tabLayout = getViewHolder().tabLayout;
            com.ixvevel.np.core.widget.tabs.TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
            if (tab == null) return;
            if (titleColor != -1) tab.getTextView().setTextColor(titleColor);
            RippleAnimationView redCircle = (RippleAnimationView) tab.getCustomView().findViewById(R.id.redCircle);
            if (redCircle == null) return;
            redCircle.setVisibility(showDot ? View.VISIBLE : View.GONE);
            if (showDot) { redCircle.setAnimating(true); redDotTabs.add(tabPosition); }
        } catch (Exception ex) { AppLogger.printException(ex); }
    }

    /**
     * Parameter order differs from updateTabIndicator (dot before color); the update runs later on
     * the handler, not during the caller.
     */
    private void postTabIndicator(final int pos, final boolean dot, final int color) {
        final int position = pos; final boolean isVisible = dot; final int finalColor = color;
        getHandler().post(() -> updateTabIndicator(position, finalColor, isVisible));
    }

    private void refreshTabBadge(final int position) {
        try {
            HomePagerAdapter adapter = getPagerAdapter();
            SectionItem item = adapter.tabEntries.get(position).getValue();
            // When the helper reports the section's dot as updated, its animation is stopped and
            // the indicator is repainted without a dot, keeping the section color.
            if (HomePromptHelper.updateRedDotSection(getActivity(), item)) {
                setRedDotVisible(false, position);
                postTabIndicator(position, false, item.getSectionColor(-1));
            }
        } catch (Exception ex) { AppLogger.printException(ex); }
    }

    /**
     * True for main home as well, since only an explicit list sets sectionItems; styleTabs then
     * marks the last tab with a drop-down arrow.
     */
    private boolean isSingleSection() { return sectionItems == null; }
    private void trackEvent(String category, String action, String label) { AnalyticsTracker.trackEventWithCategory(getActivity(), category, action, label); }

    private void reportRetryError() {
        if (!retryErrorShown) { retryErrorShown = true; trackEvent("RetryError", "blank", "Home screen"); }
    }

    private void setTabModeFor(Integer mode) {
        if (isNotReady()) return;
        // Without an explicit mode, the home config's scrollable flag picks the tab mode.
        int tabMode = !pubSpecific.getHomeTabsScrollable() ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE;
        if (mode != null) tabMode = mode;
        this.tabMode = tabMode;
        // When the view is not ready the method returns earlier, so the field keeps its previous
        // value.
        getViewHolder().tabLayout.setTabMode(this.tabMode);
    }

    private void setTabTitle(String title, int position) {
        // Positions at or beyond the tab count are ignored, so a title set before tabs exist has
        // no effect.
        if (getViewHolder() == null || position >= getViewHolder().tabLayout.getTabCount()) return;
        com.ixvevel.np.core.widget.tabs.TabLayout.Tab tab = getViewHolder().tabLayout.getTabAt(position);
        if (tab == null) return;
        tab.setText(title);
        tab.getTextView().setTextSize(15f);
    }

    private void buildTabEntries(HomePagerAdapter adapter, SectionList sectionList) {
        // Tabs follow the order of the selected section ids. Ids that are empty, missing from the
        // item map or whose item has no uid are skipped, and each entry is keyed by the selected
        // id.
        if (isMultiSectionMode()) {
            List<String> recommendSections = Arrays.asList(RecommendSections.getInstance(getActivity()).getSelectedSectionIds(getActivity()));
            for (String key : recommendSections) {
                if (TextUtils.isEmpty(key)) continue;
                SectionItem item = sectionList.getItemMap().get(key);
                if (item != null && !TextUtils.isEmpty(item.getUid())) {
                    final Map.Entry<String, SectionItem> entry = new AbstractMap.SimpleEntry<>(key, item);
                    adapter.tabEntries.add(entry);
                }
            }
            // The "more" tab is always last in this mode; getFragmentName, styleTabs and getItem
            // rely on its position or its "More-Tabs-01" uid. Its name comes from sectionName,
            // which onRootFeedLoaded sets first.
            SectionItem moreTabSectionItem = new SectionItem();
            moreTabSectionItem.setName(sectionName);
            moreTabSectionItem.setUid("More-Tabs-01");
            adapter.tabEntries.add(new AbstractMap.SimpleEntry(moreTabSectionItem.getUid(), moreTabSectionItem));
            setTabModeFor(null);
        } else {
            // Single-section mode shows just the section passed in the arguments.
            adapter.tabEntries.add(new AbstractMap.SimpleEntry(sectionItem.getUid(), sectionItem));
        }
        setPagerAdapter(adapter);
        setupTabsWithPager(adapter);
    }

    private void buildTabsFromList(HomePagerAdapter adapter, List<SectionItem> sectionItems) {
        for (SectionItem item : sectionItems) {
            if (item != null && !TextUtils.isEmpty(item.getUid())) {
                final Map.Entry<String, SectionItem> entry = new AbstractMap.SimpleEntry<>(item.getUid(), item);
                adapter.tabEntries.add(entry);
            }
        }
        // Four or fewer sections use fixed tabs, more use scrollable tabs; the count includes
        // entries later skipped for a missing uid.
        setTabModeFor(sectionItems.size() <= 4 ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
        setPagerAdapter(adapter);
        setupTabsWithPager(adapter);
    }

    private void setupTabsWithPager(PagerAdapter adapter) {
        // Styling runs only when the adapter has entries, because styleTabs reads the last tab.
        if (isNotReady()) return;
        getViewHolder().tabLayout.setupWithViewPager(getViewHolder().pager);
        if (adapter.getCount() > 0) styleTabs();
    }

    private void showProgress() {
        if (getViewHolder() != null) getViewHolder().progressBar.setVisibility(View.VISIBLE);
    }

    private void selectLocalCityTab() {
        // localCityIndex is set only when createTabFragment builds a special-type section. Until
        // then it is -1, and the tab is found by its "LocalCity-01" key instead; with no match
        // nothing is selected.
        int localCityIndex = getPagerAdapter().localCityIndex;
        if (localCityIndex == -1) {
            for (int i = 0; i < getPagerAdapter().tabEntries.size(); i++) {
                if (getPagerAdapter().tabEntries.get(i).getKey().equalsIgnoreCase("LocalCity-01")) {
                    selectTab(i); break;
                }
            }
            return;
        }
        selectTab(localCityIndex);
    }

    private void selectTab(int position) { getViewHolder().pager.setCurrentItem(position); }

    /**
     * Called from setResumed with the resumed state, so the receiver is registered only while
     * resumed and unregistered when the fragment is paused.
     */
    private void registerReceiver(boolean isRegister) {
        if (getActivity() == null) return;
        if (isRegister) {
            final IntentFilter filter = new IntentFilter();
            // These two actions are the ones handleBroadcast tells apart.
            filter.addAction("INTENT_CROSS_NAVIGATION");
            filter.addAction("ACTION_CITY_FETCHED");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(crossNavReceiver, filter);
        } else {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(crossNavReceiver);
        }
    }

    private void setRedDotsVisible(boolean isVisible) {
        for (Integer position : redDotTabs) {
            if (position != null) setRedDotVisible(isVisible, position);
        }
    }

    private void setRedDotVisible(boolean isVisible, int position) {
        try {
            com.ixvevel.np.core.widget.tabs.TabLayout tabLayout = getViewHolder().tabLayout;
            com.ixvevel.np.core.widget.tabs.TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab == null) return;
            RippleAnimationView redCircleView = (RippleAnimationView) tab.getCustomView().findViewById(R.id.redCircle);
            // Only the animation is toggled, and only for dots that are visible; hidden dots stay
            // hidden.
            if (redCircleView.getVisibility() == View.VISIBLE) redCircleView.setAnimating(isVisible);
        } catch (Exception ex) { AppLogger.printException(ex); }
    }

    private void notifyParentTabSelected(int position) {
        try {
            SectionItem sectionItem = getPagerAdapter().tabEntries.get(position).getValue();
            Fragment parent = getParentFragment();
            // Only HomeFragment and SearchNewsFragment parents are told which section was
            // selected; other parents are ignored.
            if (parent instanceof HomeFragment) {
                ((HomeFragment) parent).openDefaultSection(sectionItem);
            } else if (parent instanceof SearchNewsFragment) {
                ((SearchNewsFragment) parent).openSection(sectionItem);
            }
        } catch (Exception ex) { AppLogger.printException(ex); }
    }

    /**
     * Resets every tab to the publication's language font at 15sp, with no drawables and a hidden
     * dot. Indicator updates posted from getPageTitle run after this and can show a dot again.
     */
    private void styleTabs() {
        final int size = getViewHolder().tabLayout.getTabCount();
        for (int i = 0; i < size; i++) {
            com.ixvevel.np.core.widget.tabs.TabLayout.Tab tab = getViewHolder().tabLayout.getTabAt(i);
            if (tab != null) {
                LanguageFontTextView tv = (LanguageFontTextView) tab.getTextView();
                tv.setLanguage(publicationId.languageId);
                tv.setTextSize(15f);
                tv.setCompoundDrawablePadding(0);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                View redCircle = tab.getCustomView().findViewById(R.id.redCircle);
                if (redCircle != null) redCircle.setVisibility(View.GONE);
            }
        }
        if (isSingleSection()) {
            // Last tab opens the "more" screen and gets a drop-down arrow
            com.ixvevel.np.core.widget.tabs.TabLayout.Tab lastTab =
                    getViewHolder().tabLayout.getTabAt((size - 1));
            if (lastTab == null) return;
            // For example, with three selected sections plus "more" the size is 4, and tab 3 gets
            // the arrow.
            lastTab.getTextView().setCompoundDrawablePadding(10);
            lastTab.getTextView().setCompoundDrawablesWithIntrinsicBounds(null, null,
                    AppCompatResources.getDrawable(getActivity(), R.drawable.drop_down_small_arrow), null);
        }
    }

    private void populateTabs(SectionList sectionList) {
        HomePagerAdapter adapter = getPagerAdapter();
        if (adapter == null) adapter = new HomePagerAdapter(getChildFragmentManager());
        adapter.tabEntries.clear();
        buildTabEntries(adapter, sectionList);
        // The top-fragment flag is cleared before moving, so the jump to the second tab happens
        // once.
        if (HomePromptHelper.shouldShowTopFragment(getActivity())) {
            PrefsHelper.putBoolean(getActivity(), "key_show_top_fragment", false);
            getViewHolder().pager.setCurrentItem(1);
        }
        getViewHolder().setTabsVisible(isMultiSectionMode());
    }

    private void applyCityTabTitle() {
        if (isMultiSectionMode()) {
            SharedPreferences prefs = PrefsHelper.getPrefs(getActivity());
            // The display name is preferred and the city code is the fallback; with neither
            // stored, no title changes.
            String city = prefs.getString("pref_city_display_name",
                    prefs.getString("pref_city_code", null));
            if (TextUtils.isEmpty(city) || getPagerAdapter() == null) return;
            for (int i = 0; i < getPagerAdapter().tabEntries.size(); i++) {
                if (getPagerAdapter().tabEntries.get(i).getKey().equalsIgnoreCase("LocalCity-01")) {
                    setTabTitle(city, i); return;
                }
            }
        }
    }

    private void readArguments(Bundle bundle) {
        if (bundle == null) return;
        publicationId = BundleBuilder.getEdition(bundle);
        adSection = BundleBuilder.getAdSection(bundle);
        screenPath = bundle.getString("screenPath", "");
        String sectionJsonObj = bundle.getString("sectionObject", "");
        String sectionListJsonObj = bundle.getString("sectionArrayObject", "");
        // A single-section object wins over a section array, so at most one of the two is parsed.
        if (!TextUtils.isEmpty(sectionJsonObj)) sectionItem = AppUtils.createItemFromJson(sectionJsonObj);
        else if (!TextUtils.isEmpty(sectionListJsonObj)) {
            final Gson gson = new Gson();
            SectionItem[] sectionArr = gson.fromJson(sectionListJsonObj, SectionItem[].class);
            // Arrays.asList gives a fixed-size list backed by the parsed array.
            sectionItems = Arrays.asList(sectionArr);
        }
    }

    @Override
    public HomePagerAdapter getPagerAdapter() { return (HomePagerAdapter) super.getPagerAdapter(); }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Config is requested only until it has loaded; the result comes back through
        // onRootFeedLoaded or onRootFeedError.
        if (pubSpecific == null) masterFeedManager.loadFeed(this);
    }

    @Override
    protected void bindViewHolder(final T holder, Bundle bundle) {
        super.bindViewHolder(holder, bundle);
        // A holder is created for each new view, so the stored tab mode must be reapplied here.
        if (tabMode != null) holder.tabLayout.setTabMode(tabMode);
        // The progress bar stays up until tabs are built or a network error is shown.
        showProgress();
        holder.addSectionButton.setOnClickListener(this);
    }

    @Override
    protected void hideNetworkError() { super.hideNetworkError(); }

    @Override
    protected VolleyRequest<?> prepareRequest(VolleyRequest volleyRequest) {
        // While config is still missing, each prepared request also reloads it with the flag set.
        if (pubSpecific == null) masterFeedManager.loadFeedWithFlag(this, true);
        return super.prepareRequest(volleyRequest);
    }

    public boolean handleBackPress() {
        if (isNotReady()) return false;
        boolean handled = false;
        // Back returns to the first tab and reports itself handled; on the first tab it is left to
        // the caller.
        if (getViewHolder().pager.getCurrentItem() != 0) {
            selectTab(0);
            handled = true;
        }
        return handled;
    }

    @Override
    protected boolean hasPendingRequests(VolleyError error) { return pubSpecific == null; }

    @Override
    protected void showNetworkError() { hideProgress(); super.showNetworkError(); }

    @Override
    public String getFragmentName() {
        // The last page is the "more" tab in multi-section mode.
        boolean isMoreSubFragVisible = getViewHolder() != null && getPagerAdapter() != null
                && getViewHolder().pager.getCurrentItem() == getPagerAdapter().getCount() - 1;
        // Returns "Home" only when screenName, set in getItem, equals "Home" and the last page is
        // not showing; for example, with 5 tabs on page 4 it returns null.
        return "Home".equals(screenName) && !isMoreSubFragVisible ? screenName : null;
    }

    @Override
    protected void onPageSelected(int pos) {
        super.onPageSelected(pos);
        notifyParentTabSelected(pos);
        // After the parent is told, the selected tab's red dot is cleared if the helper allows it.
        refreshTabBadge(pos);
    }

    @Override
    protected int getLayoutId() { return R.layout.fragment_home_pager; }

    @Override
    public void setPagerAdapter(PagerAdapter adapterObj) { super.setPagerAdapter(adapterObj); }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.section_add) {
            // The reorder screen is told whether config has loaded yet.
            HomePromptHelper.openSectionReorder(getActivity(), publicationId, (pubSpecific != null));
        } else { super.onClick(v); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before initManagers and before any view exists, so the tab mode is
        // known when tabs are built.
        readArguments(getArguments());
        initManagers();
    }

    @Override
    public void onStart() {
        super.onStart();
        setRedDotsVisible(true);
    }

    @Override
    public void onStop() {
        PrefsCache.getInstance().reset();
        // Clearing the flag lets the next start report a retry error again.
        retryErrorShown = false;
        setRedDotsVisible(false);
        super.onStop();
    }

    @Override
    protected void setResumed(boolean value) {
        super.setResumed(value);
        registerReceiver(value);
        // On resume, a foreground app jumps back to the first tab and refreshes the local city tab
        // title.
        if (value) {
            if (ActivityStateManager.getInstance(getActivity()).isInForeground()) {
                getViewHolder().pager.setCurrentItem(0);
            }
            applyCityTabTitle();
        }
    }

    @Override
    public void onRootFeedError(VolleyError error) { handleError(error); }

    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        if (isNotReady()) return;
        pubSpecific = appConfig.getPubSpecific();
        // sectionName must be set before buildTabEntries names the "more" tab with it.
        sectionName = appConfig.getTranslation().getMore();
        // An explicit section list takes precedence over the home section list
        if (sectionItems != null && sectionItems.size() > 0) {
            showTabs(sectionItems);
        } else {
            showSectionData(appConfig.getSectionAll());
        }
    }

    @Override
    protected T createViewHolder(View view) { return (T) new HomePagerViewHolder(view, R.id.viewPager); }

    @Override
    protected boolean hasToolbar() { return false; }

    public static class HomePagerViewHolder extends ViewPagerFragment.PagerHolder {
        public final ViewGroup parentTabsContainer;
        public final View separatorView;
        public final ImageView addSectionButton;
        public final View progressBar;
        public final com.ixvevel.np.core.widget.tabs.TabLayout tabLayout;

        /**
         * The tab layout and add button are looked up inside the tab container; the offscreen
         * limit keeps one page on each side of the current one alive.
         */
        public HomePagerViewHolder(View contentView, int pagerId) {
            super(contentView, pagerId);
            parentTabsContainer = (ViewGroup) contentView.findViewById(R.id.parentTabsView);
            separatorView = contentView.findViewById(R.id.separator);
            progressBar = contentView.findViewById(R.id.progressbar);
            tabLayout = (com.ixvevel.np.core.widget.tabs.TabLayout) parentTabsContainer.findViewById(R.id.tabs);
            tabLayout.setHomeTabs(true);
            addSectionButton = (ImageView) parentTabsContainer.findViewById(R.id.section_add);
            pager.setOffscreenPageLimit(1);
            // Tabs stay hidden until the sections are loaded
            setTabsVisible(false);
        }

        public void setTabsVisible(boolean flag) {
            // The separator is shown and hidden together with the tab row.
            parentTabsContainer.setVisibility(flag ? View.VISIBLE : View.GONE);
            separatorView.setVisibility(!flag ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Inner class, so it reads the fragment's screenPath, adSection, publicationId and screenName
     * and writes screenName. Each entry pairs a tab key with its section.
     */
    public class HomePagerAdapter extends ExitAdPagerAdapter {
        private final List<Map.Entry<String, SectionItem>> tabEntries;
        private int localCityIndex;

        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager, 1);
            this.tabEntries = new ArrayList<>();
            this.localCityIndex = -1;
        }

        /**
         * Records the position of a special-type section as localCityIndex, then builds the
         * arguments through SectionBundleFactory. Each tab gets its own AdItem, either copied from
         * adSection or newly created, and the screen path falls back to getFragmentName, which may
         * be null.
         */
        private BaseFragment<?> createTabFragment(SectionItem sectionItem, int position) {
            int sectionType = sectionItem.getType();
            if (ThemeResolver.isSpecialType(sectionType)) localCityIndex = position;
            String sectionScreenPath = !TextUtils.isEmpty(screenPath) ? screenPath : getFragmentName();
            AdItem adItem = adSection == null ? new AdItem() : adSection.copy();
            Bundle args = new SectionBundleFactory(adItem, publicationId).buildArgs(sectionItem, isMultiSectionMode(), sectionScreenPath, HomePagerFragment.this.getArguments());
            String screenKey = SectionBundleFactory.lookupSectionName(sectionType, sectionItem.hasSectionUrl());
            args.putBoolean("isFromMainHome", isMainHome());
            return ScreenFragmentFactory.fromContext(getActivity()).create(screenKey, args);
        }

        @Override
        public int getCount() { return tabEntries.size(); }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returning the title also posts an indicator update; the dot shows only when the
            // section has a select icon and AppUtils reports a red dot. On any exception the title
            // is empty.
            try {
                SectionItem sectionItem = tabEntries.get(position).getValue();
                boolean selectIcon = sectionItem.hasSelectIcon();
                boolean hs = selectIcon && AppUtils.hasRedDot(getActivity(), sectionItem);
                postTabIndicator(position, hs, sectionItem.getSectionColor(-1));
                return sectionItem.getName();
            } catch (Exception ex) {
                AppLogger.printException(ex);
                return "";
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            SectionItem sectionItem = tabEntries.get(position).getValue();
            // The "more" tab opens the "more" screen with the edition, the current screenName as
            // its path and the ad section.
            if (sectionItem.getUid().equalsIgnoreCase("More-Tabs-01")) {
                Bundle putEdition = BundleBuilder.putEdition(null, publicationId);
                putEdition.putString("screenPath", screenName);
                putEdition.putBoolean("isFromMainHome", isMainHome());
                Bundle putAdSection = BundleBuilder.putAdSection(putEdition, adSection);
                fragment = ScreenFragmentFactory.fromContext(getActivity()).create("more", putAdSection);
            } else {
                // Only non-"more" tabs update screenName, which getFragmentName and the "more" tab
                // then use.
                screenName = ContentUtils.firstNonEmpty(screenName, sectionItem.getName());
                fragment = createTabFragment(sectionItem, position);
            }
            return fragment;
        }

        /**
         * POSITION_NONE makes the ViewPager destroy and recreate every page when the adapter
         * changes, so a rebuilt tab list never shows fragments from the old one.
         */
        @Override
        public int getItemPosition(Object object) { return POSITION_NONE; }
    }
}
