/*
 * Reads a full story from JSON and turns it into display blocks. readFrom collects scalar fields,
 * the StoryBlock list, ad positions, photos and videos. After the loop it builds the SEO text
 * node, picks the date line, gathers the media into items, puts the top-level "Story" text in
 * front as a block, inserts ads and dividers, counts the flattened blocks and converts the title
 * from HTML. setSource must be called before readFrom, because each StoryBlock, PhotoItem and
 * VideoItem captures source when it is created.
 */
package com.ixvevel.np.data.model.feed.story;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import app.article.parser.ContentUtils;
import app.article.parser.ItemParser;
import com.ixvevel.np.data.model.EmptyDataSetException;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.ads.AdItem;
import com.ixvevel.np.data.model.config.LocationInfo;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.article2.AudioDetails;
import com.ixvevel.np.data.model.article2.PhotoItem;
import com.ixvevel.np.data.model.article2.VideoItem;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.ibeat.IbeatData;
import com.ixvevel.np.data.model.item.FeatureInfo;
import com.ixvevel.np.data.model.news.NewsItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class StoryDetail implements NewsItem, JsonModel {
    private UrlConfig source;
    private String id;
    private String mediaId;
    private String domain;
    private String webUrl;
    private String dateLine;
    private CharSequence title;
    private List<com.ixvevel.np.data.model.article2.BaseItem> items;
    private List<VideoItem> videos;
    private List<PhotoItem> images;
    private List<StoryBlock> blocks;
    /**
     * Size of the flattened list from getBlocks at the end of readFrom, not the number of
     * StoryBlock entries.
     */
    private int blockCount;
    private IbeatData ibeat;
    private FeatureInfo category;

    /**
     * Set to 1 when a subtitle block sits at index 0 of blocks, otherwise 0. getBlockAt uses it as
     * its fallback index, and buildPages passes headingCount - 1 to insertAd, giving 0 or -1.
     */
    private int headingCount = 0;
    private String agency;
    private String pidValue;
    /**
     * Set from the cd code of the "audetails" object; the "pid" key goes to a local variable in
     * readFrom instead.
     */
    private String pid;
    private String related;
    private String relatedVideo;
    /**
     * blacklist stays "0" unless the JSON supplies another string.
     */
    private String blacklist = "0",adsec;
    private String seoLocation;
    private AdItem seoInfo;
    /**
     * True by default; an "isAdsToBeShown" value other than "true" (in any letter case) sets it
     * false.
     */
    private boolean adsShown = true;

    // Puts the top-level story text in front of the blocks as a block of its own
    private List<StoryBlock> prependSubtitle(List<StoryBlock> blocks, String subtitle, int paragraphCount) {
        if (blocks == null) {
            blocks = new ArrayList<StoryBlock>();
        }
        if (!TextUtils.isEmpty(subtitle)) {
            StoryBlock storyBlock = new StoryBlock(source, -1, paragraphCount);
            // The story id must already be read at this point, because the subtitle's items are
            // tagged with it.
            storyBlock.setText(id, subtitle);
            blocks.add(0, storyBlock);
            headingCount = 1;
        }
        return blocks;
    }

    private void collectItems(String pid) {
        items = new ArrayList<>();
        if (videos != null && videos.size() > 0) {
            for (int x = 0, y = videos.size(); x < y; x++) {
                // Each video gets the local pid from the "pid" key as its section name.
                videos.get(x).setSectionName(pid);
            }
            items.addAll(videos);
        }

        if (images != null && images.size() > 0) {
            // Photos get the story title as their caption only when there are no videos; items
            // lists videos first, then photos.
            if (videos == null || videos.size() == 0) {

                String heading = (getTitle() != null) ? getTitle().toString() : null;

                for (PhotoItem item : images) {
                    item.fillCaption(heading);
                }

            }
            items.addAll(images);
        }
    }

    // Inserts ads (positioned ones only when ads are enabled) and dividers between the blocks
    private void buildPages(List<StoryBlock> storyBlocks, List<LocationInfo> adsPos) {
        // items is non-null here because readFrom runs collectItems first; its size is passed to
        // insertAd.
        this.blocks = ItemParser.insertDividers(ItemParser.insertAd(adsShown ? ItemParser.insertPositionedAds(
                storyBlocks, adsPos, adsec) : storyBlocks,
                this.items.size(), null, headingCount - 1));
    }

    @Override
    public FeatureInfo getCategory() {
        return category;
    }

    @Override
    public List<?> getStoryBlocks() {
        return blocks;
    }

    @Override
    public List<VideoItem> getVideos() {
        return videos;
    }

    @Override
    public String getRelated() {
        return related;
    }

    @Override
    public String getLeadImageUrl() {

        String url = "";
        List<PhotoItem> list = getImages();
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                // The first photo wins; a null or empty URL becomes "" rather than falling back to
                // a video.
                url = list.get(0).getImage().url;
                if (TextUtils.isEmpty(url)) {
                    url = "";
                }
                return url;
            }
        }
        // A video thumbnail is used only when the images list is null. When "image" held an array
        // whose entries were all dropped, the list is empty and the result is "".
        if (list == null && hasVideos()) {
            VideoItem vi = getVideos().get(0);
            return vi.getThumbnailUrl();
        }
        if (list != null) list.size();
        return "";
    }

    @Override
    public void finishTitle() {
        title = ContentUtils.fromHtmlText(title);

        if (blocks != null) {
            for (BaseItem baseItem : blocks) {
                baseItem.finishTitle();
            }
        }
    }

    @Override
    public String getRelatedVideo() {
        return relatedVideo;
    }

    @Override
    public AdItem getSeoInfo() {
        return seoInfo;
    }

    @Override
    public String getBlacklist() {
        return blacklist;
    }

    @Override
    public String getPidValue() {
        return pidValue;
    }

    @Override
    public String getPid() {
        return pid;
    }

    // Flattens the story blocks into their children; other items are kept as they are
    public List<BaseItem> getBlocks() {
        ArrayList<BaseItem> items = new ArrayList<>();
        if (blocks != null && blocks.size() > 0) {
            for (BaseItem item : blocks) {
                if (item instanceof StoryBlock) {
                    StoryBlock block = (StoryBlock) item;
                    if (block.hasChildren()) {
                        items.addAll(block.getChildren());
                    }
                } else {
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    public int getBlockCount() {
        return blockCount;
    }

    public BaseItem getBlockAt(int index) {
        if (blocks != null && blocks.size() >= 1) {
            for (BaseItem item : blocks) {
                // Matches on item type, which for story blocks is their index in "items". With no
                // match it returns the block at headingCount, the first one after any subtitle
                // block.
                if (item.getType() == index) {
                    return item;
                }
            }
            return blocks.get(headingCount);
        }

        return null;
    }

    public ArrayList<CharSequence> collectTexts() {
        ArrayList<CharSequence> texts = new ArrayList<>();
        ContentUtils.addIfNotEmpty(texts, title);
        // Uses the flattened blocks, so headlines (StoryHeaderBlock) and any parsed paragraphs
        // that are SectionTextItems are gathered after the title.
        for (BaseItem baseItem : getBlocks()) {
            if (baseItem instanceof SectionTextItem) {
                SectionTextItem sti = (SectionTextItem) baseItem;
                ContentUtils.addIfNotEmpty(texts, sti.getHtml());
            }
        }
        return texts;
    }

    @Override
    public StoryDetail readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        int paragraphCount = 0;
        reader.beginObject();
        String pid = "";
        String subTitle = "";
        String subTitle1 = null, subTitle2 = null, subTitle3 = null;

        String lu = null, dl = null;
        List<LocationInfo> adsPos = new ArrayList<>();
        List<StoryBlock> storyBlocks = new ArrayList<>();
        while (reader.hasNext()) {
            String key = reader.nextName();

            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (key) {
                case "Story":
                    subTitle = reader.nextString();
                    break;
                case "m":
                    mediaId = reader.nextString();
                    break;
                case "related":
                    related = reader.nextString();
                    break;
                case "related_video":
                    relatedVideo = reader.nextString();
                    break;
                case "id":
                    id = reader.nextString();
                    break;
                case "dm":
                    domain = reader.nextString();
                    break;
                case "wu":
                    webUrl = reader.nextString();
                    break;
                case "paragraphCount":
                    paragraphCount = ContentUtils.parseInt(reader.nextString());
                    break;

                case "dl":
                    dl = reader.nextString();
                    break;
                case "lu":
                    lu = reader.nextString();
                    break;
                case "hl":
                    title = reader.nextString();
                    break;
                case "ibeat":
                    ibeat = new IbeatData().readFrom(reader);
                    break;
                case "pid":
                    pid = reader.nextString();
                    break;
                case "audetails":
                    AudioDetails ad = new AudioDetails().readFrom(reader);
                    agency = ad.getAgency();
                    pidValue = ad.getByline();
                    this.pid = ad.getCdCode();
                    break;

                case "items":
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        int index = 0;
                        while (reader.hasNext()) {
                            // Blocks take the paragraphCount read so far; if "paragraphCount"
                            // comes after "items" in the JSON, these blocks get 0.
                            StoryBlock storyBlock = new StoryBlock(source, index, paragraphCount);
                            storyBlocks.add(storyBlock.readFrom(reader));
                            index++;
                        }

                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "adsPos":
                    // beginArray is called without checking the token, so a non-array "adsPos"
                    // value makes the reader throw; a later "adsPos" key replaces an earlier one.
                    reader.beginArray();
                    adsPos.clear();
                    while (reader.hasNext()) {
                        adsPos.add(new LocationInfo().readFrom(reader));
                    }
                    reader.endArray();
                    break;

                case "image":
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        images = new ArrayList<>();

                        while (reader.hasNext()) {
                            // Photos without an image are dropped, but the list is still created
                            // even if every entry is dropped.
                            PhotoItem item = new PhotoItem(source, 3f / 4f).readFrom(reader);
                            if (item != null && item.hasImage()) {
                                images.add(item);
                            }
                        }

                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "vdo":
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        videos = new ArrayList<>();
                        while (reader.hasNext()) {
                            VideoItem videoItem = new VideoItem(source).readFrom(reader);
                            if (videoItem != null) {
                                videos.add(videoItem);
                            }
                        }

                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "category":
                    // A category that is not an object, such as a string, is skipped and leaves
                    // category null.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        category = new FeatureInfo().readFrom(reader);
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "subsectitle1":
                    subTitle1 = reader.nextString();
                    break;
                case "subsectitle2":
                    subTitle2 = reader.nextString();
                    break;
                case "subsectitle3":
                    subTitle3 = reader.nextString();
                    break;
                case "adsec":
                    adsec= reader.nextString();
                    break;
                case "seolocation":
                    seoLocation = reader.nextString();
                    break;
                case "blacklist":
                    blacklist = reader.nextString();
                    break;
                case "isAdsToBeShown":
                    boolean  shown = "true".equalsIgnoreCase(reader.nextString());
                    adsShown = shown;
                    break;
                default:
                    reader.skipValue();
            }
        }
        // Built from the three "subsectitle" values after the loop, so their order in the JSON
        // does not matter.
        seoInfo = ContentUtils.collectTextNode(subTitle1, subTitle2, subTitle3);
        // Prefers "lu" when it is non-empty; for example, lu "" with dl "x" gives "x".
        this.dateLine = !TextUtils.isEmpty(lu) ? lu : dl;

        collectItems(pid);
        // The order matters: collectItems fills items before buildPages reads its size, and
        // prependSubtitle sets headingCount before buildPages uses it.
        buildPages(prependSubtitle(storyBlocks, subTitle, paragraphCount), adsPos);
        // Counted after ads and dividers are inserted, so those items are included in the count.
        blockCount = getBlocks().size();
        // Converts the title and every block only once everything has been built.
        finishTitle();
        reader.endObject();
        return this;
    }

    public void setSource(UrlConfig urlConfig) {
        source = urlConfig;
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
        return id;
    }

    @Override
    public String getWebURL() {
        return webUrl;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public List<com.ixvevel.np.data.model.article2.BaseItem> getItems() {
        return items;
    }

    @Override
    public List<PhotoItem> getImages() {
        return images;
    }

    @Override
    public boolean hasVideos() {
        return videos != null && videos.size() > 0;
    }

    @Override
    public String getAdSection() {
        return adsec;
    }

    @Override
    public String getSeoLocation() {
        return seoLocation;
    }

    @Override
    public boolean isAdsToBeShown() {
        return adsShown;
    }

    @Override
    public IbeatData getIbeatInfo() {
        return ibeat;
    }


}
