/*
 * Groups publication apps under one language, along with its icon, names and code, and two
 * selection flags, one for the language and one for all of its apps.
 */
package com.ixvevel.calvebex.models;

import com.library.basemodels.BusinessObject;

import java.util.ArrayList;

public class PublicationModel extends BusinessObject {

    private static final long serialVersionUID = 1L;

    private String langIcon;

    private String languageName;

    private String languageNameEng;

    /**
     * Null until addAppList or setAppList runs, so getAppList may return null.
     */
    private ArrayList<PublicationDetailModel> appList;

    private boolean isChecked;

    private String languageCode;

    /**
     * Set only through setIsAllChecked; nothing here recomputes it from the apps' own checked
     * flags.
     */
    private boolean isAllChecked;

    /**
     * Creates the list on first use and then appends; duplicates and null items are added as
     * given.
     */
    public void addAppList(PublicationDetailModel pubDetailItem) {
        if (appList == null)
            appList = new ArrayList<>();
        appList.add(pubDetailItem);

    }

    public ArrayList<PublicationDetailModel> getAppList() {
        return appList;
    }

    public String getLangIcon() {
        return langIcon;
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

    public boolean isAllChecked() {
        return isAllChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Replaces the list reference; passing null makes the next addAppList start a new list.
     */
    public void setAppList(ArrayList<PublicationDetailModel> appList) {
        this.appList = appList;
    }

    public void setIsAllChecked(boolean isAllChecked) {
        this.isAllChecked = isAllChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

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
