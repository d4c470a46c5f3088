/*
 * Loads one section feed as a FeedResponse. onLoadData first waits for the master config, then
 * builds a request for the "url" argument and queues it with a retry policy. A response is stored
 * in result and handed once to the registered listener, which is then cleared. A failure hides the
 * progress bar and sets loadFailed, and on a later resume the network error is shown if
 * hasPendingRequests still reports the section as unloaded. setLoading toggles the progress bar
 * held by LoadingHolder.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.core.fragment.RecyclerFragment;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;

import app.request.JsonBodyModelRequest;

public class PerpetualSectionFragment extends RecyclerFragment {
    /**
     * Called for at most one response, because onResponseReceived clears it after the call.
     */
    private OnSectionLoadedListener listener;
    /**
     * Stays null until a response arrives; hasPendingRequests treats a null result as not yet
     * loaded.
     */
    private Object result;
    /**
     * Set by onRequestFailed and read by setResumed to decide whether to show the network error.
     */
    private boolean loadFailed;

    private void setLoading(boolean loading){
        // Either the holder or its progress bar can be null, for example before the view exists;
        // setLoading then does nothing.
        if (getViewHolder()!=null && getViewHolder().progressBar != null) {
            getViewHolder().progressBar.setVisibility(loading?View.VISIBLE:View.GONE);
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        if (getActivity()==null){
            return;
        }
        setLoading(true);
        MasterFeedManager.getMasterManager(getActivity()).loadFeed(new AdConfigListener() {
            @Override
            public void onRootFeedLoaded(AppConfig appConfig) {
                // The config callback can arrive after the fragment has left its activity, and
                // then the result is dropped.
                if(getActivity() == null) return;

                // getArguments() must be non-null and should carry a "url" string, which is passed
                // to createRequest.
                String url = getArguments().getString("url");
                VolleyRequest<?> request = createRequest(url, appConfig.getUrls());

                getRequestManager().addWithRetryPolicy(request);
            }

            @Override
            public void onRootFeedError(VolleyError error) {
                if(getActivity() == null) return;
                onRequestFailed(error);
            }
        });
    }

    @Override
    protected boolean hasPendingRequests(VolleyError error) {
        // Reports a pending request only while isVisible2 holds, no result has arrived and the
        // base class also reports one.
        return isVisible2() && result == null && super.hasPendingRequests(error);
    }

    @Override
    protected RecyclerHolder createViewHolder(View view) {
        return new LoadingHolder(view, R.id.recyclerView);
    }

    protected VolleyRequest<?> createRequest(final String url, final UrlConfig urlConfig) {

        // The override attaches urlConfig as the data source of each FeedResponse that the request
        // instantiates.
        return new JsonBodyModelRequest<FeedResponse>(FeedResponse.class, url,this, this){
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, java.lang.InstantiationException {
                FeedResponse feedResponse = super.newModelInstance();
                feedResponse.setDataSource(urlConfig);
                return feedResponse;
            }
        };
    }

    @Override
    public void onItemClick(int position, RecyclerView.ViewHolder viewHolder, View view, RecyclerView recyclerView) {
        
    }

    @Override
    public LoadingHolder getViewHolder() {
        // The cast holds because createViewHolder returns a LoadingHolder.
        return (LoadingHolder) super.getViewHolder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_perpetual_scroll_section_loading;
    }

    public Object getResult() {
        return result;
    }

    public void setOnSectionLoadedListener(OnSectionLoadedListener _listener){
        this.listener = _listener;
    }

    public static interface OnSectionLoadedListener {
        void onSectionLoaded(PerpetualSectionFragment fragment, Object obj);
    }

    @Override
    protected void onRequestFailed(VolleyError error) {
        // The progress bar is hidden and loadFailed is set before the base failure handling runs.
        setLoading(false);
        loadFailed = true;
        super.onRequestFailed(error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResponseReceived(NetworkResponse response, Object m) {
        super.onResponseReceived(response, m);
        // result is stored even without a listener, so a listener registered after the response
        // never receives the call; the value can still be read through getResult.
        result = m;
        if (listener != null) {
            listener.onSectionLoaded(this, m);
            listener = null;
            // The progress bar is hidden here only when a listener received the response.
            if(getViewHolder()!=null){
                setLoading(false);
            }
        }
    }



    @Override
    protected void setResumed(final boolean visibleToUser) {
        super.setResumed(visibleToUser);
        // Passing null asks whether the section is still unloaded while visible; only then is the
        // error shown again.
        if (loadFailed && hasPendingRequests(null)) {
            showNetworkError();
            setLoading(false);
        }
    }

    public class LoadingHolder extends RecyclerFragment.RecyclerHolder {
        public final View progressBar;

        protected LoadingHolder(View v, int recyclerId) {
            super(v, recyclerId);
            progressBar = v.findViewById(R.id.progressbar);
        }

        @Override
        protected RecyclerView.LayoutManager createLayoutManager(Context context) {
            // Built from the fragment's activity rather than from the context passed in.
            return new LinearLayoutManager(getActivity());
        }
    }
}
