package com.ixvevel.np.shared.feed.cards;

import com.ixvevel.np.data.model.story.VideoStoryItem;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView;

/**
 * Shows at most maxItems stories followed by one trailing "see more" cell in the last position.
 */
public class SeeMoreAdapter extends NewsCardAdapter {
    private final PublicationId publicationId;
    /**
     * Default cap of 5 stories; change it with setMaxItems before replaceAll, since the limit is
     * computed there.
     */
    private int maxItems=5;

    public SeeMoreAdapter(int itemsLayout, PublicationId publicationId) {
        super(itemsLayout, publicationId);
        this.publicationId = publicationId;
    }

    @Override
    public void bind(SingleTypeAdapter.ItemHolder holder, int position, VideoStoryItem item) {
        // The trailing cell only gets its label; it is never bound to a story item.
        if (holder instanceof SeeMoreViewHolder) {
            setSeeMoreText((SeeMoreViewHolder) holder);
        } else {
            bindDefault(holder, position, item);
        }

    }

    protected void bindDefault(SingleTypeAdapter.ItemHolder holder, int position, VideoStoryItem item) {
        super.bind(holder, position, item);
    }

    private void setSeeMoreText(SeeMoreViewHolder holder) {
        if (holder.seeMoreText != null) {
            holder.seeMoreText.setLanguage(publicationId.languageId);
            holder.seeMoreText.setText(MasterFeedManager.getFeedState(holder.seeMoreText.getContext()).getSeeMoreLabel());
        }

    }

    // Overridden by subclasses that supply the regular item holder.
    protected SingleTypeAdapter.ItemHolder createItemHolder(android.content.Context context, android.view.ViewGroup parent, int type, int itemsLayout) {
        // Subclasses that reach this path must override it, otherwise holder creation for regular
        // items fails.
        throw null;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(android.content.Context context, android.view.ViewGroup parent, int type, int itemsLayout) {
        // The layout resource id doubles as the view type of the see-more cell.
        if (type == R.layout.see_all_horizontal_video) {
            return new SeeMoreViewHolder(type, context, parent);
        }
        return createItemHolder(context, parent, type, itemsLayout);
    }

    @Override
    protected int computeItemViewType(int position) {
        // Whatever item count is in effect, the last position is always the see-more cell.
        if (position == getItemCount() - 1) {
            return R.layout.see_all_horizontal_video;
        }
        return super.computeItemViewType(position);
    }

    @Override
    public void replaceAll(java.util.List<? extends VideoStoryItem> items) {
        if (items != null) {
            int count=items.size();
            // With 2 or more items the limit reserves one extra slot for the see-more cell; 8
            // items and a cap of 5 give 6 slots. With 0 or 1 item no slot is added, so that single
            // position is the see-more cell.
            if (count > 1) {
                setItemCountLimit(Math.min(count,maxItems)+1);
            }else{
                setItemCountLimit(count);
            }
        }
        super.replaceAll(items);
    }

    public static class SeeMoreViewHolder extends SingleTypeAdapter.ItemHolder {
        private final LanguageFontTextView seeMoreText = (LanguageFontTextView) findView(R.id.tv_see_more);

        protected SeeMoreViewHolder(int type, android.content.Context context, android.view.ViewGroup parent) {
            super(type, context, parent);
        }


    }
}
