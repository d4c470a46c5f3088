/*
 * Builds a bookmarks screen with four tabs (news, photo, movie, photo story) in a view pager, with
 * tab titles taken from the translations in the app config. onCreate gets the master feed manager,
 * and bindViewHolder asks it to load the feed with this fragment as listener. onRootFeedLoaded
 * stores the language and URL config, then populateTabs refills the inner adapter and installs it
 * through setPagerAdapter, which links the tab strip to the pager. The adapter builds each page
 * through the screen fragment factory, passing a bundle with a numeric section type, the edition
 * and a screen path.
 */
package com.ixvevel.np.shared.bookmark;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.core.fragment.BaseFragment;
import com.ixvevel.np.core.widget.tabs.TabLayout;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.LanguageInfo;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ads.fragment.NewsAdFragment;
import com.ixvevel.np.shared.ads.fragment.ScreenFragmentFactory;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookmarkFragment<T extends BookmarkFragment.BookmarkViewHolder> extends NewsAdFragment<T> implements
        AdConfigListener {

    /**
     * Adapter most recently installed through setPagerAdapter, or null before the first feed load;
     * loadSections reuses it, linkTabsToPager compares against it and onRootFeedError counts its
     * pages.
     */
    private PagerAdapter pagerAdapter3;
    private MasterFeedManager masterFeedManager;

    /**
     * Null until onRootFeedLoaded runs; read only by buildTrackingParams.
     */
    private LanguageInfo sectionInfo;

    /**
     * Handed to every bookmark list page built by the adapter.
     */
    private UrlConfig urlConfig;

    /**
     * Tab keys; createSectionFragment maps each one to a section type, so a key with no case there
     * gets -1.
     */
    private static final String SECTION_ID_PHOTOSTORY = "photoStoryTab";
    private static final String SECTION_ID_NEWS = "newsTab";
    private static final String SECTION_ID_PHOTO = "photoTab";
    private static final String SECTION_ID_MOVIE = "movieTab";

    /**
     * The list order is the tab order: news, photo, movie, photo story. Each value is a translated
     * title, which getPageTitle turns into text.
     */
    private List<Map.Entry<String, Object>> buildTabEntries(AppConfig appConfig) {

        List<Map.Entry<String, Object>> tabs = new ArrayList<>();

        tabs.add(new AbstractMap.SimpleEntry<String, Object>(
                SECTION_ID_NEWS,
                appConfig.getTranslation().getBookmarkNewsTitle()));
        tabs.add(new AbstractMap.SimpleEntry<String, Object>(
                SECTION_ID_PHOTO,
                appConfig.getTranslation().getBookmarkPhotoTitle()));
        tabs.add(new AbstractMap.SimpleEntry<String, Object>(
                SECTION_ID_MOVIE,
                appConfig.getTranslation().getBookmarkMovieTitle()));
        tabs.add(new AbstractMap.SimpleEntry<String, Object>(
                SECTION_ID_PHOTOSTORY,
                appConfig.getTranslation().getBookmarkPhotoStoryTitle()));
        return tabs;

    }

    private void populateTabs(AppConfig appConfig) {
        // Does nothing while the fragment has no activity.
        if (getActivity() != null) {
            loadSections(appConfig);
            hideNetworkError();
        }
    }


    /**
     * Returns two values: "prefix:appName" and the app icon. With no sectionInfo, the name is the
     * first comma-separated part of appNames and the icon is null, so ("Bookmark", "A,B") gives
     * ["Bookmark:A", null].
     */
    String[] buildTrackingParams(String prefix, String appNames) {
        String[] result = new String[2];
        String appnameEng;
        String appIcon = null;

        String defaultName = appNames.split(",")[0];
        LanguageInfo languageInfo = this.sectionInfo;
        if (languageInfo != null) {
            appnameEng = languageInfo.getAppnameEng();
            appIcon = this.sectionInfo.getAppIcon();
        } else {
            appnameEng = defaultName;
        }

        result[0] = prefix + ":" + appnameEng;
        result[1] = appIcon;
        return result;
    }


    protected void loadSections(AppConfig appConfig) {
        // Reusing the installed adapter lets a repeated feed load refresh the tabs in place;
        // clearing first keeps tabs from being added twice.
        BookmarkPagerAdapter adapter = getPagerAdapter();
        if (adapter == null) {
            adapter = new BookmarkPagerAdapter(getChildFragmentManager());
        }
        adapter.sections.clear();
        List<Map.Entry<String, Object>> tabs = buildTabEntries(appConfig);
        for (Map.Entry<String, Object> tab : tabs) {
            adapter.sections.add(tab);
        }
        // The adapter is notified of its new count before it is installed and the tabs are linked.
        adapter.notifyDataSetChanged();
        setPagerAdapter(adapter);
    }

    @Override
    protected T createViewHolder(View rootView) {
        // The cast is unchecked, so a subclass that binds T to another holder type has to override
        // this.
        return (T) new BookmarkViewHolder(rootView, R.id.viewPager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, because bindViewHolder calls masterFeedManager.
        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bookmark_fragment;
    }

    @Override
    protected void bindViewHolder(T holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);
        // The result comes back through onRootFeedLoaded or onRootFeedError.
        masterFeedManager.loadFeed(this);

    }

    /**
     * Every tab's custom view is cast to LanguageFontTextView and set to the edition's language.
     */
    private void applyTabLanguages() {
        BookmarkViewHolder holder = getViewHolder();
        if (holder != null) {
            int tabCount = holder.tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tab = holder.tabLayout.getTabAt(i);
                View customView = tab.getCustomView();
                ((LanguageFontTextView) customView).setLanguage(this.publicationId.languageId);
            }
        }
    }
    private void refreshTabs() {
        // Tabs are linked first, so the mode applies to the tabs that exist.
        linkTabsToPager();
        applyTabMode();
        applyTabMode();
    }
    private void linkTabsToPager() {
        BookmarkViewHolder holder = getViewHolder();
        if (holder != null) {
            PagerAdapter adapter = holder.pager.getAdapter();
            if (adapter != null) {
                 // When the pager still holds the stored adapter and tabs already exist, there is
                 // nothing to relink. Otherwise setupWithViewPager rebuilds the tabs from the page
                 // titles.
                 if (adapter == this.pagerAdapter3  && holder.tabLayout.getTabCount() != 0) {

                } else {
                    holder.tabLayout.setupWithViewPager(holder.pager);
                    int count = adapter.getCount();
                    // Languages are applied only when there are pages.
                    if (count > 0) {
                        applyTabLanguages();
                    }
                }
            }
        }
    }
    private void applyTabMode() {
        BookmarkViewHolder holder = getViewHolder();
        if (!isNotReady()) {
            holder.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

    }

    @Override
    public BookmarkPagerAdapter getPagerAdapter() {
        // The cast relies on loadSections installing only BookmarkPagerAdapter instances.
        PagerAdapter adapter = this.pagerAdapter3;
        if (adapter != null) {
            return (BookmarkPagerAdapter) adapter;
        }
        return null;
    }

    @Override
    public void setPagerAdapter(PagerAdapter adapter) {
        super.setPagerAdapter(adapter);
        // refreshTabs runs before the field is updated, so linkTabsToPager compares the pager's
        // new adapter with the one installed before.
        refreshTabs();
        this.pagerAdapter3 = adapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            scheduleRetry("Bookmark", "Bookmark", 5);
        }
    }


    private class BookmarkPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pairs of tab key and title, refilled by loadSections.
         */
        private final List<Map.Entry<String, Object>> sections;

        public BookmarkPagerAdapter(FragmentManager fm) {
            // Flag 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the
            // visible page is resumed.
            super(fm, 1);
            sections = new ArrayList<Map.Entry<String, Object>>();

        }

        private BaseFragment createSectionFragment(Map.Entry<String, Object> section) {

            BaseFragment fragment = null;

            String tabId = section.getKey();

            Bundle bundle = new Bundle();
            int sectionType;
            // Turns the tab key into the list's section type; for example "movieTab" gives 7.
            switch (tabId) {
                case SECTION_ID_NEWS:
                    sectionType = 5;
                    break;
                case SECTION_ID_PHOTO:
                    sectionType = 8;
                    break;
                case SECTION_ID_MOVIE:
                    sectionType = 7;
                    break;
                case SECTION_ID_PHOTOSTORY:
                    sectionType = 6;
                    break;
                default:
                    sectionType = -1;
            }
            bundle.putInt("sectionType", sectionType);
            BundleBuilder.putEdition(bundle, publicationId);
            // The parent's screen path and this fragment's name are joined with "&#@#", so "Home"
            // becomes "Home&#@#Bookmarks". A missing argument gives "null&#@#Bookmarks".
            String screenPath_parent_child = getArguments().getString("screenPath");
            String screenPath = screenPath_parent_child + "&#@#" + getFragmentName();
            bundle.putString("screenPath", screenPath);

            ScreenFragmentFactory screenFactory = ScreenFragmentFactory.fromContext(getActivity());
            fragment = screenFactory.create("bookmark_list", bundle);
            // The cast assumes the factory returns a BookmarkListFragment for "bookmark_list".
            BookmarkListFragment gridFragment = (BookmarkListFragment) fragment;
            gridFragment.setUrlConfig(urlConfig);

            return fragment;
        }

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is a SectionItem's name, a Bundle's "sectionName", or toString for any
            // other value, such as the translated titles stored here.
            String title = "";
            Object section = sections.get(position).getValue();
            if (section instanceof SectionItem) {
                title = ((SectionItem) section).getName();
            } else if (section instanceof Bundle) {
                title = ((Bundle) section).getString("sectionName");
            } else {
                title = section.toString();
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment already exists for the
            // position, so each page is built once per fragment manager.
            return createSectionFragment(sections.get(position));
        }
    }

    /**
     * Adds the tab strip found by R.id.tabs to the pager holder of the superclass.
     */
    public static class BookmarkViewHolder extends NewsAdFragment.NewsAdHolder {
        public final TabLayout tabLayout;

        public BookmarkViewHolder(View view, int viewPagerId) {
            super(view, viewPagerId);
            tabLayout = view.findViewById(R.id.tabs);
        }
    }

    @Override
    protected boolean hasBackStack() {
        // FragmentHelper gets the first chance to handle back.
        if (FragmentHelper.handleBack(this)) {
            return true;
        }
        return super.hasBackStack();
    }

    @Override
    public void onRootFeedError(VolleyError volleyError) {
        PagerAdapter adapter = this.pagerAdapter3;
        // The error view appears only while there are no tabs; a failed refresh leaves loaded tabs
        // on screen.
        if (adapter == null || adapter.getCount() == 0) {
            showNetworkError();
        }
    }

    /**
     * sectionInfo and urlConfig must be set before populateTabs, because page fragments and
     * tracking read them.
     */
    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {

        sectionInfo = appConfig.getAppList();
        urlConfig = appConfig.getUrls();
        // Shows the translated bookmarks title in the edition's language before the tabs are
        // built.
        AppUtils.showFragmentMessage(this, appConfig.getTranslation().getSettingsBookmarks(), this.publicationId.languageId);
        populateTabs(appConfig);
    }

    @Override
    public String getFragmentName() {
        return "Bookmarks";
    }

}
