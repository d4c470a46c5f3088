/*
 * Contract for detail-page stories. Implementers must supply the id, title, date line, web URL,
 * domain, agency and videos. Everything else has a default that returns null, false or 0, so an
 * implementer overrides only the getters its data fills. Several groups return the same kind of
 * value under different names, such as images and photos, three ibeat getters, several body lists
 * and several counts, and a caller must use the name the particular implementation overrides.
 * getContentItems is the one default that calls another member.
 */
package com.ixvevel.np.data.model.news;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.article2.PhotoItem;
import com.ixvevel.np.data.model.article2.VideoItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.item.FeatureInfo;

import java.util.List;

/**
 * A story that opens in a detail page (article, photo story, movie review, recipe, story feed
 * item). Every kind has the first members; the others are kept by some kinds only, under the
 * names that kind gives them, and read as empty on the rest.
 */
public interface NewsItem extends JsonModel {

    /**
     * The seven abstract getters below are all an implementer has to provide; every other member
     * compiles without an override.
     */
    String getUID();

    CharSequence getTitle();

    String getDateLine();

    String getWebURL();

    String getDomain();

    String getAgency();

    /**
     * Abstract, unlike getImages and getPhotos, so every kind must decide what it returns for
     * videos.
     */
    List<VideoItem> getVideos();

    /**
     * List defaults here and below return null, not an empty list, so callers must check for null
     * before iterating.
     */
    default List<PhotoItem> getImages() { return null; }

    default List<PhotoItem> getPhotos() { return null; }

    /**
     * Boolean defaults are false, so a kind that overrides none of them reads as showing no ads,
     * not sponsored and without videos.
     */
    default boolean isAdsToBeShown() { return false; }

    default boolean isAdsEnabled() { return false; }

    default boolean isSponsored() { return false; }

    default boolean hasVideoItems() { return false; }

    default boolean hasVideos() { return false; }

    default String getRelated() { return null; }

    default String getRelatedVideo() { return null; }

    default String getRelatedVideoUrl() { return null; }

    default String getBlacklist() { return null; }

    default String getAdSection() { return null; }

    default FeatureInfo getCategory() { return null; }

    default FeatureInfo getFeatureInfo() { return null; }

    default AdItem getSubsectionTitles() { return null; }

    default AdItem getSubtitles() { return null; }

    default AdItem getSeoInfo() { return null; }

    default AdItem getAdItem() { return null; }

    default String getSeoLocation() { return null; }

    default String getSeoLocationValue() { return null; }

    default String getMobileUrl() { return null; }

    default String getShareUrl() { return null; }

    default String getLeadText() { return null; }

    default String getLeadImageUrl() { return null; }

    default String getImageUrl() { return null; }

    default String getThumbnailUrl() { return null; }

    default String getImageId() { return null; }

    default String getSubHeading() { return null; }

    default String getStoryCreator() { return null; }

    default String getAuthorName() { return null; }

    default String getAuthorUrl() { return null; }

    default String getSourceDomain() { return null; }

    default String getContentType() { return null; }

    default String getMedia() { return null; }

    default String getMediaId() { return null; }

    default String getPid() { return null; }

    default String getPidValue() { return null; }

    default String getAudioSource() { return null; }

    default String getAudioCredit() { return null; }

    /**
     * Three names for the same IbeatData type; each defaults to null independently, so overriding
     * one leaves the others null.
     */
    default IbeatData getIbeatData() { return null; }

    default IbeatData getIbeat() { return null; }

    default IbeatData getIbeatInfo() { return null; }

    /**
     * Count defaults are 0 and are not derived from the matching lists, so an override of
     * getSections does not change getSectionCount.
     */
    default int getSectionCount() { return 0; }

    default int getItemCount() { return 0; }

    default int getBlockCount() { return 0; }

    default int getViewType() { return 0; }

    /**
     * Element types are unchecked wildcards; only getSections is given a typed view, by
     * getContentItems.
     */
    default List<?> getSections() { return null; }

    default List<?> getParagraphs() { return null; }

    default List<?> getItems() { return null; }

    default List<?> getMediaItems() { return null; }

    default List<?> getSubItems() { return null; }

    default List<?> getStoryBlocks() { return null; }

    default List<?> getBlocks() { return null; }

    /** The parsed body rows of the article (its sections), for the detail story list. */
    @SuppressWarnings("unchecked")
    default List<com.ixvevel.np.data.model.article3.BaseItem> getContentItems() {
        // The cast is unchecked and erased at runtime, so a wrong element type fails only where an
        // element is used as an article3 BaseItem. It reads getSections alone: an item that
        // overrides only getParagraphs gets null here. getRelatedItems returns the different
        // article2 BaseItem type.
        return (List<com.ixvevel.np.data.model.article3.BaseItem>) getSections();
    }

    /** Per-article ad slot override; null keeps the section's slot. */
    default String getAdSlotName() { return null; }

    /** Per-article ad category override; null keeps the section's category. */
    default String getAdCategory() { return null; }

    /** Related stories shown under the article; null when the item carries none. */
    default List<com.ixvevel.np.data.model.article2.BaseItem> getRelatedItems() { return null; }
}
