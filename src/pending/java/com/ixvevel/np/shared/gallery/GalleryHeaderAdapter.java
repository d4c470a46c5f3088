package com.ixvevel.np.shared.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.business.PhotoVerticalAdapter;

/**
 * Adapter for a single header row holding one Article; it shows nothing until setItem is given a
 * non-null article.
 */
public class GalleryHeaderAdapter extends SingleItemAdapter {
    private final PublicationId settings;
    private Article header;

    public GalleryHeaderAdapter(int layoutId, PublicationId settings) {
        super(layoutId);
        this.settings = settings;
    }

    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder holder, int realPosition) {
        super.onBindItem(holder, realPosition);

        if (holder instanceof GalleryHeaderViewHolder) {
            bindHeader(((GalleryHeaderViewHolder) holder));
        }
    }

    private void bindHeader(GalleryHeaderViewHolder holder) {
        // Articles of type 1 keep whatever title text the layout already has.
        if (header.getType() != 1) {
            holder.title.setText(header.getTitle());
        }
        if (header.getImageUrl() != null) {
            holder.image.setImageUrl(header.getImageUrl(), getRequestQueue().getImageLoader());
        }
        // The smiley view is optional in the layout, and it is shown only for type 14 articles.
        if (holder.smiley != null) {
            holder.smiley.setVisibility(header.getType() == 14 ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup container, int viewType, int position) {
        return new GalleryHeaderViewHolder(viewType, context, container);
    }

    @Override
    public Article getItem(int position) {
        return header;
    }

    public void setItem(Article item) {
        this.header = item;
        // The header row appears or disappears with the item, so the empty state is refreshed
        // after each assignment.
        updateEmptyState();
    }

    @Override
    protected int computeItemCount() {
        // A null header gives zero rows, so bindHeader is never reached with a null header.
        return header == null ? 0 : 1;
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        // The header always spans the full width of the grid.
        return spanCount;
    }

    public class GalleryHeaderViewHolder extends PhotoVerticalAdapter.PhotoViewHolder<Article> {

        private GalleryHeaderViewHolder(int layoutId, Context context, ViewGroup container) {
            super(layoutId, context, container, settings.languageId, false);
            // The image height is 0.6 times its width.
            this.image.setHeightRatio(0.6f);
        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.p layoutParams, int childPosition, int spanSize) {
            super.getItemOffsets(outRect, layoutParams, childPosition, spanSize);
            // Only the bottom offset from the parent holder is kept; the left, top and right
            // insets are cleared so the header sits flush.
            outRect.set(0, 0, 0, outRect.bottom);
        }
    }
}
