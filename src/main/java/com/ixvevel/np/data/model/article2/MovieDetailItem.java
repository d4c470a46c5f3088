/*
 * Parses one movie detail object from a streaming JSON reader into fields, then builds derived
 * state once the object is closed: a date line, a subsection-title ad node, a combined list of
 * videos then photos, and numbered section items parsed from the story body with positioned ads.
 * readFrom calls loadItems and finishTitle itself, so getters only hold parsed values after it
 * returns. Several interface getters return fields read under other keys; for example getMobileUrl
 * returns the "m" value and getLeadText returns the first photo's image url.
 */
package com.ixvevel.np.data.model.article2;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.LocationInfo;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.article3.SectionTextItem;

import app.article.parser.ContentUtils;
import app.article.parser.ItemParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class MovieDetailItem implements NewsItem, JsonModel {

    /**
     * Fixed at construction and handed to every photo, video and section parser created during
     * readFrom.
     */
    private final UrlConfig config;

    private String uid;
    private CharSequence title;
    private CharSequence synopsis;
    private String releaseDate;
    private String duration;
    private String category;
    private String genre;
    private String domain;
    private String webUrl;
    private String dateLine;
    private String mediaId;

    /**
     * Null until a non-empty "Story" body is parsed; getSectionCount reports 0 in that case.
     */
    private List<com.ixvevel.np.data.model.article3.BaseItem> sectionItems;
    /**
     * Null when the JSON has no "vdo" array; otherwise holds every parsed video, with no
     * completeness check.
     */
    private List<VideoItem> videoItems;
    /**
     * Null when no "image" array was read; otherwise holds only photos whose image url is
     * non-empty.
     */
    private List<PhotoItem> imageItems;
    private String relatedVideoId;


    /**
     * Read from "pid" and copied into every video's section name after parsing.
     */
    private String photoId;

    private String direction;
    private String parentName;
    private FeatureInfo feature;

    private AdItem extraInfo;


    private String agency;

    private String tagLine;

    private String creator;
    /**
     * Set only when at least one video was parsed; it also stops photo captions being filled from
     * the title.
     */
    private boolean hasVideos;

    private String adSection;

    // position based ad flag
    private boolean adsToBeShown = true;

    /**
     * The default "0" stays when the "blacklist" key is absent or null.
     */
    private String blacklist="0";

    // iBeat
    private IbeatData metadata;

    private String seoLocation;

    private float score;
    private float ratio;

    private String storyBody;

    /**
     * Videos first, then photos, appended at the end of readFrom and returned by getParagraphs;
     * being final and only appended to, a second readFrom on the same instance would add the items
     * again.
     */
    private final List<BaseItem> allItems = new LinkedList<BaseItem>();


    public MovieDetailItem(UrlConfig config) {
        this.config = config;
    }


    @Override
    public List<VideoItem> getVideos() {
        return videoItems;
    }

    @Override
    public String getRelated() {
        return this.parentName;
    }

    @Override
    public String getRelatedVideoUrl() {
        return this.relatedVideoId;
    }


    @Override
    public String getBlacklist() {
        return blacklist;
    }

    @Override
    public String getSeoLocationValue() {
        return seoLocation;
    }

    @Override
    public String getAudioCredit() {
        return creator;
    }

    @Override
    public String getAudioSource() {
        return tagLine;
    }

    @Override
    public String getMobileUrl() {
        return mediaId;
    }

    @Override
    public String getDateLine() {
        return dateLine;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getUID() {
        return uid;
    }

    @Override
    public String getWebURL() {
        return webUrl;
    }

    @Override
    public int getSectionCount() {
        return (sectionItems != null) ? sectionItems.size() : 0;
    }


    public String getCategoryName() {
        return category;
    }

    public String getDirection() {
        return direction;
    }

    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    @Override
    public String getAgency() {
        return agency;
    }

    @Override
    public String getLeadText() {
        // The lead text is an image url: the first photo's url, or "" when imageItems is null or
        // empty or that url is empty.
        List<PhotoItem> photoItems = getImages();
        String imageUrl = "";
        if (photoItems != null && photoItems.size() > 0) {
            String imUrl = photoItems.get(0).getImage().url;
            if (!TextUtils.isEmpty(imUrl)) {
                imageUrl = imUrl;
            }
        }

        return imageUrl;
    }

    @Override
    public List<com.ixvevel.np.data.model.article3.BaseItem> getSections() {
        return sectionItems;
    }

    @Override
    public FeatureInfo getCategory() {
        return feature;
    }

    @Override
    public AdItem getSubsectionTitles() {
        return this.extraInfo;
    }


    /**
     * Loads section items from the story body.
     */
    protected void loadItems(String body, int paragraphCount, List<LocationInfo> adParams) {
        // Uses this item's uid, so readFrom must have read "id" before calling this;
        // paragraphCount is passed through unchanged.
        List<com.ixvevel.np.data.model.article3.BaseItem> items = ItemParser.parseItems(config, body, paragraphCount, this.getUID());
        // add positioned ads.
        if (adsToBeShown)
            items = ItemParser.insertPositionedAds(items, adParams, adSection);

        // Numbering runs on the final list, after any ads were inserted.
        this.sectionItems = ItemParser.numberItems(items);
    }

    @Override
    public MovieDetailItem readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // Values that are only combined or passed on after the whole object is read, so the order
        // of keys in the JSON does not matter.
        String lastUpdate = null, dl = null;
        String ss1 = null, ss2 = null, ss3 = null;
        // Stays 0 when "paragraphCount" is absent or null.
        int pCount = 0;
        // Stays empty when "adsPos" is absent, so insertPositionedAds then receives no positions.
        List<LocationInfo> ads = new ArrayList<>();

        reader.beginObject();
        while (reader.hasNext()) {
            final String n = reader.nextName();
            final JsonToken token = reader.peek();
            // Explicit JSON nulls are skipped before the switch, so every nextString below sees a
            // value and a null key leaves its field at its previous value.
            if (token == JsonToken.NULL) {
                reader.skipValue();
            } else {
                switch (n) {
                    case "dm":
                        domain = reader.nextString();
                        break;
                    case "id":
                        uid = reader.nextString();
                        break;
                    case "dl":
                        dl = reader.nextString();
                        break;
                    case "wu":
                        webUrl = reader.nextString();
                        break;
                    case "category":
                        // Only an object under "category" is parsed into feature; a string or
                        // array is skipped. The plain category name comes from "ct" instead.
                        if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                            feature = new FeatureInfo().readFrom(reader);
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "hl":
                        title = reader.nextString();
                        break;
                    case "cr":
                        // Score and ratio arrive as strings and go through
                        // ContentUtils.parseFloatOrZero, unlike StoryItem, which calls
                        // Float.parseFloat.
                        score = ContentUtils.parseFloatOrZero(reader.nextString());
                        break;
                    case "ur":
                        ratio = ContentUtils.parseFloatOrZero(reader.nextString());
                        break;
                    case "lu":
                        lastUpdate = reader.nextString();
                        break;
                    case "syn":
                        synopsis = reader.nextString();
                        break;
                    case "du":
                        duration = reader.nextString();
                        break;
                    case "rd":
                        this.releaseDate = reader.nextString();
                        break;
                    case "gn":
                        genre = reader.nextString();
                        break;
                    case "ct":
                        category = reader.nextString();
                        break;
                    case "dir":
                        direction = reader.nextString();
                        break;

                    case "m":
                        mediaId = reader.nextString();
                        break;
                    case "audetails":
                        // read agency and audio details.
                        AudioDetails audioDetails = new AudioDetails().readFrom(reader);
                        // The cd code is stored as tagLine and returned by getAudioSource; the
                        // byline is stored as creator and returned by getAudioCredit.
                        agency = audioDetails.getAgency();
                        tagLine = audioDetails.getCdCode();
                        creator = audioDetails.getByline();
                        break;
                    case "Story":
                        // Kept raw here and parsed into sections only after the loop, once
                        // "paragraphCount", "adsPos", "adsec" and "isAdsToBeShown" are all known.
                        storyBody = reader.nextString();
                        break;
                    case "image":
                        // token was peeked before the switch; a non-array value is skipped and
                        // leaves imageItems as it was. A repeated "image" key replaces the earlier
                        // list.
                        if (token == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            imageItems = new LinkedList<PhotoItem>();
                            while (reader.hasNext()) {
                                // Photos and videos in a movie detail both use scale 0.67.
                                PhotoItem image = new PhotoItem(config, 0.67f).readFrom(reader);
                                // only complete images are added.
                                if (image.getImage() != null && !TextUtils.isEmpty(image.getImage().url)) {
                                    imageItems.add(image);
                                }
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "pid":
                        photoId = reader.nextString();
                        break;
                    case "vdo":
                        if (token == JsonToken.BEGIN_ARRAY) {
                            reader.beginArray();
                            videoItems = new LinkedList<VideoItem>();
                            while (reader.hasNext()) {
                                // Every video is kept, even one without an id or image.
                                VideoItem video = new VideoItem(config, 0.67f).readFrom(reader);
                                videoItems.add(video);
                            }

                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                        break;
                    case "related":
                        parentName = reader.nextString();
                        break;
                    case "related_video":
                        relatedVideoId = reader.nextString();
                        break;
                    case "subsectitle1":
                        ss1 = reader.nextString();
                        break;
                    case "subsectitle2":
                        ss2 = reader.nextString();
                        break;
                    case "subsectitle3":
                        ss3 = reader.nextString();
                        break;
                    case "adsPos":
                        // Unlike "image" and "vdo", no token check is made here, so a non-array
                        // value makes beginArray throw. Clearing first means only the last
                        // "adsPos" occurrence is kept.
                        reader.beginArray();
                        ads.clear();
                        while (reader.hasNext()) {
                            ads.add(new LocationInfo().readFrom(reader));
                        }
                        reader.endArray();
                        break;
                    case "adsec":
                        adSection = reader.nextString();
                        break;
                    case "paragraphCount":
                        String str=reader.nextString();
                        // The count arrives as a string and is converted by ContentUtils.parseInt.
                        pCount =ContentUtils.parseInt(str);
                        break;
                    case "seolocation":
                        seoLocation = reader.nextString();
                        break;
                    case "isAdsToBeShown":
                        String adsToBeShownStr = reader.nextString();
                        // Any value other than "true" in any case, for example "yes" or "1", turns
                        // ads off; an absent key keeps the default true.
                        adsToBeShown = "true".equalsIgnoreCase(adsToBeShownStr);
                        break;
                    case "blacklist":
                        blacklist = reader.nextString();
                        break;
                    case "ibeat":
                        metadata = new IbeatData().readFrom(reader);
                        break;
                    // Unknown keys are skipped so the reader stays positioned on the next name.
                    default:
                        reader.skipValue();
                }
            }
        }
        reader.endObject();

        // build extra information node.
        this.extraInfo = ContentUtils.collectTextNode(ss1, ss2, ss3);
        // "lu" wins over "dl": when "lu" is absent, null or empty, the date line falls back to
        // "dl", which may itself be null.
        this.dateLine = TextUtils.isEmpty(lastUpdate) ? dl : lastUpdate;

        // Videos
        if (videoItems != null && videoItems.size() > 0) {
            // set section name from 'photoId'.
            for (int i = 0; i < videoItems.size(); i++) {
                videoItems.get(i).setSectionName(this.photoId);
            }
            this.hasVideos = true;
            // allItems receives videos before photos, matching the order getParagraphs returns.
            this.allItems.addAll(videoItems);
        }

        // Photos
        if (imageItems != null && imageItems.size() > 0) {
            this.allItems.addAll(imageItems);
        }
        // loadItems
        if (!TextUtils.isEmpty(this.storyBody)) {
            loadItems(storyBody, pCount, ads);
        }


        // fill empty photo caption with title.
        if (!hasVideos && imageItems != null) {
            for (PhotoItem image : imageItems) {
                image.fillCaption(getTitle() == null ? null : getTitle().toString());
            }
        }


        // Called last so the section items built by loadItems are also finished.
        finishTitle();
        return this;
    }


    @Override
    public void finishTitle() {
        // Replaces title and synopsis with the result of ContentUtils.fromHtmlText and then
        // finishes each section item; readFrom already calls this, so a further call converts the
        // text again.
        synopsis = ContentUtils.fromHtmlText(synopsis);
        title = ContentUtils.fromHtmlText(title);
        if (sectionItems != null) {
            for (com.ixvevel.np.data.model.article3.BaseItem item : sectionItems) {
                item.finishTitle();
            }
        }
    }

    /**
     * Builds a new list on each call: the title first, then the HTML-converted text of each
     * SectionTextItem in section order; addIfNotEmpty leaves out empty entries and other section
     * kinds are ignored.
     */
    public ArrayList<CharSequence> getKeywords() {
        ArrayList<CharSequence> keywords = new ArrayList<CharSequence>();
        ContentUtils.addIfNotEmpty(keywords, title);

        CharSequence txt;
        if (sectionItems != null) {
            for (com.ixvevel.np.data.model.article3.BaseItem item : sectionItems) {
                if (item instanceof SectionTextItem) {
                    txt = ContentUtils.fromHtmlText(((SectionTextItem) item).getHtml());
                    ContentUtils.addIfNotEmpty(keywords, txt);
                }
            }
        }

        return keywords;
    }

    @Override
    public List<BaseItem> getParagraphs() {
        return allItems;
    }

    @Override
    public List<PhotoItem> getImages() {
        return imageItems;
    }

    @Override
    public boolean hasVideoItems() {
        return hasVideos;
    }


    public float getScore() {
        return score;
    }

    public float getRatio() {
        return ratio;
    }


    @Override
    public String getAdSection() {
        return adSection;
    }


    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public boolean isAdsToBeShown() {
        return adsToBeShown;
    }

    @Override
    public IbeatData getIbeatData() {
        return metadata;
    }
}
