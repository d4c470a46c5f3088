// Stand-in for the Consent SDK (com.google.ads.consent), which no registry serves: its consent
// server is not rebuilt. There is no form to load here, so a load reports an error.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
    private final ConsentFormListener listener;

    ConsentForm(ConsentFormListener listener) { this.listener = listener; }

    public void load() {
        if (listener != null) listener.onConsentFormError("Consent form not available");
    }

    /**
     * Does nothing here, since no form ever loads.
     */
    public void show() {}

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {}

        public Builder withListener(ConsentFormListener l) {
            listener = l;
            return this;
        }

        /**
         * Both ad options are ignored here.
         */
        public Builder withPersonalizedAdsOption() { return this; }

        public Builder withNonPersonalizedAdsOption() { return this; }

        public ConsentForm build() { return new ConsentForm(listener); }
    }
}
