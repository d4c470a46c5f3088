/*
 * Renders static and MRAID markup into a web view inflated into the host container. It sizes the
 * view from the ad and injects the Nimbus environment into the markup. It then hands the listener
 * a WebAdController, which owns the view from then on.
 */
package com.valtator.renderer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.valtator.Nimbus;
import com.valtator.NimbusAd;
import com.valtator.NimbusError;
import com.valtator.internal.Initializable;
import com.valtator.render.web.NimbusWebView;
import com.valtator.render.web.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The {@link StaticAdRenderer} renders static and MRAID ads in a {@link NimbusWebView} controlled by a
 * {@link WebAdController}.
 *
 * @see Renderer.Listener#onAdRendered(AdController)
 */
public final class StaticAdRenderer implements Renderer, Initializable {
    /**
     * Passed to each WebAdController as its completion delay in milliseconds; the controller
     * schedules COMPLETED only when this is above zero.
     */
    private static int delay;

    @Override
    public <
            T extends Renderer.Listener &
            NimbusError.Listener
            > void render(NimbusAd ad, ViewGroup container, T listener) {
        // The injected environment needs advertising info; without it the listener gets a
        // NOT_INITIALIZED error and no view is inflated.
        AdvertisingIdClient.Info info = Nimbus.getAdvertisingInfo();
        if (info == null) {
            ((NimbusError.Listener) listener)
                    .onError(new NimbusError(NimbusError.ErrorType.NOT_INITIALIZED, "Nimbus initialization error.", null));
            return;
        }

        // Inflating with attachToRoot true adds the layout to the container and returns the
        // container, so the web view is looked up from there.
        NimbusWebView webView = (NimbusWebView) LayoutInflater.from(container.getContext())
                .inflate(R.layout.nimbus_webview, container, true)
                .findViewById(R.id.nimbus_web_view);

        // Ad sizes are in dp and are converted with the screen density; they apply only when both
        // are positive, otherwise the layout's own size stays.
        if (ad.width() > 0 && ad.height() > 0) {
            float density = webView.getResources().getDisplayMetrics().density;
            webView.getLayoutParams().width = DisplayUtils.dpToPx(density, ad.width());
            webView.getLayoutParams().height = DisplayUtils.dpToPx(density, ad.height());
        }

        webView.setIsInterstitial(ad.isInterstitial());

        AdController controller = new WebAdController(
                webView,
                WebAdController.injectEnvironment(
                        webView.getContext(),
                        ad.markup(),
                        webView.getContext().getPackageName(),
                        info,
                        Nimbus.isCoppa()
                ),
                ad,
                delay);

        listener.onAdRendered(controller);
        // Non-MRAID ads are marked loaded right after the listener receives the controller; MRAID
        // ads rely on the controller's page-finished handling instead.
        if (!ad.isMraid()) {
            controller.dispatchEvent(ConnectivityNetworkInfo.LOADED);
        }
    }

    @Override
    public void register() {
        REGISTRY.put("static", this);
    }
}
