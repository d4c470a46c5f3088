/*
 * Base fragment that shows web content in a WebView inside a bottom-ad layout. loadContent
 * installs a WebClient that handles tel, mailto and shareinapp links itself, lets subclasses claim
 * mirrorlogin links, and sends other URLs and page events back to this fragment through
 * WebDetailCallbacks. Page start and errors show the loading view, and page finish hides it one
 * second later. A string network response is loaded as HTML against currentUrl. The resumed state
 * pauses or resumes the WebView, shouldRetry steps back through WebView history first, and
 * resetState blanks and destroys the WebView.
 */
package com.ixvevel.np.shared.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.core.widget.CustomWebView;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ads.fragment.BottomAdFragment;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.ui.fragment.news.detail.WebDetailCallbacks;
import com.ixvevel.np.shared.utils.ShareHelper;
import com.ixvevel.np.shared.widget.VideoPosterChromeClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class WebFragment extends BottomAdFragment implements WebDetailCallbacks {

	/**
	 * The last URL loaded by loadContent or seen by shouldOverrideUrlLoading; it is used as base
	 * and history URL when raw HTML is loaded.
	 */
	protected String currentUrl;
	protected String sectionName;
	protected String title;
	protected boolean pendingReload;

	private void sendEmail(Context context, String url) {
		// Recipient, subject, body and cc come from the parsed mailto.
		MailTo mailTo = MailTo.parse(url);
		String emailTo = mailTo.getTo();
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL expects an array, so the single recipient string is wrapped in one.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
		emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
		emailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
		emailIntent.setType("message/rfc822");
		context.startActivity(emailIntent);
	}

	@Override
	public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
		if (isAdded() && getViewHolder() != null) {
			// Only acts while attached and bound, because page callbacks can arrive after the view
			// is gone.
			getViewHolder().loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
		if (isAdded() && getViewHolder() != null) {
			// Errors also show the loading view; only onPageFinished hides it again.
			getViewHolder().loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldRetry() {
		// Steps back in WebView history first; super decides only when there is no history left.
		return goBackInWebView() || super.shouldRetry();
	}

	protected boolean goBackInWebView() {
		try {
			if (getViewHolder() != null && getViewHolder().webView != null) {
				WebView webView = getViewHolder().webView;
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public void resetState() {
		try {
			if (getViewHolder() != null && getViewHolder().webView != null) {
				WebView webView = getViewHolder().webView;
				// The page is blanked and history and cache are cleared before destroy, and
				// super.resetState runs after that; failures are logged and super still runs.
				webView.loadUrl("about:blank");
				webView.clearHistory();
				webView.clearCache(true);
				webView.destroy();
			}
		} catch (Exception e) {
			AppLogger.printException(e);
		}
		super.resetState();
	}

	private void dialNumber(Context context, String url) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		context.startActivity(callIntent);
	}

	private void readSectionName(Bundle args) {
		// The default survives only when there are no arguments; with arguments but neither key
		// set, sectionName ends null or empty.
		sectionName = "webviewother";
		if (args == null) {
			return;
		}

		sectionName = args.getString("section_name_for_ads_webviews");
		if (TextUtils.isEmpty(sectionName)) {
			String name = args.getString("sectionNameEng");
			if (!TextUtils.isEmpty(name)) {
				sectionName = name;
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// Records the URL and returns false so the WebView loads it itself.
		this.currentUrl = url;
		return false;
	}

	@Override
	protected int getNavigationIcon() {
		return WidgetDrawables.getBackArrowIcon(getActivity());
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
		if (isAdded() && getViewHolder() != null) {
			// Hiding is delayed one second after finish; hideProgress checks the holder again
			// because it may be gone by then.
			getHandler().postDelayed(() -> hideProgress(), 1000);
		}
	}

	@Override
	protected void onRequestFailed(VolleyError error) {
		super.onRequestFailed(error);
	}

	private void hideProgress() {
		if (getViewHolder() != null) {
			getViewHolder().loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onBackClicked() {
		try {
			if (getViewHolder() != null && getViewHolder().webView != null) {
				// History is cleared, and super runs only when a WebView exists; exceptions are
				// dropped.
				getViewHolder().webView.clearHistory();
				super.onBackClicked();
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Returns false by default, so mirrorlogin links fall through to the listener unless a
	 * subclass claims them.
	 */
	protected boolean handleMirrorLogin(WebView webView, String url) {
		return false;
	}

	/**
	 * Decodes the link as UTF-8, then builds a share from its keys. A non-empty title replaces the
	 * field, otherwise the previous title is kept. isMicron "false" puts the url in as a base URL,
	 * and any other value uses setUrl. The share is shown only while attached, and decoding
	 * failures are logged.
	 */
	private void handleShareLink(Context context, String url) {
		try {
			// The whole link is decoded once here; parseShareParams only splits it.
			url = URLDecoder.decode(url, "utf-8");
			Map<String, String> parsedMap = parseShareParams(url);
			if (parsedMap != null) {
				if (!TextUtils.isEmpty(parsedMap.get("title"))) {
					title = parsedMap.get("title");
				}
				com.ixvevel.np.shared.utils.ShareContent.Builder shareBuilder = new com.ixvevel.np.shared.utils.ShareContent.Builder()
						.setTitle(title).setSource("a").setCategory("WebShare-FAB").setLabel("/web" + title).setItem(publicationId);
				if ("false".equalsIgnoreCase(parsedMap.get("isMicron"))) {
					shareBuilder.setBaseUrl(parsedMap.get("url"));
				} else {
					shareBuilder.setUrl(parsedMap.get("url"));
				}
				if (isAdded()) {
					ShareHelper.shareLinkFallback(context, shareBuilder);
				}
			}
		} catch (UnsupportedEncodingException e) {
			AppLogger.printException(e);
		}
	}

	private static Map<String, String> parseShareParams(String url) {
		// The split gives key=value pairs, and only the first "=" divides key from value. Empty
		// entries and entries without "=" are skipped, and a repeated key keeps its last value.
		// For example "a=1-$b=x=y" gives a→1 and b→x=y.
		url = url.replace("shareinapp://", "").trim();
		// key=value pairs are separated by "-$" or "$-"
		String[] results = url.split("-\\$|\\$-");
		Map<String, String> resultMap = new HashMap<>();

		if (results.length > 0) {
			for (String entry : results) {
				if (!TextUtils.isEmpty(entry) && entry.contains("=")) {
					int delimiterIndex = entry.indexOf("=");
					String key = entry.substring(0, delimiterIndex);
					String value = entry.substring(delimiterIndex + 1);
					resultMap.put(key, value);
				}
			}
		}
		return resultMap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readSectionName(getArguments());
	}

	@Override
	protected void onResponseReceived(NetworkResponse response, Object data) {
		if (data instanceof String) {
			// String data is treated as HTML and loaded against currentUrl, before super handles
			// the response.
			loadContent(getViewHolder(), (String) data, false);
		}
		super.onResponseReceived(response, data);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_common_web;
	}

	@Override
	protected void setResumed(boolean isResumed) {
		super.setResumed(isResumed);
		if (isResumed)
			resumeWebView();
		else
			pauseWebView();
	}

	private void pauseWebView() {
		try {
			if (getViewHolder() != null && getViewHolder().webView != null)
				getViewHolder().webView.onPause();
		} catch (Exception e) {
			AppLogger.printException(e);
		}
	}

	private void resumeWebView() {
		try {
			// Resumes only when the fragment is visible; resumeTimers restarts JavaScript timers
			// for the WebView.
			if (isVisible2() && getViewHolder() != null && getViewHolder().webView != null) {
				getViewHolder().webView.onResume();
				getViewHolder().webView.resumeTimers();
			}
		} catch (Exception e) {
			AppLogger.printException(e);
		}
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	public static class WebViewHolder extends BottomAdFragment.BottomAdHolder {
		public final WebView webView;
		public final View loadingView;

		public WebViewHolder(View rootView, int webViewId, int progressId) {
			super(rootView);
			webView = (WebView) rootView.findViewById(webViewId);
			loadingView = rootView.findViewById(progressId);
		}
	}

	@Override
	public WebViewHolder getViewHolder() {
		return (WebViewHolder) super.getViewHolder();
	}

	public class WebClient extends WebViewClient {

		private WebDetailCallbacks listener;

		public void setListener(WebDetailCallbacks listener) {
			this.listener = listener;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Schemes are checked in order. tel, mailto and shareinapp links are always consumed,
			// and mirrorlogin links are consumed only if handleMirrorLogin says so. Everything
			// else, including unclaimed mirrorlogin links, goes to the listener.
			if (TextUtils.isEmpty(url)) {
				return false;
			} else if (url.startsWith("tel:")) {
				dialNumber(view.getContext(), url);
				return true;
			} else if (url.startsWith("mirrorlogin://")) {
				if (handleMirrorLogin(view, url)) {
					return true;
				}
			} else if (url.startsWith("mailto:")) {
				sendEmail(view.getContext(), url);
				return true;
			} else if (url.startsWith("shareinapp://")) {
				handleShareLink(view.getContext(), url);
				return true;
			}
			// The listener is always set by loadContent, which is the only place here that creates
			// a WebClient.
			return listener.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (listener != null)
				listener.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (listener != null)
				listener.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			if (listener != null)
				listener.onReceivedError(view, request, error);
		}

	}

	protected void reload(WebViewHolder holder) {
		holder.webView.reload();
	}

	protected void loadUrl(WebViewHolder holder, String url) {
		loadContent(holder, url, true);
	}

	/**
	 * Each call installs a fresh client and chrome client, enables JavaScript and DOM storage, and
	 * exposes JsBridge to page scripts as "Android". With isUrl true the URL is recorded and
	 * loaded. Otherwise the string is loaded as HTML. With empty content the settings are applied
	 * but nothing is loaded.
	 */
	protected void loadContent(WebViewHolder holder, String url, boolean isUrl) {
		WebClient client = new WebClient();
		client.setListener(this);
		holder.webView.setWebViewClient(client);
		holder.webView.getSettings().setJavaScriptEnabled(true);

		holder.webView.setWebChromeClient(new VideoPosterChromeClient());
		holder.webView.getSettings().setDomStorageEnabled(true);
		holder.webView.addJavascriptInterface(new JsBridge(), "Android");
		if (!TextUtils.isEmpty(url) && isUrl) {
			currentUrl = url;
			holder.webView.loadUrl(url);
		} else if (!TextUtils.isEmpty(url)) {
			// currentUrl serves as both the base URL for relative links and the history URL.
			holder.webView.loadDataWithBaseURL(currentUrl, url, "text/html", "UTF-8", currentUrl);
		}
	}

	public class JsBridge {
		@JavascriptInterface
		public void handleAndroidScroll(boolean enable) {
			// Called from page JavaScript; the scroll switch applies only when the view is a
			// CustomWebView, and other WebViews ignore the call.
			if (getViewHolder() != null && getViewHolder().webView != null &&
					getViewHolder().webView instanceof CustomWebView) {
				((CustomWebView) getViewHolder().webView).setScrollEnabled(enable);
				AppLogger.debug("webView_scroll", enable+"");
			}

		}
	}
}
