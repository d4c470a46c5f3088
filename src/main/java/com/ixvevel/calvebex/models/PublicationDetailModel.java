/*
 * Describes one publication app entry: icon, version, names, last-updated value, id, URL,
 * cache-flush flag and language details, plus a checked flag for selection. PublicationModel
 * groups these entries per language through its appList.
 */
package com.ixvevel.calvebex.models;

import com.library.basemodels.BusinessObject;

public class PublicationDetailModel extends BusinessObject {

    private static final long serialVersionUID = 1L;

    private String appIcon;

    private String appVersion;

    private String appname;

    private String lastUpdated;

    private String publicationID;

    private String url;

    private String appname_eng;

    /**
     * Stored as text rather than a boolean; no code here interprets it.
     */
    private String flushCache;

    /**
     * Primitive flag that starts false; setIsChecked is its only writer here.
     */
    private boolean isChecked;

    private String languageName;

    private String languageNameEng;

    private String languageCode;

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppname_eng() {
        return appname_eng;
    }

    public String getFlushCache() {
        return flushCache;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageNameEng() {
        return languageNameEng;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getPublicationID() {
        return publicationID;
    }

    public String getUrl() {
        return url;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Only the language fields and the checked flag have setters; the app fields can only be read
     * through this class.
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public void setLanguageNameEng(String languageNameEng) {
        this.languageNameEng = languageNameEng;
    }

}
