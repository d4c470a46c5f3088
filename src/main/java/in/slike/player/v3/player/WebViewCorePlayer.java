/*
 * Plays a stream through a web page embedded in a WebView instead of a native player. playVideo
 * releases any previous view and creates a new WebView inside the given FrameLayout. It then
 * configures caching and JavaScript and loads the embed URL built from the configured API key and
 * the stream id. releaseVideo detaches and removes the view. Both add or remove views, so they are
 * expected to run on the UI thread.
 */
package in.slike.player.v3.player;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;

public final class WebViewCorePlayer {

    private static final String TAG = "WebViewCorePlayer";
    /**
     * The two %s slots take the API key and the stream id, in that order.
     */
    private static final String WEBURL = "https://player.example/sdk/v3/embed.html?apiKey=%s&videoid=%s&skipad=true&skipAnalytics=true&playlist=false";

    private WebView webView = null;
    private Stream stream = null;
    private FrameLayout layout = null;

    /**
     * Each override only delegates to the default WebViewClient behavior.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }


        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    /**
     * Besides the app cache of 8 * 1024 * 1024 = 8,388,608 bytes, this turns on DOM storage, file
     * access and JavaScript, sets the clients, and picks the layer type. Returns early when no
     * view exists.
     */
    private void enableHTML5AppCache(Context context) {
        if (webView == null)
            return;
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setAppCachePath(context.getFilesDir().getPath() + context.getPackageName() + "/cache");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Cached resources are used even when stale; the network is used only for what is not
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        webView.setLongClickable(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
    }

    /**
     * The URL is loaded from a runnable posted to the view's queue. The field is read only when
     * the runnable runs, so if releaseVideo has cleared it by then, the resulting exception is
     * caught and nothing loads.
     */
    private void loadWebURL(final String url) {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.loadUrl(url);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public void playVideo(final FrameLayout layout, final Stream stream) {
        // Releasing first means this instance keeps at most one WebView attached.
        releaseVideo();

        this.layout = layout;
        webView = new WebView(layout.getContext());
        layout.addView(webView);
        this.stream = stream;
        webView.setWebViewClient(webViewClient);
        enableHTML5AppCache(webView.getContext());
        String apiKey = ConfigLoader.get().getConfig().getApikey();
        loadWebURL(String.format(WEBURL, apiKey, stream.getId()));
    }

    public void releaseVideo() {
        if (layout != null && webView != null) {
            // The client is removed before stopLoading so no callbacks reach it from a view being
            // discarded.
            webView.setWebViewClient(null);
            webView.stopLoading();
            layout.removeView(webView);
        }
        // Both fields are cleared even when only one was set.
        webView = null;
        layout = null;
    }
}
