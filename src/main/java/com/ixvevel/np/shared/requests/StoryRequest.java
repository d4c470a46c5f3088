/*
 * Requests a GalleryResponse from a given URL. Each new model is given the URL config and has
 * action-required set to false. The section is held only so that getSection can return it.
 */
package com.ixvevel.np.shared.requests;

import app.request.JsonBodyModelRequest;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.section.SectionItem;
import com.ixvevel.np.data.model.gallery.GalleryResponse;

public class StoryRequest extends JsonBodyModelRequest<GalleryResponse> {

    private final SectionItem section;
    private final UrlConfig urlConfig;

    public StoryRequest(UrlConfig urlConfig, SectionItem section, String requestURL, NetworkResponse.ResponseListener<GalleryResponse> responseListener, NetworkResponse.ErrorListener errorListener) {
        super(GalleryResponse.class, requestURL, responseListener, errorListener);
        this.section = section;
        this.urlConfig = urlConfig;
    }

    /**
     * Both setters run on every fresh instance before it goes back to the base request.
     */
    @Override
    protected GalleryResponse newModelInstance() throws IllegalAccessException, InstantiationException {
        GalleryResponse item = super.newModelInstance();
        item.setUrlConfig(urlConfig);
        item.setActionRequired(false);
        return item;
    }

    public SectionItem getSection() {
        return section;
    }
}
