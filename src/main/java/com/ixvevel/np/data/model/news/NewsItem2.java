/*
 * Contract for list rows. Implementers supply the id, type, title, date line and deep link; every
 * other member returns null, false or nothing unless overridden. The two ad getters at the end
 * forward to getAdSection and getAdCode by default, and NewsItemUtils derives an ad section from
 * getWebUrl.
 */
package com.ixvevel.np.data.model.news;

import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.item.FeatureInfo;

/**
 * A row of a section list (feed, listing, gallery, movie, video and budget items). Every kind
 * has the first members; the others are kept by some kinds only and read as empty on the rest.
 */
public interface NewsItem2 extends JsonModel {

    String getUID();

    /**
     * Abstract, so each row kind must report its own type value.
     */
    int getType();

    CharSequence getTitle();

    default CharSequence getSynopsis() { return null; }

    String getDateLine();

    String getDeepLink();

    /**
     * Null by default; NewsItemUtils.getAdSection parses this value, so a kind that keeps the
     * default gives that parser null.
     */
    default String getWebUrl() { return null; }

    /** The feed that the detail screen loads for this row. */
    default String getDetailUrl() { return null; }

    default String getSeoLocation() { return null; }

    default ImageInfo getImageObject() { return null; }

    /**
     * getAdCategoryField forwards here and getAdSlotName forwards to getAdCode, so overriding
     * either one also changes its forwarding getter unless that getter is overridden too.
     */
    default String getAdSection() { return null; }

    default String getAdCode() { return null; }

    default boolean isOverride() { return false; }

    default boolean isAdvertItem() { return false; }

    default boolean isAdsToBeShown() { return false; }

    default boolean isVideo() { return false; }

    default boolean hasVideos() { return false; }

    default String getLink() { return null; }

    default String getImageId() { return null; }

    default String getDomain() { return null; }

    default String getCaption() { return null; }

    default FeatureInfo getFeatureInfo() { return null; }

    default FeatureInfo getCategory() { return null; }

    /**
     * Does nothing by default; a kind that keeps the default leaves its title unchanged.
     */
    default void sanitizeTitle() { }

    /** An ad row's section in the ad config (its "adsec"). */
    default String getAdCategoryField() { return getAdSection(); }

    /** An ad row's slot in that section (its "adcode"). */
    default String getAdSlotName() { return getAdCode(); }

    /**
     * False by default, so only kinds that override it can be shown as breaking.
     */
    default boolean isBreaking() { return false; }
}
