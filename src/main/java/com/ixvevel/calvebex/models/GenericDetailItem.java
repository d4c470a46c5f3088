/*
 * Base detail record for a news item, holding its id, headline, dateline, template, web and micron
 * URLs, domain and subdomain; NewsDetail extends it. Two getters fall back to a second field when
 * the first is empty, and setTemplate2 writes only into an empty template.
 */
package com.ixvevel.calvebex.models;

import android.text.TextUtils;

import com.library.basemodels.BusinessObject;

public class GenericDetailItem extends BusinessObject {
    private static final long serialVersionUID = 1L;

    private String NewsItemId;

    private String Agency;

    private String DateLine;

    private String HeadLine;

    private String Template;

    private String WebURL;

    private String micronUrl;

    private String domain;
    private String blogWriter;
    private String subDomain;

    private String latestUpdate;

    private String uid;

    /**
     * A non-empty blogWriter wins: blogWriter "w1" returns "w1", while a null or empty blogWriter
     * returns Agency.
     */
    public String getAgency() {
        if (!TextUtils.isEmpty(blogWriter))
            return blogWriter;
        else
            return Agency;
    }

    public String getDateLine() {
        return DateLine;
    }

    public String getDomain() {
        return domain;
    }

    public String getHeadLine() {
        return HeadLine;
    }

    public String getLatestUpdate() {
        return latestUpdate;
    }

    public String getMicronURL() {
        return micronUrl;
    }

    public String getTemplate() {
        return Template;
    }

    public String getWebURL() {
        return WebURL;
    }

    public void setDateLine(String dateLine) {
        DateLine = dateLine;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setHeadLine(String headLine) {
        HeadLine = headLine;
    }

    public void setId(String id) {
        NewsItemId = id;
    }

    public void setTemplate(String template) {
        Template = template;
    }

    /**
     * Keeps an existing template: with Template "a", setTemplate2("b") leaves "a"; only a null or
     * empty Template is replaced.
     */
    public void setTemplate2(String template) {
        if (TextUtils.isEmpty(Template))
            Template = template;
    }

    public void setWebURL(String webURL) {
        WebURL = webURL;
    }

    @Override
    public String getId() {
        // When NewsItemId is null or empty, uid is copied into it, so later calls return that
        // value; if uid is empty too, the check repeats on the next call.
        if (TextUtils.isEmpty(NewsItemId))
            NewsItemId = uid;
        return NewsItemId;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }
}
