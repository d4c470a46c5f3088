/*
 * Extends the base item contract with what a full news entry exposes: a tag path, a version,
 * links, text fields, a layout, display flags, related items, analytics data, and lists of images,
 * videos and audio entries.
 */
package com.ixvevel.np.data.model.item;

import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.article3.ImageItem;
import com.ixvevel.np.data.model.article2.PhotoItem;
import com.ixvevel.np.data.model.article2.VideoItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;

import java.util.List;

public interface NewsItem extends BaseItem {
    /**
     * The path comes back as an AdItem, whose setters store parts with spaces turned into
     * underscores.
     */
    AdItem getTagPath();

    int getVersion();

    String getWebURL();

    String getCategory();

    String getHeadline();

    String getSummary();

    String getSourceName();

    String getSectionName();

    String getLink();

    String getShareUrl();

    String getAgency();

    String getDomain();

    FeatureInfo getLayout();

    boolean isHidden();

    String getKicker();

    String getSubtitle();

    boolean isLive();

    List<?> getRelatedItems();

    IbeatData getIbeatInfo();

    List<ImageItem> getImages();

    List<VideoItem> getVideos();

    List<PhotoItem> getAudio();
}
