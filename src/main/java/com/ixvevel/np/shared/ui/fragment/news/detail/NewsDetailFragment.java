/*
 * Hosts a swipeable news detail screen. It builds a DetailPagerAdapter with one
 * NewsDetailPagerAdapter per DetailSection, where the sections come from a FloatingArgs handoff or
 * from a cache file after state restore. On each page selection it reconfigures the bottom ad
 * container from the current page's own ad settings or its arguments. It also drives a top-dot
 * indicator animation and a swipe coach mark, each gated by shared preferences and feed settings.
 * On saveState the sections are serialized to a randomly named cache file, and on restore they are
 * read back on a separate thread before the saved page is reselected.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.ViewPagerFragment;
import com.ixvevel.np.core.pager.adapter.CompositePagerAdapter;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.item.NewsItem2;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.NewsAdFragment;
import com.ixvevel.np.shared.gallery.detail.PhotoGalleryFragment;
import com.ixvevel.np.shared.sections.core.DetailSection;
import com.ixvevel.np.shared.web.WebFragment;
import com.ixvevel.np.shared.analytics.AppSessionTracker;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.DetailListener;
import com.ixvevel.np.shared.ui.indicator.AnimatingPagerIndicator;
import com.ixvevel.np.shared.utils.RemoteConfigManager;

import app.article.parser.ContentUtils;
import app.article.parser.SerialUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class NewsDetailFragment<T extends NewsDetailFragment.NewsDetailViewHolder> extends NewsAdFragment<T> implements ViewPager.OnPageChangeListener, AnimatingPagerIndicator.AnimatorListener {

    /**
     * When this is null, no pages are added.
     */
    private List<DetailSection> sections;
    /**
     * Created lazily in getPagerAdapter and replaced in onAdapterChanged whenever the pager
     * switches adapters, such as the copy built by DetailPagerAdapter's section listener.
     */
    private DetailPagerAdapter pagerAdapter;
    /**
     * refreshAd returns immediately when its argument equals this flag. When it is true, every
     * refreshAd(true) call here does nothing.
     */
    private boolean loadAdAfterDetail;
    protected int currentPosition;
    private String sectionId;
    private String sectionAdCode;
    private boolean isDeeplinkFlash;
    private boolean fullScreen;
    /**
     * Set on the first indicator animation end. startAnimation and onPause only start the
     * indicator after this is set.
     */
    private boolean animationEnded;
    /**
     * Set once startAnimation has started the indicator. After that, neither startAnimation nor
     * updateIndicator touches it again.
     */
    private boolean adLoaded;
    private boolean swipeAnimationShown;
    private AdItem adSection;
    private String sectionNameForAds;

    /**
     * Exceptions are logged, so pages already added stay in the adapter.
     */
    private void addSectionPages() {
        try {
            if (sections == null) {
                return;
            }
            AdItem adItem = getAdItem();
            String adSectionId = getAdSectionId();
            for (DetailSection dataSource : sections) {
                // With a single section, the fragment-level ad item and ad id are shared. With
                // several sections, each one gets its own AdItem filled from its source, plus that
                // source's slot name.
                if (sections.size() != 1) {
                    adItem = new AdItem();
                    adItem.addFromItem(dataSource.getSource());
                    adSectionId = dataSource.getSource().getAdSlotName();
                }
                NewsDetailPagerAdapter sectionPagerAdapter = new NewsDetailPagerAdapter(getChildFragmentManager(),
                        getActivity(), publicationId, adSectionId, adItem);
                sectionPagerAdapter.setDataSource(dataSource);
                sectionPagerAdapter.setSkipVideoClick(isDeeplinkFlash);
                sectionPagerAdapter.setSectionName(sectionNameForAds);
                pagerAdapter.addAdapter(sectionPagerAdapter);
            }
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    protected void onBackClicked() {
        finishActivity();
    }

    private void readArguments(Bundle args) {
        if (args == null)
            return;
        // Sections arrive by an integer handle rather than inside the bundle. Anything other than
        // a List leaves sections null.
        Object obj = FloatingArgs.retrieve(args.getInt("floatingArgsIdentifier", 0));
        if (obj instanceof List)
            sections = (List<DetailSection>) obj;
        loadAdAfterDetail = args.getBoolean("loadAdAfterDetail", false);
        currentPosition = args.getInt("pagePosition");
        sectionId = args.getString("sectionID");
        sectionAdCode = args.getString("sectionAdCde");
        isDeeplinkFlash = args.getBoolean("is_deeplink_flash", false);
        sectionNameForAds = args.getString("section_name_for_ads_webviews", "webviewother");
        adSection = BundleBuilder.getAdSection(args);
    }

    /**
     * Prefers sectionAdCode and falls back to sectionId when the code is null or empty.
     */
    private String getAdSectionId() {
        String sectionAdId = null;
        if (TextUtils.isEmpty(sectionAdCode)) {
            sectionAdId = sectionId;
        } else {
            sectionAdId = sectionAdCode;
        }
        return sectionAdId;
    }

    private void initSettings() {
        // This must run in onCreate, before the view exists, because getLayoutId chooses the
        // layout from fullScreen.
        fullScreen = RemoteConfigManager.isDetailLayout(getActivity());
        setRetryCount(1);
        getAdController().setAdsEnabled(false);
        PrefsHelper.getPrefs(getContext()).edit()
                .putBoolean("key_full_size_native_fragment", false)
                .apply();
    }

    private void styleViews(NewsDetailViewHolder holder) {
        // Index 0 colours the strip, index 1 the border, and index 2 is the overflow icon's image
        // resource.
        int[] colors = WidgetDrawables.getMenuIconColors(getActivity(), fullScreen);
        holder.topStrip.setBackgroundColor(colors[0]);
        if (holder.stripBorder != null)
            holder.stripBorder.setBackgroundColor(colors[1]);
        if (holder.overflowIcon != null) {
            holder.overflowIcon.setImageResource(colors[2]);
            holder.overflowIcon.setOnClickListener(NewsDetailFragment.this);
        }
        if(holder.backIcon!=null){
            holder.backIcon.setImageResource(WidgetDrawables.getDetailBackIcon(getActivity()));
            holder.backIcon.setOnClickListener(NewsDetailFragment.this);
        }
        // The coach-mark check runs one second after binding.
        getHandler().postDelayed(NewsDetailFragment.this::showSwipeAnimationIfNeeded, 1000);
    }

    private boolean isOlderThanDays(long timestamp, int days) {
        // Example: with days set to 3, the threshold is 3 × 86,400,000 = 259,200,000 ms.
        return System.currentTimeMillis() - timestamp >= days * 24L * 60 * 60 * 1_000;
    }

    /**
     * A stored value of -1 means no timestamp. In that case the animation shows only if the
     * session tracker was not yet in the foreground, and the method sets that flag so later calls
     * in the session return false.
     */
    private boolean shouldShowTopDotAnimation() {
        SharedPreferences prefs = PrefsHelper.getPrefs(getActivity());
        long lastDisplayedTimestamp = prefs.getLong("days_since_top_dot_animation", -1L);
        AppSessionTracker appSessionTracker = ((AppComponent) ServiceLocator.get(getActivity())).getAppLaunchHitManager();
        int days = MasterFeedManager.getFeedSettings(getActivity()).getIntervalDaysTopDotAnimation();
        boolean inForeground = appSessionTracker.getInForeground();

        if (lastDisplayedTimestamp == -1L) {
            if (!inForeground) {
                appSessionTracker.setInForeground(true);
                return true;
            }
            return false;
        }

        // An expired timestamp is reset to -1, so the recursive call takes the -1 branch and ends
        // after one level.
        if (isOlderThanDays(lastDisplayedTimestamp, days)) {
            prefs.edit().putLong("days_since_top_dot_animation", -1L).apply();
            return shouldShowTopDotAnimation();
        } else {
            return false;
        }
    }

    @Override
    protected T createViewHolder(View rootView) {
        return (T) new NewsDetailViewHolder(rootView, R.id.detail_view_pager);
    }

    @Override
    public T getViewHolder() {
        return super.getViewHolder();
    }

    @Override
    public CompositePagerAdapter getPagerAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new DetailPagerAdapter(getChildFragmentManager(), getArguments());
            addSectionPages();
            // Clearing first keeps this fragment as the only page-change listener on the pager.
            getViewHolder().pager.clearOnPageChangeListeners();
            getViewHolder().pager.addOnPageChangeListener(this);
        }
        return pagerAdapter;
    }

    private void restoreSections(Bundle savedInstanceState) {
        loadSections(getActivity(), savedInstanceState.getString("newsDetailSections"));
    }

    @Override
    public void resetState() {
        // Detaching stops the adapter's section listener from touching the pager after reset.
        // detachPager expects pagerAdapter to be non-null.
        InterstitialAdManager.getInstance(getActivity()).resetPauseState();
        detachPager();
        super.resetState();
    }

    private void updateIndicator(NewsDetailViewHolder holder, int indicatorDelaySeconds) {
        if (getActivity() == null || holder == null)
            return;
        // Once the indicator has started, its position is left alone.
        if (!adLoaded)
            holder.indicator.setPosition(indicatorDelaySeconds);
    }

    private void showIndicatorAnimation() {
        startAnimation(getViewHolder());
    }

    private void refreshAdDelayed() {
        refreshAd(true);
    }

    private void restoreCurrentPage() {
        // Reached through the handler after loadSections has finished on its background thread, so
        // sections are loaded when pages are added.
        addSectionPages();
        if(getViewHolder()!=null) {
            getViewHolder().pager.setCurrentItem(currentPosition);
        }
    }

    protected void goBack() {
        if(getActivity()!=null){
            getActivity().onBackPressed();
        }
    }

    private void onSetupComplete() {
    }

    public boolean isLoadAdAfterDetail() {
        return this.loadAdAfterDetail;
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        // A saved "pagerPosition" replaces the position read from the arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("pagerPosition"))
            currentPosition = savedInstanceState.getInt("pagerPosition");
    }

    @Override
    public void onAdapterChanged(ViewPager pager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        super.onAdapterChanged(pager, oldAdapter, newAdapter);
        // Keeps the field pointing at whatever adapter the pager now holds, so later getFragmentAt
        // and attachPager calls use the live instance.
        pagerAdapter = (DetailPagerAdapter) newAdapter;
    }

    @Override
    protected void hideNetworkError() {
        onSetupComplete();
        super.hideNetworkError();
    }

    @Override
    public void saveState(Bundle bundle) {
        if (sections != null) {
            String name = UUID.randomUUID().toString();
            FragmentActivity activity = getActivity();
            // The file is written before the bundle is handed back; only its random name goes into
            // the bundle, so the bundle stays small.
            saveSectionsAsync(activity, name);
            // restoreSections later reads the file back using this key.
            bundle.putString("newsDetailSections", name);
        }
        super.saveState(bundle);
    }

    private void saveSectionsAsync(FragmentActivity activity, String name) {
        try {
            saveSections(activity, name);
        } catch (IOException e) {
            AppLogger.printException(e);
        }
    }

    private void detachPager() {
        pagerAdapter.attachPager(null, null);
    }

    @Override
    protected void showNetworkError() {
        onSetupComplete();
        super.showNetworkError();
    }

    @Override
    protected void bindViewHolder(T holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        styleViews(holder);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (getActivity() == null)
            return;
        startAnimation(getViewHolder());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The checks run in order: equal flag, no current page, and missing ad views each end the
     * method. Photo gallery pages hide the container with INVISIBLE, which keeps its layout space.
     */
    public void refreshAd(boolean loadAfterDetail) {
        if (loadAfterDetail == loadAdAfterDetail) {
            return;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        if (getViewHolder().adContainer == null || getViewHolder().getAdView() == null) return;

        if (fragment instanceof PhotoGalleryFragment) {
            getViewHolder().adContainer.setVisibility(View.INVISIBLE);
            return;
        }

        int retryCount = getRetryCount();
        // adSection is the default ad item. A DetailListener page with its own controller replaces
        // it with that controller's item.
        getAdController().setAdItem(adSection);
        String sectionAdId = null;
        String sectionNameEng = null;
        boolean adShown = true;
        boolean adControllerNull = true;
        if (fragment instanceof DetailListener) {
            DetailListener detailListener = (DetailListener) fragment;
            AdController currentAdController = detailListener.getAdController();
            adControllerNull = currentAdController == null;
            adShown = detailListener.isAdShown();
            sectionAdId = detailListener.getSectionAdCode();
            sectionNameEng = detailListener.getSectionNameEng();
            if (currentAdController != null) {
                getAdController().setAdItem(currentAdController.getAdItem());
            }
        }
        Bundle bundle = fragment.getArguments();
        // A page without an ad controller, including any that is not a DetailListener, takes its
        // ad settings from its arguments. An absent "ad_shown" key counts as shown.
        if (bundle != null && (adControllerNull)) {
            adShown = bundle.getBoolean("ad_shown", true);
            sectionAdId = bundle.getString("sectionAdID", null);
            if (fragment instanceof WebFragment) {
                sectionNameEng = sectionNameForAds;
            } else {
                sectionNameEng = bundle.getString("sectionNameEng", null);
            }
        }

        if (fragment instanceof PhotoGalleryFragment) {
            retryCount = 3;
        }

        // A page that opts out of ads removes the container with GONE, so it takes no space.
        if (!adShown) {
            getViewHolder().adContainer.setVisibility(View.GONE);
            return;
        }

        try {
            // The slot id is taken from ContentUtils.firstNonEmpty over the section ad id and the
            // English section name.
            String adSectionId = ContentUtils.firstNonEmpty(sectionAdId, sectionNameEng);
            getViewHolder().adContainer.setVisibility(View.VISIBLE);

            getViewHolder().getAdView().setup(getAdController(), adSectionId, sectionNameEng, retryCount);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void onPageSelected(int newPosition) {
        if (getActivity() == null)
            return;
        // Any real page change records the coach mark as seen for the current mode, flash or
        // regular, so showSwipeAnimationIfNeeded skips it afterwards.
        if (currentPosition != newPosition) {
            swipeAnimationShown = true;
            String key = isDeeplinkFlash ? "detail_page_swipe_animation_displayed_flash" : "detail_page_swipe_animation_displayed";
            PrefsHelper.getPrefs(getActivity()).edit().putBoolean(key, true).apply();
        }
        currentPosition = newPosition;
        refreshAd(true);
        updateFloatingIcon(currentPosition);
        if(getViewHolder()!=null) {
            getViewHolder().coachMark.setVisibility(View.GONE);
        }
        // Applies pause level 0 through InterstitialAdManager on every page selection.
        InterstitialAdManager.applyPauseLevel(getActivity(), 0);
    }

    private void updateFloatingIcon(int position) {
        View overflowView = getViewHolder().overflowIcon;
        if (overflowView == null)
            return;
        // The object at the position is cast to NewsItem2. The overflow icon is visible only when
        // that item's type is 7.
        com.ixvevel.np.data.model.news.NewsItem2 newsDetail = (com.ixvevel.np.data.model.news.NewsItem2) pagerAdapter.getFragmentAt(position);
        if (newsDetail != null && newsDetail.getType() == 7) {
            overflowView.setVisibility(View.VISIBLE);
        } else {
            // In full screen, INVISIBLE keeps the icon's space in the bottom layout. Otherwise
            // GONE collapses it.
            overflowView.setVisibility(fullScreen ? View.INVISIBLE : View.GONE);
        }
    }

    private void showOverflowMenu(View v) {
        try {
            BaseFragment fragment = getCurrentFragment();
            // Only movie pages provide an overflow menu.
            if (fragment instanceof NewsDetailMovieFragment) {
                NewsDetailMovieFragment movieFragment = (NewsDetailMovieFragment) fragment;
                movieFragment.showOverflowMenu(v, true);
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getDetailBackIcon(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return fullScreen ? R.layout.fragment_news_detail_content_bottom : R.layout.fragment_news_detail_content;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void setPagerAdapter(PagerAdapter adapter) {
        super.setPagerAdapter(adapter);
        T holder = getViewHolder();
        // Whether the top-dot animation plays is decided when the adapter is set, and this
        // fragment receives the animator callbacks.
        holder.indicator.attach(holder.pager, shouldShowTopDotAnimation(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The thread starts before super, so reading the cache file overlaps view setup. The
            // saved page is selected later, in restoreCurrentPage.
            Runnable restoreSections = () -> restoreSections(savedInstanceState);
            new Thread(restoreSections).start();
        }
        super.onActivityCreated(savedInstanceState);

        ViewPagerFragment.PagerHolder holder = getViewHolder();
        // Without saved state, the pager jumps to the argument position at once. After restore,
        // that jump waits until the sections are reloaded.
        if (savedInstanceState == null) {
            holder.pager.setCurrentItem(currentPosition);
            updateFloatingIcon(currentPosition);
        }

        // Gives the adapter's section listener the pager and indicator it needs to move pages or
        // rebuild the adapter.
        attachPagerToViews();

    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only the first animation end schedules work. Example: with 5 seconds configured, the
        // indicator position is set after 100 ms and the indicator starts after 5,800 ms.
        if (!animationEnded && getActivity() != null) {
            int indicatorDelaySeconds = MasterFeedManager.getFeedSettings(getActivity()).getSecondsToShowTopDotAnimation();
            T holder = getViewHolder();
            getHandler().postDelayed(() -> updateIndicator(holder, indicatorDelaySeconds), 100);
            getHandler().postDelayed(this::showIndicatorAnimation, indicatorDelaySeconds * 1_000 + 800);
        }
        animationEnded = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            onBackClicked();
        } else if (v.getId() == R.id.overFlowHorizontalMenu) {
            showOverflowMenu(v);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        initSettings();
    }

    private void attachPagerToViews() {
        pagerAdapter.attachPager(getViewHolder().pager, getViewHolder().indicator);
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            AppSessionTracker appSessionTracker = ((AppComponent) ServiceLocator.get(getActivity())).getAppLaunchHitManager();
            // If the session tracker is not marked foreground, it is marked now, and the indicator
            // starts once its first animation has ended.
            if (!appSessionTracker.getInForeground()) {
                appSessionTracker.setInForeground(true);
                T holder = getViewHolder();
                if (animationEnded) {
                    startAnimation(holder);
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPIPMode) {
        super.onPictureInPictureModeChanged(isInPIPMode);
        try {
            if(getViewHolder()==null){
                return;
            }
            // In picture-in-picture mode, the ad container and top strip are removed. Exceptions
            // here are swallowed.
            getViewHolder().adContainer.setVisibility(isInPIPMode ? View.GONE : View.VISIBLE);
            getViewHolder().topStrip.setVisibility(isInPIPMode ? View.GONE : View.VISIBLE);
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the ad 100 ms after resuming, through refreshAd(true).
        getHandler().postDelayed(NewsDetailFragment.this::refreshAdDelayed, 100);
    }

    private void startAnimation(NewsDetailViewHolder holder) {
        if (getActivity() == null || holder == null)
            return;
        // Starts the indicator at most once per fragment instance, and only after its first
        // animation has ended.
        if (!adLoaded && animationEnded) {
            adLoaded = true;
            holder.indicator.start();
        }
    }

    private boolean isSwipeAnimationDue(SharedPreferences prefs) {
        long lastAnimationDate = prefs.getLong("detail_page_swipe_animation_last_flash", 0);
        long timeAfterAnimation = System.currentTimeMillis() - lastAnimationDate;
        // Reads only the flash timestamp key. The default of 0 makes the check due on first use;
        // otherwise more than 86,400,000 ms must have passed.
        return timeAfterAnimation > 1_000 * 60 * 60 * 24;
    }

    private int countItems(DetailSection dataSource) {
        int count = 0;
        if (dataSource != null && dataSource.itemLists != null) {
            for (List<NewsItem2> list : dataSource.itemLists) {
                count += list.size();
            }
        }
        // Sums all list sizes. Example: lists of 2 and 3 give 5. A section whose itemLists is null
        // counts as 1, and a null section counts as 0.
        return (dataSource != null && dataSource.itemLists == null && count == 0) ? 1 : count;
    }

    private void showSwipeAnimationIfNeeded() {
        if (swipeAnimationShown || isNotReady())
            return;
        SharedPreferences prefs = PrefsHelper.getPrefs(getActivity());
        boolean swipeAnimationAlreadyShown = prefs.getBoolean("detail_page_swipe_animation_displayed", false);
        boolean swipeAnimationAlreadyShownFlash = prefs.getBoolean("detail_page_swipe_animation_displayed_flash", false);
        // The coach mark applies only when the first section has more than one page.
        if (sections != null && sections.size() >= 1 && countItems(sections.get(0)) > 1) {
            // In flash mode this returns when the flash flag is set; otherwise it returns when the
            // regular flag is set. In both modes it also returns when isSwipeAnimationDue is
            // false.
            if ((isDeeplinkFlash || swipeAnimationAlreadyShown) && (!isDeeplinkFlash || swipeAnimationAlreadyShownFlash) || !isSwipeAnimationDue(prefs))
                return;
            getViewHolder().coachMark.setVisibility(View.VISIBLE);
            getViewHolder().coachMark.showCoachMark();
            if (isDeeplinkFlash) {
                prefs.edit().putLong("detail_page_swipe_animation_last_flash", System.currentTimeMillis()).apply();
            } else {
                prefs.edit().putLong("detail_page_swipe_animation_last", System.currentTimeMillis()).apply();
            }
        }
    }

    private void loadSections(Context context, String name) {
        FileInputStream fis = null;
        try {
            File file = new File(context.getCacheDir(), name);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int n = 0;
            // Reads the whole file into memory in 1024-byte chunks before deserializing.
            while ((n = fis.read(buffer)) != -1) {
                o.write(buffer, 0, n);
            }
            fis.close();
            this.sections = (List<DetailSection>) SerialUtils.deserialize(o.toByteArray());
            // Each section is reloaded after deserialization, matching the unload done in
            // saveSections.
            for (DetailSection dataSource : sections) {
                dataSource.load();
            }
            this.getHandler().post(() -> restoreCurrentPage());
        } catch (Exception ex) {
            // On any failure, including a missing file, the screen posts a back press instead of
            // staying with no pages.
            Runnable goBackRunnable = this::goBack;
            getHandler().post(goBackRunnable);
            AppLogger.printException(ex);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    AppLogger.printException(e);
                }
            }
        }
    }

    private void saveSections(Context context, String name) throws IOException {
        try {
            // Null sections are skipped. Each remaining section is unloaded before the list is
            // serialized.
            for (DetailSection dataSource : sections) {
                if (dataSource == null)
                    continue;
                dataSource.unload();
            }
            byte[] data = SerialUtils.serialize((Serializable) sections);
            File file = new File(context.getCacheDir(), name);
            // Any earlier file with the same name is replaced.
            if (file.exists())
                file.delete();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * The pager's off-screen page limit comes from feed settings. backIcon, overflowIcon,
     * stripBorder and adContainer are null-checked at their use sites because some layouts may
     * lack them.
     */
    public static class NewsDetailViewHolder extends NewsAdHolder {
        public final View topStrip;
        public final ImageView backIcon;
        public final ImageView overflowIcon;
        public final AnimatingPagerIndicator indicator;
        public final View stripBorder;
        public final CoachMarkNewsView coachMark;
        public final View adContainer;

        NewsDetailViewHolder(View root, int pagerId) {
            super(root, pagerId);
            int limit = MasterFeedManager.getFeedSettings(root.getContext()).getArticleShowOffScreenPageLimit();
            pager.setOffscreenPageLimit(limit);
            topStrip = root.findViewById(R.id.top_strip);
            backIcon = root.findViewById(R.id.back_icon);
            overflowIcon = root.findViewById(R.id.overFlowHorizontalMenu);
            indicator = root.findViewById(R.id.indicator);
            stripBorder = root.findViewById(R.id.stripBorder);
            coachMark = root.findViewById(R.id.mCoachMarkNewsView);
            adContainer = root.findViewById(R.id.fl_bottomAdView_parent);
        }
    }
}
