/*
 * Builds and shares Volley request queues: a default queue with its own image queue and loader,
 * plus a flash-news queue and image loader, and hands out NetworkRequest wrappers bound to them.
 * The default pair is created on the first construction and cached in a static map under
 * "default", so later instances reuse it, while the flash-news pair lives in static fields. Each
 * of the four queues gets its own HTTP stack from createRequestStack, which also subscribes that
 * stack to connectivity changes. The remaining helpers clear, invalidate and measure those queues'
 * caches.
 */
package com.ixvevel.np.networking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.ixvevel.np.android.volley.NotifyingExecutorDelivery;
import com.ixvevel.np.android.volley.toolbox.HurlStack;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;
import com.ixvevel.np.android.volley.toolbox.Volley;
import com.ixvevel.np.android.volley.toolbox.NetworkAwareHttpStack;
import com.ixvevel.np.shared.R;

import okhttp3.OkHttpClient;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Request queue manager
 */
public class VolleyRequestManager implements NotifyingExecutorDelivery.Listener {
    /**
     * Static, so every instance shares the pair stored under "default"; no other key is written.
     */
    private static final Map<String, Map.Entry<RequestQueue, ImageLoader>> instances = new HashMap<>();
    private static RequestQueue flashNewsQueue;
    private static ImageLoader flashNewsImageLoader;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    public VolleyRequestManager(Context context) {

        Map.Entry<RequestQueue, ImageLoader> instance = instances.get("default");

        if (instance != null) {
            requestQueue = instance.getKey();
            imageLoader = instance.getValue();
        } else {
            requestQueue = createDefaultQueue(context);
            imageLoader = createImageLoader(context);
            // The default queue starts at once, while its image queue starts after the 2-second
            // delay set in createImageLoader.
            requestQueue.start();
            instances.put("default", new AbstractMap.SimpleEntry<>(requestQueue, imageLoader));
        }

        // This runs on every construction: the flash-news objects are built only once, but start()
        // is called each time, and Volley's start stops any running dispatchers before launching
        // new ones.
        initQueues(context);


    }

    private void initQueues(Context context) {
        if (flashNewsQueue == null) {
            flashNewsQueue = createFlashNewsQueue(context);
        }
        if (flashNewsImageLoader == null) {
            flashNewsImageLoader = createFlashNewsImageLoader(context);
        }

        flashNewsQueue.start();
    }

    private RequestQueue createDefaultQueue(Context context) {

        int threadPoolSize = prepareNetwork(context);
        NetworkAwareHttpStack stack = createRequestStack(context);
        // 10 * 1024 * 1024 is 10,485,760 bytes.
        int cacheSize = 10 * 1024 * 1024;
        boolean diskCache = true;
        boolean memoryCache = true;
        // Delivery posts results to the main thread and reports them to this object's
        // onResponseDelivered and onErrorDelivered callbacks.
        NotifyingExecutorDelivery delivery = new NotifyingExecutorDelivery(new Handler(Looper.getMainLooper()), this);
        return Volley.newRequestQueue(context, stack, "volley", threadPoolSize, cacheSize, diskCache, memoryCache, delivery);
    }

    private RequestQueue createFlashNewsQueue(Context context) {

        NetworkAwareHttpStack stack = createRequestStack(context);
        int threadPoolSize = 1;
        int cacheSize = 1024 * 1024;
        boolean diskCache = true;
        boolean memoryCache = true;
        NotifyingExecutorDelivery delivery = new NotifyingExecutorDelivery(new Handler(Looper.getMainLooper()), this);
        return Volley.newRequestQueue(context, stack, "flashnewsvolley", threadPoolSize, cacheSize, diskCache, memoryCache, delivery);
    }


    private ImageLoader createFlashNewsImageLoader(Context context) {
        NetworkAwareHttpStack stack = createRequestStack(context);
        int threadPoolSize = 1;
        int cacheSize = 1024 * 1024;
        boolean diskCache = false;
        boolean memoryCache = false;
        RequestQueue reqQueue = Volley.newRequestQueue(context, stack, "flashnewsvolleyImages", threadPoolSize, cacheSize, diskCache, memoryCache, null);
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one; the queue starts 2000 ms later.
        new Handler().postDelayed(reqQueue::start, 2000);
        // The memory cache gets the same 1,048,576 bytes, so a single 512x512 ARGB_8888 bitmap
        // fills it.
        return new ImageLoader(reqQueue, new BitmapLruCache(cacheSize));

    }


    private ImageLoader createImageLoader(Context context) {

        NetworkAwareHttpStack stack = createRequestStack(context);
        int threadPoolSize = 3;
        int cacheSize = 20 * 1024 * 1024;
        boolean diskCache = false;
        boolean memoryCache = false;


        RequestQueue reqQueue = Volley.newRequestQueue(context, stack, "volleyImages", threadPoolSize, cacheSize, diskCache, memoryCache, null);

        new Handler().postDelayed(reqQueue::start, 2000);

        // The bitmap memory cache is 10 MiB, separate from the 20 MiB value passed to the image
        // queue.
        return new ImageLoader(reqQueue, new BitmapLruCache(10 * 1024 * 1024));
    }


