/*
 * Shows a movie article inside the shared article detail screen. initPubConfig registers a header
 * adapter and then a pager adapter on the fragment's main adapter. getAdPosition later fills the
 * pager with the article's content and any ad items, records whether related items were shown, and
 * attaches the adapter. Recycler scroll events reach onPageScrolled, which keeps a running offset
 * and, once related items are loaded, moves the cover row that is first on screen. The overflow
 * menu may first look up bookmark status and reopen itself from that callback.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.article2.MovieDetailResponse;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailDialogs;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailUtils;
import com.ixvevel.np.shared.ui.fragment.news.detail.article.ArticleDetailFragment;
import com.ixvevel.np.shared.ui.fragment.news.detail.media.HeaderAdapter;

import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailMovieFragment extends ArticleDetailFragment {

    private PagerAdapter pagerAdapter;
    /**
     * Created in initPubConfig; returned as the related-items adapter.
     */
    private HeaderAdapter headerAdapter;
    /**
     * Running sum of negated scroll deltas, updated in onPageScrolled.
     */
    public float scrollOffset;
    /**
     * Set from showRelatedItems; until it is true, onPageScrolled does not move the cover row.
     */
    private boolean isLoaded;


    /**
     * Passes a delta of 0, so scrollOffset is unchanged and only the cover row is repositioned.
     */
    private void scrollToTop() {
        onPageScrolled(0);
    }

    @Override
    protected HeaderAdapter getRelatedAdapter() {
        return headerAdapter;
    }


    @Override
    public PagerAdapter getTtsHost() {
        return pagerAdapter;
    }

    /**
     * Returns k advanced once for each ad item appended. For example, k = 3 with both a Play Store
     * item and an ad item created returns 5. With no view holder, nothing is bound and k comes
     * back unchanged.
     */
    @Override
    protected int getAdPosition(NewsItem item, int k) {
        if (getViewHolder() == null) {
            return k;
        }

        pagerAdapter.bindNewsItem(getActivity(), getSectionType(), item);


        isLoaded = showRelatedItems(item);
        List<BaseItem> contentItems = item.getContentItems();
        // A missing content list is replaced with an empty one so ad items can still be appended
        // and the pager populated.
        if (contentItems == null) {
            contentItems = new ArrayList<>();
        }

        PubSpecificConfig pubInfo = MasterFeedManager.getFeedSettings(getActivity());

        SectionTextItem pi = createPlayStoreAd(pubInfo.getAbm(), k);
        if (pi != null) {
            contentItems.add(pi);
            k++;
        }

        // Uses k after any increment above, so this item gets the next position.
        BaseItem bi = createAdItem(k);
        if (bi != null) {
            contentItems.add(bi);
            k++;
        }

        loadNextStory();
        pagerAdapter.populate(getActivity(), item.getTitle(), contentItems);
        pagerAdapter.setShareModel(pubInfo.getSocialShareModel());

        loadAdsForArticle(false);


        // The first call posts scrollToTop (see setRecyclerAdapter).
        setRecyclerAdapter(adapter);
        return k;
    }

    private void onMenuItemClicked(Context context, int position) {
        onOptionSelected(position);
    }

    private void onBookmarkChecked(View view, String title, boolean isBookmark) {
        showOverflowMenu(view, isBookmark);
    }

    /**
     * If bookmark status is unknown and checkBookmark is true, this starts a lookup whose callback
     * calls this method again with the same view, passing the returned status as checkBookmark.
     * The current call then returns early because the status is still null.
     */
    public void showOverflowMenu(View v, boolean checkBookmark) {
        try {
            if (getArticle() == null || TextUtils.isEmpty(getDetailId())) {
                return;
            }
            if (bookmarkStatus == null && checkBookmark) {
                checkBookmark(getDetailId(), (title, status) -> onBookmarkChecked(v, title, status));
            }
            if (bookmarkStatus == null) {
                return;
            }

            // Four visibility flags. The first and last come from two separate TTS availability
            // checks, and the middle two are always shown.
            boolean[] visibility = new boolean[]{
                    DetailUtils.isTtsAvailable(getActivity()), true, true, isTtsAvailable()
            };

            // bookmarkStatus was checked non-null above, which unboxing it into this array
            // requires.
            boolean[] selection = new boolean[]{
                    ttsActive, bookmarkStatus
            };

            DetailDialogs.showMenuPopup(getActivity(), v, language, visibility, selection, (context, position) -> onMenuItemClicked(context, position));
        } catch (Exception e) {
            // Any failure while building the menu is logged and no popup is shown.
            AppLogger.printException(e);
        }
    }

    @Override
    protected VolleyRequest<?> createRequest(String url) {
        return new JsonBodyModelRequest<MovieDetailResponse>(MovieDetailResponse.class, url, this, this) {

            @Override
            protected MovieDetailResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                MovieDetailResponse newsDetailResponse = super.newModelInstance();
                // Each response model created for this request carries the fragment's urlConfig.
                newsDetailResponse.setConfig(urlConfig);
                return newsDetailResponse;
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_detail_movie;
    }

    @Override
    protected ArticleViewHolder createViewHolder(View root, int adPosition) {
        return new MovieViewHolder(root, adPosition);
    }

    @Override
    protected void configureRecycler(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
        super.configureRecycler(holder, savedInstanceState);
        holder.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Forwards every vertical delta, so scrollOffset follows user scrolling.
                onPageScrolled(dy);

            }
        });

    }

    @Override
    protected void onPageScrolled(int dy) {
        super.onPageScrolled(dy);
        if (getViewHolder() == null) {
            return;
        }
        if (getViewHolder().getRecyclerView() == null) {
            return;
        }
        // Example: scrolling down 30 and then 10 pixels leaves scrollOffset at -40.
        scrollOffset -= dy;

        // The offset is tracked even before loading; only the cover movement waits for isLoaded.
        if (!isLoaded) {
            return;
        }
        RecyclerView rv = getViewHolder().getRecyclerView();
        if (rv.getLayoutManager().getChildCount() > 0) {
            View firstChild = rv.getLayoutManager().getChildAt(0);
            if (firstChild == null) {
                return;
            }

            RecyclerView.ViewHolder holder = rv.getChildViewHolder(firstChild);
            // Only the cover row at the top of the list is moved. Its top edge, negative once
            // partly scrolled off, is passed along with dy.
            if (holder instanceof HeaderAdapter.CoverViewHolder) {
                int offset = firstChild.getTop();
                ((HeaderAdapter.CoverViewHolder) holder).scrollCover(offset, 0, dy, false);
            }
        }

    }

    @Override
    public void setRecyclerAdapter(NetworkRecyclerAdapter adapter) {
        // getRecyclerAdapter is null only before the first set, so scrollToTop is queued once.
        // Posting it to the handler runs it after the adapter is attached.
        if (getRecyclerAdapter() == null) {
            // load only on first time
            getHandler().post(this::scrollToTop);
        }
        super.setRecyclerAdapter(adapter);
    }

    @Override
    protected String getPageTypeName() {
        return "Movie";
    }

    @Override
    protected void initPubConfig(PubSpecificConfig pubInfo) {
        // The header adapter is added before the pager adapter. Both get the layout type 7.
        headerAdapter = new HeaderAdapter(7, language.languageId);
        adapter.addAdapter(headerAdapter);

        pagerAdapter = new PagerAdapter(getChildFragmentManager(), getAdManager(), getBackButtonAdapter(), 7, getSectionId(), getSectionName(), language, getAdUnitPath(), this);
        pagerAdapter.setup(urlConfig, appGaPath, createScreenBundle());
        adapter.addAdapter(pagerAdapter);

    }

    private class MovieViewHolder extends ArticleViewHolder {
        MovieViewHolder(View root, int adPosition) {
            super(root, adPosition);
        }
    }
}
