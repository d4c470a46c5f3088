/*
 * Holds the ad request state and reports a result once both a request and a listener are present,
 * in either order. Each qualifying call reports again, so adding a listener after the request
 * fires the result at once.
 */
package in.slike.player.v3.ads;

import android.content.Context;
import android.view.ViewGroup;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.utils.SAException;

/**
 * Dynamic ad insertion for streams with a DAI id. The stream-insertion ad service is not
 * available here, so each request ends without ads: the listener hears "fallback" when the stream
 * has a fallback URL, else a plain failure.
 */
public class DaiWrapper {
    private final String daiId;
    private String fallbackUrl;
    private IAdStatus listener;
    private boolean requested;

    public DaiWrapper(Context context, CorePlayer player, ViewGroup adContainer, String daiId) {
        this.daiId = daiId;
    }

    public void requestAndPlayAds() {
        requested = true;
        report();
    }

    public void setFallbackUrl(String url) {
        this.fallbackUrl = url;
    }

    public void addListener(IAdStatus listener) {
        this.listener = listener;
        report();
    }

    private void report() {
        // A missing request or listener defers the report. The fallback URL is read at this point,
        // so it must be set before the call that triggers reporting.
        if (!requested || listener == null) return;
        listener.onResult(false, 39, fallbackUrl == null ? null : "fallback", new SAException("No ad stream for " + daiId, 404));
    }

    public void clearResources() {
        // After this, reports stay silent until a new listener is added.
        listener = null;
    }
}
