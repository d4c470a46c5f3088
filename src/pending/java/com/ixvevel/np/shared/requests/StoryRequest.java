package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.story.StoryResponse;

public class StoryRequest extends JsonBodyModelRequest<StoryResponse> {

    private final SectionItem dataSource;
    private final UrlConfig params;

    public StoryRequest(UrlConfig params, SectionItem dataSource, String requestURL, Response.Listener<StoryResponse> responseListener, Response.ErrorListener errorListener) {
        super(StoryResponse.class, requestURL, responseListener, errorListener);
        this.dataSource = dataSource;
        this.params = params;
    }

    @Override
    protected StoryResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        StoryResponse item = super.newModelInstance();
        item.setUrlConfig(params);
        item.setCacheEnabled(false);
        return item;
    }

    public SectionItem getDataSource() {
        return dataSource;
    }
}
