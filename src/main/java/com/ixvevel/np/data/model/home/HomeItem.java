/*
 * Mutable bean with a getter and setter per field and no parsing or checks. Every String stays
 * null and position stays 0 until its setter runs, so callers must set position explicitly. Values
 * are stored as given, with no copies.
 */
package com.ixvevel.np.data.model.home;

/**
 * A section ad waiting to be placed in a feed list: the section it opens and the list position it
 * goes to.
 */
public class HomeItem {

    private String name;
    private String defaultUrl;
    private String url;
    private String iconUrl;
    private String uid;
    private String sectionNameEnglish;
    /**
     * Defaults to 0 when setPosition is never called.
     */
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSectionNameEnglish() {
        return sectionNameEnglish;
    }

    public void setSectionNameEnglish(String sectionNameEnglish) {
        this.sectionNameEnglish = sectionNameEnglish;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
