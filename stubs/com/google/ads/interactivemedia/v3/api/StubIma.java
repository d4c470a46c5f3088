// Stand-in for the Interactive Media Ads SDK (com.google.ads.interactivemedia.v3), which no
// registry serves: the video ad network is not rebuilt. This holds the plain objects that the factory
// hands out; the loader answers no ads unless ImaSdkFactory.arrangedAd is set.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

final class StubIma {
    private StubIma() {}

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static final class DisplayContainer implements AdDisplayContainer {
        private ViewGroup container;

        public ViewGroup getAdContainer() { return container; }

        public void setAdContainer(ViewGroup c) { container = c; }

        public void setPlayer(VideoAdPlayer player) {}

        public void setCompanionSlots(Collection<CompanionAdSlot> slots) {}
    }

    static final class Companion implements CompanionAdSlot {
        public void setContainer(ViewGroup container) {}

        public void setSize(int width, int height) {}
    }

    /**
     * Every setting is ignored here.
     */
    static final class Settings implements ImaSdkSettings {
        public void setLanguage(String language) {}

        public void setAutoPlayAdBreaks(boolean autoPlay) {}

        public void setPlayerType(String type) {}

        public void setPlayerVersion(String version) {}

        public void setDebugMode(boolean debug) {}
    }

    static final class RenderingSettings implements AdsRenderingSettings {
        public void setEnablePreloading(boolean enable) {}
    }

    /**
     * Keeps only the ad tag URL; every other field is dropped.
     */
    static final class Request implements AdsRequest {
        private String adTagUrl;

        public void setAdTagUrl(String url) { adTagUrl = url; }

        public String getAdTagUrl() { return adTagUrl; }

        public void setAdsResponse(String response) {}

        public void setContentTitle(String title) {}

        public void setContentDuration(float seconds) {}

        public void setContentUrl(String url) {}

        public void setVastLoadTimeout(float millis) {}
    }

    static final class Loader implements AdsLoader {
        private final CopyOnWriteArrayList<AdErrorEvent.AdErrorListener> errors = new CopyOnWriteArrayList<>();
        private final CopyOnWriteArrayList<AdsLoadedListener> loaded = new CopyOnWriteArrayList<>();

        public void addAdErrorListener(AdErrorEvent.AdErrorListener l) { errors.add(l); }

        public void removeAdErrorListener(AdErrorEvent.AdErrorListener l) { errors.remove(l); }

        public void addAdsLoadedListener(AdsLoadedListener l) { loaded.add(l); }

        public void removeAdsLoadedListener(AdsLoadedListener l) { loaded.remove(l); }

        public void requestAds(AdsRequest request) {
            // Read when requestAds is called, so a later change to arrangedAd affects only later
            // requests.
            final Ad ad = ImaSdkFactory.arrangedAd;
            post(() -> {
                if (ad != null) {
                    Manager m = new Manager(ad);
                    // Each loaded listener gets the same new Manager through a lambda event.
                    for (AdsLoadedListener l : loaded) l.onAdsManagerLoaded(() -> m);
                } else {
                    AdError e = new AdError(AdError.AdErrorType.LOAD, AdError.VAST_EMPTY_RESPONSE, "No ads");
                    // Every error listener gets code 1009 and no user request context.
                    for (AdErrorEvent.AdErrorListener l : errors) l.onAdError(event(e));
                }
            });
        }
    }

    static AdErrorEvent event(AdError e) {
        return new AdErrorEvent() {
            public AdError getError() { return e; }

            public Object getUserRequestContext() { return null; }
        };
    }

    /** Plays an arranged ad through its events: loaded after init, started on start, completed once its duration has passed. */
    static final class Manager implements AdsManager {
        private final Ad ad;
        private boolean paused;
        private final CopyOnWriteArrayList<AdEvent.AdEventListener> events = new CopyOnWriteArrayList<>();
        private final CopyOnWriteArrayList<AdErrorEvent.AdErrorListener> errors = new CopyOnWriteArrayList<>();

        Manager(Ad ad) { this.ad = ad; }

        private void fire(AdEvent.AdEventType type) {
            AdEvent e = new AdEvent() {
                public AdEventType getType() { return type; }

                public Ad getAd() { return ad; }
            };
            for (AdEvent.AdEventListener l : events) l.onAdEvent(e);
        }

        public void init() { post(() -> fire(AdEvent.AdEventType.LOADED)); }

        public void init(AdsRenderingSettings settings) { init(); }

        public void start() {
            // These two fire synchronously inside start, before it returns.
            fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
            fire(AdEvent.AdEventType.STARTED);
            // Completion is posted after the ad's duration in milliseconds; for example, 15.5 s
            // gives 15500 ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                fire(AdEvent.AdEventType.COMPLETED);
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            }, (long) (ad.getDuration() * 1000));
        }

        public void pause() {
            if (paused) return;
            paused = true;
            fire(AdEvent.AdEventType.PAUSED);
        }

        public void resume() {
            if (!paused) return;
            paused = false;
            fire(AdEvent.AdEventType.RESUMED);
        }

        public void skip() {
            fire(AdEvent.AdEventType.SKIPPED);
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        public void discardAdBreak() {}

        /**
         * A completion already scheduled by start still runs but reaches no listener.
         */
        public void destroy() {
            events.clear();
            errors.clear();
        }

        public void addAdErrorListener(AdErrorEvent.AdErrorListener l) { errors.add(l); }

        public void removeAdErrorListener(AdErrorEvent.AdErrorListener l) { errors.remove(l); }

        public void addAdEventListener(AdEvent.AdEventListener l) { events.add(l); }

        public void removeAdEventListener(AdEvent.AdEventListener l) { events.remove(l); }
    }
}
