/*
 * Parses one article JSON object from a streaming JsonReader and derives its display data.
 * readFrom walks the object once. It stores most fields directly and keeps subsection titles, both
 * date keys, ad positions, summary lines and the paragraph count in locals, so key order in the
 * JSON does not matter. After the loop it combines those values and fills the paragraph list with
 * attached videos, then images. When a story body is present, it builds the numbered section list
 * through buildSections. finishTitle runs last, so title, synopsis and every section are converted
 * from HTML only after all parsing is done.
 */
package com.ixvevel.np.data.model.article2;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.config.LocationInfo;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.HeaderItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

import app.article.parser.ContentUtils;
import app.article.parser.ItemParser;

public class ArticleItem implements NewsItem, JsonModel {
    /**
     * Handed to each child parser (videos, photos) and to ItemParser.parseItems, so every nested
     * item resolves URLs against the same configuration.
     */
    private final UrlConfig urlConfig;
    private String uid;
    private String related;
    private String story;
    private boolean hasVideos;
    private String photoId;
    private List<PhotoItem> images;
    private List<VideoItem> videos;
    private CharSequence title;
    private CharSequence synopsis;
    private String domain;
    private String webUrl;
    private String dateLine;
    private String mobileUrl;
    private String agency;
    private String adSection;
    /**
     * Starts true. Once an "isAdsToBeShown" key is read, only a string equal to "true" (any case)
     * keeps it true, and any other string turns ads off.
     */
    private boolean adsToBeShown = true;
    private FeatureInfo category;
    private List<BaseItem> sections;
    /**
     * Final and filled only inside readFrom, videos first and then images. Its size is passed to
     * ItemParser.insertAd in buildSections.
     */
    private final List<com.ixvevel.np.data.model.article2.BaseItem> paragraphs = new LinkedList<>();
    private String audioCredit;
    private String audioSource;
    private IbeatData ibeatData;
    private AdItem subsectionTitles;
    /**
     * Keeps "0" when the key is absent or its value is JSON null.
     */
    private String blacklist = "0";
    private String relatedVideoUrl;
    private String seoLocation;

    public ArticleItem(UrlConfig urlConfig) {
        this.urlConfig = urlConfig;
    }

    /**
     * Turns the story markup into section items in a fixed order: parse, add positioned ads if
     * enabled, add one more ad using the attached media count, prepend the summary header, then
     * number. The header is inserted only after both ad passes, so ad placement is computed on the
     * body items alone. Numbering runs last so the header and the ads receive numbers too.
     */
    private void buildSections(String val, int paragraphCount, List<LocationInfo> configInfoList, ArrayList<String> sum) {

        List<BaseItem> sec = ItemParser.parseItems(urlConfig, val, paragraphCount, this.getUID());

        if (adsToBeShown) {
            sec = ItemParser.insertPositionedAds(sec, configInfoList, adSection);
        }

        sec = ItemParser.insertAd(sec, paragraphs.size(), null, 0);

        // The header is added only when the summary yielded at least one line, and it is always
        // placed at index 0.
        if (sum.size() > 0) {
            HeaderItem headerItem = new HeaderItem();
            headerItem.setTexts(sum);
            sec.add(0, headerItem);
        }
        this.sections = ItemParser.numberItems(sec);
    }

    @Override
    public FeatureInfo getCategory() {
        return category;
    }

    @Override
    public List<BaseItem> getSections() {
        return sections;
    }

    @Override
    public List<VideoItem> getVideos() {
        return videos;
    }


    @Override
    public String getRelated() {
        return related;
    }

    /**
     * Picks a preview URL in this order. If the image list has entries, it returns the first
     * image's URL, or "" when that URL is empty. If there is no image list at all and videos
     * exist, it returns the first video's thumbnail. Otherwise it returns "". A present but empty
     * image list also gives "", even when videos exist. readFrom keeps only images with a
     * non-empty URL, so a parsed first image normally has one.
     */
    @Override
    public String getLeadText() {
        List<PhotoItem> ll = getImages();
        String firstImg = "";
        if (ll != null && ll.size() > 0) {
            firstImg = ll.get(0).getImage().url;
            return TextUtils.isEmpty(firstImg) ? "" : firstImg;
        }
        // hasVideos is set only when the videos list is non-empty, so get(0) has an element here.
        if (ll == null && hasVideos) {
            return getVideos().get(0).getThumbnailUrl();
        }
        if (ll != null && ll.size() <= 0) {
            return "";
        }
        return firstImg;
    }


