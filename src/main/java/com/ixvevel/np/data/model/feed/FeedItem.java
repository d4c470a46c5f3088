/*
 * Turns one JSON feed object into a display row: readFrom walks the object's keys, keeping some
 * values in fields and holding others in locals until the end. It then maps the "tn" type name to
 * a view type and, by that type, derives the image, language tag, link and detail url through
 * ContentUtils and ImageUrlBuilder. The UrlConfig given to the constructor is used only during
 * readFrom and is dropped when it finishes. FeedResponse creates these rows and type 34 rows carry
 * their target in videoData.
 */
package com.ixvevel.np.data.model.feed;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.colombia.android.service.CmEntity;
import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.PromoConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.section.SectionItem;

import app.article.parser.ContentUtils;
import app.article.parser.ImageUrlBuilder;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;

public class FeedItem implements NewsItem2, JsonModel {

    /**
     * View type from ItemTypeMapper for the "tn" name, 0 when the key is absent; setType
     * overwrites it after parsing, and it chooses the link and image rules at the end of readFrom.
     */
    private int type = 0;
    private Float rating;
    private CharSequence synopsis;
    private String adCode;
    private String uid;
    private String link;
    private String imageId, category;
    /**
     * Both start as empty strings, so getSection and the type 34 fallback in readFrom can call
     * toString even when no headline or section key was present.
     */
    private CharSequence title = "", sectionName = "";
    private ImageInfo imageObject;
    private String dataUrl;
    private String dateLine;
    private String domain;
    private String webUrl;
    private String detailUrl;
    private ArrayList<PromoConfig> bannerItems;
    private SectionItem videoData;
    private ItemList videoDataItems;
    private CmEntity cmEntity;
    private String youtubeId;
    private boolean bigShow;
    private String deeplink;
    private String widgetText;
    private String galleryLink;
    private boolean override;
    private String newsText;
    private boolean advertItem;
    private String videoList;
    private String seoLocation;
    /**
     * Defaults to on, so only an explicit "isAdsToBeShown" value other than "true" turns ads off.
     */
    private boolean adsToBeShown = true;

    private ItemListModel dataModel;
    private String typeName;
    private boolean isVideo;
    private String caption;
    private FeatureInfo categoryInfo;
    private String publisher;
    private String adSection;
    /**
     * Needed only while readFrom builds urls and images; readFrom sets it to null before
     * returning.
     */
    private UrlConfig dataSource;

