/*
 * Loads an AppList from the section URL and shows the apps in a three-column grid; tapping an app
 * opens its store listing. onLoadData calls loadSection, which first waits for the master feed:
 * onRootFeedLoaded stores the URL config and calls loadSection again. Each response replaces the
 * recycler adapter with a new VerticalAppsAdapter and hides the progress bar. Pull-to-refresh
 * forces a reload, and the spinner stops on error, on failure or on a page 1 response. A screen
 * view is tracked each time the fragment resumes.
 */
package com.ixvevel.np.shared.feed.list;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.request.JsonBodyModelRequest;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.apps.AppItem;
import com.ixvevel.np.data.model.apps.AppList;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.spacing.SpacingItemDecoration;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.utils.NavigationHelper;

public class NewsListFragment extends RecyclerFragment implements
        AdConfigListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves only as a gate showing that the master feed has loaded; the request URL comes from
     * sectionUri.
     */
    private UrlConfig urlConfig;
    private MasterFeedManager masterFeedManager;
    private String sectionObject;
    private Uri sectionUri;
    private PublicationId publicationId;

    @Override
    public void onRefresh() {
        loadSection(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();
        publicationId = BundleBuilder.getEdition(bundle);
        // Requires arguments with a "sectionUrl" string, because parsing a null value fails.
        sectionUri = Uri.parse(bundle.getString("sectionUrl"));
        masterFeedManager = MasterFeedManager.getMasterManager(getActivity());
        sectionObject = bundle.getString("sectionObject");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    protected void onRequestError(int cause) {
        super.onRequestError(cause);
        stopRefreshing();
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        super.onRequestFailed(error);
        stopRefreshing();
    }

    protected void stopRefreshing() {
        ListViewHolder vh = (ListViewHolder) getViewHolder();
        if (vh != null) {
            vh.swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadSection(false);
    }

    @Override
    protected RecyclerFragment.RecyclerHolder createViewHolder(View view) {
        return new ListViewHolder(view, R.id.recyclerView);
    }

    @Override
    protected void bindViewHolder(RecyclerFragment.RecyclerHolder holder, Bundle savedInstanceState) {
        super.bindViewHolder(holder, savedInstanceState);

        ListViewHolder vh = (ListViewHolder) holder;
        vh.swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Without a URL config it loads the master feed and returns; the reload happens in
     * onRootFeedLoaded.
     */
    protected void loadSection(boolean force) {
        if (urlConfig == null) {
            masterFeedManager.loadFeed(this);
            return;
        }

        final Class<?> modelClass = AppList.class;
        final String url = sectionUri.buildUpon().build().toString();
        @SuppressWarnings("unchecked")
        final VolleyRequest<?> request = new JsonBodyModelRequest(
                modelClass, url, this, this);
        // No retries: a failure surfaces at once to onRequestFailed, which stops the spinner.
        request.setMaxRetries(0);
        if (force) {
            // A forced load from pull-to-refresh switches the request to mode 1.
            request.setRequestMode(1);
        }

        dispatchRequest(request);
    }

    @Override
    protected boolean shouldHandleResponse(NetworkResponse response) {
        return false;
    }

    @Override
    protected VolleyRequest<?> prepareRequest(VolleyRequest request) {
        return request;
    }

    @Override
    protected void onResponseReceived(NetworkResponse response,
                                  Object data) {
        // Only a page 1 response stops the refresh spinner.
        final int page = response.rawResponse.request.getPage();
        if (page == 1) {
            stopRefreshing();
        }

        if (data instanceof AppList) {
            addNewsItems((AppList) data);
        }

        super.onResponseReceived(response, data);
    }

    /**
     * Builds a new adapter for every response, so the grid shows only the latest AppList, with
     * non-square icons.
     */
    private void addNewsItems(AppList data) {
        ListAdapter<AppItem> fAdapter = new VerticalAppsAdapter(
                R.layout.item_apps_vertical_list, false, publicationId);
        fAdapter.replaceAll(data.getApps());

        setRecyclerAdapter(fAdapter);

        hideProgress();
    }

    protected void hideProgress() {
        ListViewHolder vh = (ListViewHolder) getViewHolder();
        if (vh != null) {
            View progress = vh.progressBar;
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRootFeedError(VolleyError error) {
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder vh, View view,
                            RecyclerView rv) {
        // The clicked item is read from the current adapter, and only an AppItem opens a listing.
        final Object item = ((NetworkRecyclerAdapter) rv.getAdapter())
                .getItem(position);
        if (item instanceof AppItem) {
            NavigationHelper.openAppStoreListing(getActivity(), (AppItem) item, "");
        }
    }

    /**
     * @see #loadSection(boolean)
     */
    @Override
    public void onRootFeedLoaded(AppConfig appConfig) {
        urlConfig = appConfig.getUrls();
        loadSection(false);
    }

    /**
     * Builds the tracked name from the arguments. A non-empty sectionObject overrides the name
     * from its JSON, and a path is prefixed; for example, path "home" with name "Apps" tracks the
     * event "home/Apps/list".
     */
    private void trackScreenView() {
        if (isNotReady()) {
            return;
        }

        final String path = getArguments().getString("screenPath");
        String sectionName = getArguments().getString("sectionName");
        if (!TextUtils.isEmpty(sectionObject)) {
            sectionName = AppUtils.createItemFromJson(sectionObject).getName();
        }
        if (!TextUtils.isEmpty(path)) {
            sectionName = path + "/" + sectionName;
        }
        AnalyticsTracker.trackEvent(getActivity(), sectionName + "/list");
        AnalyticsTracker.trackNavigation(getActivity(), sectionName, true, false);
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        if (resumed) {
            trackScreenView();
        }
    }

    /**
     * Adds card-margin spacing to the list and looks up the progress bar and swipe layout, which
     * stopRefreshing and hideProgress read.
     */
    public class ListViewHolder extends RecyclerFragment.RecyclerHolder {
        public final View progressBar;
        public final SwipeRefreshLayout swipeRefresh;

        public ListViewHolder(View view, int listId) {
            super(view, listId);

            final int margin = (int) NewsListFragment.this.getResources()
                    .getDimension(R.dimen.default_card_margin);
            final RecyclerView rv = getRecyclerView();
            rv.addItemDecoration(new SpacingItemDecoration(margin, 2));

            progressBar = view.findViewById(R.id.progressbar);

            swipeRefresh = (SwipeRefreshLayout) view
                    .findViewById(R.id.swipeToRefresh);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // Three columns, scrolling vertically, not reversed.
            return new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        }

    }
}