    private long getImageCacheSize() {
        // Returns 0 when the loader, its queue or its cache is missing.
        return imageLoader != null && imageLoader.getRequestQueue() != null && imageLoader.getRequestQueue().getCache() != null ? Volley.sizeOf(imageLoader.getRequestQueue().getCache()) : 0;
    }

    private long getFlashNewsCacheSize() {
        return flashNewsQueue != null && flashNewsQueue.getCache() != null ? Volley.sizeOf(flashNewsQueue.getCache()) : 0;
    }

    /**
     * Configures the shared NetworkManager with the context as a side effect, and returns a fixed
     * pool size of 5 threads for the default queue.
     */
    private int prepareNetwork(Context context) {
        NetworkManager manager = NetworkManager.getInstance();
        manager.configure(context);
        return 5;
    }


    public void clearCache() {
        if (requestQueue != null && requestQueue.getCache() != null) {
            requestQueue.getCache().clear();
        }
    }


    public void clearImageCache() {
        if (imageLoader != null && imageLoader.getRequestQueue() != null && imageLoader.getRequestQueue().getCache() != null) {
            imageLoader.getRequestQueue().getCache().clear();
        }
    }


    /**
     * A null or empty key, or "allurl" in any letter case, clears the whole default cache; any
     * other key removes only that entry. The image cache is cleared in every case.
     */
    public void invalidate(String fragmentKey) {
        if (requestQueue != null && requestQueue.getCache() != null) {
            if (TextUtils.isEmpty(fragmentKey) || "allurl".equalsIgnoreCase(fragmentKey)) {
                requestQueue.getCache().clear();
            } else {
                requestQueue.getCache().remove(fragmentKey);
            }
        }
        clearImageCache();
    }


    public void trimMemory() {
        imageLoader.clearAll();
    }


    public long getCacheSize() {
        return requestQueue != null && requestQueue.getCache() != null ? Volley.sizeOf(requestQueue.getCache()) : 0;
    }


    /**
     * Counts only the default image cache and the flash-news cache; getCacheSize reports the
     * default queue's cache separately.
     */
    public long getTotalCacheSize() {
        return getImageCacheSize() + getFlashNewsCacheSize();
    }

    public NetworkAwareHttpStack createRequestStack(final Context context) {
        OkHttpClient.Builder builder =  new OkHttpClient().newBuilder();
        long networkTimeOut = 10L;
        // Connections time out after 10 seconds and reads after 60; failed connections are
        // retried, and redirects between HTTP and HTTPS are followed.
        builder.connectTimeout(networkTimeOut, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .readTimeout(60L, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true);

        NetworkAwareHttpStack stack;
        // In test builds the proxy from resources is set on the OkHttp client and ProxyHttpStack
        // adds its own fixed local proxy; otherwise a non-null HttpStackConfig client is used, and
        // failing that the default builder and HurlStack.
        if (context.getResources().getBoolean(R.bool.running_test)) {
            applyProxy(context, builder);
            stack = createStack(builder.build(), new ProxyHttpStack());
        } else if (HttpStackConfig.getProxy() != null) {
            stack = createStack(HttpStackConfig.getProxy(), new HurlStack(null,HttpStackConfig.getSslSocketFactory()));
        } else {
            stack = createStack(builder.build(), new HurlStack());
        }

        // Copied into a final local so the lambda below can capture it.
        final NetworkAwareHttpStack finalStack = stack;
        // Each call adds another listener that the manager keeps. The lambda implements
        // NetworkListener.onNetworkChanged, so its second argument carries the connected flag, not
        // a change flag, and both arguments are ignored.
        NetworkManager.getInstance().addListener((networkInfo, isNetworkChanged) -> {
            // Each connectivity change runs the stack's onNetworkChanged() on a new background thread, and any
            // failure is only printed.
            new Thread(() -> {
                    try {
                        finalStack.onNetworkChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
            }).start();
        });
        return stack;
    }

    protected NetworkAwareHttpStack createStack(OkHttpClient client,NetworkAwareHttpStack stack){
        throw null;
    }

    /**
     * Reads the static flash-news fields that initQueues filled during construction.
     */
    public NetworkRequest newFlashNewsRequest(String tag) {
        return new NetworkRequest(flashNewsImageLoader, flashNewsQueue, tag);
    }

    public NetworkRequest newRequest(String tag) {
        return new NetworkRequest(imageLoader, requestQueue, tag);
    }

    /**
     * Both NotifyingExecutorDelivery instances report here, and the results are ignored.
     */
    @Override
    public void onResponseDelivered(Request<?> request, Response<?> response, Object relatedObject) {
    }

    @Override

    public void onErrorDelivered(Request<?> request, VolleyError error) {
    }


    public boolean isOffline() {
        return false;
    }

    /**
     * Host and port come from resources; createUnresolved leaves name lookup until the connection
     * is made. The builder passed in is changed in place and returned.
     */
    public OkHttpClient.Builder applyProxy(Context context, OkHttpClient.Builder builder) {
        int port = context.getResources().getInteger(R.integer.proxy_port);
        String host = context.getResources().getString(R.string.proxy_host);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
        builder.proxy(proxy);
        return builder;
    }
}