    public FeedItem(UrlConfig dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public FeatureInfo getCategory() {
        return categoryInfo;
    }

    @Override
    public boolean isAdvertItem() {
        return advertItem;
    }

    /**
     * Image list parsed from the "data" key, or null when that key was absent.
     */
    public ItemListModel getData() {
        return dataModel;
    }

    public void setVideoData(SectionItem item) {
        videoData = item;
    }

    public void setVideoDataItems(ItemList items) {
        videoDataItems = items;
    }

    public SectionItem getVideoData() {
        return videoData;
    }

    public ItemList getVideoDataItems() {
        return videoDataItems;
    }

    public void setCmEntity(CmEntity cmEntity) {
        this.cmEntity = cmEntity;
    }

    public CmEntity getCmEntity() {
        return cmEntity;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public String getVideoList() {
        return videoList;
    }

    public String getWidgetText() {
        return widgetText;
    }

    /** A feed row carries no hidden flag, so it always shows. */
    public boolean isHidden() {
        return false;
    }

    /** A feed row carries no breaking flag either. */
    public boolean isBreaking() {
        return false;
    }

    public boolean isOverride() {
        return override;
    }

    @Override
    public void finishTitle() {
        // Converts HTML markup in title and synopsis; the toString calls drop any styling spans so
        // both are kept as plain strings, and a null stays null. readFrom calls this as its last
        // step.
        title = ContentUtils.fromHtmlText(title);
        synopsis = ContentUtils.fromHtmlText(synopsis);
        if(title!=null)
            title = title.toString();
        if(synopsis!=null)
            synopsis = synopsis.toString();
    }

    @Override
    public void prepareTitle() {

    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setOverride(boolean override) {
        this.override = override;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Float getRating() {
        return rating;
    }

    @Override
    public String getDeepLink() {
        return deeplink;
    }

    @Override
    public String getDateLine() {
        return dateLine;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getSynopsis() {
        return synopsis;
    }

    public String getCaption() {
        return caption;
    }

    public void setDeepLink(String deepLink) {
        deeplink = deepLink;
    }

    @Override
    public ImageInfo getImageObject() {
        return imageObject;
    }

    @Override
    public String getImageId() {
        return imageId;
    }

    /**
     * Returns the "eid" string, which is stored in the field named category; the parsed category
     * object is returned by getCategory.
     */
    public String getEid() {
        return category;
    }

    @Override
    public String getAdCode() {
        return adCode;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getLink() {
        return link;
    }

    public String getGalleryLink() {
        return galleryLink;
    }

    /** The English name of the section the item was listed in. */
    public String getSection() {
        // Never null: the field starts empty and null JSON values are skipped during parsing.
        return sectionName.toString();
    }

    public String getDomain() {
        return domain;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public boolean isBigShow() {
        return bigShow;
    }

    public void setBigShow(boolean bigShow) {
        this.bigShow = bigShow;
    }

    @Override
    public String getAdSection() {
        return adSection;
    }

    @Override
    public String getSeoLocation() {
        return seoLocation;
    }

    @Override
    public boolean isAdsToBeShown() {
        return adsToBeShown;
    }

    @Override
    public boolean isVideo() {
        return isVideo;
    }

    public String getNewsText() {
        return newsText;
    }

    public String getPublisher() {
        return publisher;
    }

    @Override
    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public String getDetailUrl() {
        return detailUrl;
    }

    public ArrayList<PromoConfig> getBannerItems() {
        return bannerItems;
    }

    @Override
    public FeedItem readFrom(JsonReader reader)
            throws IOException, ParseException, JSONException, EmptyDataSetException {
        reader.beginObject();
        // Values needed only to derive fields after the loop, because the JSON keys can arrive in
        // any order.
        String headline = null, shortHeadline = null,
                listingName = null, imageId1 = null,
                domain1 = null, sourceDetails = null,
                webUrl1 = null,
                backgroundImage = null, hierarchy = null, newsurl = null, uid1 = null,
                aspectRatio = null, imageSize = null, catid = null;
        while (reader.hasNext()) {
            String key = reader.nextName();
            // Null values and empty keys are skipped before the switch, so nextString is never
            // called on a null token and the matching field keeps its default.
            if (reader.peek() == JsonToken.NULL || TextUtils.isEmpty(key)) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "dl":
                    this.dateLine = reader.nextString();
                    break;
                case "eid":
                    this.category = reader.nextString();
                    break;
                case "dm":
                    domain1 = reader.nextString();
                    break;
                case "sd":
                    sourceDetails = reader.nextString();
                    break;
                case "id":
                    // "id" is the uid used by every link builder below; "uid" goes to a local that
                    // only the type 34/38/39 fallback videoData uses.
                    uid = reader.nextString();
                    break;
                case "uid":
                    uid1 = reader.nextString();
                    break;
                case "wu":
                    // Kept both as the public web url and as the local that case 3 turns into the
                    // link.
                    webUrl1 = webUrl = reader.nextString();
                    break;
                case "imageid":
                    imageId1 = reader.nextString();
                    break;
                case "imgsize":
                    imageSize = reader.nextString();
                    break;
                case "yt":
                    youtubeId = reader.nextString();
                    break;
                case "tn":
                    // The raw name is kept for getTypeName while the mapped number drives the
                    // switch after the loop.
                    this.type = ItemTypeMapper.toViewType(typeName = reader.nextString());
                    break;
                case "hl":
                    headline = reader.nextString();
                    break;
                case "shl":
                    shortHeadline = reader.nextString();
                    break;
                // Either key fills the section name; if both appear, the later one wins.
                case "hlEng":
                case "sectionNameEnglish":
                    this.sectionName = reader.nextString();
                    break;
                case "syn":
                    this.synopsis = reader.nextString();
                    break;
                case "url":
                    newsurl = reader.nextString();
                    break;
                case "videodata":
                    // Nested objects are read by their own model's readFrom, which consumes the
                    // whole value, so the loop continues at the next key.
                    this.videoData = new SectionItem().readFrom(reader);
                    break;
                case "videodataitems":
                    this.videoDataItems = new ItemList(dataSource).readFrom(reader);
                    break;
                case "bannerItems":
                    // An empty array gives an empty list rather than null; FeedResponse drops type
                    // 23 rows in exactly that case.
                    reader.beginArray();
                    bannerItems = new ArrayList<>();
                    while (reader.hasNext()) {
                        PromoConfig pAppPromo = new PromoConfig();
                        pAppPromo = pAppPromo.readFrom(reader);
                        bannerItems.add(pAppPromo);
                    }
                    reader.endArray();
                    break;
                case "data":
                    this.dataModel = new ItemListModel(dataSource).readFrom(reader);
                    break;
                case "widget_text":
                    this.widgetText = reader.nextString();
                    break;
                case "isvdo":
                    // Compared case-sensitively, unlike "override", "advertItem" and
                    // "isAdsToBeShown", which ignore case.
                    this.isVideo = "true".equals(reader.nextString());
                    break;
                case "listgallery":
                    this.galleryLink = reader.nextString();
                    break;
                case "caption":
                    this.caption = reader.nextString();
                    break;
                case "bg":
                    backgroundImage = reader.nextString();
                    break;
                case "ht_type":
                    hierarchy = reader.nextString();
                    break;
                case "override":
                    this.override = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "du":
                    this.dataUrl = reader.nextString();
                    break;
                case "pu":
                    this.publisher = reader.nextString();
                    break;
                case "adcode":
                    this.adCode = reader.nextString();
                    break;
                case "bigshow":
                    this.bigShow = "true".equals(reader.nextString());
                    break;
                case "deeplink":
                    this.deeplink = reader.nextString();
                    break;
                case "category":
                    // Only an object is parsed into categoryInfo; a string or other token is
                    // skipped and the field stays null.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        categoryInfo = new FeatureInfo().readFrom(reader);
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "advertItem":
                    this.advertItem = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "newsitem_text":
                    this.newsText = reader.nextString();
                    break;
                case "videolist":
                    this.videoList = reader.nextString();
                    break;
                case "ListingWidget_name":
                    listingName = reader.nextString();
                    break;
                case "seolocation":
                    this.seoLocation = reader.nextString();
                    break;
                case "rating":
                    // A value that does not parse as a float leaves rating null.
                    this.rating = ContentUtils.parseFloatOr(reader.nextString(), null);
                    break;
                case "isAdsToBeShown":
                    this.adsToBeShown = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "adsec":
                    this.adSection = reader.nextString();
                    break;
                case "ratio":
                    aspectRatio = reader.nextString();
                    break;
                case "catid":
                    catid = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // Prefers the short headline, then the headline, then the listing widget name.
        this.title = ContentUtils.firstNonEmpty(shortHeadline, headline, listingName);
        // The size is appended once here, so the stored imageId and the built image both carry it.
        imageId1 = ImageUrlBuilder.appendImageSize(imageId1, imageSize);
        this.imageId = imageId1;
        // resolve image, domain and link according to the item type
        switch (type) {
            // Most types build the image and language tag the same way and differ only in the link
            // builder; for type 3 the link is the "wu" url with frmapp=yes added.
            case 3:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.appendQueryParam(webUrl1, "frmapp", "yes");
                break;
            case 4:
            case 25:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildCategoryUrl(dataSource, uid, domain1);
                break;
            case 11:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildMsidUrl(dataSource, uid);
                break;
            case 8:
            case 14:
            case 16:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildUrl(dataSource, uid, domain1);
                break;
            case 6:
            case 18:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildUrlWithSd(dataSource, uid, domain1, sourceDetails);
                break;
            case 7:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildUrlWithSuffix(dataSource, uid, domain1, sourceDetails);
                break;
            case 9:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildUrlWithBg(dataSource, uid, domain1, backgroundImage);
                break;
            case 28:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildAltUrl(dataSource, uid, domain1, sourceDetails, hierarchy);
                break;
            case 29:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildStoryUrl(dataSource, uid, domain1, sourceDetails, hierarchy);
                break;
            case 30:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId1);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildUrlWithCategory(dataSource, uid, catid);
                break;
            // Type 31 gets only a link; imageObject and domain stay null.
            case 31:
                link = ContentUtils.buildMsidUrlOrDefault(dataSource, uid);
                break;
            case 34:
            case 38:
            case 39:
                // A fallback videoData is built only when no "videodata" object was parsed. Link,
                // image and domain stay null for these types.
                if (videoData == null) {
                    videoData = new SectionItem();
                    videoData.setDefaultUrl(newsurl);
                    videoData.setUid(uid1);
                    videoData.setName(title.toString());
                    videoData.setSectionNameEnglish(sectionName.toString());
                }
                break;
            // The "url" value is used as the link unchanged, with no image or domain.
            case 37:
            case 40:
                link = newsurl;
                break;
            // There is no break after these cases: they fall into default, so the image is built
            // from the url now in imageId and the link comes from buildTaggedUrl.
            case 41:
            case 42:
                // the image comes from the url and the ratio is kept as rating
                imageId = newsurl;
                rating = ImageUrlBuilder.getInverseAspectRatio(aspectRatio);
                override = true;
            // Every type not listed above, including 0 when "tn" is missing, uses the tagged url
            // with source details and hierarchy.
            default:
                imageObject = ImageUrlBuilder.buildPhotoImage(dataSource, imageId);
                domain = ContentUtils.getLangTag(dataSource, domain1);
                link = ContentUtils.buildTaggedUrl(dataSource, uid, domain1, sourceDetails, hierarchy);
                break;
        }
        // As ArticleDetailFragment.buildDetailUrl builds it: photo stories and photo features from
        // the photo story feed, other stories from the news item feed, with no sd or tag.
        detailUrl = type == 6 || type == 18 || type == 28 ? ContentUtils.buildUrlWithSd(dataSource, uid, null, null)
                : ContentUtils.buildTaggedUrl(dataSource, uid, null, null, null);
        // Runs after the title was chosen, so the HTML cleanup applies to the final headline.
        finishTitle();
        // After this, a second readFrom on the same instance would pass a null config to every
        // builder.
        dataSource = null;
        return this;
    }

}
