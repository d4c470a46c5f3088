package com.ixvevel.np.shared.ui.ads;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;

import java.util.List;

/**
 * Holds one Colombia response, the item chosen from it, and its placement flags. Setters return
 * this for chaining.
 */
public class AdItem {
    private boolean paid;
    private boolean organic;
    private int index;
    /**
     * Items start enabled.
     */
    private boolean enabled = true;
    private ItemResponse response;
    private String sectionName;
    private Item primaryItem;

    // First paid item, or the first organic one when there are no paid items
    private Item selectPrimaryItem(ItemResponse response) {
        Item item = null;
        if (response != null) {
            List<Item> col = response.getPaidItems();
            if (col == null || col.size() == 0) {
                col = response.getOrganicItems();
            }

            // If the chosen list's first entry is null, the result is null. The organic list is
            // not tried when paid items exist.
            if (col != null && col.size() > 0 && col.get(0) != null) {
                item = col.get(0);
            }
        }
        return item;
    }

    public int getIndex() {
        return index;
    }

    public Item getPrimaryItem() {
        return primaryItem;
    }

    public ItemResponse getResponse() {
        return response;
    }

    public boolean isOrganic() {
        return organic;
    }

    public boolean isPaid() {
        return paid;
    }

    public AdItem setSection(String sectionName) {
        this.sectionName = sectionName;
        return this;
    }

    public AdItem setIndex(int index) {
        this.index = index;
        return this;
    }

    public AdItem setOrganic(boolean organic) {
        this.organic = organic;
        return this;
    }

    public AdItem setPaid(boolean paid) {
        this.paid = paid;
        return this;
    }

    public AdItem setResponse(ItemResponse resp) {
        this.response = resp;
        // Re-selected on every response; a null response leaves no primary item.
        primaryItem = selectPrimaryItem(resp);
        return this;
    }

    public AdItem setEnabled(boolean enable) {
        this.enabled = enable;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isValid() {
        // Always true; no field is checked.
        return true;
    }

}
