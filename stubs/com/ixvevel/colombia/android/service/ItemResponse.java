// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. The answer for one ad slot: paid and organic
// items.
package com.ixvevel.colombia.android.service;

import java.util.ArrayList;
import java.util.List;

public class ItemResponse {
    private final PublisherAdRequest request;
    private final ColombiaAdManager adManager;
    private List<Item> paidItems = new ArrayList<>();
    private List<Item> organicItems = new ArrayList<>();
    private ColombiaAdManager manager;
    private String adNtwkId;
    private String gam;
    private boolean carousel;
    ColombiaCarouselAdView carouselAdView;

    public ItemResponse(PublisherAdRequest request, ColombiaAdManager adManager) {
        this.request = request;
        this.adManager = adManager;
    }

    public boolean isSuccessful() {
        return !paidItems.isEmpty() || !organicItems.isEmpty();
    }

    public List<Item> getPaidItems() { return paidItems; }

    public void setPaidItems(List<Item> items) { paidItems = items; }

    public void setPaidItem(Item item) {
        paidItems = new ArrayList<>();
        paidItems.add(item);
    }

    public List<Item> getOrganicItems() { return organicItems; }

    public void setOrganicItems(List<Item> items) { organicItems = items; }

    public AdListener getAdListener() { return request != null ? request.getAdListener() : null; }

    public Long getAdUnitId() { return request != null ? request.getAdUnitId() : null; }

    public ColombiaAdManager getAdManager() { return manager != null ? manager : adManager; }

    public void setAdManager(ColombiaAdManager m) { manager = m; }

    public String getAdNtwkId() { return adNtwkId; }

    public void setAdNtwkId(String id) { adNtwkId = id; }

    public String getGam() { return gam; }

    public void setGam(String g) { gam = g; }

    public boolean isCarousel() { return carousel; }

    /** Refills a failed slot from a backup answer; the stand-in keeps none. */
    public boolean updateResponseFromBackup(ad.request.AdRequestInfo requestInfo) { return false; }

    /** Media is never kept on external storage here. */
    public boolean isStorageTypeExt() { return false; }

    public void setCarousel(boolean c) { carousel = c; }

    /** The carousel view this answer was last shown in, if any. */
    public ColombiaCarouselAdView getCarouselAdview() { return carouselAdView; }
}
