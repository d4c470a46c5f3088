/*
 * Static helpers that carry out the default IMA setup steps for VideoAdRenderer's ImaConfig. They
 * add a full-size ad container view to the host group, turn on preloading in the rendering
 * settings, and build SDK settings whose debug mode follows Nimbus.
 */
package com.valtator.renderer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valtator.Nimbus;
import com.valtator.ui.AdContainerLayout;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

public final class ImaConfigs {
    /**
     * Adds a new AdContainerLayout with a generated view id, filling the group, and makes it the
     * IMA container's ad view; the config argument is not read.
     */
    public static void attachContainer(VideoAdRenderer.ImaConfig config, ViewGroup group, AdDisplayContainer container) {
        FrameLayout frameLayout = new AdContainerLayout(group.getContext());
        frameLayout.setId(View.generateViewId());
        group.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setAdContainer(frameLayout);
    }

    public static void enablePreloading(VideoAdRenderer.ImaConfig config, AdsRenderingSettings settings) {
        settings.setEnablePreloading(true);
    }

    public static ImaSdkSettings createSdkSettings(VideoAdRenderer.ImaConfig config, ImaSdkFactory factory) {
        ImaSdkSettings settings = factory.createImaSdkSettings();
        if (Nimbus.isDebugMode()) {
            settings.setDebugMode(true);
        }
        return settings;
    }
}
