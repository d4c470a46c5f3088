package com.ixvevel.np.data.model.item;

import com.ixvevel.np.android.volley.ImageInfo;

/**
 * Second item contract, implemented by VideoStoryItem. getRequest carries the image set to load.
 */
public interface NewsItem2 extends BaseItem {

    FeatureInfo getLayout();

    int getType();

    ImageInfo getRequest();

    String getSlug();

    CharSequence getSummaryText();

    String getKicker();

    String getSubtitle();

    String getCategoryKey();

    boolean isSponsored();

    boolean isHidden();

    boolean isBreaking();

    String getSourceLabel();

    String getStoryId();

    String getDeepLink();

    boolean isLive();

    default String getSeoLocation() {
        return null;
    }

    default String getWebUrl() {
        return null;
    }
}
