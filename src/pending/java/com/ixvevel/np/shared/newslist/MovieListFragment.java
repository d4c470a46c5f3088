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
import com.ixvevel.np.data.model.movie.Movie;
import com.ixvevel.np.data.model.movie.MovieResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.BaseDetailAdapter;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.UserLocationManager;
import com.ixvevel.np.shared.analytics.LaunchTimeTracker;
import com.ixvevel.np.shared.feature.business.BaseNewsListFragment;
import com.ixvevel.np.shared.business.FeedItemAdapter;
import com.ixvevel.np.shared.business.MovieListAdapter;
import com.ixvevel.np.shared.business.TopMovieCarouselAdapter;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;
import app.request.JsonBodyModelRequest;

import java.util.List;

/**
 * Movie list with a carousel above the paged list; carousel taps open the matching list item.
 */
public class MovieListFragment extends BaseNewsListFragment implements MovieClickListener {

    private TopMovieCarouselAdapter movieAdapter;

    @Override
    protected ListAdapter<?> createItemAdapter() {
        FeedItemAdapter<Movie> feedItemAdapter = new MovieListAdapter(publicationInfo);
        feedItemAdapter.setSection(getListSource(), sectionName);
        return feedItemAdapter;
    }

    @Override
    protected VolleyRequest<?> createRequest(final int page, Uri url) {
        Uri.Builder builder = url.buildUpon();
        // Page 1 and below send no curpg, so the first page uses the plain URL.
        if (page > 1) {
            builder.appendQueryParameter("curpg", String.valueOf(page));
        }
        final Class<MovieResponse> type = MovieResponse.class;
        // The country code is appended after paging so it applies to every page.
        String requestUrl = UserLocationManager.withCountryCode(getActivity(), builder.build().toString());
        return new JsonBodyModelRequest<MovieResponse>(type, requestUrl, this, this) {
            @Override
            protected MovieResponse newModelInstance() throws IllegalAccessException, InstantiationException {
                MovieResponse feedDto = super.newModelInstance();
                feedDto.setDataSource(MovieListFragment.this.getDataSource());
                // Only page 1 counts as the first page here.
                feedDto.setFirstPage(page == 1);
                feedDto.setFeedOrdering(MasterFeedManager.getFeedSettings(MovieListFragment.this.getContext()).getFeedOrdering());
                return feedDto;
            }
        };
    }

    @Override
    protected String getSectionLabel() {
        String sourceScreen = getArguments().getString("screenPath");
        String sectionName = !TextUtils.isEmpty(this.sectionName) ? this.sectionName : sectionKey;
        if (sectionItem != null) {
            sectionName = sectionItem.getName();
        }
        String screenPath = (TextUtils.isEmpty(sourceScreen)) ? "Home" : sourceScreen;
        return screenPath + "/" + sectionName;

    }

    @Override
    protected void bindItems(int page, List<NewsItem2> list) {
        super.bindItems(page, list);
    }

    protected void trackListView() {
        // listViewTracked is reset in setResumed, so each resume records one view.
        if (!listViewTracked && !isScreenHidden()) {
            listViewTracked = true;
            String sectionLabel = getSectionLabel();
            AnalyticsTracker.trackEvent(getActivity(), sectionLabel + "/list");
            AnalyticsTracker.trackNavigation(getActivity(), sectionLabel, true, false);
            AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + sectionName + ".viewed");
        }
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View root) {
        launchTimeTracker = LaunchTimeTracker.create();
        return new MovieViewHolder(root, R.id.recyclerView);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void addAdapters(BaseDetailAdapter adapter) {
        // The top ad first, then the carousel, then the base list adapters.
        adapter.addAdapter(getTopAdAdapter());

        movieAdapter = new TopMovieCarouselAdapter(publicationInfo, getScreenInfo(), this);
        adapter.addAdapter(movieAdapter);
        super.addAdapters(adapter);
    }

    @Override
    public String getScreenName() {
        return getArguments().getString("screenPath");
    }

    @Override
    protected void onRequestFailed(VolleyError volleyError) {
        handleLoadResult(null, volleyError);
        super.onRequestFailed(volleyError);
    }

    @Override
    protected void onResponse(NetworkResponse response, Object obj) {
        handleLoadResult(response, null);
        // Assumes obj is always a MovieResponse, which createRequest provides.
        MovieResponse dto = (MovieResponse) obj;
        // The carousel is updated only when the response has one; otherwise it keeps the previous
        // movies.
        if (dto.hasCarousel()) {
            movieAdapter.setMovies(dto);
        }

        super.onResponse(response, obj);

    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);

        if (resumed) {
            trackListView();
        } else {
            listViewTracked = false;
        }
    }

    @Override
    public void onMovieClicked(Movie movie) {
        // Falls back to position 0 when the movie is not found in the adapter.
        int index = 0;
        // Does nothing while the list is empty.
        if (getListItems() != null && getListItems().size() > 0) {
            BaseDetailAdapter adapter = (BaseDetailAdapter) getRecyclerHolder().getRecyclerView().getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {

                // Matched by identity, so it must be the same instance the adapter holds.
                if (adapter.getItem(i) == movie) {
                    index = i;
                    break;
                }
            }

            onItemClick(index, null, null, getRecyclerHolder().getRecyclerView());
        }
    }

    private class MovieViewHolder extends BaseNewsListFragment.NewsHolder {
        public MovieViewHolder(View root, int recyclerResId) {
            super(root, recyclerResId);

        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // Single-column vertical grid.
            return new GridLayoutManager(context, 1, 1, false);
        }

    }

    @Override
    protected String getAnalyticsScreen() {
        return "movie";
    }
}
