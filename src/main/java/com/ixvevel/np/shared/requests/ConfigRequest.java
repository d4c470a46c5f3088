package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.apps.AppList;
import com.ixvevel.np.data.model.section.SectionItem;

public class ConfigRequest extends JsonBodyModelRequest<AppList> {

    private final SectionItem dataSource;

    public ConfigRequest(SectionItem dataSource, NetworkResponse.ResponseListener<AppList> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(AppList.class, dataSource.getDefaultUrl(), responseListener, errorListener);
        this.dataSource = dataSource;
    }

    public SectionItem getDataSource() {
        return dataSource;
    }
}
