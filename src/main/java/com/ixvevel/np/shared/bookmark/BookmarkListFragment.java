/*
 * Lists the saved bookmarks of one section type, read from a local bookmark table and split into
 * the current publication's items and, under a header, all others. onCreate reads the arguments
 * and builds the merged adapter. Each onStart loads the master feed, hands its URL config to both
 * list adapters and runs an async SQL query. Each returned row's stored JSON is parsed into a
 * model chosen by the section type and the row's "isweb" value. Taps open a detail or photo viewer
 * over the combined list, and share and delete callbacks come back from the item adapters. Any
 * bookmark change reloads the whole chain.
 */
package com.ixvevel.np.shared.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.JsonReader;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.core.database.DatabaseHelper;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.article2.CategorizedStoryItem;
import com.ixvevel.np.data.model.article2.MovieDetailResponse;
import com.ixvevel.np.data.model.article2.NewsDetailResponse;
import com.ixvevel.np.data.model.article2.PhotoStoryContainer;
import com.ixvevel.np.data.model.article2.StoryItem;
import com.ixvevel.np.data.model.recipe.RecipeArticle;
import com.ixvevel.np.data.model.feed.story.StoryDetail;
import com.ixvevel.np.data.model.item.BaseItem;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.news.item.FeedItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.HeaderListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.adcontrol.ReadManager;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.screens.fragments.bookmark.header.BookmarkHeaderAdapter;
import com.ixvevel.np.shared.screens.fragments.bookmark.viewtype.BookmarkViewType;
import com.ixvevel.np.shared.ui.activity.FloatingArgs;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;
import com.ixvevel.np.shared.utils.ShareContent;
import com.ixvevel.np.shared.utils.ShareHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class BookmarkListFragment extends RecyclerFragment implements BookmarkItemAdapter.BookmarkItemListener, DatabaseHelper.DbTransaction.TransactionListener, BookmarkDatabase.BookmarkListener {
    /**
     * Set from the arguments; supplies the publication name and language used to split the lists
     * and the plid used for analytics.
     */
    private PublicationId publicationId;
    private ReadStateAdapter primaryAdapter;
    private ReadStateAdapter secondaryAdapter;
    private BaseDetailAdapter mergedAdapter;
    /**
     * Bookmark type that drives the adapter class, the SQL filter, the model parsed and the screen
     * name; it is 0 if no arguments were given.
     */
    private int sectionType;

    /**
     * Passed through unchanged to the detail screen's bundle.
     */
    private String sectionObject;
    /**
     * Filled from the loaded root feed and handed to each parsed model so it can build its URLs.
     */
    private UrlConfig urlConfig;

    public BookmarkListFragment() {
    }

    /**
     * Adds a progress bar and an empty-state text to the base holder and lays the list out
     * vertically.
     */
    private static class BookmarkListViewHolder extends RecyclerHolder {
        public View progressBar;
        public LanguageFontTextView emptyView;

        public BookmarkListViewHolder(View rootView, int recyclerViewID) {
            super(rootView, recyclerViewID);
            progressBar = rootView.findViewById(R.id.progressbar);
            emptyView = (LanguageFontTextView) rootView.findViewById(R.id.empty_view);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        }
    }

    @Override
    protected RecyclerHolder createViewHolder(View rootView) {
        return new BookmarkListViewHolder(rootView, R.id.recyclerView);
    }


    @Override
    protected int getNavigationIcon() {
        return WidgetDrawables.getBackArrowIcon(getActivity());
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        // The column count set in createListAdapter works as a section tag; taps whose section
        // adapter has neither list value (the header, for example) are ignored.
        if (position < mergedAdapter.getItemCount()) {
            NetworkRecyclerAdapter rootAdapter = (NetworkRecyclerAdapter) parent.getAdapter();
            NetworkRecyclerAdapter.ItemSpec spec = rootAdapter.specAt(position);
            NetworkRecyclerAdapter sectionAdapter = spec.adapter;
            int startPosition = spec.startPosition;
            int columns = sectionAdapter.getColumnCount();
            if (columns == BookmarkViewType.OTHER_PUBLICATIONS || columns == BookmarkViewType.CURRENT_PUBLICATION) {
                // Items below the header map to their index in getBookmarkItems()
                position = position > primaryAdapter.getItemCount() ? startPosition + primaryAdapter.getItemCount() : position;
                // Photo bookmarks open the photo viewer; every other type opens the detail pager.
                if (sectionType == 8) {
                    openPhotoBookmark(position);
                } else {
                    openBookmarkDetail(position);
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bookmark_list;
    }

    @Override
    public String getScreenName() {
        return getBookmarkScreenName() + "/List";
    }


    @Override
    public void onShareClick(int position) {
        // Out-of-range positions, such as the -1 a detached holder reports, are ignored.
        if (position >= 0 && position < mergedAdapter.getItemCount()) {
            BookmarkListViewHolder holder = (BookmarkListViewHolder) getViewHolder();
            NetworkRecyclerAdapter rootAdapter = (NetworkRecyclerAdapter) holder.getRecyclerView().getAdapter();
            NetworkRecyclerAdapter.ItemSpec spec = rootAdapter.specAt(position);
            NetworkRecyclerAdapter sectionAdapter = spec.adapter;
            int startPosition = spec.startPosition;
            // The item is read from the section adapter the spec resolves to, at the spec's start
            // position.
            SectionConfig config = (SectionConfig) sectionAdapter.getItem(startPosition);
            NewsItem item = config.getNewsItem();
            ShareContent.Builder shareContent = new ShareContent.Builder()
                    .setTitle(item.getTitle())
                    .setBaseUrl(item.getWebURL())
                    .setUrl(item.getShareUrl())
                    .setCategory("")
                    .setSource("a")
                    .setLabel("Bookmark List")
                    .setItem(publicationId);
            ShareHelper.shareLink(getActivity(), shareContent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must be read before initialize(), because the adapters built there use
        // sectionType and publicationId.
        readArguments(getArguments());
        initialize();
    }


    @Override
    public void onDestroy() {
        // Undoes the listener registration made in initialize, so the database stops calling a
        // destroyed fragment.
        super.onDestroy();
        BookmarkDatabase.getInstance(getActivity()).removeListener(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The feed and query run again on every start, so the list is refreshed after returning
        // from a detail screen.
        loadSectionInfo();
        registerListeners();
    }


    @Override
    protected void setResumed(boolean flag) {
        super.setResumed(flag);
        // Analytics and the ad check run only on the transition to resumed, not when leaving it.
        if (flag) {
            trackScreen();
        }
    }

    @Override
    public void onDeleteClick(int position) {
        if (position >= 0 && position < mergedAdapter.getItemCount()) {
            BookmarkListViewHolder holder = (BookmarkListViewHolder) getViewHolder();
            NetworkRecyclerAdapter rootAdapter = (NetworkRecyclerAdapter) holder.getRecyclerView().getAdapter();
            NetworkRecyclerAdapter.ItemSpec spec = rootAdapter.specAt(position);
            NetworkRecyclerAdapter sectionAdapter = spec.adapter;
            int itemPosition = spec.startPosition;
            SectionConfig config = (SectionConfig) sectionAdapter.getItem(itemPosition);
            NewsItem item = config.getNewsItem();
            // The database delete runs with this fragment as its transaction listener, whose
            // callbacks do nothing, so the row is removed from the adapter at once without waiting
            // for the result.
            BookmarkDatabase.getInstance(getActivity()).deleteBookmark(item.getUID(), config.getId(), this);
            AnalyticsTracker.trackEventWithCategory(getActivity(), "Bookmark", "Remove", getScreenName() + "/" + item.getTitle());
            ReadStateAdapter adapter = (ReadStateAdapter) sectionAdapter;
            adapter.removeAt(itemPosition);
            // After the last bookmark is removed the empty view is shown, but only while the view
            // still exists.
            if (mergedAdapter.getItemCount() == 0) {
                if (getViewHolder() == null) {
                    return;
                }
                holder = (BookmarkListViewHolder) getViewHolder();
                holder.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The delete's result is ignored, since the UI was already updated in onDeleteClick.
     */
    @Override
    public void onError(DatabaseHelper.DbTransaction transaction, Exception e) {

    }

    @Override
    public void onSuccess(DatabaseHelper.DbTransaction transaction, int rowCount) {

    }

    private void readArguments(Bundle arguments) {
        // With no arguments every field keeps its default; getInt also returns 0 when
        // "sectionType" is absent.
        if (arguments == null) {
            return;
        }
        publicationId = BundleBuilder.getEdition(arguments);
        sectionType = arguments.getInt("sectionType");
        sectionObject = arguments.getString("sectionObject");
    }

    private void initialize() {
        setupAdapters();
        BookmarkDatabase.getInstance(getActivity()).addListener(this);

    }

    private void loadSectionInfo() {
        MasterFeedManager fm = MasterFeedManager.getMasterManager(getActivity());
        fm.loadFeed(new AdConfigListener() {
            @Override
            public void onRootFeedLoaded(AppConfig config) {
                // The feed can arrive after the fragment is detached, so the adapters and query
                // are touched only while it is still added.
                if (isAdded()) {
                    urlConfig = config.getUrls();
                    secondaryAdapter.setUrlConfig(urlConfig);
                    primaryAdapter.setUrlConfig(urlConfig);
                    // The adapters get the UrlConfig before the query runs, because
                    // parseBookmarkItem passes the same `urlConfig` into each parsed model.
                    queryBookmarks(config);
                }
            }

            @Override
            public void onRootFeedError(VolleyError error) {
            }
        });
    }

    private void setupAdapters() {
        // The order of addAdapter sets the on-screen layout: primary items first, then the header,
        // then the other publications' items.
        mergedAdapter = new BaseDetailAdapter();
        primaryAdapter = createListAdapter(BookmarkViewType.CURRENT_PUBLICATION);
        secondaryAdapter = createListAdapter(BookmarkViewType.OTHER_PUBLICATIONS);
        BookmarkHeaderAdapter headerAdapter = new BookmarkHeaderAdapter(R.layout.other_bookmarks_header, BookmarkViewType.HEADER, publicationId);
        HeaderListAdapter secContainer = new HeaderListAdapter();
        secContainer.setHeaderAdapter(headerAdapter);
        secContainer.setItemAdapter(secondaryAdapter);
        mergedAdapter.addAdapter(primaryAdapter);
        mergedAdapter.addAdapter(secContainer);
        setRecyclerAdapter(mergedAdapter);
    }

    private void queryBookmarks(AppConfig config) {
        // Captured as final so the query callback can attach it to each parsed item.
        final PubSpecificConfig pubConf = config.getPubSpecific();
        String query = buildBookmarkQuery();
        BookmarkDatabase.getInstance(getActivity()).queryAsync(
                sectionType, query, (section, items) -> onBookmarksLoaded(pubConf, section, items));
    }

    /**
     * Builds the language filter from the user's selected languages plus the current publication's
     * language; the LinkedHashSet drops duplicates and keeps insertion order, so selected
     * {"1","3"} plus 3 gives "IN (1,3)". The newest bookmarks come first.
     */
    private String buildBookmarkQuery() {
        Set<String> store = AppUtils.getSelectedLangs(getActivity(), new LinkedHashSet<>());
        store.add(String.valueOf(PublicationId.fromContext(getContext()).languageId));
        StringBuilder langs = new StringBuilder();
        Iterator<String> langIterator = store.iterator();
        while (langIterator.hasNext()) {
            String lang = langIterator.next();
            langs.append(lang);
            if (langIterator.hasNext()) {
                langs.append(",");
            }
        }
        return "SELECT * FROM bookmark_table WHERE bookmark_type = " + sectionType + " AND language_code IN (" + langs.toString() + ") ORDER BY bookmark_time_stamp DESC";
    }

    private void onBookmarksLoaded(PubSpecificConfig pubConf,
                                   int bookmarkType, Cursor cursor) {
        List<SectionConfig> list = new ArrayList<>();
        // A callback for another bookmark type yields an empty list, which still closes the cursor
        // and is shown as the empty state.
        if (bookmarkType == sectionType) {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    InputStreamReader reader = readBookmarkReader(cursor);
                    int mediaType = cursor.getInt(cursor.getColumnIndex("isweb"));
                    try {
                        SectionConfig.SectionConfigBuilder builder = new SectionConfig.SectionConfigBuilder()
                                .setSectionType(mediaType)
                                .setPubSpecific(pubConf);
                        bindCursorFields(builder, cursor);
                        list.add(parseBookmarkItem(reader, builder));
                    } catch (Exception ex) {
                        AppLogger.printException(ex);
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        showBookmarks(list);
    }


    @Override
    public void onBookmarksChanged() {
        // A bookmark change reloads the feed as well as the query, since the query only runs from
        // the feed callback.
        loadSectionInfo();
    }

    /**
     * Type 5 parses isweb 1 as StoryItem, 3 as StoryDetail, 4 as RecipeArticle and any other value
     * as the item inside NewsDetailResponse; type 7 parses 1 as CategorizedStoryItem, else the
     * MovieDetailResponse item; type 8 parses FeedItem; type 6 parses the PhotoStoryContainer's
     * photo story. The reflective newInstance calls are why the checked reflection exceptions are
     * declared.
     */
    private SectionConfig parseBookmarkItem(InputStreamReader reader,
                                            SectionConfig.SectionConfigBuilder itemBuilder) throws IllegalAccessException, java.lang.InstantiationException, IOException, ParseException, JSONException, EmptyDataSetException {

        JsonReader jsonReader = new JsonReader(reader);
        // Lenient mode lets the reader accept the stored JSON even when it does not strictly
        // follow the standard.
        jsonReader.setLenient(true);
        final int mediaType = itemBuilder.getSectionType();
        itemBuilder.getPubSpecific();
        // The model parsed depends on both sectionType and the row's "isweb" value. An unmatched
        // sectionType leaves the item unset.
        if (sectionType == 5) {
            if (mediaType == 1) {
                StoryItem storyItem = StoryItem.class.newInstance();
                storyItem = (StoryItem) storyItem.readFrom(jsonReader);
                itemBuilder.setNewsItem(storyItem);
            } else if (mediaType == 3) {
                StoryDetail storyItem = StoryDetail.class.newInstance();
                storyItem.setSource(urlConfig);
                itemBuilder.setNewsItem(storyItem.readFrom(jsonReader));
            } else if (mediaType == 4) {
                RecipeArticle recipeItem = RecipeArticle.class.newInstance();
                recipeItem.setImageSource(urlConfig);
                itemBuilder.setNewsItem(recipeItem.readFrom(jsonReader));
            } else {
                NewsDetailResponse item = NewsDetailResponse.class.newInstance();
                item.setConfig(urlConfig);
                item = (NewsDetailResponse) item.readFrom(jsonReader);
                itemBuilder.setNewsItem(item.getItem());
            }
        } else if (sectionType == 7) {
            if (mediaType == 1) {
                CategorizedStoryItem storyItem = CategorizedStoryItem.class.newInstance();
                storyItem = (CategorizedStoryItem) storyItem.readFrom(jsonReader);
                itemBuilder.setNewsItem(storyItem);
            } else {
                MovieDetailResponse item = MovieDetailResponse.class.newInstance();
                item.setConfig(urlConfig);
                item = (MovieDetailResponse) item.readFrom(jsonReader);
                itemBuilder.setNewsItem(item.getItem());
            }
        } else if (sectionType == 8) {
            FeedItem item = FeedItem.class.newInstance();
            item.setSection(urlConfig);
            itemBuilder.setNewsItem(item.readFrom(jsonReader));
        } else if (sectionType == 6) {
            PhotoStoryContainer psc = PhotoStoryContainer.class.newInstance();
            psc.setContext(urlConfig);
            psc = (PhotoStoryContainer) psc.readFrom(jsonReader);
            itemBuilder.setNewsItem(psc.getPhotoStory());
        }
        return itemBuilder.build();
    }

    private void trackScreen() {
        // Skipped until the fragment is ready, because the tracker and ad manager need the
        // activity.
        if (isNotReady()) {
            return;
        }
        AnalyticsTracker.trackEvent(getActivity(), getScreenName());
        InterstitialAdManager.triggerAdCheck(getActivity(), getBookmarkScreenName());
        ActivityStateManager.getInstance(getActivity()).notifyAdResumed();

    }

    private void openBookmarkDetail(int position) {
        String sectionName = MasterFeedManager.getFeedState(getActivity()).getSettingsBookmarks();

        // The position indexes getBookmarkItems, which lists the primary items first and then the
        // secondary ones, matching the on-screen order without the header.
        Bundle bundle = BundleBuilder.bookmarkBundle(position, true, sectionType);
        List<SectionConfig> items = getBookmarkItems();
        NewsItem item = items.get(position).getNewsItem();
        ReadManager.getInstance(getActivity()).markRead(item.getUID());
        String pubId = publicationId.plid;
        if (!TextUtils.isEmpty(pubId)) {
            int contentType = this.sectionType;
            // A categorized story is reported as a movie review (7) even inside the news section,
            // so its tap is labelled "Movie Review".
            if (item instanceof CategorizedStoryItem) {
                contentType = 7;
            }
            // The analytics category is the second colon-separated part of plid, e.g. "3:abc"
            // gives "abc-Bookmarks".
            AnalyticsTracker.trackEventWithCategory(getActivity(), pubId.split(":")[1] + "-Bookmarks", "tap", getSectionLabel(contentType));
        }
        // putEdition returns the bundle to use, so it is assigned back.
        bundle= BundleBuilder.putEdition(bundle,publicationId);
        bundle.putString("sectionObject", this.sectionObject);
        bundle.putString("sectionName", sectionName);
        bundle.putString("sectionNameEng", "Bookmarks");
        // The whole combined list is stored for the detail screen, and the returned value is
        // passed to the activity start call.
        int startPosition = FloatingArgs.store(items);
        bundle.putString("section_name_for_ads_webviews", "bookmark");
        FragmentContentActivity.start(getActivity(), bundle, "bookmark_detail_content", startPosition);
    }

    /**
     * Any code not listed, including 5, is labelled "News".
     */
    private String getSectionLabel(int sectionType) {

        switch (sectionType) {
            case 28:
                return "PhotoFeature";
            case 8:
                return "Photo";
            case 7:
                return "Movie Review";
            case 29:
                return "Recipe";
            case 6:
                return "Photostory";
            default:
                return "News";
        }
    }

    private void openPhotoBookmark(int position) {
        String sectionName = MasterFeedManager.getFeedState(getActivity()).getBookmarkPhotoTitle();

        List<SectionConfig> items = getBookmarkItems();
        ReadManager.getInstance(getActivity()).markRead(items.get(position).getNewsItem().getUID());
        // The raw ArrayList cast holds because getBookmarkItems always builds an ArrayList.
        NavigationHelper.openPhotoDetail(getActivity(), sectionName, "Bookmark", "Bookmark-01", (ArrayList) items, position, false, publicationId, 7);
        String pubId = publicationId.plid;
        if (!TextUtils.isEmpty(pubId)) {
            AnalyticsTracker.trackEventWithCategory(getActivity(), pubId.split(":")[1] + "-Bookmarks", "tap", "Photo");
        }
    }

    private List<SectionConfig> getBookmarkItems() {
        // Concatenates both lists in display order; positions from onItemClick index into this
        // list.
        List<SectionConfig> items = new ArrayList();
        items.addAll(primaryAdapter.getItems());
        items.addAll(secondaryAdapter.getItems());
        return items;
    }

    public void showBookmarks(List<SectionConfig> list) {
        BookmarkListViewHolder holder = (BookmarkListViewHolder) getViewHolder();
        // Without a view the loaded list is dropped and the adapters keep their old contents.
        if (holder != null) {
            holder.progressBar.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.GONE);
            splitBookmarks(list);
            if (list.size() == 0) {
                // The empty text uses the current publication's language, and its wording comes
                // from the feed state.
                holder.emptyView.setLanguage(getSectionId());
                holder.emptyView.setText(MasterFeedManager.getFeedState(getActivity()).getBookmarkNodata());
                holder.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Bookmarks of the current publication and language go to the primary list, all others below the header
    private void splitBookmarks(List<SectionConfig> bookmarks) {
        List<SectionConfig> primary = new ArrayList<>();
        List<SectionConfig> secondary = new ArrayList<>();
        // For example, id "3:abc" with publication name "abc" and language 3 goes to primary,
        // while the same id with language 1 goes to secondary.
        String plid = publicationId.publicationName;
        int langId = publicationId.languageId;
        for (SectionConfig item : bookmarks) {
            String id = item.getId().toLowerCase();
            String currentLang = id.split(":")[0];
            if (!TextUtils.isEmpty(plid) && id.contains(plid)
                    && currentLang.equals(String.valueOf(langId))) {
                primary.add(item);
            } else {
                secondary.add(item);
            }
        }
        // Both adapters are replaced on every load, so removals made elsewhere are picked up.
        primaryAdapter.replaceAll(primary);
        secondaryAdapter.replaceAll(secondary);
    }

    private void bindCursorFields(SectionConfig.SectionConfigBuilder builder, Cursor cursor) {
        // Maps the columns to builder fields: bookmark_item to path, detailUrl to tag, thumbnailId
        // to screen path, and the tracking pair to id and name.
        String path = cursor.getString(cursor.getColumnIndex("bookmark_item"));
        String thumbUrl = cursor.getString(cursor.getColumnIndex("thumbnailId"));
        String deeplink = cursor.getString(cursor.getColumnIndex("detailUrl"));
        String[] names = getSectionNames(cursor);
        // The id built here is what bindItem and splitBookmarks later split on ":" for the
        // language and publisher.
        String id = names[0];
        String name = names[1];
        builder.setPath(path);
        builder.setTag(deeplink);
        builder.setScreenPath(thumbUrl);
        builder.setName(name);
        builder.setId(id);
    }

    private InputStreamReader readBookmarkReader(Cursor cursor) {
        String bookmarkItem = cursor.getString(cursor.getColumnIndex("bookmark_item"));
        InputStreamReader streamReader;
        try {
            // The stored string is turned into bytes with the platform default charset and read
            // back as UTF-8; if that reader cannot be created, it falls back to the default
            // charset.
            streamReader = new InputStreamReader(new ByteArrayInputStream(bookmarkItem.getBytes()), "UTF-8");
        } catch (Exception e) {
            streamReader = new InputStreamReader(new ByteArrayInputStream(bookmarkItem.getBytes()));
        }
        return streamReader;
    }

    private int getSectionId() {
        return publicationId.languageId;
    }

    private String[] getSectionNames(Cursor cursor) {
        String appName = cursor.getString(cursor.getColumnIndex("app_name"));
        String langCode = cursor.getString(cursor.getColumnIndex("language_code"));
        // The tracking id and name come from the parent BookmarkFragment; with no parent fragment
        // this returns null.
        BookmarkFragment parent = (BookmarkFragment) getParentFragment();
        return parent != null ? parent.buildTrackingParams(langCode, appName) : null;
    }

    /**
     * Movie reviews (type 7) use the movie row layout and every other type uses the item layout;
     * the columns value tags the section for onItemClick.
     */
    private ReadStateAdapter createListAdapter(int columns) {
        ReadStateAdapter adapter;
        if (sectionType == 7) {
            adapter = new BookmarkMovieAdapter();
        } else {
            adapter = new BookmarkItemAdapter(R.layout.fragment_bookmark_item);
        }
        adapter.setPublicationId(publicationId);
        adapter.setSelectedIndex(sectionType);
        adapter.setColumnCount(columns);
        return adapter;
    }

    private void registerListeners() {
        ReadStateAdapter listener = primaryAdapter;
        if (listener != null) {
            // The secondary adapter is cast to the primary's class because both come from
            // createListAdapter with the same sectionType.
            if (listener instanceof BookmarkItemAdapter) {
                ((BookmarkItemAdapter) listener).setListener(this);
                ((BookmarkItemAdapter) secondaryAdapter).setListener(this);
            } else if (listener instanceof BookmarkMovieAdapter) {
                ((BookmarkMovieAdapter) listener).setListener(this);
                ((BookmarkMovieAdapter) secondaryAdapter).setListener(this);
            }
        }
    }

    private String getBookmarkScreenName() {
        String sectionName;
        // Types 5 and any unlisted value both map to "BookMark/News".
        switch (sectionType) {
            case 5:
                sectionName = "BookMark/News";
                break;
            case 8:
                sectionName = "BookMark/Photo";
                break;
            case 7:
                sectionName = "BookMark/MovieReview";
                break;
            case 6:
                sectionName = "BookMark/PhotoStory";
                break;
            default:
                sectionName = "BookMark/News";
                break;
        }

        return sectionName;
    }

    public void setUrlConfig(UrlConfig urlConfig) {
        // A value set here is overwritten when the root feed loads in loadSectionInfo.
        this.urlConfig = urlConfig;
    }

}