    /**
     * Called at the end of readFrom. sections is null when the article had no story, so the loop
     * is guarded.
     */
    @Override
    public void finishTitle() {

        synopsis = ContentUtils.fromHtmlText(synopsis);
        title = ContentUtils.fromHtmlText(title);
        if (sections != null) {
            for (BaseItem item : sections) {
                item.finishTitle();
            }
        }
    }

    @Override
    public String getRelatedVideoUrl() {
        return relatedVideoUrl;
    }

    @Override
    public AdItem getSubsectionTitles() {
        return subsectionTitles;
    }

    @Override
    public String getBlacklist() {
        return blacklist;
    }

    @Override
    public String getAudioSource() {
        return audioSource;
    }

    /**
     * Collects the title and then the plain text of each text section, in section order. It
     * iterates sections without a null check, so it expects readFrom to have built sections from a
     * non-empty "Story".
     */
    public ArrayList<CharSequence> collectTexts() {
        ArrayList<CharSequence> l = new ArrayList<>();
        ContentUtils.addIfNotEmpty(l, title);
        for (BaseItem item : sections) {
            // Only SectionTextItem entries add text; headers, ads and other section kinds are
            // skipped.
            if (item instanceof SectionTextItem) {
                ContentUtils.addIfNotEmpty(l, ContentUtils.fromHtmlText(((SectionTextItem) item).getHtml()));
            }
        }
        return l;
    }

    @Override
    public String getAudioCredit() {
        return audioCredit;
    }

