/*
 * Requests an AppList from the section's default URL and keeps the section so that callers can
 * read it back through getSection.
 */
package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.apps.AppList;
import com.ixvevel.np.data.model.section.SectionItem;

public class ConfigRequest extends JsonBodyModelRequest<AppList> {

    private final SectionItem section;

    /**
     * The section must not be null, because its default URL is read while calling super.
     */
    public ConfigRequest(SectionItem section, NetworkResponse.ResponseListener<AppList> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(AppList.class, section.getDefaultUrl(), responseListener, errorListener);
        this.section = section;
    }

    public SectionItem getSection() {
        return section;
    }
}
