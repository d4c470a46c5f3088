/*
 * Single-item adapter that embeds a WebView loading the URL given to setUrl. The row counts only
 * while the URL is non-empty. At bind time the page loads only if NetworkManager reports it is
 * ready; otherwise the WebView is hidden.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.widget.VideoPosterChromeClient;

public class WebHomeAdapter extends SingleItemAdapter {

    private static class WebViewHolder extends SingleTypeAdapter.ItemHolder {
        public final View parentView;
        public final WebView webView;

        WebViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            parentView = findView(R.id.parentView);
            webView = (WebView) findView(R.id.web_view);
            // The clients and the JavaScript and DOM storage settings are applied once, when each
            // holder is created.
            webView.setWebChromeClient(new VideoPosterChromeClient());
            webView.setWebViewClient(new WebViewClient());
            //noinspection SetJavaScriptEnabled
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
        }
    }

    private String url;

    public WebHomeAdapter() {
        super(R.layout.widget_web_home);
    }

    private void bindWebView(WebViewHolder holder) {
        // Every bind while the network is ready calls loadUrl again, so rebinding reloads the
        // page.
        if (NetworkManager.getInstance().isReady()) {
            holder.webView.setVisibility(View.VISIBLE);
            holder.webView.loadUrl(url);
        } else
            holder.webView.setVisibility(View.GONE);
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindItem(holder, position);
        bindWebView((WebViewHolder) holder);
    }

    @Override
    public ItemHolder createHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        return new WebViewHolder(viewType, context, parent);
    }

    public void setUrl(String url) {
        this.url = url;
        // Recomputes the count: setting null or an empty string removes the row, and any non-empty
        // URL shows it.
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        return !TextUtils.isEmpty(url) ? 1 : 0;
    }
}
