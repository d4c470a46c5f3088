/*
 * Callback interface with the same signatures as the WebViewClient hooks for page start,
 * URL-loading override, resource error and page finish, so that web view events can be passed on
 * to whatever implements it.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface WebDetailCallbacks {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

    void onPageFinished(WebView view, String url);
}
