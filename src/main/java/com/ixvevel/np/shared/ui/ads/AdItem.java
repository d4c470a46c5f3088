/*
 * Fluent data holder for one ad slot: setters return the same AdItem for chaining, setResponse
 * also picks the primary item, and the read methods report the flags and items from those setters.
 * Several pairs share a field: getItem and getPrimaryItem, getItemResponse and getResponse,
 * setSectionName and setSection.
 */
package com.ixvevel.np.shared.ui.ads;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;

import java.util.List;

public class AdItem {
    private boolean paid;
    private boolean organic;
    private int index;
    private boolean enabled = true;
    private ItemResponse response;
    private String sectionName;
    private Item primaryItem;
    private int adType;
    private int type;
    private int viewType;
    private int slotType;
    private boolean fullWidth;
    private boolean sticky;
    private boolean directAd;
    private boolean displayed;
    private boolean filled;
    private boolean rendered;
    private boolean loaded;
    private boolean adEnabled = true;
    private String adUnit;
    private String adCode;
    private String adId;
    private String slotId;

    // First paid item, or the first organic one when there are no paid items
    private Item selectPrimaryItem(ItemResponse response) {
        // Only a null or empty paid list falls back to organic; a paid list whose first entry is
        // null yields null without trying organic. Example: paid [] with organic [x, y] gives x,
        // while paid [null, p] gives null.
        Item item = null;
        if (response != null) {
            List<Item> col = response.getPaidItems();
            if (col == null || col.size() == 0) {
                col = response.getOrganicItems();
            }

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
        // Recomputed on every call, so passing null also clears the primary item.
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
        return true;
    }

    public Item getItem() {
        return primaryItem;
    }

    public ItemResponse getItemResponse() {
        return response;
    }

    public int getAdType() {
        return adType;
    }

    public AdItem setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public AdItem setType(int type) {
        this.type = type;
        return this;
    }

    public AdItem setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public AdItem setSlotType(int slotType) {
        this.slotType = slotType;
        return this;
    }

    /**
     * A full-width item takes the big layouts.
     */
    public boolean isBig() {
        return fullWidth;
    }

    public AdItem setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    public AdItem setSticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    public AdItem setDirectAd(boolean directAd) {
        this.directAd = directAd;
        return this;
    }

    /**
     * Shown by the bottom backfill view.
     */
    public boolean isBackfill() {
        // Reads the displayed flag, so this is true exactly when setDisplayed was last called with
        // true.
        return displayed;
    }

    public AdItem setDisplayed(boolean displayed) {
        this.displayed = displayed;
        return this;
    }

    public AdItem setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public AdItem setRendered(boolean rendered) {
        this.rendered = rendered;
        return this;
    }

    /**
     * The item is committed to its ad view (and so counted) once a view shows it.
     */
    public boolean shouldCommit() {
        // Any one of the three flags is enough; for example, setFilled(true) alone makes this
        // true, and only all three false gives false.
        return displayed || filled || rendered;
    }

    public boolean isParallax() {
        // False when no primary item was selected, for example after a null response.
        return primaryItem != null && primaryItem.getItemType() == com.ixvevel.colombia.android.service.ColombiaAdManager.ITEM_TYPE.PARALLAX;
    }

    public AdItem setLoaded(boolean loaded) {
        this.loaded = loaded;
        return this;
    }

    public AdItem setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
        return this;
    }

    public AdItem setAdUnit(String adUnit) {
        this.adUnit = adUnit;
        return this;
    }

    public AdItem setAdCode(String adCode) {
        this.adCode = adCode;
        return this;
    }

    public AdItem setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public AdItem setSlotId(String slotId) {
        this.slotId = slotId;
        return this;
    }

    public AdItem setSectionName(String sectionName) {
        // Writes the same field as setSection.
        return setSection(sectionName);
    }
}
