package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.score.ScoreResponse;
import com.ixvevel.np.data.model.section.SectionItem;

public class ScoreRequest extends JsonBodyModelRequest<ScoreResponse> {

    private final SectionItem dataSource;
    private final UrlConfig params;
    private final float sizeFactor;

    private boolean cacheEnabled = true;

    public ScoreRequest(UrlConfig params, SectionItem dataSource, float sizeFactor, Response.Listener<ScoreResponse> responseListener, Response.ErrorListener errorListener) {
        this(params, dataSource, dataSource.getDefaultUrl(), sizeFactor, responseListener, errorListener);
    }

    public ScoreRequest(UrlConfig params, SectionItem dataSource, String requestUrl, float sizeFactor, Response.Listener<ScoreResponse> responseListener, Response.ErrorListener errorListener) {
        super(ScoreResponse.class, requestUrl, responseListener, errorListener);
        this.dataSource = dataSource;
        this.params = params;
        this.sizeFactor = sizeFactor;
    }

    @Override
    protected ScoreResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        ScoreResponse item = super.newModelInstance();
        item.setUrlConfig(params);
        item.setSizeFactor(sizeFactor);
        item.setCacheEnabled(cacheEnabled);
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
