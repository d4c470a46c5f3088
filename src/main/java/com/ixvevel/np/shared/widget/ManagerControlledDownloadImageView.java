/*
 * Network image layout that remembers a requested scale type and pushes it to the inner image
 * view. On refresh it forces FIT_XY while FeatureSettings.enabledFlag is set. Images load with the
 * widget placeholder icon, and clicks are blocked with a toast while the network manager is not
 * ready.
 */
package com.ixvevel.np.shared.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.android.volley.toolbox.ImageLoader;
import com.ixvevel.np.core.widget.NetworkImageLayout;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.ThemeUtils;
import com.ixvevel.np.shared.appwidget.WidgetDrawables;
import com.ixvevel.np.shared.settings.FeatureSettings;
import com.ixvevel.np.shared.utils.AppUtils;

public class ManagerControlledDownloadImageView extends NetworkImageLayout {
    /**
     * Requested scale type; it is null until setScaleType is called, and while it is null the
     * inner view keeps its own.
     */
    private ImageView.ScaleType scaleType =null;
    public ManagerControlledDownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on every refresh. With the flag on, FIT_XY goes through setScaleType and so also
     * replaces the stored type, which then stays FIT_XY even after the flag is turned off.
     */
    private void applyScaleType(){
        ImageView.ScaleType scaleType= this.scaleType;
        if(FeatureSettings.enabledFlag){
            scaleType = ImageView.ScaleType.FIT_XY;
        }
        setScaleType(scaleType);
    }
    private void updateNetworkImageScaleType(){
        // Skipped while the inner view does not exist yet; the next refresh applies the stored
        // type again.
        if( getNetworkImageView() != null && scaleType != null) {
            getNetworkImageView().setScaleType(scaleType);
        }
    }

    @Override
    protected void refresh() {
        applyScaleType();
        super.refresh();
    }

    /** Same as loadImage: list rows bind their image through it. */
    public void bindImage(ImageInfo imageInfo, ImageLoader imageLoader) {
        loadImage(imageInfo, imageLoader);
    }

    public void loadImage(ImageInfo imageInfo, ImageLoader imageLoader) {
        // The last argument is the inverse of the theme's isSyncImages setting.
        super.loadImage(WidgetDrawables.getImagePlaceholderIcon(getContext()),imageInfo, imageLoader,!ThemeUtils.getInstance(getContext()).isSyncImages());

    }

    @Override
    public void onClick(View v) {
        // When the manager is not ready, the click is consumed with the feed's network error
        // message instead of going to the base class.
        NetworkManager manager=NetworkManager.getInstance();
        if (manager.isReady()){
            super.onClick(v);
        }
        else{
            String message = MasterFeedManager.getFeedState(v.getContext()).getNetworkErrorToastMessage();
            AppUtils.showToastText(v.getContext(),message);
        }


    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        updateNetworkImageScaleType();
    }
}
