// Stand-in for play-services-ads (not served): an ad request with its targeting.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    protected final Builder builder;

    protected AdRequest(Builder builder) {
        this.builder = builder;
    }

    public Set<String> getKeywords() { return builder.keywords; }

    public String getContentUrl() { return builder.contentUrl; }

    public Bundle getNetworkExtrasBundle(Class<?> adapter) { return builder.extras.get(adapter); }

    public Bundle getCustomTargeting() { return builder.targeting; }

    public static class Builder {
        protected final Set<String> keywords = new HashSet<>();
        protected final Map<Class<?>, Bundle> extras = new HashMap<>();
        protected final Bundle targeting = new Bundle();
        protected String contentUrl;
        protected List<String> neighboring = new ArrayList<>();

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        /**
         * Shares one map with the network extras here, so a bundle for the same adapter class
         * overwrites either kind.
         */
        public Builder addCustomEventExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        /**
         * Stored here but never read by this class.
         */
        public Builder setNeighboringContentUrls(List<String> urls) {
            neighboring = urls;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
