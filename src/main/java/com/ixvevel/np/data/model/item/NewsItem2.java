package com.ixvevel.np.data.model.item;

import com.ixvevel.np.android.volley.ImageInfo;

/**
 * Second item contract, implemented by VideoStoryItem. getRequest carries the image set to load.
 */
public interface NewsItem2 extends BaseItem, com.ixvevel.np.data.model.news.NewsItem2 {

    FeatureInfo getLayout();

    int getType();

    ImageInfo getRequest();

    String getSlug();

    CharSequence getSummaryText();

    String getKicker();

    String getSubtitle();

    default String getCategoryKey() {
        return null;
    }

    default String getImageUrl() {
        return null;
    }

    default String getRawTitle() {
        return null;
    }

    boolean isSponsored();

    boolean isHidden();

    boolean isBreaking();

    String getSourceLabel();

    String getStoryId();

    String getDeepLink();

    boolean isLive();

    /** Called when the item's section is shown; an item with nothing to fetch keeps this. */
    default void load() {
    }

    /** Called when the item's section is left; an item with nothing to release keeps this. */
    default void unload() {
    }

    /** The image of this item family is its request, under the name the other family reads. */
    @Override
    default ImageInfo getImageObject() {
        return getRequest();
    }

    /** Likewise its label is its layout. */
    @Override
    default FeatureInfo getFeatureInfo() {
        return getLayout();
    }
}
