/*
 * Holds the fields of one share and is filled through the nested Builder. Builder setters return
 * the builder for chaining, and build copies the current values into a new ShareContent, so one
 * builder can be changed, e.g. given a shortened URL, and built again. Getters for url, label,
 * base URL and category turn null into the empty string, while the other getters can return null.
 */
package com.ixvevel.np.shared.utils;

import android.text.TextUtils;

import com.ixvevel.np.shared.adcontrol.PublicationId;

public class ShareContent {
    private final String source, url, variant;
    private final PublicationId publicationId;
    private final CharSequence title;
    private final String label, campaign, subject, message, baseUrl,category, imageUrl;
    private final boolean hidePrefix;

    /**
     * Copies each builder field, so later changes to the builder do not reach this instance.
     */
    public ShareContent(Builder builder) {
        this.source = builder.source;
        this.title = builder.title;
        this.baseUrl = builder.baseUrl;
        this.url = builder.url;
        this.category = builder.category;
        this.label = builder.label;
        this.campaign = builder.campaign;
        this.subject = builder.subject;
        this.message = builder.message;
        this.imageUrl = builder.imageUrl;
        this.publicationId = builder.publicationId;
        this.hidePrefix = builder.hidePrefix;
        this.variant = builder.variant;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCampaign() {
        return campaign;
    }

    public String getSource() {
        return source;
    }

    public String getVariant() {
        return variant;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Returns the empty string instead of null, so callers can join it to the base URL without
     * getting the text null.
     */
    public String getUrl() {
        if (!TextUtils.isEmpty(url))
            return url;
        return "";
    }

    /**
     * Returns the publication id, from which the share prefix and the language of toasts and
     * chooser titles are read.
     */
    public PublicationId getItem() {
        return publicationId;
    }

    public String getLabel() {
        if (!TextUtils.isEmpty(label))
            return label;
        return "";
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public String getBaseUrl() {
        if (!TextUtils.isEmpty(baseUrl))
            return baseUrl;
        return "";
    }

    public String getCategory() {
        if (!TextUtils.isEmpty(category))
            return category;
        return "";
    }

    public boolean isHidePrefix() {
        return hidePrefix;
    }

    public static class Builder {
        private String source, url, variant;
        private PublicationId publicationId;
        private CharSequence title;
        private String label, campaign, message, baseUrl, category, imageUrl;
        /**
         * Public, unlike the other builder fields, so callers can read or set it directly as well
         * as through setSubject.
         */
        public String subject;
        private boolean hidePrefix;

        public Builder() {
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public ShareContent build() {
            return new ShareContent(this);
        }

        /**
         * Builder getters return the raw values, null included, unlike the ShareContent getters.
         */
        public String getUrl() {
            return url;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        /**
         * Also derives the campaign through ShareHelper.getCampaignName, e.g. source b gives fab;
         * a null source throws there, because equalsIgnoreCase is called on it.
         */
        public Builder setSource(String source) {
            this.source = source;
            this.campaign = ShareHelper.getCampaignName(source);
            return this;
        }

        public Builder setVariant(String variant) {
            this.variant = variant;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setHidePrefix(boolean hidePrefix) {
            this.hidePrefix = hidePrefix;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setItem(PublicationId publicationId) {
            this.publicationId = publicationId;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }
    }
}
