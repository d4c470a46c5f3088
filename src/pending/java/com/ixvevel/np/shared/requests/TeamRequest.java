package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.Response;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.team.TeamResponse;

public class TeamRequest extends JsonBodyModelRequest<TeamResponse> {
    private final SectionItem dataSource;
    private final UrlConfig params;

    public TeamRequest(String requestUrl, UrlConfig params, SectionItem dataSource, Response.Listener<TeamResponse> responseListener, Response.ErrorListener errorListener) {
        super(TeamResponse.class, requestUrl, responseListener, errorListener);
        this.dataSource = dataSource;
        this.params = params;
    }

    @Override
    protected TeamResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        TeamResponse item = super.newModelInstance();
        item.setUrlConfig(params);
        return item;
    }

    public SectionItem getDataSource() {
        return dataSource;
    }
}
