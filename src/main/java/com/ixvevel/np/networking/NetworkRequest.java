/*
 * Binds a request queue, an image loader and a default tag so that one screen can enqueue
 * requests, read cached responses and cancel its own requests as a group. addRequest stamps
 * untagged requests with that tag, which lets cancel() drop them through the queue's cancelAll.
 * addWithRetryPolicy chooses timeout and retry settings from the connectivity monitor's count
 * before delegating to addRequest.
 */
package com.ixvevel.np.networking;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;

public class NetworkRequest {

    private final ImageLoader imageLoader;
    private final RequestQueue queue;
    private final String tag;


    public NetworkRequest(ImageLoader imageLoader,
                          RequestQueue queue, String fragmentTag) {
        this.imageLoader = imageLoader;
        this.queue = queue;
        this.tag = fragmentTag;
    }

    public void cancel() {
        cancelByTag(tag);
    }


    public void cancelByTag(String tag) {
        queue.cancelAll(tag);
    }


    public void cancelRequest(Request<?> request) {
        request.cancel();
    }


    public Cache.Entry getCachedResponse(String cacheKey) {
        // A null or empty key, or a missing queue, returns null without touching the cache.
        if (!TextUtils.isEmpty(cacheKey) && queue != null) {
            return queue.getCache().get(cacheKey);
        }
        return null;
    }


    public ImageLoader getImageLoader() {
        return imageLoader;
    }


    public boolean isCached(String cacheKey) {
        if (!TextUtils.isEmpty(cacheKey) && queue != null) {
            return queue.getCache().get(cacheKey) != null;
        }
        return false;
    }


    /**
     * Volley grows each retry's timeout by timeout times the multiplier: counts 1, 2, 4 and 7 give
     * 5 s, 20 s and 80 s; count 3 gives 20 s then 80 s; every other count, including 0, gives 10
     * s, 30 s and 90 s.
     */
    public void addWithRetryPolicy(Request<?> request) {
        int retry = NetworkManager.getInstance().getCount();
        DefaultRetryPolicy retryPolicy;
        if (retry == 1 || retry == 2) {
            retryPolicy = new DefaultRetryPolicy(5000, 2, 3f);
            addRequest(request, retryPolicy);
        } else if (retry == 3) {
            retryPolicy = new DefaultRetryPolicy(20000, 1, 3f);
            addRequest(request, retryPolicy);
        } else if (retry == 4 || retry == 7) {
            retryPolicy = new DefaultRetryPolicy(5000, 2, 3f);
            addRequest(request, retryPolicy);
        } else {
            retryPolicy = new DefaultRetryPolicy(10000, 2, 2f);
            addRequest(request, retryPolicy);
        }
    }


    public void addRequest(Request<?> request, RetryPolicy policy) {
        request.setRetryPolicy(policy);

        // A tag that is already set is kept, so such a request is not removed by cancel().
        if (request.getTag() == null) {
            request.setTag(tag);

        }

        queue.add(request);
    }
}
