/*
 * Renders PhotoStoryItem entries as story cards, each with an image, the headline and the caption.
 * createHolder builds a StoryViewHolder for a position whose item is a PhotoStoryItem and leaves
 * every other item to DetailAdAdapter. bindDetailItem binds only photo stories and does nothing
 * for any other item, so the cast on bind depends on createHolder having chosen the holder for the
 * same item type.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.core.widget.CustomFontTextView;
import com.ixvevel.np.data.model.article2.PhotoStoryItem;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.fragment.news.detail.common.DetailAdAdapter;
import com.ixvevel.np.shared.utils.TextStyles;
import com.ixvevel.np.shared.widget.ManagerControlledDownloadImageView;

public class NewsStoryAdapter<T extends BaseItem> extends DetailAdAdapter<T> {
    public NewsStoryAdapter(int storyCardId, PublicationId publicationId) {
        super(storyCardId, publicationId);
    }

    @Override
    protected void bindDetailItem(SingleTypeAdapter.ItemHolder rawItemHolder, int position, BaseItem item) {
        // The cast relies on createHolder having built a StoryViewHolder for this position, which
        // holds as long as the item at the position has not changed type.
        if (item instanceof PhotoStoryItem) {
            bindStoryCard((StoryViewHolder) rawItemHolder, (PhotoStoryItem) item);
        }
    }

    private void bindStoryCard(StoryViewHolder holder, PhotoStoryItem item) {
        ImageInfo imageInfo = new ImageInfo(item.getImageUrl(), 0,0, null);
        // The image is fetched through the image loader of the base class's request queue.
        holder.imageView.loadImage(imageInfo, getRequestQueue().getImageLoader());
        // The headline goes into captionView and the caption goes into storyView.
        holder.captionView.setText(item.getHeadline());
        // An empty or null caption clears storyView's current text.
        if (!TextUtils.isEmpty(item.getCaption())) {
            holder.storyView.setText(item.getCaption());
        } else {
            holder.storyView.setText("");
        }
        // The text size is reset on every bind from a base size of 10, as adjusted by TextStyles
        // for the view's context.
        holder.storyView.setTextSize(TextStyles.adjustFontSize(holder.storyView.getContext(), 10));
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId,
                                   int position) {
        T item = getItem(position);
        // The holder type is chosen from the item at this position, not from layoutId.
        if (item instanceof PhotoStoryItem) {
            return new StoryViewHolder(layoutId, context, parent);
        }
        return super.createHolder(context, parent, layoutId, position);
    }


    private static class StoryViewHolder extends SingleTypeAdapter.ItemHolder {
        public ManagerControlledDownloadImageView imageView;
        public CustomFontTextView captionView;
        public CustomFontTextView storyView;

        public StoryViewHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            imageView = (ManagerControlledDownloadImageView) findView(R.id.imageView);
            imageView.setHeightRatio(0.75f);
            captionView = (CustomFontTextView) findView(R.id.caption);
            storyView = (CustomFontTextView) findView(R.id.story);
        }
    }
}
