/*
 * Volley GET request whose model parses the raw response bytes itself, with a flag that asks it to
 * skip ads. The flag is worked out per response from the cache entry and the forceRefresh setting.
 * Beyond that, the class mostly carries paging and ad-slot values (page, section, slot count,
 * timestamp and others) that callers set and read back. Of these, parsing uses only page, for
 * logging, plus trackingEnabled and forceRefresh.
 */
package app.request;

import com.ixvevel.ctn.exceptions.CTNNoFillErrorException;
import com.android.volley.Cache;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.ParseError;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixvevel.np.data.model.ResponseModel;
import com.ixvevel.np.nplogger.AppLogger;

/**
 * Request for a {@link ResponseModel}; cached responses older than 30 minutes, or
 * forced refreshes, are parsed with ads skipped.
 * @param <T>
 */
public class PageModelRequest<T extends ResponseModel> extends VolleyRequest<T> {
    /**
     * Changed only through setSkipAds; the per-response decision in parseNetworkResponse uses a
     * local variable of the same name and never writes this field.
     */
    private boolean skipAds;
    private boolean hasMore;
    private int page;
    private String title;
    private String sourceUrl;
    private String section;
    private String adSlot;
    private int slotCount;
    private int sectionIndex;
    private long timestamp;
    /**
     * Raw listener type; deliverResponse passes it the response and the parsed model.
     */
    private final NetworkResponse.ResponseListener responseListener;
    private final Class<T> modelClass;
    private boolean adsEnabled;
    private boolean forceRefresh;
    private boolean trackingEnabled=false;
    public PageModelRequest(Class<T> clz, String url, NetworkResponse.ResponseListener responseListener, NetworkResponse.ErrorListener listener) {
        super(Method.GET, url, listener);
        this.responseListener = responseListener;
        this.modelClass = clz;
    }
    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }
    /**
     * Parsing never reads hasMore; it is only stored for callers of getHasMore.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public boolean getSkipAds() {
        return skipAds;
    }
    public boolean getHasMore() {
        return hasMore;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawResponse response) {
        try {

            T t=newModelInstance();
            // The model's retry count is the request's sequence number plus one.
            t.setRetryCount(getSequence()+1);
            Cache.Entry entry=null;
            boolean skipAds =false;

                // Without a cache entry, skipAds stays false.
                entry = getCacheEntry();
                // For example, a not-modified response whose entry's serverDate is 40 minutes old
                // gives 2400000 > 1800000, so ads are skipped; at 20 minutes (1200000) they are
                // kept.
                if(entry!=null) {
                    // cached responses older than 30 minutes are parsed without ads
                    skipAds = response.notModified&&System.currentTimeMillis() - entry.serverDate > 1800000;
                }


            AppLogger.debug("CPStack", "response isCached:" + response.notModified + " url: " + getUrl() + " request ID: " + getSequence() + " page: " + page + " skipAds:" + skipAds);
            t.setTrackingEnabled(trackingEnabled);
            // forceRefresh also skips ads, whatever the cache age.
            t.parseResponse(response.data, skipAds || forceRefresh);


            return NetworkResponse.success(response, t, HttpHeaderParser.parseCacheHeaders(response));

            } catch (CTNNoFillErrorException e) {
            AppLogger.printException( e);
            AppLogger.debug("CPStack","CTNNoFillErrorException: page: "+page);
            // Adds stop_requests=true to the response headers before the error is built, so the
            // flag travels with the ParseError's response; other parse failures do not set it.
            response.headers.put("stop_requests","true");
            return NetworkResponse.error(new ParseError(response, e));
        } catch (Exception e) {
            AppLogger.printException(e);
            AppLogger.debug("CPStack","ParseError: page: "+page);
            return NetworkResponse.error(new ParseError(response, e));
            }
    }

    /**
     * Sets hasMore to true when state is 1; any other value leaves it unchanged.
     */
    public void V(int state) {
        if(state==1){
            setHasMore(true);
        }
    }

    /**
     * Creates the model through Class.newInstance, so T needs an accessible no-argument
     * constructor; a failure is caught as a ParseError.
     */
    protected T newModelInstance() throws IllegalAccessException, InstantiationException {
        return modelClass.newInstance();
    }

    @Override
    protected void deliverResponse(NetworkResponse<T> response, T result) {
        responseListener.onResponse(response, result);
    }
    public String getTitle() {
        return title;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public int getPage() {
        return page;
    }

    public String getSection() {
        return section;
    }

    public String getAdSlot() {
        return adSlot;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean getAdsEnabled() {
        return adsEnabled;
    }

    public void setSkipAds(boolean skipAds) {
        this.skipAds = skipAds;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setAdSlot(String adSlot) {
        this.adSlot = adSlot;
    }

    private int pageSize;

    /** The page size a paged list asks for (its refresh mode picks it). */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }
}
