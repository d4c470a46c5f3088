/*
 * A mutable holder that pairs a feed response, stored as the item type, with one item and a count.
 * Each setter returns the same instance, so calls can be chained, e.g. new
 * ListItemData().setItemType(r).setItemCount(5). Unset fields stay null or 0.
 */
package com.ixvevel.np.shared.gallery.detail;

import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.news.item.FeedResponse;

public class ListItemData {
    private FeedResponse itemType;
    private BaseItem itemData;
    private int itemCount;


    public FeedResponse getItemType() {
        return itemType;
    }

    public int getItemCount() {
        return itemCount;
    }

    public BaseItem getItemData() {
        return itemData;
    }

    public ListItemData setItemType(FeedResponse itemType) {
        this.itemType = itemType;
        return this;
    }

    public ListItemData setItemCount(int itemCount) {
        this.itemCount=itemCount;
        return this;
    }

    public ListItemData setItemData(BaseItem itemData) {
        this.itemData = itemData;
        return this;
    }
}
