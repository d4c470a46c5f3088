// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves: the ad
// network is not rebuilt. Initialisation succeeds locally; loads answer no fill.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    /** Set only by a test: loads then fill; false means no fill. */
    public static volatile boolean arrangedFill;
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener l) {
            listener = l;
            return this;
        }

        /**
         * Marks the SDK initialised and calls the listener with success at once, on the calling
         * thread; the real SDK initialises asynchronously.
         */
        public void initialize() {
            initialized = true;
            if (listener != null) {
                listener.onInitialized(new InitResult() {
                    public boolean isSuccess() { return true; }

                    public String getMessage() { return "initialized"; }
                });
            }
        }
    }
}
