/*
 * Feed adapter that renders items of type 8 and 28 as one-column photo cards and leaves every
 * other type to FeedItemAdapter. resolveViewType maps those two types to getViewType.
 * createOtherHolder builds a PhotoViewHolder for that view type. bindOtherItem fills the title,
 * image and smiley icon and sets side padding that alternates by position. setPaddingEnabled
 * affects only holders created after it is called.
 */
package com.ixvevel.np.shared.business;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter.ItemHolder;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

public class PhotoVerticalAdapter<T extends NewsItem2> extends FeedItemAdapter<T> {
    public static class PhotoViewHolder<T> extends ItemHolder {
        /**
         * Field initializers run just after the super constructor, so the item view already exists
         * when findView is called.
         */
        public final ManagerControlledDownloadImageView image = (ManagerControlledDownloadImageView) findView(R.id.imageView);
        public final LanguageFontTextView title = (LanguageFontTextView) findView(R.id.title);
        public final ImageView smiley = (ImageView) findView(R.id.smiley_icon);
        public final boolean padded;
        public final int padding;

        protected PhotoViewHolder(int viewType, Context context, ViewGroup parent, int language, boolean paddingEnabled) {
            super(viewType, context, parent);
            padded = paddingEnabled;
            // Half of the card margin, cut to an int before halving; for example, 17.6 px becomes
            // 17, then 8.
            padding = ((int) getContext2().getResources().getDimension(R.dimen.default_card_marginnew)) / 2;
            title.setLanguage(language);
            image.setHeightRatio(0.75f);
        }

        @Override
        public void computeOffsets(Rect outRect, RecyclerView.LayoutManager layoutManager, int position, int gridSpanCount) {
            super.computeOffsets(outRect, layoutManager, position, gridSpanCount);
            // With padding enabled, the offsets computed by the base class are replaced by equal
            // padding on all four sides; otherwise they stay as computed.
            if (padded) {
                outRect.set(padding, padding, padding, padding);
            } else {
                final Rect rect = outRect;
                outRect.set(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        public void setSidePadding(boolean left) {
            if (!padded) return;

            // Even positions get left padding and odd positions get right padding, so position 0
            // pads left and position 1 pads right.
            final int leftPadding = left ? padding : 0;
            final int rightPadding = left ? 0 : padding;
            getItemView().setPadding(leftPadding, 0, rightPadding,0);;
        }

    }

    private boolean paddingEnabled;

    public PhotoVerticalAdapter(PublicationId publicationId) {
        super(R.layout.item_photo_vertical_list, publicationId);
    }

    private void bindItem(PhotoViewHolder holder, NewsItem2 item, int pos) {
        final int type = item.getType();
        // Items of type 1 never have their title set here.
        if (type != 1) {
            holder.title.setText(item.getTitle());
        }

        holder.image.loadImage(item.getImageObject(), getRequestQueue().getImageLoader());
        // The smiley icon shows only for type 14.
        holder.smiley.setVisibility(type == 14 ? View.VISIBLE : View.GONE);
        holder.setSidePadding( pos%2 == 0? true : false );

        applyHeadlineColor(holder.title, item.getUID());
    }

    @Override
    protected int computeSpanSize(int pos, int columnCount) {
        final T item = getItem(pos);
        final int type = item.getType();
        switch (type) {
            case 8:
            case 28:
                return 1;
        }
        return super.computeSpanSize(pos, columnCount);
    }

    @Override
    public void bindOtherItem(ItemHolder holder, int pos, T item) {
        if (holder instanceof PhotoViewHolder) bindItem((PhotoViewHolder) holder, item, pos);
    }

    @Override
    protected int resolveViewType(int pos, T item) {
        final int type = item.getType();
        switch (type) {
            case 8:
            case 28:
                return getViewType();
        }
        return super.resolveViewType(pos, item);
    }

    @Override
    public ItemHolder createOtherHolder(Context context, ViewGroup parent, int viewType, int layoutId) {
        // Any other view type gets a plain ItemHolder.
        if (viewType == getViewType()) return new PhotoViewHolder(viewType, context, parent, publicationId.languageId, paddingEnabled);
        return new ItemHolder(viewType, context, parent);
    }

    /**
     * Copied into each holder when it is built, so existing holders keep the old value.
     */
    public void setPaddingEnabled(boolean paddingEnabled) {
        this.paddingEnabled = paddingEnabled;
    }

}
