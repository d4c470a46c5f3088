/*
 * Base of the article pages, built on BaseArticleFragment. onCreate fills in the URL and
 * publication config, and onActivityCreated either starts the detail request or binds an article
 * already handed in. onResponseReceived unwraps whichever response type arrived into a NewsItem,
 * keeps the raw feed text and binds the item; binding also requests the comment count. The
 * bookmarkStatus field links checkBookmark, which reads the database, with toggleBookmark, which
 * writes it, so the check must run first for the toggle to match what is stored.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.article;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.database.DatabaseHelper.DbTransaction;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.article2.MovieDetailResponse;
import com.ixvevel.np.data.model.article2.NewsDetailResponse;
import com.ixvevel.np.data.model.article2.PhotoStoryContainer;
import com.ixvevel.np.data.model.article3.AdItem;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.listing.CategoryRef;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.share.ShareSheet;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.BookmarkDatabase;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.ui.activity.FragmentContentActivity;
import com.ixvevel.np.shared.ui.ads.AdController;
import com.ixvevel.np.shared.ui.ads.base.AdViewCallback;
import com.ixvevel.np.shared.ui.fragment.news.detail.DetailCallbacks;
import com.ixvevel.np.shared.ui.fragment.news.detail.NextMovieItem;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.BookmarkValues;

import app.article.parser.ContentUtils;
import app.request.JsonBodyModelRequest;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Article page (story, photo story, movie review): loads the detail feed of one article, hands the
 * parsed item to the page through {@link #getAdPosition(NewsItem, int)} and supplies the ad rows,
 * the next-story teaser and the bookmark lookup the pages use.
 */
public abstract class ArticleDetailFragment extends BaseArticleFragment implements DetailCallbacks {

    /**
     * Non-null once the teaser has been added, so loadNextStory adds it at most once.
     */
    private NextMovieItem nextStoryItem;
    /** The article's feed as it came, which a bookmark stores. */
    private String articleFeed;

    /** Binds the loaded article; k is the running ad counter, the new counter is returned. */
    protected abstract int getAdPosition(NewsItem item, int k);

    protected abstract VolleyRequest<?> createRequest(String url);

    protected abstract void initPubConfig(PubSpecificConfig pubInfo);

