package com.ixvevel.np.shared.feed.cards;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.colombia.android.service.CmItem;
import com.ixvevel.colombia.android.service.ContentView;
import com.ixvevel.np.data.model.story.VideoStoryItem;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import java.util.List;

/**
 * Card adapter where every cell is a CmItemViewHolder; bind casts without checking, so
 * createHolder must stay in step.
 */
public class CmItemAdapter extends NewsCardAdapter {
    public CmItemAdapter(int itemsLayout, PublicationId config) {
        super(itemsLayout, config);
    }

    @Override
    public void bind(SingleTypeAdapter.ItemHolder itemHolder, int position, VideoStoryItem item) {
        // The card is bound first, then the content item is committed to the view.
        super.bind(itemHolder, position, item);
        final CmItemViewHolder holder = (CmItemViewHolder) itemHolder;
        final CmEntity entity = item.getCmEntity();
        if(entity != null && entity.getCmItems()!=null ){
            final List<CmItem> items = entity.getCmItems();
            // only the first item is committed
            if(items.size()>0 && items.get(0)!=null && holder.getContentView()!=null){
                holder.getContentView().commitItem(items.get(0));
            }
        }else if(item.getCmItem()!=null && holder.getContentView()!=null){
            holder.getContentView().commitItem(item.getCmItem());
        }
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(android.content.Context context, android.view.ViewGroup parent, int type, int itemsLayout) {
        return new CmItemViewHolder(type, context, parent, languageId);
    }
    public static class CmItemViewHolder extends NewsCardViewHolder {
        private final ContentView contentView = (ContentView) findView(R.id.ctn_parent_view);

        protected CmItemViewHolder(int type, android.content.Context context, android.view.ViewGroup parent, int languageId) {
            super(type, context, parent, languageId);
        }

        public ContentView getContentView() {
            return contentView;
        }
    }
}
