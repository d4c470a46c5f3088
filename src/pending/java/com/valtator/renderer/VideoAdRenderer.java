/*
 * Renders video ads with the IMA SDK by passing the ad's markup as an ads response to an AdsLoader
 * bound to a display container. Companion slots are sized from the ad's companion ads. Setup steps
 * go through a shared ImaConfig, which falls back to ImaConfigs defaults when none is set. Display
 * container wrappers come from a pool when one exists. An ImaLoadHandler is given the listener,
 * wrapper and loader before the request is sent.
 */
package com.valtator.renderer;

import android.view.ViewGroup;

import com.valtator.NimbusAd;
import com.valtator.NimbusError;
import com.valtator.internal.Initializable;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard IMA video ad rendering pipeline.
 *
 * @see ImaConfig
 * @see ImaConfigs
 */
public final class VideoAdRenderer implements Renderer, Initializable {
    protected static final String[] defaultMimeTypes = { "video/mp4", "video/webm", "video/3gpp" };
    /**
     * Volatile so a replaced array is seen by every thread; it starts as the three default types.
     */
    protected static volatile String[] mimeTypes = defaultMimeTypes;

    public static String[] getMimeTypes() {
        return mimeTypes;
    }

    /**
     * Filled lazily by render with a default config when still null; volatile so a config set on
     * one thread is seen by others.
     */
    protected static volatile ImaConfig configurator;

    /**
     * Sets up the IMA SDK objects used to render a video ad.
     */
    public interface ImaConfig {
        /**
         * By default delegates to ImaConfigs, which turns on IMA debug mode when Nimbus is in
         * debug mode.
         */
        default ImaSdkSettings createSettings(ImaSdkFactory factory) {
            return ImaConfigs.createSdkSettings(this, factory);
        }
        void setupContainer(ViewGroup adContainer, AdDisplayContainer container);
        void configureRendering(AdsRenderingSettings renderingSettings);
    }

    @Override
    public <
            T extends Renderer.Listener &
            NimbusError.Listener
            > void render(NimbusAd ad, ViewGroup container, T listener) {
        if (configurator == null) {
            configurator = new ImaConfig() {
                @Override
                public void setupContainer(ViewGroup group, AdDisplayContainer container) {
                    ImaConfigs.attachContainer(this, group, container);
                }

                @Override
                public void configureRendering(AdsRenderingSettings settings) {
                    ImaConfigs.enablePreloading(this, settings);
                }
            };
        }

        ImaSdkFactory factory = ImaSdkFactory.getInstance();
        ImaWrapper imaWrapper;
        // Reuses a pooled wrapper when a pool is set; otherwise a new wrapper holds a fresh
        // display container.
        if (ImaWrapper.pool != null) {
            imaWrapper = ImaWrapper.pool.obtain();
        } else {
            imaWrapper = new ImaWrapper(factory.createAdDisplayContainer());
        }
        // The container must be set up first, because the companion slots below read its ad
        // container view.
        configurator.setupContainer(container, imaWrapper.adDisplayContainer);

        if (ad.companionAds() != null) {
            imaWrapper.adDisplayContainer.getAdContainer();
            List<CompanionAdSlot> companions = new ArrayList<>(ad.companionAds().length);

            // Each companion ad gets its own slot of its size in the ad container.
            for (CompanionAd c : ad.companionAds()) {
                    CompanionAdSlot slot = ImaSdkFactory.getInstance()
                            .createCompanionAdSlot();
                    // Every slot shares the display container's ad view rather than a view of its
                    // own.
                    slot.setContainer(imaWrapper.adDisplayContainer.getAdContainer());
                    slot.setSize(c.width, c.height);
                    companions.add(slot);
            }

            imaWrapper.adDisplayContainer.setCompanionSlots(companions);
        }

        AdsRequest request = factory.createAdsRequest();
        // The markup is given directly as the ads response, so IMA reads it instead of fetching
        // from an ad tag URL.
        request.setAdsResponse(ad.markup());


        AdsLoader loader = factory.createAdsLoader(
                container.getContext(),
                configurator.createSettings(factory),
                imaWrapper.adDisplayContainer
        );

        // The handler is built before requestAds and is not kept here; it receives the listener,
        // wrapper and loader for the load result.
        new ImaLoadHandler<>(listener, imaWrapper, loader);
        loader.requestAds(request);
    }

    @Override
    public void register() {
        REGISTRY.put("video", this);
    }
}
