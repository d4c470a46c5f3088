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
 * See-more adapter whose regular cells also commit a sponsored content item to their content view.
 */
public class CmSeeMoreAdapter extends SeeMoreAdapter {

    public CmSeeMoreAdapter(int itemsLayout, PublicationId publicationId) {
        super(itemsLayout, publicationId);
    }

    private void commitCmItem(CmSeeMoreViewHolder holder, VideoStoryItem item) {
        // An entity with a list takes precedence; the single item is used only when the entity or
        // its list is null.
        CmEntity entity = item.getCmEntity();
        if (entity != null && entity.getCmItems() != null) {
            List<CmItem> cmItems = entity.getCmItems();
            // Only the first item of the list is committed; an empty list or null first element
            // commits nothing.
            if (cmItems.size() > 0 && cmItems.get(0) != null && holder.getContentView() != null) {
                holder.getContentView().commitItem(cmItems.get(0));
            }
        } else {
            if (item.getCmItem() != null && holder.getContentView() != null) {
                holder.getContentView().commitItem(item.getCmItem());
            }
        }
    }

    @Override
    protected void bindDefault(SingleTypeAdapter.ItemHolder holder, int position, VideoStoryItem item) {
        if (holder instanceof CmSeeMoreViewHolder) {
            // The item is committed before the regular card binding runs.
            commitCmItem((CmSeeMoreViewHolder) holder, item);

        }
        super.bindDefault(holder, position, item);
    }

    @Override
    protected SingleTypeAdapter.ItemHolder createItemHolder(android.content.Context context, android.view.ViewGroup parent, int type, int itemsLayout) {
        return new CmSeeMoreViewHolder(type, context, parent, languageId);
    }

    public static class CmSeeMoreViewHolder extends NewsCardViewHolder {

        private final ContentView contentView = (ContentView) findView(R.id.ctn_parent_view);

        CmSeeMoreViewHolder(int type, android.content.Context context, android.view.ViewGroup parent, int languageId) {
            super(type, context, parent, languageId);
        }

        public ContentView getContentView() {
            return contentView;
        }
    }
}
