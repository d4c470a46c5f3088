// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. A request for a page of the sponsored feed.
package com.ixvevel.colombia.android.service;

import java.util.HashMap;
import java.util.Map;

public final class CmFeedRequest {
    private final Builder b;

    CmFeedRequest(Builder b) { this.b = b; }

    public int getPage() { return b.page; }

    public int getCount() { return b.count; }

    public long getTimestamp() { return b.timestamp; }

    public String getAuds() { return b.auds; }

    public String getLanguage() { return b.language; }

    public String getReferer() { return b.referer; }

    public Map<String, String> getPreferences() { return b.preferences; }

    public static final class Builder {
        final long timestamp;
        final int page;
        final int count;
        String auds, language, referer;
        long timeout;
        final Map<String, String> preferences = new HashMap<>();

        public Builder(long timestamp, int page, int count) {
            this.timestamp = timestamp;
            this.page = page;
            this.count = count;
        }

        public Builder addAuds(String a) { auds = a; return this; }

        public Builder addLanguage(String l) { language = l; return this; }

        public Builder setTimeout(long t) { timeout = t; return this; }

        public Builder addReferer(String r) { referer = r; return this; }

        public Builder addPreference(String k, String v) { preferences.put(k, v); return this; }

        public CmFeedRequest build() { return new CmFeedRequest(this); }
    }
}
