/*
 * Issues low-priority string requests tagged with a content id and, for logged requests, keeps
 * counters per id that are pushed to a weakly held listener. prefetch() creates or bumps the
 * counter, then either queues the request or, when the URL is already cached, counts a view at
 * once. onResponse and onError are reached only for logged requests, because unlogged ones get
 * null listeners, and they update the same counters by the request's tag. removePrefetch cancels
 * by that tag and drops the entries for the id from both maps.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.toolbox.StringRequest;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks prefetch requests by their tag (the prefetch key) and reports counters to weakly held listeners; subclasses
 * supply the progress object.
 */
public abstract class PrefetchManager implements NetworkResponse.ResponseListener, NetworkResponse.ErrorListener {

    /**
     * Shared request helper created under the name "prefetch"; it supplies the cache check, the
     * queues and cancel-by-tag.
     */
    private final NetworkRequest networkRequest;
    /**
     * Keyed by the request's tag, the prefetch key, which always starts with "prefetch"; entries
     * exist only for logged requests.
     */
    private final Map<String,PageCounters> prefetchInfos = new HashMap<>();
    /**
     * One weak listener per prefetch key; a cleared reference counts as absent in both addListener
     * and notifyPrefetchUpdate.
     */
    private final Map<String,WeakReference<ProgressListener>> listeners = new HashMap<>();

    public PrefetchManager(Context context){
        networkRequest = NetworkComponent.getNetworkManager(context).newRequest("prefetch");
    }

    /**
     * Builds the progress object through the subclass's createPrefetchData and maps the counters:
     * open count to total items, tap count to completed, view count to viewed, share count to
     * current index. Does nothing unless a live listener is registered for the id. Callers invoke
     * it only after finding a counter, which the unchecked pageInfo lookup relies on.
     */
    private void notifyPrefetchUpdate(String prefetchId){
        if(prefetchInfos !=null) {
            PageCounters pageInfo = null;
            if(listeners != null && listeners.containsKey(prefetchId)) {
                if(listeners.get(prefetchId) != null && listeners.get(prefetchId).get() != null){
                    pageInfo = prefetchInfos.get(prefetchId);
                    ReadingProgress data = createPrefetchData();
                    data.setArticleId(prefetchId);
                    data.setTotalItems(pageInfo.getOpenCount());
                    data.setCompletedItems(pageInfo.getTapCount());
                    data.setViewedItems(pageInfo.getViewCount());
                    data.setCurrentIndex(pageInfo.getShareCount());
                    listeners.get(prefetchId).get().onProgressChanged(data);
                }
            }
        }
    }

    /**
     * Each error adds one to the tap count of the matching key and notifies its listener.
     */
    @Override
    public void onError(VolleyError error) {
        try {
            // The same tag used in prefetch identifies the counter; any exception while
            // reading it is logged and ignored.
            String id = error.getRawResponse().request.getTag().toString();
            PageCounters counter = null;

            if(!TextUtils.isEmpty(id)) {
                counter  = prefetchInfos.get(id);
                if (counter != null) {
                    counter.incrementTapCount();
                    notifyPrefetchUpdate(id);
                }
            }
        }catch(Exception ex){
            AppLogger.printException(ex);
        }
    }
    /**
     * Must return a fresh progress object; notifyPrefetchUpdate fills it on every notification.
     */
    abstract public ReadingProgress createPrefetchData();

    /**
     * Snapshot of the counters for a key, or null when the key has no counter because it was never
     * logged or was removed. It builds a plain ReadingProgress instead of calling
     * createPrefetchData and sets no current index.
     */
    public ReadingProgress getPrefetchData(String id){
        if( prefetchInfos !=null && prefetchInfos.containsKey(id)) {
            PageCounters pageCounters = prefetchInfos.get(id);
            ReadingProgress data = new ReadingProgress();
            data.setArticleId(id);
            data.setTotalItems(pageCounters.getOpenCount());
            data.setCompletedItems(pageCounters.getTapCount());
            data.setViewedItems(pageCounters.getViewCount());
           return data;
        }
        return null;
    }

    /**
     * False for an empty URL; otherwise the answer comes from the helper's cache, which prefetch
     * uses to skip the network.
     */
    public boolean isPrefetched(String url){
        if(networkRequest == null || TextUtils.isEmpty(url)){
            return false;
        }else{
            return networkRequest.isCached(url);
        }

    }

    /**
     * Cancels queued requests carrying this tag, then drops the counter and the listener, so any
     * callback that still arrives for the id finds no counter and changes nothing.
     */
    public void removePrefetch(String id){
        if(prefetchInfos !=null) {
            networkRequest.cancelByTag(id);
            prefetchInfos.remove(id);
            listeners.remove(id);
        }
    }

    /**
     * url and contentId must both be non-empty; contentId becomes the tag and therefore the key.
     * isLog decides whether this class gets callbacks and counts; prefetch picks the image
     * loader's queue over the retrying add. Example: two logged calls for "prefetch_a", the second
     * made after the URL is cached, leave open count 2 and view count 2, one view from the first
     * response and one from the cache hit.
     */
    public void prefetch(String url,String contentId,boolean prefetch,boolean isLog) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(contentId)) {
            return;
        }

        VolleyRequest<String> request = null;
        if(isLog){
            request = new StringRequest(url,this,this);
        }else{
            request = new StringRequest(url, null, null);
        }
        // Low priority, with up to three retries.
        request.setPriority(VolleyRequest.Priority.LOW);
        request.setMaxRetries(3);
        request.setTag(contentId);

        String id;
        if(request.getTag() ==null){
            return;
        }
        id =request.getTag().toString();

        // Only requests whose tag starts with "prefetch" are handled; others are dropped
        // before any counting.
        if(!id.startsWith("prefetch")){
            return;
        }
        PageCounters counter = null;

        // Every logged call, repeats for the same key included, adds one to the open count; the
        // counter is created on first use.
        if(isLog) {
            if (prefetchInfos.containsKey(id)) {
                counter = prefetchInfos.get(id);
                counter.incrementOpenCount();
            } else {
                counter = new PageCounters();
                counter.incrementOpenCount();
                prefetchInfos.put(id, counter);
            }
        }

        // A cached URL is not requested again. For a logged call the cache hit counts as a view
        // and notifies the listener immediately.
        if (!isPrefetched(url)) {
            if (prefetch) {
                networkRequest.getImageLoader().getRequestQueue().add(request);
            } else {
                networkRequest.addWithRetryPolicy(request);
            }
        } else {
            if(counter!=null) {
                counter.incrementViewCount();
                notifyPrefetchUpdate(id);
            }
        }
    }

    /**
     * A live listener is kept as it is; a new one only fills a missing or garbage-collected entry.
     * It is held weakly, so the caller must keep its own reference.
     */
    public void addListener(String id, ProgressListener listener){
        if(listeners.get(id) == null || listeners.get(id).get() == null) {
            listeners.put(id,new WeakReference<>(listener));
        }
    }

    /**
     * Every response adds a view, and an unsuccessful one also adds to the share count. The share
     * count can therefore never exceed the view count.
     */
    @Override
    public void onResponse(NetworkResponse response, Object tag) {
        String id = response.rawResponse.request.getTag().toString();
        PageCounters pageCounters = null;
        if(!TextUtils.isEmpty(id)) {
            pageCounters = prefetchInfos.get(id);
            if(pageCounters!=null) {
                pageCounters.incrementViewCount();
                if (!response.isSuccess()) {
                    pageCounters.incrementShareCount();
                }
                notifyPrefetchUpdate(id);
            }
        }
    }
}
