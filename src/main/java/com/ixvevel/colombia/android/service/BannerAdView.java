/*
 * Shows one ad item inside this frame and reports its impression, clicks and D event through
 * ItemClickTracker. commitItem stores the item, and commitColombiaItem builds the HTML content.
 * initView then adds one child view chosen by banner type: an ImageView for STATIC_IMAGE, the
 * item's own ad view for ADX, and a WebView for every other type. It also registers this view with
 * an ad manager. Each impression is first offered to forwardImpression; if that returns false, the
 * impression is recorded here once the view is visible, with onSizeChanged and a scroll listener
 * retrying later. clear and clearView release the bitmaps and the WebView once the banner is no
 * longer needed.
 */
package com.ixvevel.colombia.android.service;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ad.request.ItemClickTracker;

import com.ixvevel.colombia.android.adapters.GoogleNativeAd;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.service.ColombiaAdManager.BANNER_TYPE;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class BannerAdView extends FrameLayout {

    /**
     * Tag for logging the exceptions caught in onSizeChanged, clear, clearView and initWebView.
     */
    private static final String LOG_TAG = BannerAdView.class
            .getName();

    /**
     * HTML that initWebView loads. It is set only for DFP_GPA, COL_GPA and HTML items; for other
     * types it keeps its earlier value, which is null on the first commit.
     */
    private String content;

    /**
     * Largest movement in pixels on each axis between ACTION_DOWN and ACTION_UP that still counts
     * as a click. Example: down at (100,50) and up at (106,57) moves 6 and 7, both within 8, so a
     * click is recorded.
     */
    private final float CLICK_DISPLACEMENT = 8;
    /**
     * Touch-down coordinates, written by ClickTouchListener on ACTION_DOWN and read back on
     * ACTION_UP.
     */
    public float downY;
    public float downX;
    /**
     * This view's own copy of the item's image, shown in the ImageView. clear and clearView
     * recycle it and set it to null.
     */
    public Bitmap bitmap;

    /**
     * JSON form of the item, built in initWebView and passed to the page script each time a page
     * finishes loading.
     */
    private String itemJson;


    /**
     * Set only by initWebView, so it stays null for image and ADX banners; clear and clearView
     * check for that.
     */
    private WebView mWeb;

    private final Context mContext;

    /**
     * Current ad, null until a commitItem call gets as far as storing it; onSizeChanged does
     * nothing while it is null.
     */
    private Item item;


    /**
     * Every constructor keeps the context, because the child views built later are created with
     * it.
     */
    public BannerAdView(Context context) {
        super(context);
        mContext = context;
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * The four-argument super constructor exists only from API 21 onward.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerAdView(Context context, AttributeSet attrs, int defStyle, int styleResId) {
        super(context, attrs, defStyle, styleResId);
        mContext = context;
    }

    /**
     * An item is accepted only if it is a GoogleNativeAd or NativeItem with a non-null item
     * response; other Item types are not checked. Every Throwable is swallowed, including one from
     * commitColombiaItem, so a failed commit gives no signal and leaves the view as far as it got.
     */
    public void commitItem(Item item) {
        try {
            if (item instanceof GoogleNativeAd) {
                if (((GoogleNativeAd) item).getItemResponse() == null) {
                    return;
                }
            } else if (item instanceof NativeItem) {
                if (((NativeItem) item).getItemResponse() == null) {
                    return;
                }
            }

            this.item = item;

            commitColombiaItem();
        } catch (Throwable e) {
        }
    }
    /**
     * Works like the one-argument form, but first sets adManager on the item response, so initView
     * registers this view with that manager instead of the CmManager singleton.
     */
    public void commitItem(Item item, ColombiaAdManager adManager) {
        try {
            if (item instanceof GoogleNativeAd) {
                if (((GoogleNativeAd) item).getItemResponse() == null) {
                    return;
                }else
                ((GoogleNativeAd) item).getItemResponse().setAdManager(adManager);
            } else if (item instanceof NativeItem) {
                if (((NativeItem) item).getItemResponse() == null) {
                    return;
                } else
                    ((NativeItem) item).getItemResponse().setAdManager(adManager);
            }

            this.item = item;

            commitColombiaItem();
        } catch (Throwable e) {
        }
    }
    /**
     * Every type except ADX is cast to NativeItem here, so those types must arrive as NativeItem.
     */
    private void commitColombiaItem() {

        // DFP_GPA and COL_GPA snippets are loaded as they are. HTML scripts get a viewport meta
        // tag and a centering div, so the page scales to the device width.
        if (item.getBannerType() == BANNER_TYPE.DFP_GPA || item.getBannerType() == BANNER_TYPE.COL_GPA) {
            content = ((NativeItem) item).getSnippet();
        } else if(item.getBannerType() == BANNER_TYPE.HTML){

            content = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, " +
                    "shrink-to-fit=no\"/>" +
                    "<div style=\"text-align:center;\" > " + ((NativeItem)item).getScript() + "</div>";

        }

        // This must run after content is set, because initWebView loads content right away.
        initView();

        if (item.getBannerType() == BANNER_TYPE.ADX){

            // forwardImpression gets the first chance; only when it returns false does this view
            // record the impression itself.
            boolean didForward = ItemClickTracker
                    .getInstance()
                    .forwardImpression(((GoogleNativeAd) item).getItemResponse(), item, this);

            if (!didForward) {
                // The impression is recorded now only if it has not been recorded yet and
                // CmManager reports the view visible. Otherwise the scroll listener below retries
                // on later scrolls.
                if (item != null && !item.isImpressed() && CmManager.getInstance().isVisible(this)) {
                    ItemClickTracker.getInstance().recordAdxImpression(item);
                }
                // This registration runs on every onSizeChanged call that fails to forward as
                // well, so any earlier registration is removed first to keep a single one.
                getViewTreeObserver().removeOnScrollChangedListener(layoutScrollListener);
                getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
            }

        } else {

            boolean didForward = ItemClickTracker
                    .getInstance()
                    .forwardImpression(((NativeItem) item).getItemResponse(), item, this);

            if (!didForward) {
                if (item != null && !item.isImpressed() && CmManager.getInstance().isVisible(this)) {
                    ItemClickTracker.getInstance().recordImpression(item);
                }
                getViewTreeObserver().removeOnScrollChangedListener(layoutScrollListener);
                getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
            }
            // The D event follows the same forward-first pattern and is recorded at most once,
            // guarded by isDEventTriggered. Unlike the impression, it needs no visibility and is
            // not retried on scroll; ADX items never send it.
            didForward = ItemClickTracker
                    .getInstance()
                    .forwardDEvent(((NativeItem) item).getItemResponse(), item);
            if (!didForward) {
                if (item != null && !item.isDEventTriggered()) {
                    ItemClickTracker.getInstance().recordDEvent(item);
                }
            }
        }
    }

    /**
     * Reuses the ad view the item already holds instead of building a new one.
     */
    private View initAdxBannerView() {
        return ((GoogleNativeAd) item).getAdManagerAdView();
    }

    private View initImageView() {
        ImageView imageView;
        imageView = new ImageView(mContext);
        // The content description gives tests and accessibility tools a way to find the image.
        imageView.setContentDescription("banner_image_view");
        imageView.setAdjustViewBounds(true);

        // Taps anywhere on the image record a click, with false as the second argument.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //HANDLE CLICK TRACKERS HERE
                ItemClickTracker.getInstance().recordClick(item, false);
            }
        });

        // Offline items decode their bitmap from the path given by ColombiaUtil.getImageUri and
        // store it on the item before the copy below reads it.
        if (item.isOffline()) {
            Bitmap bitmapTmp = BitmapFactory.decodeFile(ColombiaUtil.getImageUri(item).toString());
            ((NativeItem) item).setImage(bitmapTmp);
        }

        // A mutable copy gives this view its own bitmap, so clearView can recycle it and leave the
        // item's image alone.
        bitmap = item.getImage().copy(item.getImage().getConfig(), true);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }

    /**
     * Each size change, including the first layout, reruns the impression check, since the view
     * may only now be visible. The logic matches commitColombiaItem but leaves out the D event.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        try {
            if (item == null) {
                return;
            }
            if (item.getBannerType() == BANNER_TYPE.ADX){

                boolean didForward = ItemClickTracker
                        .getInstance()
                        .forwardImpression(((GoogleNativeAd) item).getItemResponse(), item, this);

                if (!didForward) {
                    if (item != null && !item.isImpressed() && CmManager.getInstance().isVisible(this)) {
                        ItemClickTracker.getInstance().recordAdxImpression(item);
                    }
                    getViewTreeObserver().removeOnScrollChangedListener(layoutScrollListener);
                    getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
                }

            } else {
                boolean didForward = ItemClickTracker
                        .getInstance()
                        .forwardImpression(((NativeItem) item).getItemResponse(), item, this);

                if (!didForward) {
                    if (item != null && !item.isImpressed() && CmManager.getInstance().isVisible(this)) {
                        ItemClickTracker.getInstance().recordImpression(item);
                    }
                    getViewTreeObserver().removeOnScrollChangedListener(layoutScrollListener);
                    getViewTreeObserver().addOnScrollChangedListener(layoutScrollListener);
                }
            }
        } catch (Exception e) {
            Log.internal(LOG_TAG, "Exception", e);
        }
    }

    /**
     * For STATIC_IMAGE items, recycles both the item's image and this view's copy. For web
     * banners, it stops the WebView, clears its cache and destroys it. A null item throws here and
     * is only logged.
     */
    public void clear() {
        try {
            if (item.getBannerType() == BANNER_TYPE.STATIC_IMAGE) {
                if (item.getImage() != null) {
                    item.getImage().recycle();
                    ((NativeItem) item).setImage(null);
                }
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            if (mWeb != null) {
                mWeb.stopLoading();
                mWeb.clearCache(true);
                mWeb.destroy();
            }
        } catch (Exception e) {
            Log.internal(LOG_TAG, "Exception", e);
        }
    }

    /**
     * Lays the banner child over the whole frame, centered. It then registers this view under the
     * item's UID with the item's ad manager, or with the CmManager singleton when no manager is
     * set.
     */
    private void initView() {

        //Static images get an ImageView, ADX banners the ad manager view,
        //everything else is shown in a WebView
        View bannerView = item.getBannerType() == BANNER_TYPE.STATIC_IMAGE
                ? initImageView()
                : item.getBannerType() == BANNER_TYPE.ADX
                ? initAdxBannerView()
                : initWebView();

        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(bannerView, params);

        //Register this view with its ad manager
        if (item instanceof NativeItem) {
            if (((NativeItem) item).getAdManager() != null) {
                ((NativeItem) item).getAdManager().addView(item.getUID(), this);
            } else {
                CmManager.getInstance().addView(item.getUID(), this);
            }
        } else if (item instanceof GoogleNativeAd){
            ColombiaAdManager adManager = ((GoogleNativeAd) item).getItemResponse().getAdManager();
            if (adManager != null) {
                adManager.addView(item.getUID(), this);
            }else {
                CmManager.getInstance().addView(item.getUID(), this);
            }
        }
    }

    /**
     * Unlike clear, this leaves the item's image untouched and recycles only this view's copy; it
     * also clears the WebView history.
     */
    public void clearView() {
        try {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (mWeb != null) {
                mWeb.stopLoading();
                mWeb.clearHistory();
                mWeb.clearCache(true);
                mWeb.destroy();
            }
        } catch (Exception e) {
            Log.internal(LOG_TAG, "Exception", e);
        }
    }

    /**
     * Creates the WebView and allows third-party cookies on API 21 and later. itemJson is built
     * before the client is attached so the page script can receive it, and content is loaded with
     * a null base URL.
     */
    private View initWebView() {

        mWeb = new WebView(mContext);
        mWeb.setContentDescription("banner_web_view");
        try {
            //Enable third-party cookies for this WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !CookieManager.getInstance().acceptThirdPartyCookies(mWeb)) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWeb, true);
            }
        } catch (Throwable th) {
        }
        itemJson = ((NativeItem) item).toJSONObjectString();

        setWebViewProperty();

        try {
            mWeb.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
        } catch (OutOfMemoryError e) {
            Log.internal(LOG_TAG, "Exception", e);
        } catch (Exception e) {
            Log.internal(LOG_TAG, "Exception", e);
        }

        return mWeb;
    }

    /**
     * Turns on JavaScript, automatic windows, DOM storage and autoplay, and turns off caching. A
     * wide viewport with overview mode scales the page to fit the view.
     */
    public void setWebViewProperty() {
        WebSettings settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        mWeb.setVerticalScrollBarEnabled(false);
        mWeb.setHorizontalScrollBarEnabled(false);

        // A transparent background lets the frame behind show through where the page draws
        // nothing.
        mWeb.setBackgroundColor(Color.TRANSPARENT);
        mWeb.setWebChromeClient(new WebChromeClient());

        // HTML and DFP_GPA banners get BannerWebViewClient for navigation, with drags blocked.
        // COL_GPA keeps the default client and records clicks through ClickTouchListener. All
        // other types get neither.
        if(item.getBannerType() == BANNER_TYPE.HTML || item.getBannerType() == BANNER_TYPE.DFP_GPA) {

            mWeb.setWebViewClient(new BannerWebViewClient());
            mWeb.setOnTouchListener(new MoveBlockingTouchListener());
        }else if(item.getBannerType() == BANNER_TYPE.COL_GPA){
            mWeb.setOnTouchListener(new ClickTouchListener());
        }
    }

    /**
     * Consumes ACTION_MOVE so the page cannot be scrolled or dragged; every other event, taps
     * included, goes on to the WebView.
     */
    public static class MoveBlockingTouchListener implements View.OnTouchListener {

        private MoveBlockingTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    return true;
            }
            return false;
        }
    }

    /**
     * An inner class so it can read item and the downX and downY fields of the enclosing view.
     */
    public class ClickTouchListener implements View.OnTouchListener {

        private ClickTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Down and up return false, so the WebView still handles taps itself; only moves are
            // consumed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_UP:
                    float distanceX = Math.abs(event.getX() - downX);
                    float distanceY = Math.abs(event.getY() - downY);
                    // Both axes must stay within CLICK_DISPLACEMENT, so a swipe along just one
                    // axis is still not a click.
                    if ((distanceX <= CLICK_DISPLACEMENT && distanceY <= CLICK_DISPLACEMENT)) {
                        ItemClickTracker.getInstance().recordClick(item, false);
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Shared by the ADX and non-ADX paths, yet it always records through recordAdxImpression. It
     * fires on every scroll until isImpressed() turns true, and it is only removed before being
     * registered again, so the registration lasts as long as the view tree observer.
     */
    private final ViewTreeObserver.OnScrollChangedListener layoutScrollListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            if (item != null && !item.isImpressed() && CmManager.getInstance().isVisible(BannerAdView.this)) {
                ItemClickTracker.getInstance().recordAdxImpression(item);
            }
        }
    };

    /**
     * Attached only to HTML and DFP_GPA banners, where it passes data to the page and sends
     * navigation out to other apps.
     */
    public class BannerWebViewClient extends WebViewClient {

        private BannerWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            //Hand the item data to the page's script
            view.loadUrl("javascript:setColombiaSDKData(" + itemJson + ")");
        }

        /**
         * Each URL is handed to another app and true is always returned, so the WebView never
         * navigates away from the ad content itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any URL containing "tel:" anywhere opens the dialer with that URL; every other URL
            // goes to ACTION_VIEW with the BROWSABLE category.
            if (url.contains("tel:")) {
                Intent intentTel = new Intent(Intent.ACTION_DIAL);
                // NEW_TASK is needed because mContext may not be an Activity.
                intentTel.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentTel.setData(Uri.parse(url));
                try {
                    mContext.startActivity(intentTel);
                } catch (ActivityNotFoundException e) {
                    Log.debug("Col:aos:5.6.0", "", e);
                }
            } else {
                try {
                    Intent intentView = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intentView.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component and selector leaves the target app to be chosen only
                    // by action, data and category.
                    intentView.setComponent(null);
                    intentView.setSelector(null);
                    view.getContext().startActivity(intentView);
                } catch (ActivityNotFoundException e) {
                    Log.debug("Col:aos:5.6.0", "", e);
                }
            }
            return true;
        }
    }
}
