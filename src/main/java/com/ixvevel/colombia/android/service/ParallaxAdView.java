/*
 * Hosts a parallax ad in a FrameLayout. commitItem stores a NativeItem, and commitColombiaItem
 * builds an HTML or static-image child for it, binds it and registers this view with an ad
 * manager. Scrolling in the nearest enclosing RecyclerView or ScrollView, and offset changes of an
 * AppBarLayout given beforehand, each call doTranslate. doTranslate asks the shared
 * VisibilityCalculator to measure this view against the root view. The calculator's listener then
 * records an impression once enough of the view shows, and shifts the child's content by the
 * view's position less the upper bound and the app bar offset.
 */
package com.ixvevel.colombia.android.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import ads.core.AdUnitParser;
import ad.request.ItemClickTracker;
import parallax.view.ImageParallaxView;
import parallax.view.ParallaxItemView;
import parallax.view.WebParallaxView;

import com.google.android.material.appbar.AppBarLayout;
import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.internal.Utils.VisibilityTracker;

public class ParallaxAdView extends FrameLayout implements ParallaxItemView.TranslateListener{

    private static final String LOG_TAG = ParallaxAdView.class.getName();

    /**
     * Set only by commitItem, and only when the item has an item response; null until then.
     */
    private NativeItem item;
    /**
     * Scroll bounds handed to the child view; upperYPos is also subtracted from the reported
     * position before moving the content.
     */
    private int upperYPos;
    private int lowerYPos;
    private ParallaxItemView parallaxItemView;
    /**
     * Visible height of the app bar (its height plus its vertical offset), subtracted from every
     * scroll amount in moveTo.
     */
    private int appBarOffset;
    private AppBarLayout appBarLayout = null;
    private RecyclerView.OnScrollListener scrollListener;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    /**
     * Integer.MIN_VALUE marks "not loaded yet"; getMinPercentageViewed fetches the value once from
     * AdUnitParser and caches it here.
     */
    private int minPercentageViewed = Integer.MIN_VALUE;

    /**
     * Sends clicks on this view or its child to ItemClickTracker; before any commit the item is
     * null and clicks are ignored, and exceptions are logged rather than thrown.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (item == null)
                    return;
                ItemClickTracker.getInstance().handleClick(item, false);
            }
            catch(Exception e){
                Log.internal(LOG_TAG, "Exception", e);
            }
        }
    };

    /**
     * One calculator shared with the child view's constructor and with doTranslate;
     * setVisibilityListeners installs the single listener that reacts to its results.
     */
    private final VisibilityTracker.VisibilityCalculator visibilityChecker = new VisibilityTracker.VisibilityCalculator();


    public ParallaxAdView(Context context) {
        super(context);
    }

