/*
 * One page of a photo slideshow, showing one FeedItem's image in a zoomable view above the
 * inherited bottom ad and reporting the page view once per visible period. The host supplies the
 * item through setItem and, optionally, a listener that is told when the image is tapped; the
 * remaining fields come from the fragment arguments in onCreate. When setResumed(true) arrives and
 * an item is set, onPageShown triggers the interstitial check, notifies ActivityStateManager and
 * sends tracking events. The viewTracked flag stops repeats until the page is paused or its state
 * is reset.
 */
package com.ixvevel.np.shared.gallery.detail;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.core.widget.ZoomImageView;
import com.ixvevel.np.data.model.news.item.FeedItem;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.InterstitialAdManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ads.fragment.BottomAdFragment;
import com.ixvevel.np.shared.ads.fragment.BundleBuilder;
import com.ixvevel.np.shared.web.FragmentHelper;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.lifecycle.ActivityStateManager;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.calvebex.tracking.appsflyer.AppsFlyerTracker;

import app.article.parser.ContentUtils;

import java.util.List;
import java.util.Locale;

public class GallerySlideshowFragment<T extends GallerySlideshowFragment.GallerySlideshowHolder>
        extends BottomAdFragment {

    /**
     * Total number of items in the gallery, used as the denominator of the position text; 0 when
     * the argument is missing.
     */
    private int itemCount;
    private boolean fromBookmark;
    /**
     * Set after the first tracking in a visible period and cleared by resetTracking when the page
     * is paused or reset.
     */
    private boolean viewTracked = false;
    private String sectionNameEng;
    private FeedItem galleryItem;
    private String screenPath;
    private PublicationId edition;
    /**
     * Receives onToggle when the image is tapped; may stay null, in which case taps do nothing
     * here.
     */
    private PhotoGalleryFragment.NightModeListener slideshowListener;



    public static class GallerySlideshowHolder extends BottomAdFragment.BottomAdHolder {
        public final View progressBar;
        public final ZoomImageView imageView;

        GallerySlideshowHolder(View contentView) {
            super(contentView);
            progressBar = contentView.findViewById(R.id.progressbar);
            imageView = (ZoomImageView) contentView.findViewById(R.id.galleryImageView);
        }
    }

    /**
     * Missing arguments leave every field at its default, so the strings stay null and itemCount
     * stays 0.
     */
    private void readArguments(Bundle args) {
        if (args == null) return;
        this.edition = BundleBuilder.getEdition(args);
        this.sectionNameEng = (args.getString("sectionNameEng"));
        this.itemCount=args.getInt("gallery_item_count");
        this.fromBookmark=args.getBoolean("isFromBookmark");
        this.screenPath = args.getString("screenPath");
    }

    private String getPositionText() {
        // Converts the zero-based position to one-based, e.g. position 2 of 10 items gives "3/10";
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d/%d", galleryItem.getPosition() + 1, itemCount);
    }

    private String getTitleWithPosition() {
        // Wraps the text chosen by ContentUtils.firstNonEmpty from caption and title, followed by
        // the position, e.g. "Sunset (3/10)".
        return String.format("%s (%s)",
                ContentUtils.firstNonEmpty(this.galleryItem.getCaption(), this.galleryItem.getTitle()),
                getPositionText()
        );
    }

    private boolean hasItem() {
        return this.galleryItem != null;
    }

    private void onPageShown() {
        InterstitialAdManager.triggerAdCheck(getActivity(),sectionNameEng);
        ActivityStateManager.getInstance(getActivity()).notifyAdResumed();
        trackPhotoGallery();
    }

    private void trackPhotoGallery() {
        // Returning here keeps repeated resumes from counting the same page twice until
        // resetTracking runs.
        if (this.viewTracked) {
            return;
        }
        // The event name joins the screen path with the titled position, e.g. "Home/Travel/Sunset
        // (3/10)".
        final String name = this.screenPath + "/" + getTitleWithPosition();
        AnalyticsTracker.trackEvent(getActivity(), name);
        AppsFlyerTracker.getInstance(getActivity()).trackEvent("photogallery");
        AppsFlyerTracker.getInstance(getActivity()).trackEvent("all." + sectionNameEng + ".viewed");
        this.viewTracked = true;
    }

    private void bindCloseListener() {
        // Image taps reach onClick, which forwards them to the slideshow listener.
        getViewHolder().imageView.setOnClickListener(this);
    }

    private void resetTracking() {
        this.viewTracked = false;
    }

    private void bindItem() {
        // With no item set before binding, neither the image nor the click listener is bound.
        if (!hasItem()) {
            return;
        }
        loadImage();
        bindCloseListener();
    }

    private void loadImage() {
        ImageInfo toLoad = galleryItem.getImage();
        if (toLoad != null) {
            List<ImageInfo> variants = toLoad.variants;
            if (variants != null && variants.size() > 0) {
                // the first variant is shown when the image has several
                toLoad = toLoad.variants.get(0);
            }
        }

        // The placeholder drawable comes from WidgetDrawables and the loader from this fragment's
        // request manager.
        getViewHolder().imageView.bindImage(
                AppCompatResources.getDrawable(getActivity(),
                        WidgetDrawables.getImagePlaceholderIcon(getActivity())),
                toLoad, getRequestManager()
                        .getImageLoader());
    }

    @Override
    public void resetState() {
        // Tracking is cleared before the superclass reset so that the next resume tracks the page
        // again.
        resetTracking();
        super.resetState();
    }

    @Override
    protected void bindViewHolder(BottomAdFragment.BottomAdHolder holder, Bundle state) {
        // bindItem runs after the superclass bind, on the same holder that getViewHolder returns.
        super.bindViewHolder((T) holder, state);
        bindItem();
    }

    @Override
    protected BottomAdFragment.BottomAdHolder createViewHolder(View contentView) {
        return new GallerySlideshowHolder(contentView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery_slideshow_item;
    }

    @Override
    public GallerySlideshowHolder getViewHolder() {
        return (GallerySlideshowHolder) super.getViewHolder();
    }

    @Override
    public void onClick(View v) {
        // The tap is forwarded only when the fragment is ready and the tapped view is the image;
        // every click still reaches the superclass.
        if (!isNotReady()) {
            if (v == getViewHolder().imageView&&slideshowListener != null) {
                slideshowListener.onToggle();
            }
        }
        super.onClick(v);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(getArguments());
    }

    @Override
    protected void setResumed(boolean resumed) {
        super.setResumed(resumed);
        // Pausing clears the tracking flag, so each return to the page counts as a new view;
        // resuming with no item does nothing extra.
        if (!resumed) {
            resetTracking();
        } else if (hasItem()) {
            onPageShown();
        }
    }

    public void setSlideshowListener(PhotoGalleryFragment.NightModeListener slideshowListener) {
        this.slideshowListener = slideshowListener;
    }

    @Override
    protected void onBackClicked() {
        // FragmentHelper gets the first chance to consume back; the default handling runs only
        // when it returns false.
        if (!FragmentHelper.handleBack(this)) super.onBackClicked();
    }

    public void setItem(FeedItem feedItem) {
        // Set this before binding, because bindItem and the resume path do nothing while the item
        // is null.
        this.galleryItem = feedItem;
    }
}
