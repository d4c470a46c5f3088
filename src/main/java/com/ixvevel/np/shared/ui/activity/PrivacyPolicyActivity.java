/*
 * Shows a web page whose address comes from the launching intent's "url" extra, beneath a toolbar
 * titled Privacy Policy with an up arrow. A nested PageEventForwarder is installed as the
 * WebViewClient and relays page start, finish and error events back to the activity through
 * WebDetailCallbacks, and the activity uses them to show and hide a progress bar. The WebView is
 * paused and resumed along with the activity and is pointed at about:blank on destroy.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.fragment.news.detail.WebDetailCallbacks;
import com.ixvevel.np.shared.widget.VideoPosterChromeClient;

public class PrivacyPolicyActivity extends AppCompatActivity implements WebDetailCallbacks {
    /**
     * Looked up in onCreate; findViewById can return null, so every use checks it first.
     */
    private View progressBar;
    private WebView webView;

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadUrlFromIntent(Intent intent) {
        // Must run after setContentView, since it looks the WebView up in the layout. The client
        // and settings are set before loading, so the first page already reports its events.
        // Without extras, nothing is loaded.
        WebView w = (WebView) findViewById(R.id.webview);
        webView = w;
        PageEventForwarder forwarder = new PageEventForwarder();
        forwarder.setListener(this);
        w.setWebViewClient(forwarder);
        w.getSettings().setJavaScriptEnabled(true);
        w.setWebChromeClient(new VideoPosterChromeClient());
        w.getSettings().setDomStorageEnabled(true);
        if (intent != null && intent.getExtras() != null) {
            String url = intent.getExtras().getString("url");
            AppLogger.debug("PrivacyPolicyActivity", "loadWebView + url: " + url);
            webView.loadUrl(url);
        }
    }

    private void pauseWebView() {
        try {
            if (webView != null) {
                webView.onPause();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void resumeWebView() {
        try {
            if (webView != null) {
                // resumeTimers is process-wide, so this restarts JavaScript timers for every
                // WebView in the app, not only this one.
                webView.resumeTimers();
                webView.onResume();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning false lets the WebView load every navigation itself instead of passing it to
        // another app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Shown on every page start and hidden one second after the page finishes.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public boolean onBackRequested() {
        // Always reports the request as handled after delegating to the normal back behaviour.
        onBackPressed();
        return true;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        // The new Handler binds to the callback's thread, which is the main thread for
        // WebViewClient events; hideProgress runs 1000 ms later.
        new Handler().postDelayed(() -> hideProgress(), 1000);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_html_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        setTitle("Privacy Policy");

        loadUrlFromIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        try {
            if (webView != null) {
                // Loading about:blank stops the current page before the activity goes away; a
                // failure is only logged, so destruction still proceeds.
                webView.loadUrl("about:blank");
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeWebView();
    }

    public static class PageEventForwarder extends WebViewClient {
        /**
         * Null until setListener is called; each callback always runs the WebViewClient default
         * first and forwards only when a listener is set.
         */
        private WebDetailCallbacks listener;

        public void setListener(WebDetailCallbacks listener) {
            this.listener = listener;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (listener != null) {
                listener.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (listener != null) {
                listener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (listener != null) {
                listener.onReceivedError(view, request, error);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same rule as the activity's: the WebView loads every navigation itself.
            return false;
        }

    }
}
