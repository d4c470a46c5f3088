// Stand-in for play-services-ads (not served): an Ad Manager request with custom targeting.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class AdManagerAdRequest extends AdRequest {
    AdManagerAdRequest(Builder builder) {
        super(builder);
    }

    public String getPublisherProvidedId() { return ((Builder) builder).ppid; }

    public static class Builder extends AdRequest.Builder {
        String ppid;

        public Builder addCustomTargeting(String key, String value) {
            targeting.putString(key, value);
            return this;
        }

        /**
         * This keeps the values as a string list in the targeting bundle. The library instead
         * joins them with commas into one string value.
         */
        public Builder addCustomTargeting(String key, List<String> values) {
            targeting.putStringArrayList(key, new ArrayList<>(values));
            return this;
        }

        public Builder setPublisherProvidedId(String id) {
            ppid = id;
            return this;
        }

        @Override
        public Builder addKeyword(String keyword) {
            super.addKeyword(keyword);
            return this;
        }

        @Override
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            super.addNetworkExtrasBundle(adapter, bundle);
            return this;
        }

        @Override
        public Builder setContentUrl(String url) {
            super.setContentUrl(url);
            return this;
        }

        @Override
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