    protected abstract ArticleViewHolder createViewHolder(View root, int recyclerId);

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View view) {
        return createViewHolder(view, R.id.recyclerView);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Keeps a config that is already set, and otherwise takes the player config from the
        // master feed.
        if (urlConfig == null) {
            urlConfig = MasterFeedManager.getPlayerConfig(getActivity());
        }
        initPubConfig(MasterFeedManager.getFeedSettings(getActivity()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null request means there is no detail id or an article is already set. In the second
        // case that article is bound at once; with neither, the page stays empty.
        if (createLoadRequest(false) == null && getArticle() != null) {
            bindArticle(getArticle());
        }
    }

    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle savedState) {
        super.bindViewHolder(holder, savedState);
        configureRecycler(holder, savedState);
    }

    /** Hook for pages that add listeners to the list once the view holder is bound. */
    protected void configureRecycler(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
    }

    protected String getPageTypeName() {
        return "News";
    }

    /** Photo stories come from the photo story feed, stories and movie reviews from the news item feed. */
    protected String buildDetailUrl() {
        // A null language leaves the language out of the URL builders.
        String lang = language == null ? null : String.valueOf(language.languageId);
        // Depends on getPageTypeName, so a subclass returning PhotoStory switches to the photo
        // story feed.
        if ("PhotoStory".equals(getPageTypeName())) {
            return ContentUtils.buildUrlWithSd(urlConfig, getDetailId(), lang, null);
        }
        return ContentUtils.buildTaggedUrl(urlConfig, getDetailId(), lang, null, null);
    }

    @Override
    protected VolleyRequest<?> createLoadRequest(boolean reload) {
        // Without reload, an article that is already present is not fetched again, and an empty id
        // never fetches.
        if (TextUtils.isEmpty(getDetailId()) || (!reload && getArticle() != null)) {
            return null;
        }
        VolleyRequest<?> request = createRequest(buildDetailUrl());
        // createRequest may return null, in which case nothing is sent and null is returned.
        if (request != null) {
            dispatchRequest(request);
        }
        return request;
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object result) {
        NewsItem item = null;
        // Each feed wraps the item differently. Any other result type, or a null item, binds
        // nothing, but the response still goes to super.
        if (result instanceof NewsDetailResponse) {
            item = ((NewsDetailResponse) result).getItem();
        } else if (result instanceof MovieDetailResponse) {
            item = ((MovieDetailResponse) result).getItem();
        } else if (result instanceof PhotoStoryContainer) {
            item = ((PhotoStoryContainer) result).getPhotoStory();
        } else if (result instanceof NewsItem) {
            item = (NewsItem) result;
        }
        if (item != null) {
            // The raw body is decoded as UTF-8 and kept for toggleBookmark to store. It stays null
            // when the response has no raw data.
            articleFeed = response == null || response.rawResponse == null ? null : new String(response.rawResponse.data, StandardCharsets.UTF_8);
            bindArticle(item);
        }
        // The article is bound before the base class sees the response.
        super.onResponseReceived(response, result);
    }

    /** Shows the article (loaded, or handed in by the bookmark pager) and asks for its comment count. */
    private void bindArticle(NewsItem item) {
        setArticle(item);
        applyAdConfig(item);
        bindItem(MasterFeedManager.getFeedSettings(getActivity()));
        // Starts the ad counter at 0; the counter returned is not used here.
        getAdPosition(item, 0);
        // The count has its own listeners: an article without a count stays shown.
        dispatchRequest(new JsonBodyModelRequest<CategoryRef>(CategoryRef.class, commentCountUrl(), (response, count) -> {
            // The count only updates the widget when the items adapter exists, and errors are
            // ignored.
            if (getTtsHost() != null) getTtsHost().updateCommentWidget(getDetailId(), count.getCode(), getSectionType());
        }, error -> { }));
    }

    private String commentCountUrl() {
        return ContentUtils.buildUrlWithBg(urlConfig, getDetailId(), language == null ? null : String.valueOf(language.languageId), null);
    }

    /** The comments of this article (the "commentpage" screen): its list, its count, its id and type. */
    protected void openComments() {
        // Opens the comment screen with this article's id, comment list URL, title, section type
        // and count URL, in the article's edition.
        Bundle args = BundleBuilder.sectionDetailBundle(getDetailId(), ContentUtils.buildUrlWithCategory(urlConfig, getDetailId(), null),
                getTitle(), getSectionType(), commentCountUrl(), null, null);
        FragmentContentActivity.start(getActivity(), BundleBuilder.putEdition(args, language), "commentpage", 0);
    }

    @Override
    public boolean isArticleLoaded() {
        return getArticle() != null;
    }

    @Override
    protected void onFontSettingsChanged() {
        if (getTtsHost() != null) {
            getTtsHost().refreshItems();
        }
    }

    /** Whether the page's middle ad row is the list ad (true) or the single MREC item. */
    protected boolean getBackButtonAdapter() {
        // Follows isAdShown, so a page that shows ads gets the list ad.
        return isAdShown();
    }

    /** Ad keywords of the page: the article's ad section, else the section's ad id. */
    protected String getAdUnitPath() {
        return getSectionAdId();
    }

    /** Screen arguments handed to the story rows (section, paths, next story...). */
    protected Bundle createScreenBundle() {
        // Copies the fragment's arguments so the added paths do not change them; with no arguments
        // it starts empty.
        Bundle bundle = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        bundle.putString("appGaPath", appGaPath);
        bundle.putString("screenPath", screenPath);
        return bundle;
    }

    /** Loads the ads of the article: the top/middle ad of the story list and the page's ad controller. */
    protected void loadAdsForArticle(boolean reload) {
        if (!isAdShown()) {
            return;
        }
        DetailItemsAdapter host = getTtsHost();
        if (host != null && getActivity() != null) {
            // The top ad is requested only when both the items adapter and an activity exist, but
            // refreshAd below runs either way.
            host.loadTopAd(getActivity(), getSectionId(), language, getAdUnitPath(), getSectionName(), false);
        }
        // Forces a refresh on reload or while the page is visible.
        refreshAd(reload || isVisible2());
    }

    /** Adds the "next story" teaser from the next page's arguments, once. */
    protected void loadNextStory() {
        Bundle args = getArguments();
        // Without a next title in the arguments, no teaser is added.
        if (nextStoryItem != null || args == null || TextUtils.isEmpty(args.getString("nextNewsTitle"))) {
            return;
        }
        nextStoryItem = new NextMovieItem();
        nextStoryItem.setMovieData(args.getString("nextNewsCategory"), args.getString("nextNewsTitle"),
                args.getString("nextNewsImage"), null, language);
        adapter.addAdapter(nextStoryItem);
    }

    /** An ad row inside the story, or null when the article shows no ads. */
    protected BaseItem createAdItem(int k) {
        String adCode = getAdUnitPath();
        // Also null when there is no ad unit path, so callers must skip null rows.
        if (!isAdShown() || TextUtils.isEmpty(adCode)) {
            return null;
        }
        return new AdItem(adCode, getSectionName(), k);
    }

    /** The app-promotion (play store) text block from the feed, or null when the feed has none. */
    protected SectionTextItem createPlayStoreAd(String abm, int k) {
        // abm is HTML text, and an empty value gives no row.
        if (TextUtils.isEmpty(abm)) {
            return null;
        }
        SectionTextItem item = new SectionTextItem();
        item.setHtml(abm);
        return item;
    }

    public interface BookmarkCheck {
        void onChecked(String title, boolean status);
    }

    /** Looks up whether the article is bookmarked for this publication, stores it in bookmarkStatus and reports it. */
    protected void checkBookmark(String id, BookmarkCheck callback) {
        if (getActivity() == null || language == null) {
            return;
        }
        boolean status = false;
        // Matches the id, the publication name anywhere in app_name regardless of case, and the
        // language id. Try-with-resources closes the cursor, and any failure is logged and counts
        // as not bookmarked.
        try (Cursor cursor = BookmarkDatabase.getInstance(getActivity()).getReadableDatabase().rawQuery(
                "SELECT bookmark_id FROM bookmark_table WHERE bookmark_uid_2 = ? AND app_name LIKE ? COLLATE NOCASE AND language_code = ?",
                new String[]{id, "%" + language.publicationName + "%", String.valueOf(language.languageId)})) {
            status = cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        // Stored even after a failed lookup, so the next toggle will add.
        bookmarkStatus = status;
        if (callback != null) {
            callback.onChecked(getTitle(), status);
        }
    }

    /** Overflow menu choice, as DetailDialogs.showMenuPopup numbers its rows: 1 read aloud, 2 bookmark toggle, 3 font size, 4 comments. */
    protected void onOptionSelected(int position) {
        switch (position) {
            case 1:
                toggleTts(getPageTypeName());
                break;
            case 2:
                toggleBookmark();
                break;
            case 3:
                showFontDialog();
                break;
            case 4:
                openComments();
                break;
        }
    }

    /** Stores the article (its feed, as the bookmark list reads it back) or removes it, as the photo gallery does. */
    private void toggleBookmark() {
        // An unknown status, before any check has run, counts as not bookmarked, so the toggle
        // adds.
        boolean add = bookmarkStatus == null || !bookmarkStatus;
        // The message is chosen now, before the database call, and shown only when the transaction
        // succeeds.
        String done = add ? MasterFeedManager.getFeedState(getActivity()).getSuccessfullyBookmarked() : MasterFeedManager.getFeedState(getActivity()).getBookmarkRemoved();
        DbTransaction.TransactionListener listener = new DbTransaction.TransactionListener() {
            @Override
            public void onSuccess(DbTransaction transaction, int type) {
                AppUtils.showShortToast(language.languageId, getActivity(), done);
            }

            @Override
            public void onError(DbTransaction transaction, Exception e) {
            }
        };
        BookmarkDatabase db = BookmarkDatabase.getInstance(getActivity());
        if (add) {
            // Stores the raw feed kept by onResponseReceived together with the id, section type,
            // publication id, web URL and thumbnail.
            db.insertBookmark(BookmarkValues.buildWebBookmarkValues(getDetailId(), articleFeed, getSectionType(), language.plid,
                    getArticleWebUrl(), getArticle().getThumbnailUrl(), 0), listener);
        } else {
            db.deleteBookmark(getDetailId(), language.plid, listener);
        }
        // Flipped immediately, without waiting for the transaction, so the next toggle reverses
        // this one.
        bookmarkStatus = add;
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
        View comments = view.findViewById(R.id.addComment);
        // A click on a row whose add-comment view carries a news id tag opens the comments; every
        // other click goes to onItemClicked.
        if (comments != null && comments.getTag(R.id.tag_news_item_id) != null) {
            openComments();
            return;
        }
        onItemClicked(position, holder, view, parent);
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void onItemClicked(int position, RecyclerView.ViewHolder holder, View view, RecyclerView parent) {
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onPageEnd() {
        // Reaching the end of the page records the article as loaded.
        trackArticleLoaded();
    }

    @Override
    public AdViewCallback getAdItem() {
        return null;
    }

    /** The story list of a story or movie page: headline, title, date, top ad, story rows, share promo. */
    public static class PagerAdapter extends com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailItemsAdapter {

        public PagerAdapter(FragmentManager fragmentManager, AdController adController, boolean listAd, int templateType,
                            String adCode, String sectionId, PublicationId publicationId, String keywords,
                            DetailCallbacks callbacks) {
            super(fragmentManager, adController, listAd, templateType, adCode, sectionId, publicationId, keywords, callbacks);
        }

        public void setup(UrlConfig urlConfig, String templateType, Bundle args) {
            bindStory(urlConfig, templateType, args);
        }

        public void populate(android.content.Context context, CharSequence title, List<BaseItem> contentItems) {
            setContentList(context, title, contentItems);
        }

        public void setShareModel(ShareSheet shareSheet) {
            bindAdvert(shareSheet);
        }
    }

    public class ArticleViewHolder extends BaseArticleFragment.ArticleViewHolder {
        protected ArticleViewHolder(View itemView, int recyclerId) {
            super(itemView, recyclerId, true);
        }
    }
}
