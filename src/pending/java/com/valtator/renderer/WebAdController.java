/*
 * Drives one ad shown in a NimbusWebView. It loads the environment-injected markup and turns
 * visibility and lifecycle calls into ad events: loaded, impression, resumed, paused, completed,
 * clicked and destroyed. Volume is mirrored into the page as a mute flag. MRAID markup loads in
 * the constructor, while other markup loads once a started controller sees exposure of 25 or more.
 * The web view is held weakly; the impression fires at most once, and completion is scheduled
 * after it.
 */
package com.valtator.renderer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valtator.Nimbus;
import com.valtator.NimbusAd;
import com.valtator.NimbusError;
import com.valtator.internal.BackgroundExecutor;
import com.valtator.internal.TrackEventTask;
import com.valtator.render.web.InterceptingWebViewClient;
import com.valtator.render.web.NimbusWebView;
import com.valtator.render.web.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;

/**
 * Controller used by {@link StaticAdRenderer}. Supports visibility tracking and MRAID.
 */
class WebAdController extends AdController {
    /**
     * completionDelay is the wait in milliseconds from impression to COMPLETED, with zero
     * disabling it; volume is a percentage where zero means muted.
     */
    protected int completionDelay, volume;
    final WeakReference<NimbusWebView> webView;
    final String markup;
    final boolean mraid;
    /**
     * impressionFired limits the impression to a single dispatch; pageLoaded keeps the markup from
     * loading twice.
     */
    boolean impressionFired, pageLoaded;

    WebAdController(NimbusWebView webView, String injectedMarkup, NimbusAd ad, int completionDelay) {
        webView.addOnAttachStateChangeListener(this);
        webView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        webView.getViewTreeObserver().addOnScrollChangedListener(this);
        // Held weakly, so any use after construction must allow for the view being collected;
        // start and stop report that case as a controller error.
        this.webView = new WeakReference<>(webView);
        markup = injectedMarkup;
        mraid = ad.isMraid();
        this.completionDelay = completionDelay;
        volume = 0;

        // Offscreen pre-raster exists from API 23 and lets the page draw before it is on screen.
        if (Build.VERSION.SDK_INT >= 23) {
            webView.getSettings().setOffscreenPreRaster(true);
        }

        webView.setWebViewClient(new InterceptingWebViewClient("http://local.valtator.com") {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onPageFinished(WebView view, String url) {
                if (delegate != null) {
                    delegate.onPageFinished(view, url);
                }

                // LOADED is sent only from the loading state, so a page that finishes again does
                // not send it twice.
                if (state == WidgetItem.LOADING) {
                    dispatchEvent(ConnectivityNetworkInfo.LOADED);
                }

                // Non-MRAID ads count the impression when the page finishes; MRAID ads get it from
                // onVisibilityChanged in the READY state.
                if (!mraid) {
                    fireImpression();
                }

                // Reapplies the current mute state after each load, since a volume set before
                // loading could not reach the page.
                NimbusWebView.runJavascript(webView, webView.getResources().getString(R.string.nimbus_js_mute, volume == 0));
            }

            @Override
            protected boolean interceptRequest(WebView view, Uri uri) {
                // Every intercepted request counts as a click and is sent both to listeners and to
                // a background tracking task.
                dispatchEvent(ConnectivityNetworkInfo.CLICKED);
                BackgroundExecutor.instance().submit(new TrackEventTask(ad, ConnectivityNetworkInfo.CLICKED));
                return super.interceptRequest(view, uri);
            }

            @TargetApi(Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail renderProcessGoneDetail) {
                // Unless the delegate handles it, the dead view is detached and an error is
                // dispatched; returning true tells the WebView the loss was handled, so the app
                // process is not killed.
                if (delegate == null || !delegate.onRenderProcessGone(view, renderProcessGoneDetail)) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                    dispatchError(new NimbusError(NimbusError.ErrorType.WEBVIEW_ERROR, "WebView render process gone", null));
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Nimbus.log(Log.DEBUG, consoleMessage.message());
                return true;
            }
        });

        if (mraid) {
            loadMarkup();
        }
    }

    static String injectEnvironment(
            Context context,
            String htmlMarkup,
            String packageName,
            AdvertisingIdClient.Info info,
            boolean coppa
    ) {
        // Fills the environment template with the MRAID version, the SDK name and version, the app
        // package, the advertising id, the limit-ad-tracking flag and the COPPA flag.
        String env = context.getString(
                R.string.nimbus_mraid_env,
                "3.0",
                Nimbus.class.getSimpleName(),
                "1.6.3",
                packageName,
                info.getId(),
                info.isLimitAdTrackingEnabled(),
                coppa
        );

        // get the position after the head tag start and add the MRAID script to the markup
        int headIndex = htmlMarkup.indexOf("<head>");
        // Markup without a literal <head> tag is returned unchanged, without the environment. For
        // example, in "<html><head>" the tag is at index 6, so env is inserted at 6 + 6 = 12.
        if (headIndex > -1) {
            StringBuilder sb = new StringBuilder(htmlMarkup);
            sb.insert(headIndex + "<head>".length(), env); //  insert env right after the head tag
            htmlMarkup = sb.toString();
        }

        return htmlMarkup;
    }

