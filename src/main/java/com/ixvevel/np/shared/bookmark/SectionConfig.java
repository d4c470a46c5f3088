/*
 * Holds a section's id, name, section type, publication-specific config, path, screen path, tag
 * and news item. All of them are copied from a SectionConfigBuilder, whose chained setters each
 * return the builder.
 */
package com.ixvevel.np.shared.bookmark;

import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.data.model.news.NewsItem;

/**
 * Immutable section description, created only through SectionConfigBuilder. No getters exist for
 * sectionType or pubSpecific.
 */
public class SectionConfig {
    private final String id;
    private final String name;
    private final int sectionType;
    private final PubSpecificConfig pubSpecific;
    private final String path;
    private final String screenPath;
    private final String tag;
    private final NewsItem newsItem;

    /**
     * Package-private, so only build() creates instances. Fields are copied at build time, so
     * later builder changes leave this object alone, though PubSpecificConfig and NewsItem are
     * shared references.
     */
    SectionConfig(SectionConfigBuilder builder) {

        this.id = builder.id;
        this.name = builder.name;
        this.sectionType = builder.sectionType;
        this.pubSpecific = builder.pubSpecific;
        this.path = builder.path;
        this.screenPath = builder.screenPath;
        this.tag = builder.tag;
        this.newsItem = builder.newsItem;

    }

    public String getTag() {
        return tag;
    }

    public String getScreenPath() {
        return screenPath;
    }

    public String getPath() {
        return path;
    }

    public NewsItem getNewsItem() {
        return newsItem;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }


    public static class SectionConfigBuilder {
        private String id;
        private String name;
        private int sectionType;
        private PubSpecificConfig pubSpecific;
        private String path;
        private String screenPath;
        private String tag;
        private NewsItem newsItem;

        /**
         * Each call makes a new SectionConfig from the builder's current values; unset strings
         * stay null and sectionType stays 0.
         */
        public SectionConfig build() {
            return new SectionConfig(this);
        }

        /**
         * The section type and publication-specific config can be read only on the builder.
         */
        public int getSectionType() {
            return sectionType;
        }

        public PubSpecificConfig getPubSpecific() {
            return pubSpecific;
        }

        /**
         * The setters just assign and return this, so calls can be chained in any order before
         * build.
         */
        public SectionConfigBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public SectionConfigBuilder setScreenPath(String screenPath) {
            this.screenPath = screenPath;
            return this;
        }

        public SectionConfigBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public SectionConfigBuilder setNewsItem(NewsItem newsItem) {
            this.newsItem = newsItem;
            return this;
        }

        public SectionConfigBuilder setSectionType(int sectionType) {
            this.sectionType = sectionType;
            return this;
        }

        public SectionConfigBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public SectionConfigBuilder setPubSpecific(PubSpecificConfig pubSpecific) {
            this.pubSpecific = pubSpecific;
            return this;
        }

        public SectionConfigBuilder setName(String name) {
            this.name = name;
            return this;
        }

    }

}
