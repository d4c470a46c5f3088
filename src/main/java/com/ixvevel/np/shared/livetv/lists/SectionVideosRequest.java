/*
 * A typed JSON request whose VideoListResponse model carries the url config, as its ad source, and
 * the thumbnail ratio given at construction. Every model that the base request creates through
 * newModelInstance gets both values set. The caller reads getSection from the request in its
 * listener to route the answer, and can chain setCacheEnabled while building it.
 */
package com.ixvevel.np.shared.livetv.lists;

import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.video.VideoListResponse;

import app.request.JsonBodyModelRequest;

/**
 * Loads the videos of one live TV category row. The row's section travels with the request, so the
 * response can be routed back to that row.
 */
public class SectionVideosRequest extends JsonBodyModelRequest<VideoListResponse> {

    private final SectionItem section;
    private final UrlConfig urlConfig;
    private final float ratio;

    public SectionVideosRequest(UrlConfig urlConfig, SectionItem section, String requestUrl, float ratio,
                                NetworkResponse.ResponseListener<VideoListResponse> responseListener,
                                NetworkResponse.ErrorListener errorListener) {
        super(VideoListResponse.class, requestUrl, responseListener, errorListener);
        this.section = section;
        this.urlConfig = urlConfig;
        this.ratio = ratio;
    }

    @Override
    protected VideoListResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        // The base request creates the empty model, and its checked exceptions pass through
        // unchanged; the ad source and ratio are set before the model is returned.
        VideoListResponse response = super.newModelInstance();
        response.setAdSource(urlConfig);
        response.setRatio(ratio);
        return response;
    }

    public SectionItem getSection() {
        return section;
    }

    /** A row that must show fresh thumbnails is not answered from the cache. */
    public SectionVideosRequest setCacheEnabled(boolean cacheEnabled) {
        // Passes the flag straight to setShouldCache and returns this, so the call can be chained
        // after the constructor.
        setShouldCache(cacheEnabled);
        return this;
    }
}