    /**
     * Expects the reader to be positioned at an object, and consumes it completely, including its
     * closing brace.
     */
    @Override
    public ArticleItem readFrom(JsonReader reader) throws IOException, ParseException, JSONException {
        List<LocationInfo> configInfoList = new ArrayList<>();
        ArrayList<String> lines = new ArrayList<>();
        String currentname;
        JsonToken jsonToken;
        String subSec1 = null;
        String subSec2 = null;
        String subSec3 = null;
        int paragraphCount = 0;
        String lu = null;
        String dl = null;
        reader.beginObject();
        while (reader.hasNext()) {

            currentname = reader.nextName();
            jsonToken = reader.peek();
            // Skipping JSON nulls here means no case below ever reads a null token with
            // nextString.
            if (jsonToken == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (currentname) {
                case "vdo":
                    // "vdo" is read only as an array; any other shape is skipped whole. Each
                    // element is parsed by its own VideoItem.readFrom.
                    if (jsonToken == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        videos = new LinkedList<>();
                        while (reader.hasNext()) {
                            videos.add(new VideoItem(urlConfig).readFrom(reader));
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }

                    break;
                case "hl":
                    title = (reader.nextString());
                    break;
                case "id":
                    uid = reader.nextString();
                    break;
                case "dm":
                    domain = reader.nextString();
                    break;
                case "image":

                    if (jsonToken == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        // A new list is created each time the key appears. An entry is kept only
                        // if its image exists and has a non-empty URL, so a list whose entries all
                        // fail stays empty but non-null.
                        images = new LinkedList<>();
                        PhotoItem p;
                        while (reader.hasNext()) {
                            p = new PhotoItem(urlConfig, 0.75f).readFrom(reader);
                            if (p.getImage() != null && !TextUtils.isEmpty(p.getImage().url)) {
                                images.add(p);
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "category":
                    // The category is read only when it is an object, so a string or array value
                    // does not break the parse.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT)
                        this.category = new FeatureInfo().readFrom(reader);
                    else
                        reader.skipValue();
                    break;
                case "dl":
                    dl = reader.nextString();
                    break;
                case "lu":
                    lu = reader.nextString();
                    break;
                case "audetails":
                    // Three separate fields come from one nested object: agency, audio source (cd
                    // code) and audio credit (byline).
                    final AudioDetails audioDetails = new AudioDetails().readFrom(reader);
                    agency = audioDetails.getAgency();
                    audioSource = audioDetails.getCdCode();
                    audioCredit = audioDetails.getByline();
                    break;
                case "m":
                    mobileUrl = reader.nextString();
                    break;
                case "wu":
                    webUrl = reader.nextString();
                    break;
                case "blacklist":
                    blacklist = reader.nextString();
                    break;
                case "syn":
                    synopsis = reader.nextString();
                    break;
                case "pid":
                    photoId = reader.nextString();
                    break;
                case "subsectitle1":
                    subSec1 = reader.nextString();
                    break;
                case "subsectitle2":
                    subSec2 = reader.nextString();
                    break;
                case "subsectitle3":
                    subSec3 = reader.nextString();
                    break;
                case "related_video":
                    relatedVideoUrl = reader.nextString();
                    break;
                // The summary may be an array of strings or a single string; an empty single
                // string adds nothing. lines is cleared first, so if the key repeats, the last
                // occurrence wins.
                case "artsummary":
                    lines.clear();
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            lines.add(reader.nextString());
                        }
                        reader.endArray();
                    } else if (reader.peek() == JsonToken.STRING) {
                        String l = reader.nextString();
                        if (!TextUtils.isEmpty(l)) {
                            lines.add(l);
                        }
                    } else
                        reader.skipValue();
                    break;
                case "ibeat":
                    this.ibeatData = new IbeatData().readFrom(reader);
                    break;
                case "related":
                    related = reader.nextString();
                    break;
                case "Story":
                    story = reader.nextString();
                    break;
                case "adsec":
                    adSection = reader.nextString();
                    break;

                case "isAdsToBeShown":
                    adsToBeShown = "true".equalsIgnoreCase(reader.nextString());
                    break;
                // The value is assumed to be an array of position objects. The list is cleared
                // first, so only the last "adsPos" key counts.
                case "adsPos":
                    reader.beginArray();
                    configInfoList.clear();
                    LocationInfo configInfo;
                    while (reader.hasNext()) {
                        configInfo = new LocationInfo().readFrom(reader);
                        configInfoList.add(configInfo);
                    }
                    reader.endArray();
                    break;

                case "seolocation":
                    seoLocation = reader.nextString();
                    break;

                case "paragraphCount":
                    // The count arrives as a string and is converted by ContentUtils.parseInt
                    // before it goes to ItemParser.parseItems.
                    paragraphCount = ContentUtils.parseInt(reader.nextString());
                    break;

                // Unknown keys are skipped as a whole value, so the reader stays aligned on the
                // next name.
                default:
                    reader.skipValue();
                    break;

            }


        }

        // The three subsection titles are combined only after the loop, because they may appear
        // anywhere in the object. Example for the date line below: lu "" and dl "Mumbai" give
        // dateLine "Mumbai".
        subsectionTitles = ContentUtils.collectTextNode(subSec1, subSec2, subSec3);
        // "lu" takes precedence over "dl"
        dateLine = (TextUtils.isEmpty(lu)) ? dl : lu;

        // add attached video items
        if (videos != null && videos.size() > 0) {
            // Each attached video is tagged with the "pid" value as its section name; that value
            // is null if "pid" was absent.
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).setSectionName(photoId);
            }
            // This is the only place hasVideos becomes true, so it means a non-empty "vdo" array
            // was parsed.
            hasVideos = true;
            paragraphs.addAll(videos);
        }
        // add attached image items
        if (images != null && images.size() > 0) {
            // Images are appended after videos, so videos always come first in paragraphs.
            paragraphs.addAll(images);
        }
        /* If there are no videos, set the headline as image caption */
        if (!hasVideos && images != null) {
            // The headline is given to each image as its caption only when there are no videos. At
            // this point the title is still the raw string, because finishTitle has not run yet.
            for (PhotoItem p : images) {
                p.fillCaption(getTitle() != null ? getTitle().toString() : null);
            }
        }
        // Sections are built only for a non-empty "Story"; otherwise sections stays null and
        // getSectionCount reports 0.
        if (!TextUtils.isEmpty(story)) {
            buildSections(story, paragraphCount, configInfoList, lines);
        }

        // Runs after buildSections so the new sections are finished along with the title and
        // synopsis.
        finishTitle();

        reader.endObject();
        return this;
    }

    @Override
    public int getSectionCount() {
        // Returns 0 when no story produced sections.
        return (this.sections != null) ? this.sections.size() : 0;
    }

    @Override
    public String getAgency() {
        return agency;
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
    public CharSequence getTitle() {
        return title;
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
    public String getMobileUrl() {
        return mobileUrl;
    }

    @Override
    public List<com.ixvevel.np.data.model.article2.BaseItem> getParagraphs() {
        return paragraphs;
    }

    @Override
    public List<PhotoItem> getImages() {
        return images;
    }

    @Override
    public boolean hasVideoItems() {
        return hasVideos;
    }

    @Override
    public String getAdSection() {
        return adSection;
    }

    @Override
    public String getSeoLocationValue() {
        return seoLocation;
    }

    @Override
    public boolean isAdsToBeShown() {
        return adsToBeShown;
    }

    @Override
    public IbeatData getIbeatData() {
        return ibeatData;
    }
}
