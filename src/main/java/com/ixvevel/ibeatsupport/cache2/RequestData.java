/*
 * A mutable holder of request parameters with plain setters and getters. No setter checks or
 * changes its value, so nulls and negative counts are stored as given. Fields with no setter keep
 * Java's defaults, so their getters return null or 0, and the int fields read 0 until set. A
 * caller fills the fields it needs, and the reader takes them back through the getters.
 */
package com.ixvevel.ibeatsupport.cache2;

import java.util.List;

/**
 * Request data that CacheManager encodes into a URL; only the URL is filled in there, set to the
 * default when blank.
 */
public class RequestData {

    /**
     * Read by both getSourceName and getUtmSource, so the two always return the same value.
     */
    private String source;
    private String requestId;
    /**
     * Written by setAuthToken and read back through getDeviceIdValue.
     */
    private String authToken;
    private String manufacturer;
    private String brand;
    private String model;
    private String deviceToken;
    private String osVersion;
    private String contentType;
    private String sortOrder;
    private String keyword;
    private String locale;
    private String thumbnail;
    private String platform;
    /**
     * Set by setDeviceModel and kept apart from model, which getModel reads.
     */
    private String deviceModel;
    /**
     * Kept apart from authToken: setDeviceId fills this field, and getDeviceId, not
     * getDeviceIdValue, reads it.
     */
    private String deviceId;
    private String referrer;
    private String category;
    private String region;
    private String url;
    /**
     * pageCount, resultCount and offset are stored without range checks, so a negative value comes
     * back as given.
     */
    private int pageCount;
    private int resultCount;
    private int offset;
    private long timestamp;
    private String language;
    private String uri;
    /**
     * Query and keyword are separate fields, each with its own setter.
     */
    private String query;
    /**
     * The list setters store the caller's list reference as given, so later changes to that list
     * show through these getters.
     */
    private List<String> tags;
    private List<String> categories;
    private List<String> filters;
    private String sessionId;

    /**
     * Model and category have no setter, unlike deviceModel, so getModel and getCategory return
     * their null default.
     */
    public String getModel() {
        return model;
    }

    /**
     * Returns the source field; no setter exists, so it stays null unless assigned elsewhere.
     */
    public String getSourceName() {
        return source;
    }

    public String getCategory() {
        return category;
    }

    public String getUri() {
        return uri;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Any earlier id is replaced; as with every setter here, the last call wins.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * A null list is stored as null, so getFilters then returns null rather than an empty list.
     */
    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * setUrl and setUri write two separate fields, url and uri, which getUrl and getUri read back.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    /**
     * Stored as given; nothing here generates a session id.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Reads 0 until setOffset is called.
     */
    public int getOffset() {
        return this.offset;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getContentType() {
        return contentType;
    }

    public String getQuery() {
        return this.query;
    }

    public List<String> getFilters() {
        return filters;
    }

    public String getPlatform() {
        return this.platform;
    }

    public int getPageCount() {
        return this.pageCount;
    }

    public String getRegion() {
        return this.region;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getUrl() {
        return this.url;
    }

    public int getResultCount() {
        return this.resultCount;
    }

    public String getLanguage() {
        return this.language;
    }

    /**
     * No setter exists for the timestamp, language, referrer, thumbnail, tags, device token,
     * manufacturer or brand fields, so they keep their defaults (null or 0) here.
     */
    public long getTimestamp() {
        return this.timestamp;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getLocale() {
        return locale;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getCategories() {
        return categories;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    /** The auth token field, which the app fills with the device id. */
    public String getDeviceIdValue() {
        return authToken;
    }

    public String getUtmSource() {
        return source;
    }
}
