/*
 * Requests a MovieListResponse from a given URL and passes the URL config to each new model
 * through setPageInfo. The section plays no part in building the request; it is held only for
 * getSection.
 */
package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.movie.MovieListResponse;

public class TeamRequest extends JsonBodyModelRequest<MovieListResponse> {
    private final SectionItem section;
    private final UrlConfig urlConfig;

    public TeamRequest(String requestUrl, UrlConfig urlConfig, SectionItem section, NetworkResponse.ResponseListener<MovieListResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(MovieListResponse.class, requestUrl, responseListener, errorListener);
        this.section = section;
        this.urlConfig = urlConfig;
    }

    /**
     * Only the page info is set on the new instance; the section is not passed to the model.
     */
    @Override
    protected MovieListResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        MovieListResponse item = super.newModelInstance();
        item.setPageInfo(urlConfig);
        return item;
    }

    public SectionItem getSection() {
        return section;
    }
}
