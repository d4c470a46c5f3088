/*
 * Wraps the Volley HTTP library in a process-wide singleton that builds one cache, one network and
 * one shared static RequestQueue, and hands out requests already set up with the same retry policy
 * and response parser. On init, the cache is a disk cache or a no-op cache depending on the
 * device's low-memory flag. The network uses an OkHttp3 stack if that class can be loaded, else
 * HurlStack. Every StringRequest factory sends its reply through processResp, which decodes the
 * body, records the "geo" header and stops caching of large bodies. On top of this sit tag-guarded
 * image loading into ImageViews and a JSON auth call whose outcome goes to a listener.
 */
package in.slike.player.v3core.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BaseHttpStack;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.R;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.medialoader.MediaLoader;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Volley {
    private final String TAG = getClass().getName();
    /**
     * Filled by getCache, swapped for a NoCache when low memory is reported, and set to null by
     * handleOnDestroy.
     */
    Cache cache = null;
    Network network = null;
    private String strAppBaseURL = "";
    /**
     * The queue is static, so setRequestQueue can supply one before any instance exists, and
     * handleOnDestroy, which clears only the instance, leaves it in place.
     */
    private static Volley mInstance = null;
    private static RequestQueue mRequestQueue = null;
    private ImageLoader mImageLoader;
    /**
     * Held weakly so killCurrentRequestIfAny can cancel the last request built by the
     * four-argument getStringRequest without keeping that request alive.
     */
    private WeakReference<StringRequest> currentRequest = null;
    /**
     * True when getCache picked a NoCache or isLowMemory(true) was called.
     */
    private boolean lowMemory = false;

    @Deprecated
    private Volley(Context context) {
        super();
        // The cast picks the init overload that takes a RequestQueue, because a bare null would
        // match both overloads.
        init(context, (RequestQueue) null);
    }

    public void cancelRequest(Request request) {
        // Requests already cancelled are skipped, and null is ignored.
        if (request != null && !request.isCanceled())
            request.cancel();
    }

    /**
     * Runs inside parseNetworkResponse, and Volley decides whether to write the cache only after
     * parsing, so a 12,000-byte body gets setShouldCache(false) and is never stored, while a
     * 9,000-byte one still is.
     */
    private void disableCache(NetworkResponse networkResponse, Request request) {
        if (networkResponse != null) {
            byte[] data = networkResponse.data;
            if (data != null) {
                if (data.length > 10_000) {
                    request.setShouldCache(false);
                }
            }
        }

    }

    private Volley() {
        super();
        Context ctx = CoreUtilsBase.getLastContextUsingReflection();
        init(ctx, (RequestQueue) null);
    }

    /**
     * Synchronized lazy singleton; the context only matters on the first call, and later calls
     * return the existing instance whatever context is passed.
     */
    public static synchronized Volley get() {
        return get(CoreUtilsBase.getLastContextUsingReflection());
    }

    @Deprecated
    public static synchronized Volley get(final Context context) {
        if (mInstance == null) {
            mInstance = new Volley(context);
        }
        return mInstance;
    }

    @Deprecated
    public static void setRequestQueue(RequestQueue obj) {
        mRequestQueue = obj;
    }

    /**
     * Each of cache and network is built only while it is null, so repeat calls keep the existing
     * ones. A non-null queue argument replaces the shared static queue.
     */
    public void init(Context context, RequestQueue requestQueue) {
        if (context == null) {
            context = CoreUtilsBase.getLastContextUsingReflection();

            if (context == null) {
                return;
            }
        }

        // The application context is used for getCacheDir, so the cache never holds on to an
        // Activity.
        context = context.getApplicationContext();

        if (requestQueue != null) {
            mRequestQueue = requestQueue;
        }

        if (cache == null) {
            cache = getCache(context);
        }

        if (network == null) {
            try {
                // The stack is loaded by name and built with its no-argument constructor, and it
                // must be a BaseHttpStack. Any failure, including instantiation or the cast, falls
                // through to HurlStack.
                if (isClass("com.android.volley.toolbox.OkHttp3Stack")) {
                    Class<?> aClass = Class.forName("com.android.volley.toolbox.OkHttp3Stack");
                    Object o = aClass.newInstance();
                    network = new BasicNetwork((BaseHttpStack) o);
                } else {
                    network = new BasicNetwork(new HurlStack());
                }
            } catch (Exception e) {
                network = new BasicNetwork(new HurlStack());
            }
        }

        if (mRequestQueue == null)
            mRequestQueue = getRequestQueue();
    }

    /**
     * Always replaces network and cache. getRequestQueue builds a queue from them only if no
     * static queue exists yet, so an existing queue keeps the cache and network it was built with.
     * The closing init call then only reassigns that same queue.
     */
    public void init(Context context, BaseHttpStack httpStack) {
        if (context == null) {
            context = CoreUtilsBase.getLastContextUsingReflection();

            if (context == null) {
                return;
            }
        }

        context = context.getApplicationContext();

        network = new BasicNetwork(httpStack);

        cache = getCache(context);

        mRequestQueue = getRequestQueue();

        init(context, mRequestQueue);
    }

    /**
     * Sets lowMemory as a side effect. A missing context or the platform lowMemory flag both lead
     * to NoCache, and otherwise responses are cached under the app's cache directory.
     */
    private Cache getCache(Context context) {
        final Cache cacheL;
        if (context == null) {
            context = CoreUtilsBase.getLastContextUsingReflection();
        }

        ActivityManager.MemoryInfo availableMemory = CoreUtilsBase.getAvailableMemory();
        if (context != null) {
            if (availableMemory != null && availableMemory.lowMemory) {
                cacheL = new NoCache();
                lowMemory = true;
            } else {
                cacheL = new DiskBasedCache(context.getCacheDir());
                lowMemory = false;
            }
        } else {
            cacheL = new NoCache();
            lowMemory = true;
        }
        return cacheL;
    }

    /**
     * Only ClassNotFoundException maps to false, and Class.forName also runs the class's static
     * initialisation when it is found.
     */
    public boolean isClass(final String className) {
        try {
            Class.forName(className);
        } catch (final ClassNotFoundException cnfe) {
            return false;
        }
        return true;
    }

    public void initWithBaseURL(final String strBasePath) {
        this.strAppBaseURL = strBasePath;
    }

    /**
     * Goes through getRequestQueue, so the first add creates and starts the shared queue.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {

        // Built on the mRequestQueue field as it stands at first call. Android's LruCache counts
        // each entry as 1 by default, so at most 20 bitmaps stay in memory, keyed by URL.
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

                private final LruCache<String, Bitmap> cacheBmp = new LruCache<>(20);

                public Bitmap getBitmap(String url) {
                    return cacheBmp.get(url);
                }

                public void putBitmap(String url, Bitmap bmp) {
                    cacheBmp.put(url, bmp);

                }

            });
        }

        return mImageLoader;
    }

    public void clearCache() {
        if (cache != null) cache.clear();
    }

    public void cancelAllRequests() {
        // The filter returns true for every request, so everything queued or in flight on the
        // shared queue is cancelled.
        if (mRequestQueue != null)
            mRequestQueue.cancelAll(request -> {
                request.cancel();
                return true;
            });
    }

    /**
     * Returns a separate queue that shares this cache and network but is not started, so the
     * caller must call start() before requests run.
     */
    public RequestQueue getNewRequestQueue() {
        return new RequestQueue(cache, network);
    }

    /**
     * Created and started at most once per static queue, and later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(cache, network);
            mRequestQueue.start();
        }

        return mRequestQueue;
    }

    public void cancelRequestByTag(Object tag) {
        // A null tag is skipped because Volley rejects cancelAll with a null tag.
        if (mRequestQueue != null && tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    private DefaultRetryPolicy getRetryPolicy() {
        // Initial timeout of 10,000 ms and one retry. With a backoff multiplier of 1, Volley adds
        // timeout times multiplier before retrying, so the retry waits up to 20,000 ms.
        return new DefaultRetryPolicy(10000, 1, 1);
    }

    /**
     * Shared parser for every StringRequest built here. It decodes with the charset from the
     * response headers and always reports success, with a cache entry taken from the response's
     * cache headers.
     */
    private Response<String> processResp(final NetworkResponse response, final Request request) {

        String parsed = "";
        disableCache(response, request);

        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            final Map<String, String> headers = response.headers;
            if (headers != null) {
                // Called whenever a header map exists, even when it has no "geo" entry.
                CoreUtilsBase.setGeoCountry(headers.get("geo"));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            parsed = new String(response.data);
        }

        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /*
     * Invalidates the cached entry of a url once it is at least the given number of minutes old
     */
    public void invalidateURL(String _url, int minutesToCompare) {
        if (cache == null)
            return;

        if (cache.get(_url) != null && cache != null) {
            final Calendar calendar = Calendar.getInstance();
            long cacheDiff = getMinutesDifference(cache.get(_url).serverDate, calendar.getTimeInMillis());
            if (cacheDiff >= minutesToCompare) {
                cache.invalidate(_url, true);
            }
        }
    }

    private long getMinutesDifference(long eventDate, long currentDate) {
        long diff = currentDate - eventDate;
        // Integer division truncates, so 119,999 ms counts as 1 minute.
        return diff / (60 * 1000);
    }

    @SuppressLint("TrulyRandom")
    private void handleSSLHandshake() {
        // Builds a context from the platform default trust managers and installs it as the default
        // socket factory for HttpsURLConnection. Any failure leaves the default unchanged and is
        // swallowed.
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

    public void killCurrentRequestIfAny() {
        if (currentRequest != null && currentRequest.get() != null) {
            cancelRequest(currentRequest.get());
        }

        // The reference is cleared afterwards, so later calls do nothing until the four-argument
        // getStringRequest builds another request.
        if (currentRequest != null) {
            if (currentRequest.get() != null)
                currentRequest.get().cancel();

            currentRequest = null;
        }
    }

    public void handleOnDestroy() {
        // After this, get() builds a fresh instance, whose init reuses the surviving static queue.
        if (mInstance != null) {
            mInstance = null;
        }

        killCurrentRequestIfAny();

        cache = null;
        network = null;

        mImageLoader = null;
    }

    public void moveToSSL() {
        if (strAppBaseURL.contains("http://"))
            strAppBaseURL = strAppBaseURL.replace("http:", "https:");
    }

    public String getAppBaseURL() {
        return strAppBaseURL;
    }

    /**
     * Volley encodes getParams as the form body for POST and PUT. An empty headers map falls back
     * to the library default headers, and headers must not be null because isEmpty is called on
     * it.
     */
    public StringRequest getStringRequest(int method, String url, final Response.Listener<String> listener, Response.ErrorListener errorLisi, final Map<String, String> params, final Map<String, String> headers) {
        StringRequest stringRequest = new StringRequest(method, url, listener, errorLisi) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers.isEmpty())
                    return super.getHeaders();

                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return processResp(response, this);
            }
        };

        stringRequest.setRetryPolicy(getRetryPolicy());
        return stringRequest;
    }

    public StringRequest getStringRequest(int method, String url, final Response.Listener<String> listener, Response.ErrorListener errorLisi, final Map<String, String> params) {
        StringRequest stringRequest = new StringRequest(method, url, listener, errorLisi) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return processResp(response, this);
            }
        };

        stringRequest.setRetryPolicy(getRetryPolicy());
        return stringRequest;
    }

    /**
     * The params string is sent as a UTF-8 JSON body, and a null string sends no body. The header
     * map is returned as given, with no default fallback.
     */
    public StringRequest getStringRequest(int method, String url, final Response.Listener<String> listener, Response.ErrorListener errorLisi, final String params, final Map<String, String> reqheaders) {
        StringRequest stringRequest = new StringRequest(method, url, listener, errorLisi) {
            @Override
            public byte[] getBody() {
                byte[] data = null;
                try {
                    if (params != null)
                        data = params.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                return data;
            }

            @Override
            public Map<String, String> getHeaders() {
                return reqheaders;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return processResp(response, this);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        stringRequest.setRetryPolicy(getRetryPolicy());
        return stringRequest;
    }

    /**
     * The caller supplies the raw body bytes and their content type unchanged; authUser uses this
     * overload.
     */
    public StringRequest getStringRequest(int method, String url, final Response.Listener<String> listener, Response.ErrorListener errorLisi, final byte[] body, final String contentType) {
        StringRequest stringRequest = new StringRequest(method, url, listener, errorLisi) {
            @Override
            public String getBodyContentType() {
                return contentType;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return processResp(response, this);
            }
        };
        stringRequest.setRetryPolicy(getRetryPolicy());
        return stringRequest;
    }

    /**
     * The only factory that records its request as currentRequest, replacing any earlier one so
     * only the newest can be killed.
     */
    public StringRequest getStringRequest(int method, String url, final Response.Listener<String> listener, Response.ErrorListener errorLisi) {
        final StringRequest mPsRequest = new StringRequest(method, url, listener, errorLisi) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return super.getHeaders();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return processResp(response, this);
            }
        };

        mPsRequest.setRetryPolicy(getRetryPolicy());
        currentRequest = new WeakReference<>(mPsRequest);
        return mPsRequest;
    }

    /**
     * Volley's URL-only StringRequest constructor issues a GET.
     */
    public StringRequest getStringRequest(String url, final Response.Listener<String> listener, Response.ErrorListener errorLisi) {
        StringRequest stringRequest = new StringRequest(url, listener, errorLisi) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return processResp(response, this);
            }
        };
        stringRequest.setRetryPolicy(getRetryPolicy());
        return stringRequest;
    }

    public void loadImage(final String imgURL, final ImageView imgV, final int errResourceID,
                          boolean hideOnError) {

        // An http or https URL is fetched through the queue. Any other string is treated as a
        // decimal resource id, and a non-numeric one makes parseInt throw NumberFormatException.
        if (imgURL.startsWith("http:") || imgURL.startsWith("https:")) {
            // Tagging the view with the URL lets each callback check that the view has not since
            // been given another URL, so a late reply for an old URL is dropped.
            imgV.setTag(imgURL);

            // Width and height of 0 ask ImageRequest for the bitmap at its decoded size without
            // scaling.
            ImageRequest ir = new ImageRequest(imgURL, bitmap -> {
                Object ver = imgV.getTag();
                if (ver.equals(imgURL)) {
                    imgV.setImageBitmap(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.FIT_XY, null, error ->
            {
                Object ver = imgV.getTag();
                if (ver.equals(imgURL)) {
                    // hideOnError wins over the error image, and an errResourceID of -1 leaves the
                    // view unchanged.
                    if (hideOnError) {
                        imgV.setVisibility(View.GONE);
                    } else if (errResourceID != -1) {
                        imgV.setImageResource(errResourceID);
                    }
                }
            });
            addToRequestQueue(ir);

        } else {
            final int resID = Integer.parseInt(imgURL);
            imgV.setImageResource(resID);
        }
    }

    public void loadImageResource(final int resource, final ImageView imgV) {
        imgV.setImageResource(resource);
    }

    public boolean isLowMemory() {
        return lowMemory;
    }

    /**
     * Passing true clears the current cache and the MediaLoader cache, then switches to a NoCache.
     * A queue already built keeps the cache it was given, and passing false does not bring back a
     * disk cache.
     */
    public void isLowMemory(boolean lowMemory) {
        if (lowMemory) {
            if (cache != null) {
                cache.clear();
            }
            Context ctx = CoreUtilsBase.getLastContextUsingReflection();
            MediaLoader.get(ctx).clearCache();
            cache = new NoCache();
        }
        this.lowMemory = lowMemory;
    }

    public void authUser(Stream stream, MediaConfig config, IGenericListener iGenericListener) {

        // Takes the auth base URL from the stream and the id and passcode from the config.
        authUser(stream.getAurl(), config.getId(), config.getPassCode(), iGenericListener);
    }

    public void authUser(String aurl, String mid, String passCode, IGenericListener iGenericListener) {


        // "auth" is appended directly, so aurl must end with a path separator.
        final String url = aurl + "auth";
        JSONObject jsonObject = new JSONObject();

        ConfigLoader.get().getUserConfig();

        try {

            jsonObject.put("userid", "guest");
            jsonObject.put("evtid", mid);
            jsonObject.put("name", "guest");
            jsonObject.put("passcode", passCode);

            // Requests go through the shared singleton, not necessarily this instance.
            final Volley mVolley = Volley.get(CoreUtilsBase.getLastContextUsingReflection());
            Request<?> getCPRequest = mVolley.getStringRequest(Request.Method.POST, url,
                    response -> {
                        try {

                            JSONObject object = new JSONObject(response);
                            // A reply without "code" counts as 404. Only code 200 with a "token"
                            // field reports success, as onLoaded(token, null). Every other reply
                            // reports an SAException carrying the server "msg", or a stock
                            // message, and the code.
                            int code = object.optInt("code", 404);
                            if (code == 200) {
                                if (object.has("token")) {
                                    if (iGenericListener != null) {
                                        iGenericListener.onLoaded(object.optString("token", ""), null);
                                    }
                                } else {
                                    if (iGenericListener != null) {
                                        iGenericListener.onLoaded(null, new SAException(object.optString("msg", CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong)), code));
                                    }
                                }
                            } else {
                                if (iGenericListener != null) {
                                    iGenericListener.onLoaded(null, new SAException(object.optString("msg", CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong)), code));
                                }
                            }

                        } catch (JSONException e) {
                            if (iGenericListener != null) {
                                iGenericListener.onLoaded(null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong), 404));
                            }
                        }
                    }, error -> {
                if (iGenericListener != null) {
                    iGenericListener.onLoaded(null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_network_error1), 404));
                }
            }, jsonObject.toString().getBytes("utf-8"), "application/json; charset=utf-8");
            // Keeps the auth reply out of the cache whatever its size.
            getCPRequest.setShouldCache(false);

            mVolley.addToRequestQueue(getCPRequest);
        } catch (Exception e) {
            if (iGenericListener != null) {
                iGenericListener.onLoaded(null, new SAException(CoreUtilsBase.getStrResByID(R.string.slk_something_went_wrong), 404));
            }
        }
    }

}
