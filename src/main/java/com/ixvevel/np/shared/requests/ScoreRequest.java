package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.data.model.section.SectionItem;

public class ScoreRequest extends JsonBodyModelRequest<VideoListResponse> {

    private final SectionItem dataSource;
    private final UrlConfig urlConfig;
    private final float sizeFactor;

    private boolean cacheEnabled = true;

    public ScoreRequest(UrlConfig urlConfig, SectionItem dataSource, float sizeFactor, NetworkResponse.ResponseListener<VideoListResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        this(urlConfig, dataSource, dataSource.getDefaultUrl(), sizeFactor, responseListener, errorListener);
    }

    public ScoreRequest(UrlConfig urlConfig, SectionItem dataSource, String requestUrl, float sizeFactor, NetworkResponse.ResponseListener<VideoListResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(VideoListResponse.class, requestUrl, responseListener, errorListener);
        this.dataSource = dataSource;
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

    public SectionItem getDataSource() {
        return dataSource;
    }

    public ScoreRequest setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }
}
