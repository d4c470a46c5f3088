// Stand-in for play-services-ads (not served): the older Ad Manager request.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class PublisherAdRequest {
    final AdManagerAdRequest request;

    PublisherAdRequest(AdManagerAdRequest request) { this.request = request; }

    /**
     * This builder only takes custom targeting, while the library's builder also took keywords and
     * a content URL.
     */
    public static final class Builder {
        private final AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        public Builder addCustomTargeting(String key, String value) {
            builder.addCustomTargeting(key, value);
            return this;
        }

        public PublisherAdRequest build() { return new PublisherAdRequest(builder.build()); }
    }
}
