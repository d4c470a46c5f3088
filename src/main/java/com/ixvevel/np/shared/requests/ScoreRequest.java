/*
 * Requests a VideoListResponse and prepares every new model with the URL config as its ad source,
 * the size factor as its ratio, and the cacheEnabled flag as its filter switch. The short
 * constructor uses the section's default URL; the long one takes an explicit URL.
 */
package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.data.model.section.SectionItem;

public class ScoreRequest extends JsonBodyModelRequest<VideoListResponse> {

    private final SectionItem section;
    private final UrlConfig urlConfig;
    private final float sizeFactor;

    /**
     * Defaults to true and is read each time newModelInstance runs, so setCacheEnabled only
     * affects instances created after it is called.
     */
    private boolean cacheEnabled = true;

    public ScoreRequest(UrlConfig urlConfig, SectionItem section, float sizeFactor, NetworkResponse.ResponseListener<VideoListResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        // The section must not be null here, because its default URL is read before delegating.
        this(urlConfig, section, section.getDefaultUrl(), sizeFactor, responseListener, errorListener);
    }

    public ScoreRequest(UrlConfig urlConfig, SectionItem section, String requestUrl, float sizeFactor, NetworkResponse.ResponseListener<VideoListResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(VideoListResponse.class, requestUrl, responseListener, errorListener);
        this.section = section;
        this.urlConfig = urlConfig;
        this.sizeFactor = sizeFactor;
    }

    @Override
    protected VideoListResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        VideoListResponse item = super.newModelInstance();
        item.setAdSource(urlConfig);
        item.setRatio(sizeFactor);
        item.setFilterEnabled(cacheEnabled);
        return item;
    }

    public SectionItem getSection() {
        return section;
    }

    /**
     * Returns this, so the call can be chained straight after the constructor.
     */
    public ScoreRequest setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }
}
