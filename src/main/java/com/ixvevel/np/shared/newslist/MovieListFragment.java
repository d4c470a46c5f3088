/*
 * Shows movies in a single-column list with a top carousel and loads MovieListResponse pages
 * through JSON requests. createRequest prepares each response object with page info, a page-size
 * limit from feed settings and a highlight flag that is true only for page 1. onResponseReceived
 * uses that flag to refresh the carousel before handing the response to the base list. Carousel
 * taps come back through onMovieClicked, which looks up the movie in the recycler's combined
 * adapter and forwards it as an ordinary item click. View tracking fires once per resume and only
 * while the fragment is visible.
 */
package com.ixvevel.np.shared.newslist;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.movie.MovieItem;
import com.ixvevel.np.data.model.movie.MovieListResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.business.FeedItemAdapter;
import com.ixvevel.np.shared.business.MovieListAdapter;
import com.ixvevel.np.shared.business.TopMovieCarouselAdapter;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import app.request.JsonBodyModelRequest;

import java.util.List;

public class MovieListFragment extends com.ixvevel.np.shared.business.NewsListFragment implements MovieClickListener {

    /**
     * Created in addAdapters and updated in onResponseReceived from highlighted responses.
     */
    private TopMovieCarouselAdapter movieAdapter;

    @Override
    protected ListAdapter<?> createItemAdapter() {
        FeedItemAdapter<MovieItem> feedItemAdapter = new MovieListAdapter(publicationId);
        // Ads for the section are attached to the list adapter before it is handed to the base
        // class.
        feedItemAdapter.attachAds(getAdManager(), sectionName);
        return feedItemAdapter;
    }

    @Override
    protected VolleyRequest<?> createRequest(final int page, Uri url) {
        Uri.Builder builder = url.buildUpon();
        // Pages 1 and below use the URL unchanged; page 3 adds curpg=3.
        if (page > 1) {
            builder.appendQueryParameter("curpg", String.valueOf(page));
        }
        final Class<MovieListResponse> type = MovieListResponse.class;
        // The country code is applied to the finished URL, after the page parameter has been
        // added.
        String requestUrl = UserLocationManager.withCountryCode(getActivity(), builder.build().toString());
        return new JsonBodyModelRequest<MovieListResponse>(type, requestUrl, this, this) {
            // Each response object is prepared here with page info, the highlight flag and the
            // limit; onResponseReceived later reads the highlight flag back.
            @Override
            protected MovieListResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                MovieListResponse feedDto = super.newModelInstance();
                feedDto.setPageInfo(MovieListFragment.this.getUrlConfig());
                // Only page 1 is highlighted, so later pages never replace the carousel contents.
                feedDto.setHighlightEnabled(page == 1);
                // Feed settings are read for every response object, so a changed movie list count
                // takes effect on the next request.
                feedDto.setLimit(MasterFeedManager.getFeedSettings(MovieListFragment.this.getContext()).getMovielistCount());
                return feedDto;
            }
        };
    }

    /**
     * Uses the same label rule as the news lists: screenPath or "Home", then the section's name,
     * sectionName or sectionKey.
     */
    @Override
    protected String getSectionLabel() {
        String sourceScreen = getArguments().getString("screenPath");
        String sectionName = !TextUtils.isEmpty(this.sectionName) ? this.sectionName : sectionKey;
        if (section != null) {
            sectionName = section.getName();
        }
        String screenPath = (TextUtils.isEmpty(sourceScreen)) ? "Home" : sourceScreen;
        return screenPath + "/" + sectionName;

    }

    @Override
    protected void bindItems(int page, List<NewsItem2> list) {
        super.bindItems(page, list);
    }

    protected void trackListView() {
        // listEventSent is reset in setResumed, so each resume records one view.
        if (!listEventSent && isVisible2()) {
            listEventSent = true;
            String sectionLabel = getSectionLabel();
            AnalyticsTracker.trackEvent(getActivity(), sectionLabel + "/list");
            AnalyticsTracker.trackNavigation(getActivity(), sectionLabel, true, false);
            AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + sectionName + ".viewed");
        }
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View root) {
        analytics = LaunchTimeTracker.create();
        // MovieViewHolder supplies the single-column grid layout manager.
        return new MovieViewHolder(root, R.id.recyclerView);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void addAdapters(BaseDetailAdapter adapter) {
        // The carousel, then the base list adapters (the base puts its top ad first).

        movieAdapter = new TopMovieCarouselAdapter(publicationId, getRequestManager(), this);
        // The carousel is added before super.addAdapters runs, so it comes ahead of anything the
        // base class appends.
        adapter.addAdapter(movieAdapter);
        super.addAdapters(adapter);
    }

    @Override
    public String getScreenName() {
        return getArguments().getString("screenPath");
    }

    @Override
    protected void onRequestFailed(VolleyError volleyError) {
        // The error is reported before the base class handles the failure, which is the reverse of
        // the order in the news lists.
        reportListError(null, volleyError);
        super.onRequestFailed(volleyError);
    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object obj) {
        reportListError(response, null);
        // Assumes obj is always a MovieListResponse, which createRequest provides.
        MovieListResponse dto = (MovieListResponse) obj;
        // Only a page-1 response has the highlight flag set, so the carousel is filled from the
        // first page alone.
        if (dto.isHighlightEnabled()) {
            movieAdapter.setMovies(dto);
        }

        super.onResponseReceived(response, obj);

    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);

        if (resumed) {
            trackListView();
        } else {
            // Clearing the flag on pause lets the next resume send one more view event.
            listEventSent = false;
        }
    }

    @Override
    public void onMovieClicked(MovieItem movie) {
        int index = 0;
        // Nothing happens while no sections are loaded.
        if (getSections() != null && getSections().size() > 0) {
            BaseDetailAdapter adapter = (BaseDetailAdapter) getViewHolder().getRecyclerView().getAdapter();
            // Matches the movie by identity across the combined adapter; if it is not found, the
            // index stays 0 and position 0 is passed on.
            for (int i = 0; i < adapter.getItemCount(); i++) {

                if (adapter.getItem(i) == movie) {
                    index = i;
                    break;
                }
            }

            // Passes null for the view holder and the view; only the position and the recycler
            // view are supplied.
            onItemClick(index, null, null, getViewHolder().getRecyclerView());
        }
    }

    private class MovieViewHolder extends com.ixvevel.np.shared.business.NewsListFragment.NewsHolder {
        public MovieViewHolder(View root, int recyclerResId) {
            super(root, recyclerResId);

        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // A span count of 1 makes the grid a single vertical column.
            return new GridLayoutManager(context, 1, GridLayoutManager.VERTICAL, false);
        }

    }

    @Override
    protected String getAnalyticsScreen() {
        return "movie";
    }
}
