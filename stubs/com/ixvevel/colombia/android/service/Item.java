// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. An ad item of a response.
package com.ixvevel.colombia.android.service;

import android.graphics.Bitmap;

public interface Item {
    String getUID();

    ColombiaAdManager.ITEM_TYPE getItemType();

    ColombiaAdManager.BANNER_TYPE getBannerType();

    ColombiaAdManager.VIEW_TYPE getViewType();

    String getTitle();

    String getDescription();

    String getBrand();

    String getBrandText();

    String getCtaText();

    String getImageUrl();

    Bitmap getImage();

    String getAdUrl();

    String getPrice();

    Double getStarRating();

    Integer getReviewsCount();

    int getAdWidth();

    int getAdHeight();

    String getGam();

    boolean isImpressed();

    boolean isOffline();

    boolean isDEventTriggered();

    Object thirdPartyAd();

    void show();
}
