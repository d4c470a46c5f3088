/*
 * Connects the IMA SDK to the player's ad status reporting, and rebuilds ad tag URLs with
 * targeting values taken from page and stream config. setAdsLoader registers this object on the
 * loader and creates the shared AdsStatus. onAdsManagerLoaded then registers it on the manager, so
 * later ad events and errors reach onAdEvent and onAdError. Each callback writes a numeric state
 * code and any ad details into that one AdsStatus and passes it to IAdStatus.onEvent. getVastURL
 * fills descURL, title and dur for the getters, and release detaches every listener and reports a
 * final result.
 */
package in.slike.player.v3.ads;

import android.text.TextUtils;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;

import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PageConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class IMAEventsHandler implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener,
        AdsLoader.AdsLoadedListener {

    /**
     * One mutable status object, created in setAdsLoader and reused for every report, so fields
     * copied from an earlier ad stay until overwritten.
     */
    private AdsStatus state;
    private MediaConfig config;
    private String prefetchID;
    private AdObject adObject;
    private IAdStatus adStatus;
    private AdsManager adsManager;
    private AdsLoader adsLoader;
    /**
     * descURL, title and dur are set only by getVastURL; dur is in whole seconds.
     */
    private String descURL = "";
    private String title = "";
    private int dur = 0;

    public IMAEventsHandler(MediaConfig config, String prefetchID, AdObject adObject) {
        this.prefetchID = prefetchID;
        this.config = config;
        this.adObject = adObject;
    }

    /**
     * Leaves prefetchID and adObject null.
     */
    public IMAEventsHandler(MediaConfig config) {
        this.config = config;
    }

    public void setAdStatus(IAdStatus adStatus) {
        this.adStatus = adStatus;
    }


    /**
     * Produces the raw custom targeting string, for example
     * "pid=5&section=a%2Ca_b&vendor=prefetch&…&correlator=<millis>". The vendor stays "prefetch"
     * unless the media config resolves to a stream with a non-empty vendor. A null sgParams,
     * package name or description URL throws inside the try, so the result is "" rather than a
     * partial string.
     */
    private String buildCustomParam(PageConfig pageConfig) {
        String adParams = "";
        try {
            String vendor = "prefetch";
            if (config != null) {
                Stream stream = ConfigLoader.get().getStream(config.getId());
                if (stream != null && !TextUtils.isEmpty(stream.getVendor())) {
                    vendor = stream.getVendor();
                }
            }

            String section = pageConfig.getSection();
            String sgParams = pageConfig.getSgParams();
            String appPackage = CoreUtilsBase.getAppPackageName();
            String descriptionURL = pageConfig.getDescriptionURL();


            StringBuilder custParam = new StringBuilder();
            custParam.append("pid").append("=").append(pageConfig.getPid());
            custParam.append("&");
            custParam.append("section").append("=");
            // An empty section still emits the key, with "_" as its value.
            if (getCustomSection(section).isEmpty()) {
                custParam.append("_");
            } else {
                custParam.append(getCustomSection(section));
            }
            if (!vendor.isEmpty()) {
                custParam.append("&vendor=").append(vendor);
            }
            if (!sgParams.isEmpty()) {
                custParam.append("&sg=").append(sgParams);
            }
            if (!appPackage.isEmpty()) {
                custParam.append("&url=").append(appPackage);
            }
            if (!descriptionURL.isEmpty()) {
                custParam.append("&description_url=").append(descriptionURL);
            }
            // The current time in milliseconds makes each built string differ between calls.
            custParam.append("&").append("correlator").append("=").append(System.currentTimeMillis());

            adParams = custParam.toString();

        } catch (Exception ex) {
            // Any failure yields empty custom params
        }
        return adParams;
    }


    // Builds up to two cumulative section levels, e.g. "a.b.c" -> "a%2Ca_b"
    public String getCustomSection(String section) {
        // One level, such as "news", gives "news" with no separator, and levels past the second
        // are dropped.
        if (section == null) return "";
        if (section.isEmpty()) return "";
        String[] secs = section.split("\\.");
        StringBuilder sb = new StringBuilder();
        StringBuilder apnd = new StringBuilder();
        int apndLen = secs.length;

        if (apndLen > 0) {
            if (apndLen > 2) apndLen = 2;

            for (int l = 0; l < apndLen; l++) {
                // apnd is rebuilt from secs[0] on each pass, so level l joins the first l+1 parts
                // with "_".
                if (apnd.length() > 0) apnd.setLength(0);
                for (int i = 0; i <= l; i++) {
                    apnd.append(secs[i]);
                    if (i < l)
                        apnd.append("_");
                }
                sb.append(apnd);
                if (l < apndLen - 1)
                    sb.append("%2C");
            }
        }
        return sb.toString();
    }

    /**
     * Escapes the separators so the whole custom string becomes a single query value, e.g.
     * "pid=5&section=a" becomes "pid%3D5%26section%3Da".
     */
    private String doEncodingConversion(String param) {
        // The "%2C" already written by getCustomSection has no bare separator, so it passes
        // through unchanged.
        String encoded = param;
        if (encoded.contains("=")) {
            encoded = encoded.replace("=", "%3D");
        }
        if (encoded.contains("&")) {
            encoded = encoded.replace("&", "%26");
        }
        if (encoded.contains(",")) {
            encoded = encoded.replace(",", "%2C");
        }
        return encoded;
    }

    @Override
    public void onAdEvent(AdEvent event) {
        // LOADED, STARTED and the two content requests report only the code. The other listed
        // types also copy the ad's details. Unlisted types are ignored.
        switch (event.getType()) {
            case LOADED:
                sendEvent(23);
                break;
            case STARTED:
                sendEvent(35);
                break;
            case CONTENT_PAUSE_REQUESTED:
                sendEvent(24);
                break;
            case CONTENT_RESUME_REQUESTED:
                sendEvent(25);
                break;
            case FIRST_QUARTILE:
                sendEvent(32, event);
                break;
            case MIDPOINT:
                sendEvent(33, event);
                break;
            case THIRD_QUARTILE:
                sendEvent(34, event);
                break;
            case CLICKED:
                sendEvent(28, event);
                break;
            case SKIPPED:
                sendEvent(29, event);
                break;
            case COMPLETED:
                sendEvent(26, event);
                break;
            case ALL_ADS_COMPLETED:
                sendEvent(27, event);
                break;
            default:
                break;
        }

    }

    @Override
    public void onAdError(AdErrorEvent errorEvent) {
        // The error is reported twice: once as state 39 through onEvent, then as a failed result
        // carrying the same message and code.
        sendEvent(errorEvent);
        if (adStatus != null) {
            adStatus.onResult(false, 39, null, new SAException(errorEvent.getError().getMessage(), errorEvent.getError().getErrorCodeNumber()));
        }
    }

    /**
     * Listeners are removed before the references are cleared, so the SDK stops calling back into
     * this object. The state and adStatus are kept, which lets the final onResult still reach the
     * listener.
     */
    public void release() {
        if (adsLoader != null) {
            adsLoader.removeAdsLoadedListener(this);
            adsLoader.removeAdErrorListener(this);
        }

        if(adsManager!=null) {
            adsManager.removeAdErrorListener(this);
            adsManager.removeAdEventListener(this);
        }
        adsManager = null;
        config = null;
        adsLoader = null;
        adObject = null;

        if (adStatus != null) {
            adStatus.onResult(true, -10, null, null);
        }
    }

    /**
     * A null query yields an empty map. Values are stored as given, without URL decoding. A
     * repeated key keeps its first position but takes the last value. LinkedHashMap keeps the
     * tag's original parameter order when the URL is rebuilt.
     */
    public static Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        if (url != null) {
            String[] pairs = url.split("&");
            for (String pair : pairs) {
                // Splits at the first '=', so in "a=b=c" key "a" gets "b=c".
                int idx = pair.indexOf("=");
                query_pairs.put(pair.substring(0, idx), pair.substring(idx + 1));
            }
        }
        return query_pairs;
    }

    public String getDescURL() {
        return TextUtils.isEmpty(descURL)?"":descURL;
    }

    public int getDur() {
        return dur;
    }

    public String getTitle() {
        return TextUtils.isEmpty(title)?"":title;
    }

    /**
     * Rebuilds the ad tag URL with description_url, cust_params and, when a stream is known, vid_d
     * and vid_t. On a null page config or an encoding failure the caught exception leaves the
     * input URL returned unchanged. A tag with no '?' is taken as all base with no params.
     */
    public String getVastURL(String ad) {
        // A null page config makes pageConfig.getDescriptionURL throw a NullPointerException. It
        // is caught below and the input tag is returned, but descURL may keep its earlier value.
        PageConfig pageConfig = ConfigLoader.get().getPageConfig();
        try {
            int u = ad.indexOf('?');
            // A URL with no '?' is all base and has no params to split.
            String base = u < 0 ? ad : ad.substring(0, u);
            String query = u < 0 ? null : ad.substring(u + 1);
            Map<String, String> queryParams = splitQuery(query);


            String desc = queryParams.get("description_url");
            descURL = pageConfig.getDescriptionURL();
            // A description_url already present in the tag is kept unless it is the
            // "[placeholder]" marker, in any case.
            if (TextUtils.isEmpty(desc) || desc.equalsIgnoreCase("[placeholder]")) {
                queryParams.put("description_url", URLEncoder.encode(descURL, "UTF-8"));
            }

            String params = queryParams.get("cust_params");
            if (TextUtils.isEmpty(params)) {
                queryParams.put("cust_params", doEncodingConversion(buildCustomParam(pageConfig)));
            } else {
                // Existing cust_params keep their value, and the built string is appended after an
                // encoded '&'. For example, "k%3Dv" becomes "k%3Dv%26pid%3D5%26…".
                queryParams.put("cust_params", params.concat("%26").concat(doEncodingConversion(buildCustomParam(pageConfig))));
            }
            // Any correlator in the tag is dropped, because the custom params already carry a
            // fresh one.
            queryParams.remove("correlator");

            if (config != null) {
                Stream stream = ConfigLoader.get().getStream(config.getId());
                if (stream != null && stream.getDuration() > 0) {
                    // The stream duration is taken as milliseconds and truncated to seconds, so
                    // 125900 gives vid_d=125.
                    dur = (int) (stream.getDuration() / 1000F);
                    queryParams.put("vid_d", Integer.toString(dur));
                }
                // The title is always computed when a config exists. vid_t is added only when the
                // incoming tag already had cust_params.
                title = !TextUtils.isEmpty(config.getSeotitle()) ? config.getSeotitle() : ConfigResolver.get().getMediaTitle(config);

                if (!TextUtils.isEmpty(params)) {
                    queryParams.put("vid_t", URLEncoder.encode(title, "UTF-8"));
                }
            }

            StringBuilder builder = new StringBuilder();
            // Parameters come back in map order, with new keys after the original ones.
            builder.append(base).append('?');
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }

            // Removes the trailing '&'. The map always holds cust_params, so there is at least one
            // pair.
            builder.deleteCharAt(builder.length() - 1);
            ad = builder.toString();
        } catch (NullPointerException | UnsupportedEncodingException ignore) {
        }

        return ad;
    }

    private void sendEvent(int state) {
        // state exists only after setAdsLoader, so this must not run before it.
        this.state.currentState = state;

        if (adStatus != null) {
            adStatus.onEvent(this.state);
        }
    }

    private void sendEvent(AdErrorEvent event) {
        state.currentState = 39;
        state.adError = new SAException(event.getError().getMessage(), event.getError().getErrorCodeNumber());
        if (adStatus != null) {
            adStatus.onEvent(state);
        }
    }

    private void sendEvent(int state, AdEvent event) {
        // Copy the ad details from the event when they are available
        if(event!=null && event.getAd()!=null) {
            this.state.adId = event.getAd().getAdId();
            this.state.creativeId = event.getAd().getCreativeId();
            this.state.advertiser = event.getAd().getAdvertiserName();
            this.state.contentType = event.getAd().getContentType();
            this.state.title = event.getAd().getTitle();
            this.state.skippable = event.getAd().isSkippable();
            // campaignId comes from the AdObject supplied at construction, not from the ad in the
            // event.
            this.state.campaignId = adObject.getId();
            this.state.currentAdsIndex = event.getAd().getAdPodInfo().getAdPosition();
            this.state.totalAds = event.getAd().getAdPodInfo().getTotalAds();
            // The SDK gives the ad duration in seconds, and it is stored in milliseconds, so 15.5
            // becomes 15500.
            this.state.duration = (int) (event.getAd().getDuration() * 1000);
        }

        this.state.currentState = state;

        if (adStatus != null) {
            adStatus.onEvent(this.state);
        }
    }

    public void setAdsLoader(AdsLoader adsLoader) {
        this.adsLoader = adsLoader;

        this.adsLoader.addAdsLoadedListener(this);
        this.adsLoader.addAdErrorListener(this);

        // A new AdsStatus replaces any earlier one, so calling this again resets all reported
        // fields.
        state = new AdsStatus();
        state.prefetchID = prefetchID == null?"":prefetchID;
        // A non-empty prefetch ID marks the status as a prefetch.
        state.isPrefetch = !TextUtils.isEmpty(state.prefetchID);
        state.adsProvider = 1;
        state.campaignId = adObject.getId();
        // The first event is sent as soon as the loader is attached, before any ad is requested
        // through it.
        sendEvent(22);
    }

    public int getState() {
        return state.currentState;
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // No state is sent here; reports resume when the manager's events arrive in onAdEvent or
        // onAdError.
        adsManager = adsManagerLoadedEvent.getAdsManager();

        // Attach event and error event listeners.
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
    }
}
