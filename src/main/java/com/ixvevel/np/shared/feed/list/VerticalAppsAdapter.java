/*
 * Binds AppItem entries into rows: the icon is loaded through the adapter's request queue image
 * loader, and the title and category go into two text views that a layout may omit. squareImages
 * is fixed at construction and read by each AppViewHolder when it is created.
 */
package com.ixvevel.np.shared.feed.list;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevel.np.data.model.apps.AppItem;
import com.ixvevel.np.recycler.adapters.base.ListAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

public class VerticalAppsAdapter extends ListAdapter<AppItem> {

    private final boolean squareImages;
    private final PublicationId publicationId;

    public VerticalAppsAdapter(int itemLayoutId, boolean squareImages, PublicationId publicationId) {
        super(itemLayoutId);
        this.squareImages = squareImages;
        this.publicationId = publicationId;
    }

    /**
     * Lets layouts without a title or category view still bind.
     */
    private void setTextIfPresent(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, AppItem item) {
        super.bindItem(holder, position, item);
        AppViewHolder holderItem = (AppViewHolder) holder;
        holderItem.imageView.loadImage(item.getIcon(), getRequestQueue().getImageLoader());
        setTextIfPresent(holderItem.titleView, item.getTitle());
        setTextIfPresent(holderItem.syncTitleView, item.getCategory());
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int viewType) {
        return new AppViewHolder(layoutId, context, parent);
    }

    /**
     * An inner class, so that it can read the adapter's squareImages. The layout must contain a
     * ManagerControlledDownloadImageView with the id imageView, because it is used without a null
     * check.
     */
    public class AppViewHolder extends SingleTypeAdapter.ItemHolder {
        private final ManagerControlledDownloadImageView imageView;
        private final TextView titleView;
        private final TextView syncTitleView;

        AppViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            this.imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            this.titleView = (TextView) findView(R.id.title);
            this.syncTitleView = (TextView) findView(R.id.title_sync);
            // The height ratio is set only when squareImages is true; with false the view keeps
            // its own ratio.
            if (squareImages) {
                imageView.setHeightRatio(1f);
            }
        }
    }
}
