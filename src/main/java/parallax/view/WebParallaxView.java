/*
 * Shows a native item's HTML script in a web view for parallax scrolling. bind loads the script
 * and, only if loading succeeds, stacks a blank spacer, the web view and another spacer, each one
 * screen height tall, in a vertical layout. applyScroll then moves the web view vertically by
 * translation. Scroll changes and page-load completion call the translate listener, and taps on
 * the web view go to the click listener set on this view.
 */
package parallax.view;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixvevel.np.shared.ui.widget.web.AdWebView;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils.VisibilityTracker;
import com.ixvevel.colombia.android.service.NativeItem;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class WebParallaxView extends ParallaxItemView {
    public static final class TranslateWebViewClient extends WebViewClient {
        private final ParallaxItemView.TranslateListener translateListener;

        /**
         * Calls doTranslate once the page has loaded so the content is placed without waiting for
         * a scroll.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            this.translateListener.doTranslate();
        }

        public TranslateWebViewClient(final ParallaxItemView.TranslateListener translateListener) {
            super();
            this.translateListener = translateListener;
        }
    }

    public static final class EmptyChromeClient extends WebChromeClient {
    }

    // Forwards a tap (little movement between down and up) to the click listener
    public static final class ClickTouchListener implements View.OnTouchListener {
        private float downX;
        private float downY;
        private View.OnClickListener clickListener;

        /**
         * Returning false on down lets the web view handle the press; every other action returns
         * true, so the web view's own handler never sees moves or the release. An up counts as a
         * tap when it lies within 8 px of the down point on both axes: down at (10,10) then up at
         * (15,17) clicks, up at (10,20) does not.
         */
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    this.downX = event.getX();
                    this.downY = event.getY();
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    float dx = Math.abs(event.getX() - this.downX);
                    float dy = Math.abs(event.getY() - this.downY);
                    if (dx <= 8.0f && dy <= 8.0f && this.clickListener != null) {
                        this.clickListener.onClick(v);
                    }
                }
            }
            return true;
        }

        public ClickTouchListener(final View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public static final Companion Companion = new Companion(null);
    private final AdWebView webView;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener;

    @Override
    public void recycle() {
        this.releaseResources();
    }

    /**
     * The web view sits one screen height below the top of its layout, so subtracting screenHeight
     * brings it to the top when scrollY equals the base. Each pixel scrolled past the base lifts
     * it one more: screenHeight 2000, base 100 and scrollY 600 give -500 - 2000 = -2500.
     */
    @Override
    public void applyScroll(final int scrollY) {
        final float translation = -(float) (scrollY - this.getScrollBase());
        final float centered = translation - this.getScreenHeight();
        this.webView.setTranslationY(centered);
    }

    @Override
    public void bind(final NativeItem nativeItem) {
        // The script is wrapped with a device-width viewport and a centred div; if loading throws,
        // nothing is added to this view.
        if (this.loadHtml("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no\"/><div style=\"text-align:center;\" > " + nativeItem.getScript() + "</div>")) {
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, this.getScreenHeight());
            final LinearLayout mainLayout = new LinearLayout(this.getContext());
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.addView(new LinearLayout(this.getContext()), layoutParams);
            mainLayout.addView(this.webView, layoutParams);
            mainLayout.addView(new LinearLayout(this.getContext()), layoutParams);
            this.addView(mainLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            this.getVisibilityChecker().a(this.getRootView(), this.webView);
            webView.setContentDescription("parallax_web_view");
        }
    }

    /**
     * Stops loading, clears history and the cache including disk files, then destroys the web
     * view, which must not be used after destroy.
     */
    @Override
    public void releaseResources() {
        this.webView.getViewTreeObserver().removeOnScrollChangedListener(this.scrollListener);
        this.webView.stopLoading();
        this.webView.clearHistory();
        this.webView.clearCache(true);
        this.webView.destroy();
    }

    private boolean loadHtml(final String html) {
        try {
            final int sdkInt = Build.VERSION.SDK_INT;
            // From Lollipop on, third-party cookies are set per web view, so they are turned on
            // for this one if not already.
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP && !CookieManager.getInstance().acceptThirdPartyCookies(this.webView)) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
            }
            this.configureWebView();
            this.webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf-8", null);
            return true;
        } catch (Throwable th) {
            // Any failure is logged and reported as false, which makes bind skip building the
            // layout.
            Log.internal("Col:aos:5.6.0", "unable to load Parallax-Web ", th);
            return false;
        }
    }

    private void configureWebView() {
        final WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setWebChromeClient(new EmptyChromeClient());
        // The client triggers doTranslate on page finish; the scroll listener goes on the web
        // view's own observer, matching its removal in releaseResources.
        this.webView.setWebViewClient(new TranslateWebViewClient(this.getTranslateListener()));
        this.webView.getViewTreeObserver().addOnScrollChangedListener(this.scrollListener);

        this.webView.setOnTouchListener(new ClickTouchListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // The click listener is read at tap time, so one set after bind still receives
                // taps, and with none set taps are ignored.
                if (WebParallaxView.this.getClickListener() != null)
                    WebParallaxView.this.getClickListener().onClick(v);
            }
        }));
    }

    public WebParallaxView(final Context context, final VisibilityTracker.c_2 visibilityChecker, final TranslateListener translateListener) {
        super(context, visibilityChecker, translateListener);
        // The web view is created here but configured only when bind loads content.
        this.webView = new AdWebView(context);
        this.scrollListener = new WebScrollListener(translateListener);
    }
}
