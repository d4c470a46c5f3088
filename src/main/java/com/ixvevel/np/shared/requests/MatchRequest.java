package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.section.SectionItem;

public class MatchRequest extends JsonBodyModelRequest<FeedResponse> {
    private final SectionItem dataSource;
    private final UrlConfig urlConfig;

    public MatchRequest(String requestUrl, UrlConfig urlConfig, SectionItem dataSource, NetworkResponse.ResponseListener<FeedResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(FeedResponse.class, requestUrl, responseListener, errorListener);
        this.dataSource = dataSource;
        this.urlConfig = urlConfig;
    }

    @Override
    protected FeedResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        FeedResponse item = super.newModelInstance();
        item.setDataSource(urlConfig);
        item.collectAds(dataSource);
        item.setItemsEnabled(true);
        return item;
    }

    public SectionItem getDataSource() {
        return dataSource;
    }
}
