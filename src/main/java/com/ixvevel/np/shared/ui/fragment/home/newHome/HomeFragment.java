/*
 * Hosts the home screen: a toolbar, a side drawer, a bottom section navigator and one pager
 * fragment holding the chosen section. The root feed is requested in onLoadData, prepareRequest
 * and on retries, and only while homeSection is still null. onRootFeedLoaded stores the section
 * list, then onHomeLoaded binds the navigator and opens a section. Opening a section replaces the
 * pager fragment and then adjusts the bottom ad, drawer lock, app bar and scroll behaviors to the
 * section's flags. Tab taps from a fragment opened for a specific section leave a pending tab
 * index in ActivityStateManager and go back. restoreSelectedTab on the other instance consumes
 * that index on resume.
 */
package com.ixvevel.np.shared.ui.fragment.home.newHome;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.core.storage.JsonStore;
import com.ixvevel.np.data.model.catalog.CatalogEntry;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.section.SectionList;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AdsManager;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.NavigationManager;
import com.ixvevel.np.shared.adcontrol.PushNotificationStore;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.ads.fragment.BottomAdFragment;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.exitad.ExitAdDialog;
import com.ixvevel.np.shared.exitad.HomePromptHelper;
import com.ixvevel.np.shared.forgotpassword.SsoLoginHelper;
import com.ixvevel.np.shared.donotsell.DoNotSellConsentRequests;
import com.ixvevel.np.shared.appupdate.AppUpdateManager;
import com.ixvevel.np.shared.appupdate.AppUpdateStatus;
import com.ixvevel.np.shared.appwidget.ThemeResolver;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.dialogs.NewsletterSubscriber;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.notification.NotificationHelper;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.shortener.ShortUrlProvider;
import com.ixvevel.np.shared.ui.navigation.LangNavigationFragment;
import com.ixvevel.np.shared.ui.navigation.NavigationCallbacks;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.ContextUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ShareHelper;
import com.ixvevel.ssomodule.LoginState;
import com.ixvevel.ssomodule.SsoManager;

import app.article.parser.ContentUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The isFromMainHome argument decides whether this instance is the main home or a secondary screen
 * opened for one section. Only the main home gets the hamburger drawer, the exit ad, widget and
 * promotion updates, ad config forwarding and consent checks.
 */
