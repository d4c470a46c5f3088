package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.gallery.GalleryResponse;

public class StoryRequest extends JsonBodyModelRequest<GalleryResponse> {

    private final SectionItem section;
    private final UrlConfig params;

    public StoryRequest(UrlConfig params, SectionItem section, String requestURL, NetworkResponse.ResponseListener<GalleryResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(GalleryResponse.class, requestURL, responseListener, errorListener);
        this.section = section;
        this.params = params;
    }

    @Override
    protected GalleryResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        GalleryResponse item = super.newModelInstance();
        item.setUrlConfig(params);
        item.setActionRequired(false);
        return item;
    }

    public SectionItem getSection() {
        return section;
    }
}
