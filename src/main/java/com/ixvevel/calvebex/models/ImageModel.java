/*
 * Holds one media item's caption, id, domain, play URL and template; only the id has a setter
 * here.
 */
package com.ixvevel.calvebex.models;

import com.library.basemodels.BusinessObject;

public class ImageModel extends BusinessObject {

    private static final long serialVersionUID = 1L;

    private String PhotoCaption;

    private String id;

    private String domain;

    private String playUrl;

    private String template;

    public String getDomain() {
        return domain;
    }

    /**
     * Overrides the base getId to return this class's own id field.
     */
    @Override
    public String getId() {
        return id;
    }

    public String getPhotoCaption() {
        return PhotoCaption;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getTemplate() {
        return template;
    }

    public void setId(String id) {
        this.id = id;
    }
}