public class HomeFragment extends BottomAdFragment
        implements JsonStore.Listener, AppUpdateManager.UpdateListener, AdConfigListener, SharedPreferences.OnSharedPreferenceChangeListener, NavigationManager.NavigationListener, NavigationCallbacks, SsoManager.LoginStateListener {
    /**
     * Copied from the feed's auto-hide flag in onRootFeedLoaded; setBottomNavBehavior needs it to
     * attach hide-on-scroll to the bottom navigator.
     */
    private boolean bottomNavEnabled;
    /**
     * Null until the root feed arrives. While it is null, loadHomeSections issues requests and
     * hasPendingRequests lets feed errors trigger retries; once set, both stop.
     */
    private SectionList homeSection;
    private String sectionNameEng;
    private String screenPath;
    private String sectionName;
    private boolean isFromMainHome;
    /**
     * True only when sectionObject's uid matched one of the top tab items in setupSections.
     * Together with navigatorIndex, it decides whether a tab tap switches in place or goes back.
     */
    private boolean sectionFound = false;
    /**
     * Section parsed from the "sectionObject" argument. When it is set, this instance shows that
     * section rather than the first tab, and it ignores pending tab indexes on resume.
     */
    private SectionItem sectionObject;
    /**
     * Keeps reportRetryError to one analytics event per fragment instance.
     */
    private boolean errorReported;
    /**
     * Bottom navigator position of the open section: 0 is the first tab, and -1 means
     * sectionObject was opened outside the tab list. handleBackPress and hasSelection both read
     * it.
     */
    private int navigatorIndex = 0;
    // Remaining retries for loading the home feed
    private int retryCount=4;


        /**
         * Runs 400 ms after a tab tap via scheduleBackTo. It first stores the requested tab as the
         * pending index so the home instance can select it in restoreSelectedTab. It then either
         * finishes through handleExit when the current activity is not the class ActivityRouter
         * names, or performs a normal back press.
         */
        private void handleDelayedBack(int navigatorIndex){
            if(getActivity()==null)
                return;
            Class<?>activityClass=ActivityRouter.getInstance(getActivity()).getActivityClass();

            ActivityStateManager.getInstance(getActivity()).setPendingIndex(navigatorIndex);
            if(!activityClass.isInstance(getActivity())){
                ActivityStateManager.getInstance(getActivity()).handleExit(getActivity());
            }else{
                getActivity().onBackPressed();
            }

        }

        private void showPromotionDelayed() {
            SsoLoginHelper.checkConsentAndProceed(getActivity(), publicationId);
        }

        /**
         * Posted by onRootFeedError; forces a new feed request, which still only happens while
         * homeSection is null.
         */
        private void retryLoadSection() {
            loadHomeSections(true);

        }


        /**
         * Shows or hides the bottom ad slot for the opened section. Sections flagged to hide the
         * bottom ad collapse the wrapper and request no ad.
         */
        private void updateSectionView(SectionItem section) {
            if (isNotReady())
                return;
            if (section.isHideBottomAd()) {
                getViewHolder().adWrapper.setVisibility(View.GONE);
                return;
            }
            String subSectionType = section.getSubSecTitle1();
            // Map the section type to the ad sub-section type
            int subsecType = 2;
            // Section types map to ad sub-section types: 4 and 5 give 5, 8 and 16 give 4, 7 and 20
            // give 3, and any other type keeps 2. For example, a type 16 section requests with 4.
            switch (section.getType()) {
                case 4:
                case 5:
                    subsecType = 5;
                    break;
                case 8:
                case 16:
                    subsecType = 4;
                    break;
                case 7:
                case 20:
                    subsecType = 3;
                    break;
            }
            // The ad category is picked by firstNonEmpty from the section's ad category field,
            // then its first sub-section title, then sectionNameEng as the last fallback.
            String category = ContentUtils.firstNonEmpty(section.getAdCategoryField(),
                    section.getSubSecTitle1(),
                    sectionNameEng);
            getViewHolder().adWrapper.setVisibility(View.VISIBLE);
            showBottomAd(category, subSectionType, subsecType);

        }

        /**
         * A new HomePagerFragment replaces whatever section fragment sits in viewContainer, tagged
         * with the section uid.
         */
        private void showSectionFragment(Bundle bundle, SectionItem sectionItem) {
            try {
                Fragment fragment =new HomePagerFragment<>();
                fragment.setArguments(bundle);
                // commitNowAllowingStateLoss runs the transaction synchronously, so the new child
                // is attached before openDefaultSection runs and findSectionFragment can find it.
                // It also avoids the exception a commit throws after state has been saved.
                getChildFragmentManager().beginTransaction().
                        replace(R.id.viewContainer, fragment, sectionItem.getUid()).commitNowAllowingStateLoss();
                openDefaultSection(sectionItem);
            } catch (Exception e) {
                AppLogger.printException(e);
            }
        }


        /**
         * force is passed to the feed manager along with this fragment as the listener. Results
         * come back through onRootFeedLoaded or onRootFeedError.
         */
        private void loadHomeSections(boolean force) {
            if (isNotReady()) {
                return;
            }
            if (homeSection == null) {
                MasterFeedManager.getMasterManager(getActivity()).loadFeedWithFlag(this, force);
            }
        }

        /**
         * Builds the argument bundle for the pager fragment: edition, screenPath, the section as a
         * JSON string and any incoming extra_id.
         */
        private void openSection(SectionItem si) {
            try {
                Bundle bundle = BundleBuilder.putEdition(null, publicationId);
                bundle.putString("screenPath", screenPath);
                // The section with uid "Home-Btm-01" (case ignored) is opened without a
                // sectionObject argument.
                if(!si.getUid().equalsIgnoreCase("Home-Btm-01"))
                    bundle.putString("sectionObject", si.toString());
                if(getArguments()!=null)
                    bundle.putString("extra_id",getArguments().getString("extra_id"));
                showSectionFragment(bundle, si);
            } catch (Exception e) {
                AppLogger.printException(e);
            }

        }

        /**
         * Called for bottom tab taps, with the index and uid taken from the tapped view's tags.
         */
        private void onSectionTabClicked(int index, String tag) {
            SectionItem section = sectionObject;

            // A screen opened for a specific section does not switch tabs itself when its section
            // is not a tab or a different tab was tapped. It schedules a back navigation and
            // leaves the tap to the home screen through the pending index.
            if (section != null && (!sectionFound || (index != navigatorIndex))) {
                scheduleBackTo(index);
            } else {
                selectSection(index, tag);
            }
        }

        private void trackEvent(String category, String action, String label) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), category, action, label);
        }

        /**
         * Sends one "RetryError" analytics event after the feed retries run out, even if more
         * errors follow.
         */
        private void reportRetryError() {
            if (!errorReported) {
                errorReported = true;
                trackEvent("RetryError", "blank", "Home screen");
            }
        }

        private void selectSection(int index, String tag) {
            try {
                // Tapping the tab that is already selected does nothing, so the same section is
                // not rebuilt.
                if (index == getViewHolder().bottomNavigation.getSelectedIndex()) {
                    return;
                }
                navigatorIndex = index;
                getViewHolder().bottomNavigation.updateSelectedIndex(index);
                // The uid comes from the tab's tag. An unknown uid leaves the new highlight in
                // place and only shows the uid as a toast.
                SectionItem section = homeSection.getItem(tag);
                if (section != null) {
                    openSection(section);
                } else {
                    AppUtils.showToastText(getActivity(), tag);
                }
            } catch (Exception e) {
                AppLogger.printException(e);
            }

        }

        /**
         * Makes the progress bar visible while the feed loads; hideProgress clears it after
         * onHomeLoaded or a network error.
         */
        private void showToolbar() {
            if(getViewHolder()!=null)
                getViewHolder().progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Hide-on-scroll is attached only when the toolbar is shown and the feed enabled
         * auto-hide. A new behavior instance is built each time it applies, so the inequality
         * check skips only the repeated null case.
         */
        private void setBottomNavBehavior(boolean atHome) {
            boolean applyBehavior = atHome && bottomNavEnabled;
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getViewHolder().bottomNavigation.getLayoutParams();
            HideBottomViewOnScrollBehavior behavior = null;
            if(applyBehavior)
                behavior = new HideBottomViewOnScrollBehavior<>();
            if (behavior != params.getBehavior()) {
                params.setBehavior(behavior);
            }
        }

        /**
         * Acts only on the main home. Passing true unlocks the drawer so it can be swiped open;
         * false locks it closed, which the full-screen path uses.
         */
        private void setDrawerLocked(boolean lock) {
            if(!isMainHome())
                return;
            if (lock) {
                getViewHolder().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                getViewHolder().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }

        /**
         * Adds or removes this fragment as an SSO login state listener. Removal happens in
         * resetState.
         */
        private void registerSsoListener(boolean register) {
            if(getActivity()==null)
                return;
            SsoManager ssoManager=SsoManager.getInstance(getActivity());
            if (register) {
                ssoManager.addStateListener(this);
            } else {
                ssoManager.removeStateListener(this);
            }
        }

        /**
         * With ScrollingViewBehavior the content sits below the app bar and scrolls with it.
         * Without it, the content is laid out for the full-screen case.
         */
        private void setScrollingBehavior(boolean hasBehavior) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getViewHolder().viewContainer.getLayoutParams();
            AppBarLayout.ScrollingViewBehavior cbp = null;
            if(hasBehavior)
                cbp = new AppBarLayout.ScrollingViewBehavior();
            if (cbp != params.getBehavior()) {
                params.setBehavior(cbp);
            }
        }

        /**
         * hideToolbar true is the full-screen mode: no scroll coupling, drawer locked closed, app
         * bar gone and no hide-on-scroll on the navigator. false restores all four.
         */
        private void setChromeVisible(boolean hideToolbar) {


            if (hideToolbar) {
                setScrollingBehavior(false);
                setDrawerLocked(false);
                getViewHolder().appBarLayout.setVisibility(View.GONE);
                setBottomNavBehavior(false);
            } else {
                setScrollingBehavior(true);
                setDrawerLocked(true);
                getViewHolder().appBarLayout.setVisibility(View.VISIBLE);
                setBottomNavBehavior(true);
            }
        }

        /**
         * Works out which tab matches sectionObject, binds the tab list and opens the right
         * section.
         */
        private void setupSections(SectionList sectionList) {
            ArrayList<SectionItem> items = sectionList.getTopItems();
            // The uid match ignores case. When nothing matches, sectionFound and navigatorIndex
            // keep their earlier values.
            if (sectionObject != null && !TextUtils.isEmpty(sectionObject.getUid())) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getUid().equalsIgnoreCase(sectionObject.getUid())) {
                        sectionFound = true;
                        navigatorIndex = i;
                        break;
                    }
                }
            } else {
                sectionFound = false;
                navigatorIndex = 0;
            }

            // The navigator is bound from homeSection, not the sectionList parameter, so
            // homeSection must be set first, as onRootFeedLoaded does.
            getViewHolder().bottomNavigation.setSections(homeSection.getTopItems(), publicationId.languageId, this);

            // A section that is not a tab is opened directly, and navigatorIndex becomes -1 so no
            // tab counts as current.
            if (sectionObject != null && !sectionFound) {
                openSection(sectionObject);
                navigatorIndex = -1;
            } else {
                // A matching tab is selected through selectSection and then highlighted
                // explicitly; selectSection returns early if that index is already selected.
                if (sectionObject != null) {
                    selectSection(navigatorIndex, sectionObject.getUid());
                    getViewHolder().bottomNavigation.updateSelectedIndex(navigatorIndex);

                } else {
                    // With no sectionObject, navigatorIndex is 0 here, so the first tab is clicked
                    // through the navigator's own click path.
                    getViewHolder().bottomNavigation.clickItem(navigatorIndex);
                }
            }
        }

        /**
         * With no arguments, all fields keep their defaults: isFromMainHome false and no
         * sectionObject. Missing names default to "Home".
         */
        private void readArguments(Bundle arguments) {

            if (arguments == null)
                return;
            isFromMainHome = arguments.getBoolean("isFromMainHome", false);
            sectionName = arguments.getString("sectionName", "Home");
            sectionNameEng = arguments.getString("sectionNameEng", "Home");
            screenPath = arguments.getString("screenPath");
            final String section = arguments.getString("sectionObject", null);
            if (!TextUtils.isEmpty(section)) {
                sectionObject = AppUtils.createItemFromJson(section);
            }
        }

        /**
         * Returns the first HomePagerFragment among the children, or null. The drawer fragment is
         * also a child and is skipped by the type check.
         */
        private HomePagerFragment<?> findSectionFragment() {
            try {
                for (Fragment fragment : getChildFragmentManager().getFragments()) {
                    if (fragment instanceof HomePagerFragment) {
                        return (HomePagerFragment<?>) fragment;
                    }
                }
            } catch (Exception e) {
                AppLogger.printException(e);
            }
            return null;
        }

        /**
         * Returns true when the back press was consumed.
         */
        private boolean handleBackPress(boolean isBackNavigation) {
            // From any tab after the first, back first returns to tab 0. At 0 or -1, handling
            // moves on.
            if (navigatorIndex > 0) {
                getViewHolder().bottomNavigation.clickItem(0);
                return true;
            }

            // On the main home, the section pager gets the first chance to consume back before any
            // exit logic runs.
            if (isMainHome()) {
                HomePagerFragment<?> fragment = findSectionFragment();
                if (fragment != null && fragment.handleBackPress()) {
                    return true;
                }
                // The exit ad appears only for real back navigation, and only when the feed
                // enables it and supplies an exit config. The heading icon path passes false and
                // never shows it.
                if(isBackNavigation){

                    PubSpecificConfig pubSpecific=MasterFeedManager.getFeedSettings(getActivity());
                    if(pubSpecific.getAppExitAdValue() && pubSpecific.getExitConfig()!=null){
                        AnalyticsTracker.trackEvent(getActivity(),"Interstitial_App_Exit/DFP");
                        ExitAdDialog exitAdDialog=new ExitAdDialog(getActivity(),pubSpecific.getExitConfig(),publicationId);
                        exitAdDialog.show(getAdController(),getRequestManager());
                        return true;
                    }

                }
            }
            return false;
        }

        /**
         * The 400 ms delay goes through the fragment's handler, and handleDelayedBack checks the
         * activity again when it runs.
         */
        private void scheduleBackTo(int index) {
            getHandler().postDelayed(() -> handleDelayedBack(index), 400L);
        }

        /**
         * Order matters: the error view is hidden and the sections are bound before the progress
         * bar is hidden. The main-home-only extras run after the sections are shown.
         */
        private void onHomeLoaded(AppConfig appConfig, SectionList sectionList) {
            hideNetworkError();
            setupSections(sectionList);
            hideProgress();
            if (isMainHome()) {
                ThemeResolver.updateWidgetSection(getActivity(), sectionList);
                HomePromptHelper.refreshAppConfig(getActivity());
                HomePromptHelper.showHeaderPromotion(getActivity(), getViewHolder().promotionIcon,
                        getViewHolder().appUpdateView, appConfig.getPubSpecific().getPromotionConfig());
                new NewsletterSubscriber(getActivity(), appConfig.getUrls(), publicationId).maybeShowNewsletter(appConfig.getPubSpecific());
                AppUtils.loadExtraConfig(getActivity(), getRequestManager(), appConfig.getPubSpecific().getExtraConfigUrl());
            }
        }

        protected boolean isMainHome() {
            return this.isFromMainHome;
        }

        @Override
        public void onLoginStateChanged(LoginState loginState) {
            AppLogger.debug("NEWSSO","onLoginStatusChanged");
            // Reacts only to a switch to LOGGED_IN after the home feed has loaded and the view is
            // ready. Other states are logged only.
            if(homeSection != null && !isNotReady() && loginState==LoginState.LOGGED_IN) {
                HomePromptHelper.handleCrossLogin(getActivity(), publicationId.languageId);
                if(isMainHome()){
                    DoNotSellConsentRequests.checkAndFetchConsent(getActivity(),getRequestManager());
                }
            }
        }


    /**
     * When the superclass declines, the decision falls to handleBackPress with back navigation
     * set, so the tab-0, pager and exit ad steps can still consume it.
     */
    @Override
    public boolean shouldRetry() {
        if(super.shouldRetry())
            return true;
        return handleBackPress(true);
    }

    /**
     * Holds the home layout's views and wires their clicks to HomeFragment.onClick. Toolbar and
     * content views are looked up inside the coordinator layout; the drawer, progress bar, ad
     * wrapper and icon row are looked up from the root.
     */
    public class ViewHolder extends BottomAdHolder implements AppBarLayout.OnOffsetChangedListener {
        public boolean drawerOpenedByTap;
        public final TextView badgeText;
        public final LanguageFontTextView headingTitle;
        public final ImageView headingIcon;
        public final ImageView promotionIcon;
        public final ViewGroup appUpdateView;
        public final View defaultUpdateView;
        public final View searchIcon;
        public final View notificationIcon;
        public final CollapsingToolbarLayout collapsingToolbar;
        public final View toolbarSeparator;
        public final AppBarLayout appBarLayout;
        public final DrawerLayout drawerLayout;
        public final ViewGroup toolbarContainer;
        public final ViewGroup toolbarIcons;
        public final HomeBottomNavigationView bottomNavigation;
        public final ViewGroup viewContainer;
        public final View progressBar;
        public final LinearLayout adWrapper;
        public final LinearLayout toolbarIconsLayout;

        public ViewHolder(View rootView) {
            super(rootView);
            drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);

            ViewGroup coordinatorLayout = (ViewGroup) rootView.findViewById(R.id.coordinator);
            appBarLayout = (AppBarLayout) coordinatorLayout.findViewById(R.id.appbar);
            collapsingToolbar = (CollapsingToolbarLayout)
                    coordinatorLayout.findViewById(R.id.collapsing_toolbar);
            viewContainer = (ViewGroup) coordinatorLayout.findViewById(R.id.viewContainer);
            bottomNavigation = (HomeBottomNavigationView)coordinatorLayout.findViewById(R.id.bottomNavigationView);

            progressBar=rootView.findViewById(R.id.progressbar);
            adWrapper = (LinearLayout) rootView.findViewById(R.id.ad_wrapper_layout);
            toolbarIconsLayout = (LinearLayout) rootView.findViewById(R.id.layout_toolbar_icons);

            // Toolbar
            toolbarIcons = (ViewGroup) coordinatorLayout.findViewById(R.id.toolbarIcons);
            toolbarContainer =  (ViewGroup) coordinatorLayout.findViewById(R.id.toolbar);
            toolbarSeparator = coordinatorLayout.findViewById(R.id.toolbarSeperator);

            headingTitle = (LanguageFontTextView) toolbarIcons.findViewById(R.id.action_heading_title);
            headingIcon = (ImageView) toolbarIcons.findViewById(R.id.action_heading);


            promotionIcon = (ImageView) toolbarIconsLayout.findViewById(R.id.promotionIcon);
            appUpdateView = (ViewGroup) toolbarIconsLayout.findViewById(R.id.appUpdateView);
            defaultUpdateView = toolbarIconsLayout.findViewById(R.id.defaultUpdateView);
            searchIcon = toolbarIconsLayout.findViewById(R.id.searchIcon);
            notificationIcon = toolbarIconsLayout.findViewById(R.id.notification_icon);
            badgeText = (TextView) notificationIcon.findViewById(R.id.badgeID);

            // The icon row stays invisible until setupToolbarIcons rebuilds and shows it. The
            // promotion icon stays gone until a status or promotion update reveals it.
            toolbarIconsLayout.setVisibility(View.INVISIBLE);
            promotionIcon.setVisibility(View.GONE);


            // All header icon taps go to HomeFragment.onClick, which tells them apart by identity
            // or view id.
            appUpdateView.setOnClickListener(HomeFragment.this);
            notificationIcon.setOnClickListener(HomeFragment.this);
            searchIcon.setOnClickListener(HomeFragment.this);
            headingIcon.setOnClickListener(HomeFragment.this);
            // isMainHome reads isFromMainHome, which readArguments sets in onCreate.
            updateHeaderIcons();
            collapsingToolbar.setScrimVisibleHeightTrigger(0);
            appBarLayout.addOnOffsetChangedListener(this);
        }

        /**
         * The main home shows the hamburger heading icon with an unlocked drawer. Secondary
         * screens show the section title and keep the drawer locked closed.
         */
        private void updateHeaderIcons(){
            if(isMainHome()){
                headingIcon.setVisibility(View.VISIBLE);
                headingTitle.setVisibility(View.GONE);
                unlockDrawer();
            }else{
                headingIcon.setVisibility(View.GONE);
                headingTitle.setVisibility(View.VISIBLE);
                lockDrawer();
            }
        }

        /**
         * Toggles the drawer from the hamburger icon. An open is marked as a tap so onDrawerOpened
         * does not also log it as a swipe.
         */
        private void onHamburgerClick(View v) {
            // Gravity.START is the same edge that closeDrawer() uses.
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
                drawerOpenedByTap = true;
                final HomeFragment thisHomeFragment = HomeFragment.this;
                thisHomeFragment.trackEvent("Hamburger", "IconTap", "");
            }

        }

        private void lockDrawer() {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        /**
         * Installs an ActionBarDrawerToggle on the toolbar so it tracks drawer state. Icon taps
         * are routed to onHamburgerClick instead of the toggle's own handling.
         */
        private void unlockDrawer() {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            Activity activity = HomeFragment.this.getActivity();
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                    activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // With the default indicator off, the icon comes from WidgetDrawables, and toolbar
            // navigation taps reach the listener set below.
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            WidgetDrawables.setNavDrawerIcon(HomeFragment.this.getActivity(), actionBarDrawerToggle);

            drawerLayout.addDrawerListener(actionBarDrawerToggle);
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Track only openings by swipe, taps are tracked in onHamburgerClick
                    if (!drawerOpenedByTap) {
                        getHomeFragment().trackEvent("Hamburger", "SwipeOpen", "");
                    }
                    drawerOpenedByTap = false;
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
            // syncState must come after the listeners are attached so the toggle reflects the
            // drawer's current open state.
            actionBarDrawerToggle.setToolbarNavigationClickListener(v -> onHamburgerClick(v));
            actionBarDrawerToggle.syncState();
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

        }

        /**
         * Gives the anonymous drawer listener the outer fragment for analytics calls.
         */
        final HomeFragment getHomeFragment() {
            return HomeFragment.this;
        }

    }

    public HomeFragment(){

    }

    @Override
    public ViewHolder getViewHolder() {
        return (ViewHolder)super.getViewHolder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_new;
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    protected int getThemeColor() {
        return ThemeResolver.getThemeResId(getActivity());
    }

    protected String getSectionTitle(){
        String title=null;
        Bundle args=getArguments();
        if(args!=null){
            // The city name is used as the title only for the local-city section type. A missing type
            // reads as -1, and the title falls back to sectionName.
            if(ThemeResolver.isSpecialType(args.getInt("sectionType",-1))){
                title= ThemeResolver.getCityName(getActivity());
            }
        }
        return ContentUtils.firstNonEmpty(title,sectionName);
    }


    /**
     * Registers for preference changes so that a change to the city display name can refresh the
     * drawer and tab highlights.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.loadAllLanguageMap(getActivity());
        SharedPreferences sharedPreferences = PrefsHelper.getPreferences(getActivity());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Dispatches clicks from the header icons, the bottom tabs and the heading icon. Anything else
     * goes to the superclass.
     */
    @Override
    public void onClick(View v) {

        // The notification and search icons are matched by view identity before any id checks.
        if(v==getViewHolder().notificationIcon){
            HomePromptHelper.openNotificationCenter(getActivity(),"Home",publicationId,this.getAdConfig());
        }else if(v==getViewHolder().searchIcon){
            HomePromptHelper.openSearchScreen(getActivity(),"Home","",this.getAdConfig());
        }else{
            int id = v.getId();
            if (id == R.id.appUpdateView) {
                HomePromptHelper.handleAppUpdateIconClick(getActivity(),v);
            } else if (id == R.id.first_section || id == R.id.second_section || id == R.id.third_section
                    || id == R.id.forth_section || id == R.id.fifth_section) {
                // Each of the five tab views carries its index and section uid as view tags, which
                // onSectionTabClicked needs.
                onSectionTabClicked((Integer) v.getTag(R.id.epaper_tag_key), (String) v.getTag(R.id.epaper_tag_value));
            } else if (id == R.id.action_heading) {
                // On the main home, the heading icon acts like back without the exit ad. On other
                // screens the tap does nothing here.
                if (isMainHome())
                    handleBackPress(false);
            } else {
                super.onClick(v);
            }
        }

    }

    /**
     * Arguments are read before the listeners are registered, so callbacks see isFromMainHome and
     * sectionObject already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        registerListeners();
    }

    /**
     * Unregisters the push, update and navigation listeners; the SSO listener is removed in
     * resetState.
     */
    @Override
    public void onDestroy() {
        PushNotificationStore.getInstance(getActivity()).removeListener(this);
        AppUpdateManager.getInstance(getActivity()).removeListener(this);
        NavigationManager.getInstance(getActivity()).removeListener(this);
        super.onDestroy();
    }

    /**
     * A drawer left open is closed when the fragment resumes while the app is in the foreground.
     */
    @Override
    public void onResume() {
        if (ActivityStateManager.getInstance(getActivity()).isInForeground()) {
            closeDrawer();
        }

        super.onResume();
    }

    @Override
    public void closeDrawer() {
        if (getViewHolder() != null) {
            getViewHolder().drawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (isNotReady())
            return;
        // Only the city display name key matters, and only when the drawer fragment exists.
        if ("pref_city_display_name".equals(key)) {
            LangNavigationFragment fragment = (LangNavigationFragment)
                    getChildFragmentManager().findFragmentById(R.id.drawerFragment);
            if (fragment != null) {
                fragment.hasExpandedSection();
                getViewHolder().bottomNavigation.refreshHighlights();
            }
        }
    }

    /**
     * Recomputes the notification badge from the unread push count whenever the stored push list
     * loads.
     */
    @Override
    public void onLoaded(JsonStore store, JSONArray jsonArray) {

        if(jsonArray!=null && !isNotReady()) {
            HomePromptHelper.setBadgeCount(getViewHolder().badgeText,
                    NotificationHelper.countUnreadPushes(getActivity(), jsonArray));
        }
    }

    /**
     * Same badge update as onLoaded, run when the stored push list changes.
     */
    @Override
    public void onChanged(JsonStore store, JSONArray jsonArray) {

        if(jsonArray!=null && !isNotReady()) {
            HomePromptHelper.setBadgeCount(getViewHolder().badgeText,
                    NotificationHelper.countUnreadPushes(getActivity(), jsonArray));
        }
    }

    /**
     * On each resume, a tab left pending by another instance is applied first. The interstitial
     * pause level is then reset to 0, and the promotion check runs 200 ms later.
     */
    @Override
    protected void setResumed(boolean resumed) {
            super.setResumed(resumed);
            if(resumed){
                restoreSelectedTab();
                InterstitialAdManager.applyPauseLevel(getActivity(),0);
                getHandler().postDelayed(()->{
                    showPromotionDelayed();
                },200L);
            }
        }

    /**
     * Errors only trigger a retry while the feed has not produced a section list.
     */
    @Override
    public void onRootFeedError(final VolleyError error) {
        if (isNotReady()) {
            return;
        }
        // retryCount starts at 4. Errors one to four each take one retry 100 ms later, counting
        // down to 0. The fifth error shows the network error and logs one retry event.
        if (hasPendingRequests(error)) {
            if (retryCount <= 0) {
                showNetworkError();
                reportRetryError();
            } else {
                --retryCount;
                getHandler().postDelayed(() -> retryLoadSection(), 100L);
            }
        }
    }

    /**
     * The main home hands the status to the app update view. Other screens hide the update view
     * and show the promotion icon instead.
     */
    @Override
    public void onUpdateStatusChanged(AppUpdateStatus status) {
            if (isNotReady())
                return;
            if(isMainHome()) {
                AppUpdateManager.log("onUpdateStatusChanged:"+status.toString());
                HomePromptHelper.updateAppUpdateView(getActivity(), publicationId, getRootView(),getViewHolder(), status);
            }else{
                getViewHolder().promotionIcon.setVisibility(View.VISIBLE);
                getViewHolder().appUpdateView.setVisibility(View.GONE);
            }
    }

    /**
     * Stores the feed's section list and settings, then builds the toolbar icons and sections.
     */
    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        if(isNotReady()){
            return;
        }
        // homeSection is set before onHomeLoaded because setupSections and openDefaultSection read
        // the field, not their argument. After this, loadHomeSections stops requesting.
        bottomNavEnabled=appConfig.getPubSpecific().getAutoHideHomeBottomNav();
        homeSection=appConfig.getSectionAll();

        final Context context = getActivity();
        if(isMainHome()) {
            ShortUrlProvider.getShortUrlProvider(context).setShortenerEndpoint(appConfig.getUrls().getShortenUrl());
            AdsManager.getInstance(context).onConfigLoaded(appConfig);
            ContextUtils.prefetch(appConfig.getPubSpecific().getExitConfig(),getRequestManager());
        }

        // The SSO listener is added only once a feed exists; onLoginStateChanged ignores events
        // before homeSection is set.
        registerSsoListener(true);

        setupToolbarIcons(getViewHolder().toolbarIconsLayout,appConfig.getPubSpecific().getToolbarIcons());

        NavigationManager.getInstance(getActivity()).reset();
        onHomeLoaded(appConfig,appConfig.getSectionAll());
    }

    /**
     * Connects the drawer fragment's callbacks to this fragment, if it is present, and subscribes
     * to navigation loading.
     */
    protected void setupDrawerFragment() {
        LangNavigationFragment fragment = (LangNavigationFragment)
                getChildFragmentManager().findFragmentById(R.id.drawerFragment);
        if (fragment != null) {
            fragment.setListener(this);
        }
        NavigationManager.getInstance(getActivity()).addListener(this);
    }

    /**
     * The first load is not forced; later retries and prepareRequest pass true.
     */
    @Override
    protected void onLoadData(){
        super.onLoadData();
        loadHomeSections(false);
    }

    /**
     * Drops the SSO listener before the superclass resets its state.
     */
    @Override
    public void resetState() {
        registerSsoListener(false);
        super.resetState();
    }

    @Override
    public void onNavigationLoaded(com.ixvevel.np.data.model.catalog.MenuConfig callerEntry) {

    }

    @Override
    public void onNavigationError(com.android.volley.VolleyError error) {

    }

    public void updateTitle() {
        if (isNotReady())
            return;
        getViewHolder().headingTitle.setText(getSectionTitle());
    }

    /**
     * A section counts as selected when its uid matches sectionObject, ignoring case. Otherwise
     * the bottom navigator decides through selectBySection.
     */
    @Override
    public boolean isItemSelected(SectionItem item) {
        if (item == null || isNotReady())
            return false;

        if (sectionObject != null && sectionObject.getUid().equalsIgnoreCase(item.getUid()))
            return true;

        return this.getViewHolder().bottomNavigation.selectBySection(item);
    }

    @Override
    protected VolleyRequest<?> prepareRequest(VolleyRequest request) {
        loadHomeSections(true);
        return super.prepareRequest(request);
    }

    /**
     * True only on the main home with its first tab open; the -1 index from a non-tab section
     * never qualifies.
     */
    @Override
    public boolean hasSelection() {
        return isMainHome() && !isNotReady()
                && navigatorIndex == 0;
    }

    /**
     * A missing section list is what makes a feed error worth retrying; the error itself is not
     * inspected.
     */
    @Override
    protected boolean hasPendingRequests(VolleyError error) {
            return homeSection == null;
        }


    /**
     * Looks up the section with uid "LocalCity-01" and reports whether it is the selected one.
     * Before the feed loads it returns false.
     */
    public boolean selectLocalCity() {
        if (homeSection == null) {
            return false;
        }
        SectionItem item = homeSection.getItem("LocalCity-01");
        return isItemSelected(item);
    }


    /**
     * Applies the opened section's settings to the shell: bottom ad, activity notification, and
     * toolbar and drawer visibility.
     */
    protected void openDefaultSection(SectionItem item) {
        if (item == null) {
            return;
        }
        // A type 1 section is swapped for the "Home-01" item from the loaded list. Before the feed
        // loads, the original item is kept.
        if (item.getType() == 1) {
            if (homeSection != null) {
                item = homeSection.getItem("Home-01");
            }
        }
        updateSectionView(item);
        NavigationHelper.notifyActivityUpdate(getActivity(), item.getUid(), true);
        boolean fullScreen = item.isHideToolbar();
        setChromeVisible(fullScreen);
    }

    /**
     * The drawer always closes first, even when there is nothing to open.
     */
    @Override
    public void navigateTo(Bundle bundle, String navId, String edition) {
        closeDrawer();
        if (bundle == null) {
            return;
        }
        String type = bundle.getString("type", null);
        String deeplink = bundle.getString("deeplink", null);
        // A "support" deeplink, case ignored, opens the feedback email. Other deeplinks open with
        // the edition, and "Games" entries are logged first. A bundle without a deeplink does
        // nothing more.
        if (!TextUtils.isEmpty(deeplink)) {
            if (deeplink.equalsIgnoreCase("support")) {
                ShareHelper.sendFeedbackEmail(getActivity());
            }
            else {
                if("Games".equalsIgnoreCase(type)){
                    trackEvent("Games","Entry","Hamburger");
                }
                NavigationHelper.openDeeplinkWithTitle(getActivity(), deeplink, edition);
            }
        }
    }



    @Override
    protected void showNetworkError() {
        hideProgress();
        super.showNetworkError();
    }

    @Override
    protected boolean hasBackButton() {
        return !isMainHome();
    }

    /**
     * Null-checked because showNetworkError and onHomeLoaded can run when no view holder exists.
     */
    private void hideProgress() {
        if(getViewHolder()!=null)
            getViewHolder().progressBar.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the icon row from a comma-separated list of keys such as "search,notification",
     * adding icons in that order. Keys are matched exactly and case-sensitively without trimming,
     * and unknown keys are skipped.
     */
    private void setupToolbarIcons(ViewGroup toolbarIcons,String icons) {
        toolbarIcons.removeAllViews();
        toolbarIcons.setVisibility(View.VISIBLE);
        // removeAllViews has already run, so an empty list leaves a visible but empty row, and the
        // update listener is not added here.
        if (icons.isEmpty())
            return;
        String[] iconList = icons.split(",");
        for(String key:iconList) {
            switch (key) {
                case "promotion":
                    toolbarIcons.addView(getViewHolder().promotionIcon);
                    break;
                case "appUpdate":
                    toolbarIcons.addView(getViewHolder().appUpdateView);
                    break;
                case "search":
                    toolbarIcons.addView(getViewHolder().searchIcon);
                    break;
                case "notification":
                    toolbarIcons.addView(getViewHolder().notificationIcon);
                    break;
            }
        }
        AppUpdateManager.getInstance(getActivity()).addListener(this);
    }

    /**
     * Sets the title and toolbar colors for the current theme.
     */
    private void setupHeader() {
        if (isNotReady())
            return;
        if(isMainHome())
            AppLogger.logInitTime("HomeFragment_onFragmentViewHolderCreated");
        updateTitle();
        ViewHolder holder =  getViewHolder();
        // Theme selection 1 gets a black toolbar without the separator. Any other value gets white
        // with the separator.
        if ((AppUtils.getThemeSelection(getActivity()) == 1)) {
            holder.toolbarContainer.setBackgroundColor(Color.BLACK);
            holder.toolbarIcons.setBackgroundColor(Color.BLACK);
            holder.toolbarSeparator.setVisibility(View.GONE);
        } else {
            holder.toolbarContainer.setBackgroundColor(Color.WHITE);
            holder.toolbarIcons.setBackgroundColor(Color.WHITE);
            holder.toolbarSeparator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onCreate, before any view exists. These listeners are removed again in
     * onDestroy.
     */
    private void registerListeners(){
        PushNotificationStore.getInstance(getActivity()).addListener(this);
        AppUpdateManager.getInstance(getActivity()).addListener(this);
    }

    /**
     * Only a screen without sectionObject acts on the pending tab index from handleDelayedBack. It
     * clears the index to -1 before clicking, so each index is applied once.
     */
    private void restoreSelectedTab(){
        if(sectionObject!=null)
            return;
        ActivityStateManager asm=ActivityStateManager.getInstance(getActivity());
        int index=asm.getPendingIndex();
        if(index>=0){
            asm.setPendingIndex(-1);
            getViewHolder().bottomNavigation.clickItem(index);
        }

    }


    /**
     * Sets up the header, shows loading progress and wires the drawer fragment once the view
     * holder is bound. The feed itself loads separately through onLoadData.
     */
    @Override
    protected void bindViewHolder(BottomAdHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder,savedInstanceState);
        setupHeader();
        showToolbar();
        setupDrawerFragment();
        AppUpdateManager.getInstance(getActivity()).addListener(this);
    }
}