    public ParallaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ParallaxAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A resize makes the child recompute its parallax so the effect matches the new size.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(parallaxItemView!=null) parallaxItemView.updateParallax();
    }

    /**
     * The caller's listener is discarded and clickListener is always installed, so ad click
     * handling cannot be replaced from outside.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(clickListener);
    }

    private void commitColombiaItem(){

        // commitItem sets item before this runs; when registerItem returns false, the D event is
        // fired only if it was not fired for this item already.
        if(!ItemClickTracker.getInstance().registerItem(item.getItemResponse(), item)) {
            if(item != null && !item.isDEventTriggered())
                ItemClickTracker.getInstance().triggerDEvent(item);
        }

        // Items with a null or UNKNOWN parallax type get no child view, no ad-manager registration
        // and no scroll or visibility listeners.
        if(item!=null && item.getParallaxType()!=null && item.getParallaxType()!= ColombiaAdManager.PARALLAX_TYPE.UNKNOWN) {
            // A view committed again releases the child it made before while that child is still
            // attached, so its scroll listeners come off the window, and then drops it.
            if (parallaxItemView != null) {
                clearView();
                removeView(parallaxItemView);
            }
            if (item.getParallaxType() == ColombiaAdManager.PARALLAX_TYPE.HTML)
                parallaxItemView = new WebParallaxView(getContext(), visibilityChecker,this);
            else if (item.getParallaxType() == ColombiaAdManager.PARALLAX_TYPE.STATIC_IMAGE)
                parallaxItemView = new ImageParallaxView(getContext(), visibilityChecker,this);

            if(parallaxItemView !=null){
                // The child receives the bounds before it is bound and attached.
                parallaxItemView.setScrollBounds(upperYPos, lowerYPos);
                parallaxItemView.bind(item);
                addView(parallaxItemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                parallaxItemView.setOnClickListener(clickListener);
                parallaxItemView.setContentDescription("parallax_ad_container");
            }

            // Registered under the item's UID with the item's own ad manager when it has one,
            // otherwise with the global CmManager.
            if(this.item.getAdManager()!=null){
                this.item.getAdManager().addView(item.getUID(), this);
            }else{
                CmManager.getInstance().addView(item.getUID(), this);
            }

            if(appBarLayout!=null) {
                // A view committed again takes off the listener it added before, so one runs.
                appBarLayout.removeOnOffsetChangedListener(offsetListener);
                offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // Example: app bar height 200 and verticalOffset -50 give offset 150. An
                        // unchanged value returns early and skips the visibility recalculation.
                        int offset = appBarLayout.getHeight() + verticalOffset;
                        if(appBarOffset==offset) return;
                        appBarOffset = offset;
                        doTranslate();
                    }
                };
                appBarLayout.addOnOffsetChangedListener(offsetListener);
            }

            // Replaces any listener the shared calculator had, so results are always read against
            // the current item.
            setVisibilityListeners();

            // Deferred until the next global layout, when this view's parent chain is in place.
            addScrollChangeListenerOnParent();

        }
    }

    /**
     * upperYPos is always stored, but lowerYPos only changes when the bottom is strictly below the
     * top. Example: (300, 100) keeps the old lowerYPos, yet an existing child still receives 300
     * and 100 unchanged.
     */
    public void setParallaxBound(int yPosTop, int yPosBottom){
        upperYPos = yPosTop;
        if(yPosBottom > yPosTop)
            lowerYPos = yPosBottom;
        if(parallaxItemView != null)
            parallaxItemView.setScrollBounds(yPosTop, yPosBottom);
    }

    @Override
    public synchronized boolean doTranslate() {
        // Does no moving itself. The calculator reports the position and visible percentage to the
        // listener set in setVisibilityListeners, and the result is always true.
        visibilityChecker.calculateVisibility(getRootView(), this);
        return true;
    }



    private int getMinPercentageViewed(){
        if(minPercentageViewed == Integer.MIN_VALUE)
            minPercentageViewed = AdUnitParser.getMpv();
        return minPercentageViewed;
    }

    private void setVisibilityListeners() {
        VisibilityTracker.VisibilityCalculator.VisibilityListener visibilityListener = new VisibilityTracker.VisibilityCalculator.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int yPos, int percentageVisible) {
                // Checked on every callback while the percentage stays at or above the minimum.
                // Example: yPos 500 with upperYPos 100 calls moveTo(400), and with appBarOffset
                // 150 the child scrolls by 250.
                if (percentageVisible >= getMinPercentageViewed()) {
                    item.recordImpression();
                }
                moveTo(yPos - upperYPos);
            }
        };
        visibilityChecker.setListener(visibilityListener);
    }

    private void moveTo(int yPos){
        // Only the two parallax types that create a child reach applyScroll.
        if(item.getParallaxType()== ColombiaAdManager.PARALLAX_TYPE.HTML || item.getParallaxType()== ColombiaAdManager.PARALLAX_TYPE.STATIC_IMAGE)
            parallaxItemView.applyScroll(yPos - appBarOffset);
    }

    public void commitItem(Item item) {
        // The cast and every other failure end in an empty catch. An item without a response is
        // ignored, and the previously committed item stays in place.
        try{
            NativeItem nativeItem = (NativeItem)item;
            if(nativeItem.getItemResponse()==null)return;
            this.item = nativeItem;
            commitColombiaItem();
        }catch (Throwable e){}
    }

    public void commitItem(Item item, ColombiaAdManager adManager) {
        try {
            NativeItem nativeItem = (NativeItem) item;
            if(nativeItem.getItemResponse()==null)return;
            // The ad manager is set on the response before the commit, and the commit then
            // registers this view through item.getAdManager().
            nativeItem.getItemResponse().setAdManager(adManager);
            this.item = nativeItem;
            commitColombiaItem();
        }catch (Throwable e){}
    }

    /**
     * Asks the child to recycle itself; errors are logged, and without a child nothing happens.
     */
    public void clear() {
        try {
            if (parallaxItemView != null)
                parallaxItemView.recycle();
        }
        catch(Exception e){
            Log.internal(LOG_TAG, "Exception", e);
        }
    }

    /**
     * Used before the child is removed on a repeat commit; errors are logged.
     */
    public void clearView() {
        try {
            if (parallaxItemView != null)
                parallaxItemView.releaseResources();
        }
        catch(Exception e){
            Log.internal(LOG_TAG, "Exception", e);
        }
    }

    private void addScrollChangeListenerOnParent(){
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the parent search runs once
                // per commit.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewParent parent = getParent();
                // Climbs the ancestors to the nearest RecyclerView; the ScrollView search below
                // runs only when none is found.
                while (parent!=null && !(parent instanceof RecyclerView)) {
                    parent = parent.getParent();
                }
                if(parent!=null){
                    // A view committed again takes off the listener it added before, so one runs.
                    ((RecyclerView) parent).removeOnScrollListener(scrollListener);
                    scrollListener = new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            doTranslate();
                        }

                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                        }
                    };
                    ((RecyclerView) parent).addOnScrollListener(scrollListener);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // On API 23 and later, the nearest ScrollView ancestor gets a scroll-change
                    // listener. setOnScrollChangeListener replaces whatever listener that
                    // ScrollView already had.
                    ViewParent parent2 = getParent();
                    while (parent2!=null && !(parent2 instanceof ScrollView)){
                        parent2 = parent2.getParent();
                    }
                    if(parent2!=null){
                        ((ScrollView)parent2).setOnScrollChangeListener(new OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                doTranslate();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * verticalOffset is not used: appBarOffset keeps its last value and only the visibility is
     * recalculated.
     */
    public void onAppBarOffsetChanged(int verticalOffset){
       doTranslate();
    }

    /**
     * Read only inside commitColombiaItem, so it has to be set before commitItem for the offset
     * listener to be attached.
     */
    public void setAppBarLayout(AppBarLayout appBarLayout){
        this.appBarLayout = appBarLayout;
    }
}
