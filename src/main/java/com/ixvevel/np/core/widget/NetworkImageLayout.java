/*
 * Wraps an NPNetworkImageView, a download button and a progress view, and drives image loading
 * through a small state machine. loadImage records the image and options and redraws only after
 * the children are bound, which onAttachedToWindow does once from the ids networkImageView,
 * downloadButton and progressbar. A failed load before any success parks the image in
 * pendingImageInfo and shows the download button. A tap then moves it back and reloads with
 * downloading set.
 */
package com.ixvevel.np.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.toolbox.NetworkImageView;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;
import com.ixvevel.np.core.R;
import com.ixvevel.np.networking.NetworkManager;

public class NetworkImageLayout extends RelativeLayout implements
        NetworkImageView.ImageLoadListener, View.OnClickListener
        {

    private NPNetworkImageView networkImageView;
    private ImageView downloadButton;
    private View progressBar;
    /**
     * imageInfo is what the image view is asked to show; pendingImageInfo holds an image that
     * failed to load until the user taps download.
     */
    private ImageInfo imageInfo, pendingImageInfo;
    private ImageLoader imageLoader;
    /**
     * loaded becomes true only on a successful load and is reset by every loadImage that gets past
     * its early return; downloading marks a reload that the user started.
     */
    private boolean showDownloadButton, loaded, downloading, autoHeight;
    private int defaultImageResId;
    private float heightRatio;


    public NetworkImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private void updateViews() {
        // The default resource is pushed on every redraw, so changes made through loadImage reach
        // the image view.
        networkImageView.setDefaultImageResId(defaultImageResId);
        if (showDownloadButton && !downloading) {
            // The button is hidden once the image has loaded and shown otherwise.
            downloadButton.setVisibility(loaded?GONE:VISIBLE);
            networkImageView.setImageWithMode(imageInfo, imageLoader, 2);
        } else {
            downloadButton.setVisibility(View.GONE);
            // The user-started reload and the no-button case both take this path; only a
            // user-started reload also shows the progress view.
            networkImageView.setImage(imageInfo, imageLoader);
            if (downloading) {
                progressBar.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onImageLoaded(ImageInfo imageInfo) {
        downloading = false;
        progressBar.setVisibility(GONE);
        downloadButton.setVisibility(View.GONE);
        // Setting loaded makes later failures ignored and makes loadImage return early for the
        // same URL.
        loaded = true;
    }

    @Override
    public void onImageLoadFailed(ImageInfo imageInfo, VolleyError error) {
        downloading = false;
        // A failure after a successful load is ignored; otherwise the image is parked until
        // the user taps download.
        if(!loaded) {
            // Clearing imageInfo means a redraw before the tap does not ask for the failed image
            // again.
            pendingImageInfo = this.imageInfo;
            this.imageInfo = null;
            progressBar.setVisibility(GONE);
            if (showDownloadButton) {
                downloadButton.setVisibility(VISIBLE);
            }
        }
    }

    protected void refresh() {
        updateViews();
    }

    public void loadImage(int defaultResId, ImageInfo imageInfo, ImageLoader imageLoader, boolean showDownloadButton) {
        // Same non-null URL as the current image and already loaded: nothing changes. Rebinding
        // the same item therefore does not reload it or flash the placeholder.
        if (imageInfo != null && this.imageInfo != null
                && imageInfo.url != null
                && (imageInfo.url.equals(this.imageInfo.url))) {
            if (loaded) {
                return;
            }
        }

        this.imageInfo = imageInfo;
        this.imageLoader = imageLoader;
        this.showDownloadButton = showDownloadButton;
        defaultImageResId = defaultResId;
        loaded = false;
        // Before the first attach, the values are only stored; onAttachedToWindow applies them and
        // redraws.
        if (networkImageView != null) {
            progressBar.setVisibility(GONE);
            updateViews();
        }
    }

    public NPNetworkImageView getNetworkImageView() {
        return networkImageView;
    }

    @Override
    protected void onAttachedToWindow() {
        // Each child is looked up only once, so the layout must contain these ids by the first
        // attach. heightRatio and autoHeight set before then are forwarded here.
        if (networkImageView == null) {
            networkImageView = findViewById(R.id.networkImageView);
            networkImageView.setImageResource(defaultImageResId);
            networkImageView.setDefaultImageResId(defaultImageResId);
            networkImageView.setImageLoadListener(this);
            networkImageView.setHeightRatio(heightRatio);
            // autoHeight is forwarded only at this point; setAutoHeight called after the first
            // attach does not reach the image view.
            networkImageView.setAutoHeight(autoHeight);
            networkImageView.setIsCroppingEnabled(false);
            networkImageView.setBaseColor(Color.BLACK);
        }

        if (downloadButton == null) {
            downloadButton = findViewById(R.id.downloadButton);
            downloadButton.setOnClickListener(this);
        }
        if (progressBar == null) {
            progressBar = findViewById(R.id.progressbar);
        }

        // The redraw runs before super.onAttachedToWindow, with the children just bound.
        refresh();
        super.onAttachedToWindow();

    }

    @Override
    public void onClick(View v) {
        // Taps while the network is not ready are ignored and the pending image is kept.
        if(NetworkManager.getInstance().isReady()) {
            // downloading makes updateViews take the setImage path and keep the progress view
            // visible until a load callback arrives.
            imageInfo = pendingImageInfo;
            downloading = true;
            pendingImageInfo = null;
            progressBar.setVisibility(VISIBLE);
            updateViews();
        }
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
        // Before attach the value is only stored and applied when the children are bound.
        if (networkImageView != null)
            networkImageView.setHeightRatio(heightRatio);
    }

    public void setdefaultImage(int defaultResId){
        // Only the default resource changes; the current image is not reloaded and no redraw runs.
        this.defaultImageResId = defaultResId;

        if (networkImageView != null) {
            progressBar.setVisibility(GONE);
            networkImageView.setDefaultImageResId(defaultImageResId);
        }
    }
}
