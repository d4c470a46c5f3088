/*
 * Shows bookmarked items as swipeable detail pages. onCreate runs readArguments, which takes a
 * list of SectionConfig from FloatingArgs and splits it into five parallel lists indexed by page
 * position. BookmarkPagerAdapter reads those lists to build one detail fragment per page through
 * ScreenFragmentFactory. The pager only gets its adapter after the master feed loads:
 * bindViewHolder calls loadFeed, then onRootFeedLoaded calls setupPager. Selecting a page updates
 * pagePosition, the interstitial pause level and the overflow icon, and a top dot indicator
 * animation is shown and then ended once, driven by animation and scroll callbacks.
 */
package com.ixvevel.np.shared.bookmark;

import android.animation.Animator;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.fragment.EmptyFragment;
import com.ixvevel.np.core.fragment.ViewPagerFragment;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.article2.CategorizedStoryItem;
import com.ixvevel.np.data.model.article2.MovieDetailItem;
import com.ixvevel.np.data.model.article2.StoryItem;
import com.ixvevel.np.data.model.recipe.RecipeArticle;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.analytics.AppSessionTracker;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.shared.gallery.detail.PhotoGalleryFragment;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailMovieFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailWebFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.BaseArticleFragment;
import com.ixvevel.np.shared.ui.indicator.AnimatingPagerIndicator;
import com.ixvevel.np.shared.utils.RemoteConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookmarkPagerFragment extends ViewPagerFragment implements ViewPager.OnPageChangeListener, AdConfigListener,
        AnimatingPagerIndicator.IndicatorListener {
    /**
     * Set by the first onAnimationEnd, so the delayed show/hide of the dot indicator is scheduled
     * at most once; onPause also reads it.
     */
    private boolean animationShown = false;
    /**
     * One-way flag: once true, markStripShown and showDotIndicator do nothing, so the indicator's
     * startAnimation runs at most once per fragment.
     */
    private boolean stripShown = false;
    private PublicationId edition;
    private String sectionObject;

    /**
     * Created lazily in setupPager and reassigned by setPagerAdapter, so it always holds the
     * adapter last given to the pager.
     */
    private PagerAdapter pagerAdapter2;

    /**
     * Starts from the "pagePosition" argument, can be replaced by the saved "pagerPosition" in
     * restoreState, and tracks the selected page after that.
     */
    private int pagePosition;

    /**
     * The articles list and the four lists below are filled together by readBookmarkList, so index
     * i in each refers to the same bookmark; the size of articles is the page count.
     */
    private final List<NewsItem> articles = new ArrayList<>();
    private final List<String> sectionUrls = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final List<String> sectionKeys = new ArrayList<>();
    private final List<String> screenPaths = new ArrayList<>();

    /**
     * readArguments replaces this default with the "sectionID" argument, which is null when the
     * key is absent.
     */
    private String sectionId = "Home-01";

    /**
     * Fallback detail type, used whenever the item's class does not select a type itself.
     */
    private int sectionType;
    /**
     * Read in onCreate, before getLayoutId needs it; it also picks the theme colors and whether
     * the hidden overflow icon keeps its space.
     */
    private boolean compactLayout;

    /**
     * Builds pages from the outer fragment's parallel lists, so those lists must not change
     * without notifyDataSetChanged.
     */
    public class BookmarkPagerAdapter extends FragmentStatePagerAdapter {
        private BaseArticleFragment currentFragment;

        BookmarkPagerAdapter(FragmentManager fm) {
            // Behavior 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode, so only
            // the visible page is resumed.
            super(fm, 1);
        }

        @Override
        public int getCount() {
            return articles.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the visible page only when it is a BaseArticleFragment, so a web or photo
            // page leaves the previous value in place.
            if (object instanceof BaseArticleFragment) {
                currentFragment = (BaseArticleFragment) object;
            }

            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            NewsItem newsItem = articles.get(position);

            // The first matching class check wins; for example, a StoryItem gets type 28, which
            // getScreenName maps to "detailPhotoFeature".
            int type = sectionType;
            if (newsItem instanceof CategorizedStoryItem) {
                type = 3;
            } else if (newsItem instanceof StoryItem) {
                type = 28;
            } else if (newsItem instanceof RecipeArticle) {
                type = 29;
            }

            String detailContentScreen = getScreenName(type);
            String sectionName = getSectionName(newsItem);
            // Title shown for the page, for example position 0 of 5 items gives "<section name>
            // (1/5)".
            StringBuilder headline = new StringBuilder(sectionName).append(" (").append(position + 1).append("/").append(articles.size()).append(")");

            if (!TextUtils.isEmpty(detailContentScreen)) {
                Bundle args = new Bundle();

                args.putString("sectionUrl", sectionUrls.get(position));
                args.putBoolean("isFromBookmark", true);
                args.putInt("sectionType", type);
                args.putString("sectionName", sectionName);
                args.putString("newsTitle", headline.toString());
                args.putString("sectionID", sectionId);
                // detailID and sectionAdCde both carry the item's UID.
                args.putString("detailID", articles.get(position).getUID());
                args.putString("sectionAdCde", articles.get(position).getUID());
                args.putString("thumbnailUrl", screenPaths.get(position));
                args.putString("screenPath", "bookmarks/list");
                args.putString("section_name_for_ads_webviews", "bookmark");
                args.putString("sectionObject", sectionObject);
                // putEdition returns the bundle to keep using, so its result replaces args.
                args = BundleBuilder.putEdition(args, edition);

                //Create the fragment
                ScreenFragmentFactory factory = ScreenFragmentFactory.fromContext(getActivity());
                BaseFragment fragment;

                // Type 3 must produce a NewsDetailWebFragment, because the cast fails otherwise;
                // it is given the item directly.
                if (type == 3) {
                    NewsDetailWebFragment webFragment = (NewsDetailWebFragment) factory.create(detailContentScreen, args);
                    webFragment.bindNewsItem(articles.get(position));
                    return webFragment;
                }

                // Type 8 can only come from sectionType and uses the fixed screen
                // "photo_detail_content"; the gallery receives a one-element list that is cast
                // from NewsItem to Article.
                if (type == 8) {
                    fragment = factory.create("photo_detail_content", args);
                    if (fragment instanceof PhotoGalleryFragment) {
                        PhotoGalleryFragment detailFragment = (PhotoGalleryFragment) fragment;
                        detailFragment.setItems((List<Article>) (List<?>) Arrays.asList(newsItem));
                    }
                    return fragment;
                }

                // All remaining types must create a BaseArticleFragment; its TTS text is the
                // SectionConfig path stored at the same index.
                BaseArticleFragment articleFragment = (BaseArticleFragment) factory.create(detailContentScreen, args);
                articleFragment.setArticle(articles.get(position));
                articleFragment.setTtsText(paths.get(position));
                return articleFragment;
            } else {
                return new EmptyFragment();
            }
        }

        public void setViewPager(ViewPager pager) {

        }
    }

    /**
     * Finds the strip, icon and indicator views; findViewById returns null for views missing from
     * the chosen layout, which applyTheme checks for the border and the icons.
     */
    public static class PagerViewHolder extends ViewPagerFragment.PagerHolder {
        private final AnimatingPagerIndicator dotIndicator;
        public final View topStrip;
        public final View stripBorder;
        private final ImageView backIcon;
        private final ImageView overflowIcon;

        PagerViewHolder(View root, int pagerId) {
            super(root, pagerId);
            topStrip = root.findViewById(R.id.top_strip);
            stripBorder = root.findViewById(R.id.stripBorder);
            backIcon = (ImageView) root.findViewById(R.id.back_icon);
            overflowIcon = (ImageView) root.findViewById(R.id.overFlowHorizontalMenu);
            dotIndicator = (AnimatingPagerIndicator) root.findViewById(R.id.indicator);
            pager.setOffscreenPageLimit(2);
        }
    }

    @Override
    public PagerViewHolder getViewHolder() {
        return (PagerViewHolder) super.getViewHolder();
    }

    /**
     * Ends the top strip indicator once, by starting its animation the first time it is called
     * with a holder.
     */
    private void markStripShown(PagerViewHolder vh) {
        if (vh != null && !stripShown) {
            stripShown = true;
            vh.dotIndicator.startAnimation();
        }
    }

    /**
     * Runs on every root feed load and reuses the existing adapter. The page change listener is
     * added last, so the initial setCurrentItem does not reach onPageSelected, and showPage
     * handles the first page directly.
     */
    protected void setupPager() {
        if (pagerAdapter2 == null) {
            pagerAdapter2 = new BookmarkPagerAdapter(getChildFragmentManager());
        }

        final PagerViewHolder vh = getViewHolder();
        final ViewPager pager = vh.pager;
        pager.setOffscreenPageLimit(2);

        ((BookmarkPagerAdapter) pagerAdapter2).setViewPager(pager);
        // Refreshes the count from articles before the adapter is attached.
        pagerAdapter2.notifyDataSetChanged();
        setPagerAdapter(pagerAdapter2);

        pager.setCurrentItem(pagePosition);
        showPage(pagePosition);

        pager.addOnPageChangeListener(this);
    }

    @Override
    public void resetState() {
        // Resets the interstitial pause state and detaches the pager from the adapter before the
        // base reset.
        InterstitialAdManager.getInstance(getActivity()).resetPauseState();

        if (pagerAdapter2 != null)
            ((BookmarkPagerAdapter) pagerAdapter2).setViewPager(null);
        super.resetState();
    }


    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("pagerPosition")) {
                pagePosition = savedInstanceState.getInt("pagerPosition");
            }
        }
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected BaseFragment.ViewHolder createViewHolder(View view) {
        return new PagerViewHolder(view, R.id.detail_view_pager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any change of scroll state, such as the user starting a drag, ends the dot indicator.
        if (getActivity() != null) markStripShown(getViewHolder());
    }

    @Override
    public void onPageSelected(int position) {
        // Level 0 is passed to InterstitialAdManager on every page change, before the strip is
        // updated.
        pagePosition = position;
        InterstitialAdManager.applyPauseLevel(getActivity(), 0);
        showPage(position);
    }

    /**
     * With no bookmarks the activity closes; otherwise position must be a valid index into
     * articles.
     */
    private void showPage(int position) {
        if (articles.size() == 0) {
            finishActivity();
            return;
        }
        NewsItem newsItem = articles.get(position);
        updateStripVisibility(newsItem);
    }

    /**
     * Hides the overflow icon first (INVISIBLE keeps its space in the compact layout, GONE removes
     * it), then shows it only when the type is 7. Because a CategorizedStoryItem switches to 3,
     * type 7 can only come from sectionType.
     */
    private void updateStripVisibility(NewsItem newsItem) {
        ImageView overFlowMenu;
        overFlowMenu = getViewHolder().overflowIcon;
        int v = (compactLayout) ? View.INVISIBLE : View.GONE;
        overFlowMenu.setVisibility(v);

        if (newsItem == null) {
            return;
        }
        int type = sectionType;

        if (newsItem instanceof CategorizedStoryItem) {
            type = 3;
        }

        // the overflow menu is only shown for movie reviews
        if (type == 7) {
            overFlowMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * The 24L forces long arithmetic so the day count does not overflow int; for example, 3 days
     * is 259,200,000 ms.
     */
    private boolean isOlderThan(long past, int days) {
        long now = System.currentTimeMillis();
        return (now - past) >= days * 24L * 60 * 60 * 1000;
    }

    /**
     * A stored value of -1, also the default when the key is missing, means no timestamp. In that
     * case the method returns true only if the tracker is not yet in the foreground, and it sets
     * that flag, so later calls return false. A timestamp older than the feed's interval is reset
     * to -1 and checked again, which recurses only one level.
     */
    private boolean shouldShowTopDotAnimation() {
        final SharedPreferences preferences = PrefsHelper.getPreferences(getActivity());
        final long stored = preferences.getLong("days_since_top_dot_animation", -1);
        final AppComponent appComponent = (AppComponent) ServiceLocator.getComponent(getActivity());
        final AppSessionTracker tracker = appComponent.getAppLaunchHitManager();
        final int days = MasterFeedManager.getFeedSettings(getActivity()).getIntervalDaysTopDotAnimation();
        final boolean bgState = tracker.getInForeground();

        if (stored == -1) {
            if (!bgState) {
                tracker.setInForeground(true);
                return true;
            }
            return false;
        }

        if (isOlderThan(stored, days)) {
            preferences.edit().putLong("days_since_top_dot_animation", -1).apply();
            return shouldShowTopDotAnimation();
        }

        return false;
    }

    /**
     * On the first call, shows the indicator 100 ms later and ends it delay*1000+800 ms later; for
     * example, a 3-second setting ends it at 3800 ms. The holder is captured when the callbacks
     * are posted.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (!animationShown) {
            final PagerViewHolder vh = getViewHolder();

            final int delay = MasterFeedManager.getFeedSettings(getActivity()).getSecondsToShowTopDotAnimation();

            getHandler().postDelayed(() -> {
                showDotIndicator(vh, delay);
            }, 100);

            getHandler().postDelayed(() -> {
                hideDotIndicator(vh);
            }, delay * 1000 + 800);
        }
        animationShown = true;
    }

    /**
     * Hands the configured seconds to the indicator, unless the strip has already been marked as
     * shown.
     */
    private void showDotIndicator(PagerViewHolder vh, int delayInSeconds) {
        if (vh != null && !stripShown) {
            vh.dotIndicator.setPosition(delayInSeconds);
        }
    }

    private void hideDotIndicator(PagerViewHolder vh) {
        markStripShown(vh);
    }

    /**
     * Loading the master feed with this as listener leads to onRootFeedLoaded and setupPager, so
     * the pager has no adapter until the feed arrives.
     */
    @Override
    protected void bindViewHolder(ViewPagerFragment.PagerHolder vh, Bundle savedInstanceState) {
        super.bindViewHolder(vh, savedInstanceState);

        applyTheme((PagerViewHolder) vh);
        MasterFeedManager.getMasterManager(getActivity()).loadFeed(this);
    }

    /**
     * Theme array entries: 0 is the strip color, 1 the border color and 2 the overflow icon
     * resource. Icon clicks are routed to onClick.
     */
    private void applyTheme(PagerViewHolder vh) {
        int[] theme = WidgetDrawables.getMenuIconColors(getActivity(), compactLayout);
        vh.topStrip.setBackgroundColor(theme[0]);
        if (vh.stripBorder != null) {
            vh.stripBorder.setBackgroundColor(theme[1]);
        }
        if (vh.overflowIcon != null) {
            vh.overflowIcon.setImageResource(theme[2]);
            vh.overflowIcon.setOnClickListener(BookmarkPagerFragment.this);
        }
        if (vh.backIcon != null) {
            vh.backIcon.setImageResource(WidgetDrawables.getDetailBackIcon(getActivity()));
            vh.backIcon.setOnClickListener(BookmarkPagerFragment.this);
        }
    }

    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getDetailBackIcon(getActivity());
    }

    /**
     * @see #setupPager()
     */
    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        setupPager();
    }

    @Override
    public void onRootFeedError(VolleyError error) {

    }

    @Override
    protected int getLayoutId() {
        return (compactLayout) ? R.layout.fragment_news_detail_content_bottom : R.layout.fragment_news_detail_content;
    }

    /**
     * For a non-null adapter, sets up the indicator with the result of shouldShowTopDotAnimation,
     * which can change the session tracker's foreground flag. The field is updated even when the
     * adapter is null.
     */
    @Override
    public void setPagerAdapter(PagerAdapter pagerAdapter) {
        super.setPagerAdapter(pagerAdapter);
        if (pagerAdapter != null) {
            PagerViewHolder vh = getViewHolder();

            vh.dotIndicator.setup(vh.pager, shouldShowTopDotAnimation(), this);
        }
        this.pagerAdapter2 = pagerAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
        compactLayout = RemoteConfigManager.isDetailLayout(getActivity());
    }

    /**
     * If the session is not yet marked as in the foreground, marks it, and ends the strip when the
     * animation has already run.
     */
    @Override
    public void onPause() {
        if (getActivity() != null) {
            AppComponent appComponent = (AppComponent) ServiceLocator.getComponent(getActivity());
            AppSessionTracker tracker = appComponent.getAppLaunchHitManager();
            final boolean bgState = tracker.getInForeground();
            if (!bgState) {
                tracker.setInForeground(true);
                final PagerViewHolder vh = getViewHolder();
                if (animationShown) {
                    markStripShown(vh);
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            closeScreen();
        } else if (v.getId() == R.id.overFlowHorizontalMenu) {
            openOverflowMenu(v);
        }else
            super.onClick(v);
    }

    /**
     * A null bundle keeps the defaults. If the floating data is not a List, the lists stay empty
     * and showPage closes the activity.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        edition = BundleBuilder.getEdition(bundle);
        sectionObject = bundle.getString("sectionObject");
        pagePosition = bundle.getInt("pagePosition");
        sectionType = bundle.getInt("sectionType");
        sectionId = bundle.getString("sectionID");
        final int floatingId = bundle.getInt("floatingArgsIdentifier");
        Object dataList = FloatingArgs.retrieve(floatingId);
        if (dataList instanceof List) {
            readBookmarkList(dataList);
        }
    }

    /**
     * Maps the detail type to a factory screen name; any unlisted type falls back to "detail news
     * text", so the result is never empty.
     */
    private String getScreenName(int type) {
        String screenName;
        switch (type) {
            case 3: {
                screenName = "detail news web";
                break;
            }
            case 6: {
                screenName = "detail news photo story";
                break;
            }
            case 7: {
                screenName = "detail movie review";
                break;
            }
            case 8: {
                screenName = "detailPhoto";
                break;
            }
            case 11: {
                screenName = "liveblog";
                break;
            }
            case 28: {
                screenName = "detailPhotoFeature";
                break;
            }
            case 29: {
                screenName = "detailRecipe";
                break;
            }
            case 30: {
                screenName = "detailDeals";
                break;
            }
            default: {
                screenName = "detail news text";
                break;
            }
        }
        return screenName;
    }

    /**
     * Starts from the bookmark news title. A MovieDetailItem, as a CategorizedStoryItem, gets the
     * movie title, and types 6, 7 and 8, which come only from sectionType, override it; for
     * example, sectionType 6 with a plain item gives the photo story title.
     */
    private String getSectionName(NewsItem newsItem) {
        String sectionName;
        LocalizedStrings localizedStrings = MasterFeedManager.getFeedState(getActivity());
        sectionName = localizedStrings.getBookmarkNewsTitle();
        int type = sectionType;

        if (newsItem instanceof CategorizedStoryItem) {
            type = 3;
            if (newsItem instanceof MovieDetailItem) {
                sectionName = localizedStrings.getBookmarkMovieTitle();
            }
        }

        final int sectionItemType = type;
        switch (sectionItemType) {
            case 6:
                sectionName = localizedStrings.getBookmarkPhotoStoryTitle();
                break;
            case 7:
                sectionName = localizedStrings.getBookmarkMovieTitle();
                break;
            case 8:
                sectionName = localizedStrings.getBookmarkPhotoTitle();
                break;
        }
        return sectionName;
    }

    /**
     * The cast is unchecked, so every element must be a SectionConfig. All five lists are cleared
     * and then appended in step so that their indexes stay aligned, and each key is stored as
     * "id,name".
     */
    private void readBookmarkList(Object dataList) {
        List<SectionConfig> list = (List<SectionConfig>) dataList;
        int size = list.size();
        paths.clear();
        sectionUrls.clear();
        sectionKeys.clear();
        articles.clear();
        screenPaths.clear();
        for (int i = 0; i < size; i++) {
            paths.add(list.get(i).getPath());
            sectionUrls.add(list.get(i).getTag());
            sectionKeys.add(list.get(i).getId() + "," + list.get(i).getName());
            articles.add(list.get(i).getNewsItem());
            screenPaths.add(list.get(i).getScreenPath());

        }
    }

    private void closeScreen() {
        goBack();
    }

    /**
     * Only a NewsDetailMovieFragment on the current page gets the menu; any other page ignores the
     * click.
     */
    private void openOverflowMenu(View view) {
        // Exceptions from the current fragment's overflow menu are logged instead of crashing the
        // click.
        try {
            BaseFragment fragment = getCurrentFragment();
            if (fragment instanceof NewsDetailMovieFragment)
                ((NewsDetailMovieFragment) fragment).showOverflowMenu(view, true);
        } catch (Exception e) {
            AppLogger.printException(e);
        }


    }
}
