/*
 * Requests a FeedResponse from a URL the caller supplies. Every model instance the request creates
 * is set up before it is returned: it gets the URL config as its data source, collects ads for the
 * section, and has its items enabled.
 */
package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.section.SectionItem;

public class MatchRequest extends JsonBodyModelRequest<FeedResponse> {
    private final SectionItem section;
    private final UrlConfig urlConfig;

    /**
     * Unlike ConfigRequest, the URL is passed in, so the section here feeds only collectAds and
     * getSection.
     */
    public MatchRequest(String requestUrl, UrlConfig urlConfig, SectionItem section, NetworkResponse.ResponseListener<FeedResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(FeedResponse.class, requestUrl, responseListener, errorListener);
        this.section = section;
        this.urlConfig = urlConfig;
    }

    @Override
    protected FeedResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        FeedResponse item = super.newModelInstance();
        item.setDataSource(urlConfig);
        item.collectAds(section);
        item.setItemsEnabled(true);
        return item;
    }

    public SectionItem getSection() {
        return section;
    }
}
