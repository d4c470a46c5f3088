/*
 * Photo page of the media pager. Each bind loads the current PhotoItem's image into a
 * ratio-controlled image view through the request manager's image loader. Tapping the container
 * opens the gallery built from the photo list set by the pager.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.article2.PhotoItem;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

public class ImageCoverView extends DetailItemView {

    private final boolean useWideRatio;

    /**
     * Kept across binds, so when no item is set the last loaded image is loaded again.
     */
    private ImageInfo coverImage;

    public ImageCoverView(Context context, NetworkRequest requestManager, PublicationId publicationId, boolean useWideRatio) {
        super(context, requestManager, publicationId, null);
        this.useWideRatio = useWideRatio;
    }

    @Override
    protected int getLayout() {
        return R.layout.top_detail_cover_image;
    }

    @Override
    protected ItemViewHolder createViewHolder(View root) {
        return new ImageViewHolder(root, useWideRatio);
    }

    @Override
    protected void bindViewHolder(ItemViewHolder viewHolder, Bundle data) {
        super.bindViewHolder(viewHolder, data);

        ImageViewHolder vh = (ImageViewHolder) viewHolder;

        // The current item must be a PhotoItem or null, or this cast throws.
        PhotoItem photoItem = (PhotoItem) getItem();
        if (photoItem != null) {
            coverImage = photoItem.getImage();
        }

        if (coverImage != null) {

            vh.imageView.loadImage(coverImage, getRequestManager().getImageLoader());
        }

    }

    /**
     * When useWideRatio is true, the height is set to 0.75 of the width. FIT_XY then stretches the
     * image to fill that box.
     */
    public static class ImageViewHolder extends ItemViewHolder {
        public final ManagerControlledDownloadImageView imageView;

        public ImageViewHolder(View root, boolean useWideRatio) {
            super(root);
            imageView = root.findViewById(R.id.imageView);
            if (useWideRatio)
                imageView.setHeightRatio(0.75f);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

}