    private void markCompleted() {
        dispatchEvent(ConnectivityNetworkInfo.COMPLETED);
    }

    private void loadMarkup() {
        pageLoaded = true;
        // Uses the same base URL that was given to the intercepting client.
        webView.get().loadDataWithBaseURL("http://local.valtator.com", markup, null, "UTF-8", null);
    }

    private void fireImpression() {
        if (!impressionFired) {
            impressionFired = true;
            dispatchEvent(ConnectivityNetworkInfo.IMPRESSION);
            scheduleCompletion();
        }
    }

    /**
     * At 25 or more exposure, a started controller loads the page on its first call. Later calls
     * fire the impression from READY and resume from READY or PAUSED, letting media play without a
     * gesture. Below 25, a resumed ad pauses and media again needs a gesture. For example,
     * exposure 30 in READY gives IMPRESSION, then RESUMED.
     */
    @Override
    void onVisibilityChanged(int visible, Rect rect) {
        if (started) {
            if (visible >= 25) {
                if (!pageLoaded) {
                    loadMarkup();
                } else {
                    switch (state) {
                        case READY:
                            fireImpression(); // fallthrough on purpose
                        case PAUSED:
                            dispatchEvent(ConnectivityNetworkInfo.RESUMED);
                            webView.get().getSettings().setMediaPlaybackRequiresUserGesture(false);
                            break;
                    }
                }
            } else if (state == WidgetItem.RESUMED) {
                dispatchEvent(ConnectivityNetworkInfo.PAUSED);
                webView.get().getSettings().setMediaPlaybackRequiresUserGesture(true);
            }
        }

        // Runs whether or not the controller is started, so the web view learns of every
        // visibility change.
        NimbusWebView.handleVisibilityChange(webView.get(), visible, rect);
    }

    @Override
    public void destroy() {
        WebView webView = this.webView.get();
        // Acts only while the view is alive; clearing the reference makes later calls do nothing,
        // so DESTROYED is sent only once.
        if (webView != null) {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            webView.removeOnAttachStateChangeListener(this);
            webView.destroy();
            this.webView.clear();
            dispatchEvent(ConnectivityNetworkInfo.DESTROYED);
        }
    }

    @Override
    public View getView() {
        return webView.get();
    }

    void scheduleCompletion() {
        // Delays of zero or less leave COMPLETED unsent; the callback runs on the view's thread
        // after the delay.
        if (completionDelay > 0) {
            webView.get().postDelayed(this::markCompleted, completionDelay);
        }
    }

    @Override
    public void setVolume(int percentage) {
        // Stored so the next page load can reapply it.
        volume = percentage;
        WebView webView = this.webView.get();
        if (webView != null) {
            NimbusWebView.runJavascript(webView, webView.getResources().getString(R.string.nimbus_js_mute, percentage == 0));
        }
    }

    @Override
    public void start() {
        Nimbus.log(Log.INFO, "AdController: called Start");
        // Repeat calls and calls after destroy do nothing; started is set before the null check,
        // so a collected view still leaves the controller started.
        if (!started && state != WidgetItem.DESTROYED) {
            started = true;
            WebView webView = this.webView.get();
            if (webView == null) {
                dispatchError(new NimbusError(NimbusError.ErrorType.CONTROLLER_ERROR, "Ad view has been garbage collected", null));
                return;
            }

            if (Build.VERSION.SDK_INT >= 23) {
                webView.getSettings().setOffscreenPreRaster(true);
            }

            // Replays the last known exposure so loading or resuming can happen at once, without
            // waiting for a layout or scroll change.
            onVisibilityChanged(exposure, visibleRect);
        }
    }

    @Override
    public void stop() {
        Nimbus.log(Log.INFO, "AdController: called Stop");
        // Pauses only a resumed ad and turns off pre-raster so the hidden view no longer draws
        // offscreen.
        if (started && state != WidgetItem.DESTROYED) {
            started = false;
            WebView webView = this.webView.get();
            if (webView == null) {
                dispatchError(new NimbusError(NimbusError.ErrorType.CONTROLLER_ERROR, "Ad view has been garbage collected", null));
                return;
            }

            if (Build.VERSION.SDK_INT >= 23) {
                webView.getSettings().setOffscreenPreRaster(false);
            }

            if (state == WidgetItem.RESUMED) {
                dispatchEvent(ConnectivityNetworkInfo.PAUSED);
            }
        }
    }
}
