package com.ixvevel.np.shared.feed.cards;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.data.model.article.ArticleDetail;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.rippleEffect.RippleAnimationView;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

/**
 * Shows the top entry of a live blog, or no row while no item is set.
 */
public class LiveBlogTopListAdapter extends SingleItemAdapter {
    private final PublicationId config;
    private ArticleDetail item;

    public LiveBlogTopListAdapter(final PublicationId config) {
        super(R.layout.liveblog_top_list_item);
        this.config = config;
    }

    private void setTextOrHide(TextView textView, CharSequence charSequence) {
        if (!TextUtils.isEmpty(charSequence)) {
            textView.setText(charSequence);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBindItem(NetworkRecyclerAdapter.BaseViewHolder viewHolder, int position) {
        super.onBindItem(viewHolder, position);
        final LiveBlogTopListViewHolder holder = (LiveBlogTopListViewHolder) viewHolder;
        if (item != null) {
            setTextOrHide(holder.timeText, item.getStatusLine());
            setTextOrHide(holder.title, item.getTitle());
            // The image shows only with a non-empty URL; otherwise it is hidden, so no stale image
            // stays on a recycled holder.
            if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().url)) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.loadImage(item.getImage(), getRequestManager().getImageLoader());
            } else {
                holder.imageView.setVisibility(View.GONE);
            }
            // The synopsis is always shown, even when empty, unlike title and time that hide when
            // empty.
            holder.description.setText(item.getSynopsis());
            holder.description.setVisibility(View.VISIBLE);
            // Live ripple animation runs whenever an item is bound.
            holder.liveRipple.setAnimationEnabled(true);
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(android.content.Context context, android.view.ViewGroup parent, int type, int itemsLayout) {
        return new LiveBlogTopListViewHolder(type, context, parent, config.languageId);
    }

    /**
     * Passing null removes the row; every call refreshes it.
     */
    public void setItem(ArticleDetail item) {
        this.item = item;
        notifyAdapter();
    }

    @Override
    protected int getValueSpanSize(int position, int spanCount) {
        return spanCount;
    }

    @Override
    protected int computeItemCount() {
        // Exactly one row while an item is set, none otherwise.
        return item != null ? 1 : 0;
    }

    public static class LiveBlogTopListViewHolder extends SingleTypeAdapter.ItemHolder {

        private final TextView timeText = (TextView) findView(R.id.tv_time);
        private final LanguageFontTextView title = (LanguageFontTextView) findView(R.id.tv_title);
        private final LanguageFontTextView description = (LanguageFontTextView) findView(R.id.tv_description);
        public final ManagerControlledDownloadImageView imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
        public final RippleAnimationView liveRipple = (RippleAnimationView) findView(R.id.liveBlogLiveRipple);

        protected LiveBlogTopListViewHolder(int type, android.content.Context context, android.view.ViewGroup parent, int languageId) {
            super(type, context, parent);
            // Image height is 0.75 of its width.
            imageView.setHeightRatio(0.75f);
            title.setLanguage(languageId);
            description.setLanguage(languageId);
        }

        @Override
        public void getItemOffsets(Rect outRect, RecyclerView.p params, int pos, int count) {
            super.getItemOffsets(outRect, params, pos, count);
            outRect.set(outRect.left, outRect.top, outRect.right, 0);
        }
    }
}
