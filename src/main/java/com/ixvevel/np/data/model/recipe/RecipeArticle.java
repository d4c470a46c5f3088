/*
 * Parses one recipe article from a streaming JSON object and exposes it through the NewsItem
 * getters. readFrom first reads every key into fields or locals. It then groups videos and photos
 * into sections and assembles the ordered content blocks: story text, an optional media item,
 * ingredient, recipe heading, steps, and positioned ads. Last, it counts the flattened blocks and
 * converts the title from HTML. setImageSource must be called before readFrom, because the photo,
 * video, label and step parsers receive imageSource when they are constructed during the read.
 * Steps stay nested in blocks, and getFlatBlocks and getSearchText unfold them on demand.
 */
package com.ixvevel.np.data.model.recipe;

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

public class RecipeArticle implements NewsItem, JsonModel {

    /**
     * Base used to resolve image references while parsing; it is read inside readFrom, so it must
     * already be set through setImageSource.
     */
    private UrlConfig imageSource;
    private String uid;
    private String webUrl;
    private String domain;
    private String related;
    private String relatedVideo;
    private CharSequence title;
    private String dateLine;
    private String agency;
    /**
     * Stays -1 when the payload has no rating or a null one; otherwise it holds what
     * ContentUtils.parseFloatOrZero returns for the string.
     */
    private float rating = -1;

    private String seoLocation;
    private String authorName;
    private String authorUrl;
    private FeatureInfo category;
    private String mediaId;

    private List<PhotoItem> images;
    private List<VideoItem> videos;
    /**
     * Videos followed by photos, rebuilt from scratch by attachVideos on each read; kept apart
     * from blocks, which uses the article3 BaseItem type.
     */
    private List<com.ixvevel.np.data.model.article2.BaseItem> sections;
    private List<RecipeLabel> infos;
    /**
     * Top-level content in display order; RecipeStep entries stay nested here until getFlatBlocks
     * unfolds them.
     */
    private List<BaseItem> blocks;
    /**
     * Null means the key was absent or null; otherwise it is true only for the string "true" in
     * any letter case.
     */
    private Boolean recipeVeg = null;

    private AdItem subtitles;
    private String adSection;
    /**
     * Stays true unless the payload sends isAdsToBeShown with a value other than "true" (case
     * ignored).
     */
    private boolean adsEnabled = true;
    private String blacklist = "0";
    private IbeatData ibeat;

    /**
     * Size of getFlatBlocks() taken once at the end of readFrom; later changes to blocks do not
     * update it.
     */
    private int itemCount;

    private void addIngredient(RecipeIngredient ingredient) {
        if (ingredient != null) {
            blocks.add(ingredient);
        }
    }

    private void addSteps(List<RecipeStep> steps) {
        if (steps != null && steps.size() > 0) {
            blocks.addAll(steps);
        }
    }


    /**
     * Adds the steps heading as a text block even when recipeText is null, so the block list
     * always has this entry.
     */
    private void addRecipeText(String text) {
        final SectionTextItem item = new SectionTextItem();
        item.setHtml(text);
        blocks.add(item);
    }

    /**
     * Rebuilds sections: videos first, each tagged with the pid as its section name, then photos.
     * Example: two videos and three photos give five sections with the two videos leading, and the
     * photo captions are left alone because videos exist.
     */
    private void attachVideos(String pid) {
        this.sections = new ArrayList<>();
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                videos.get(i).setSectionName(pid);
            }
            this.sections.addAll(videos);
        }
        if (images != null && images.size() > 0) {

            // Without videos, every photo carries the article title
            if ((videos == null || videos.size() == 0)) {
                // At this point title is still the raw "hl" string, since readFrom calls
                // finishTitle only after this method.
                String title = getTitle() != null ? getTitle().toString() : null;
                for (PhotoItem item : images) {
                    item.fillCaption(title);
                }
            }

            sections.addAll(images);

        }
    }

    /**
     * Must run after attachVideos, since the media item is only added when sections is non-empty.
     * With a story, two sections, an ingredient, a heading and three steps, the list is story,
     * media item, ingredient, heading, step1, step2, step3, and ads are then merged in when
     * enabled.
     */
    private void buildBlocks(List<RecipeStep> steps, String storyText, RecipeIngredient ingredient,
                             String recipeText, List<LocationInfo> adsPositions) {
        blocks = new ArrayList<BaseItem>();
        final SectionTextItem storyTextItem = new SectionTextItem();
        storyTextItem.setHtml(storyText);
        blocks.add(storyTextItem);

        if (sections != null && sections.size() > 0) {
            // Built from the number of sections and the veg flag; for example, two videos and one
            // photo pass 3.
            final BaseItem baseItem = ItemParser.newAdItem(sections.size(), recipeVeg);
            blocks.add(baseItem);
        }
        addIngredient(ingredient);
        addRecipeText(recipeText);
        addSteps(steps);
        if (adsEnabled) {
            // The returned list replaces blocks, so positioned ads are included in the numbering
            // below.
            blocks = ItemParser.insertPositionedAds(blocks, adsPositions, adSection);
        }
        // Numbers the final blocks 1, 2, 3 and so on in order; a RecipeStep gets a single number
        // that covers all of its child blocks.
        int rank = 1;
        for (BaseItem block : blocks) {
            block.setValue(rank++);
        }
    }


    @Override
    public FeatureInfo getCategory() {
        return category;
    }

    @Override
    public List<?> getBlocks() {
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

    /**
     * Uses the first photo's url, or "" when that url is empty. It falls back to the first video's
     * thumbnail only when images is null, not merely empty; every other case returns "".
     */
    @Override
    public String getThumbnailUrl() {
        List<PhotoItem> images = getImages();

        if (images != null && images.size() > 0) {
            String url = images.get(0).getImage().url;
            if (!TextUtils.isEmpty(url)) {
                return url;
            } else {
                return "";
            }
        } else if (images == null && this.hasVideos()) {
            return getVideos().get(0).getThumbnailUrl();
        } else if (images == null || images.size() == 0) {
            return "";
        } else {
            return "";
        }
    }


    /**
     * Converts title from HTML and lets each block finish its own title; for a RecipeStep this
     * reaches all of its child blocks.
     */
    @Override
    public void finishTitle() {
        this.title = ContentUtils.fromHtmlText(title);
        if (blocks != null) {
            for (BaseItem block : blocks) {
                block.finishTitle();
            }
        }
    }

    @Override
    public String getRelatedVideo() {
        return relatedVideo;
    }

    @Override
    public AdItem getSubtitles() {
        return subtitles;
    }


    @Override
    public String getBlacklist() {
        return blacklist;
    }

    @Override
    public String getAuthorName() {
        return authorName;
    }

    @Override
    public String getAuthorUrl() {
        return authorUrl;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Builds a new list in which each RecipeStep is replaced by its child blocks and every other
     * block is kept as is. Example: story, ingredient, a step with two children and a step with
     * none give four items.
     */
    public List<BaseItem> getFlatBlocks() {
        final ArrayList<BaseItem> items = new ArrayList<BaseItem>();
        if (blocks != null && blocks.size() > 0) {
            for (BaseItem blockItem : blocks) {
                if (blockItem instanceof RecipeStep) {
                    RecipeStep recipeStep = (RecipeStep) blockItem;
                    if (recipeStep.hasBlocks()) {
                        items.addAll(recipeStep.getBlocks());
                    }
                } else {
                    items.add(blockItem);
                }
            }
        }

        return items;
    }

    public float getRating() {
        return rating;
    }

    public List<RecipeLabel> getInfos() {
        return infos;
    }

    /**
     * Collects the title, then each ingredient's search texts and each text block's html from the
     * flattened blocks; other block types add nothing.
     */
    public ArrayList<CharSequence> getSearchText() {
        final ArrayList<CharSequence> items = new ArrayList<CharSequence>();
        ContentUtils.addIfNotEmpty(items, title);

        final List<BaseItem> blocks = this.getFlatBlocks();
        for (BaseItem block : blocks) {
            if (block instanceof RecipeIngredient) {
                RecipeIngredient recipeIngredient = (RecipeIngredient) block;
                ContentUtils.addAllNonEmpty(items, recipeIngredient.getSearchTexts());
            } else if (block instanceof SectionTextItem) {
                SectionTextItem textItem = (SectionTextItem) block;
                ContentUtils.addIfNotEmpty(items, textItem.getHtml());
            }
        }

        return items;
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


    /**
     * Keys with null values are skipped before the switch, so their fields keep their defaults:
     * rating -1, blacklist "0", adsEnabled true.
     */
    @Override
    public RecipeArticle readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException {
        // adsPos clears this list when read, so a repeated key keeps only the last array.
        List<LocationInfo> positions = new ArrayList<>();
        // Never cleared per key, so several steps arrays would add up in payload order.
        List<RecipeStep> steps = new ArrayList<>();
        String updateDate = null;
        String publishDate = null;
        String pid = "";
        String recipeText = null;
        String storyText = "";
        String subSection1 = null, subSection2 = null, subSection3 = null;
        RecipeIngredient ingredient = null;

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.skipValue();
                continue;
            }
            switch (name) {
                case "id":
                    uid = reader.nextString();
                    break;
                case "isAdsToBeShown":
                    adsEnabled = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "Story":
                    storyText = reader.nextString();
                    break;
                case "related":
                    related = reader.nextString();
                    break;
                case "related_video":
                    relatedVideo = reader.nextString();
                    break;
                case "m":
                    mediaId = reader.nextString();
                    break;
                case "adsPos":
                    reader.beginArray();
                    positions.clear();
                    while (reader.hasNext()) {
                        positions.add(new LocationInfo().readFrom(reader));
                    }
                    reader.endArray();
                    break;
                case "adsec":
                    adSection = reader.nextString();
                    break;
                case "blacklist":
                    blacklist = reader.nextString();
                    break;
                case "ibeat":
                    this.ibeat = new IbeatData().readFrom(reader);
                    break;
                case "hl":
                    title = reader.nextString();
                    break;
                case "dm":
                    this.domain = reader.nextString();
                    break;
                case "category":
                    // A category that is not an object, such as a plain string, is skipped and
                    // leaves category unset.
                    if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                        category = new FeatureInfo().readFrom(reader);
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "dl":
                    publishDate = reader.nextString();
                    break;
                case "lu":
                    updateDate = reader.nextString();
                    break;
                case "wu":
                    this.webUrl = reader.nextString();
                    break;
                case "rating":
                    rating = ContentUtils.parseFloatOrZero(reader.nextString());
                    break;
                case "audetails":
                    // Agency, byline and code are copied into fields; the AudioDetails object
                    // itself is not kept.
                    AudioDetails audioDetails = new AudioDetails();
                    audioDetails = audioDetails.readFrom(reader);
                    this.agency = audioDetails.getAgency();
                    this.authorName = audioDetails.getByline();
                    this.authorUrl = audioDetails.getCdCode();
                    break;
                case "seolocation":
                    seoLocation = reader.nextString();
                    break;
                case "vdo":
                    // Each vdo array starts a fresh list, and parsed videos that come back null
                    // are dropped.
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        this.videos = new ArrayList<>();
                        while (reader.hasNext()) {
                            final VideoItem addInfo = new VideoItem(imageSource).readFrom(reader);
                            if (addInfo != null) {
                                this.videos.add(addInfo);
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "info":
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        this.infos = new ArrayList<>();
                        while (reader.hasNext()) {
                            // Every parsed label is added as returned, in payload order.
                            final RecipeLabel info = new RecipeLabel(imageSource).readFrom(reader);
                            this.infos.add(info);
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "image":
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        this.images = new ArrayList<>();
                        while (reader.hasNext()) {
                            // Photos without an image are dropped; .75f is passed straight to
                            // PhotoItem.
                            final PhotoItem addInfo = new PhotoItem(imageSource, .75f).readFrom(reader);
                            if (addInfo != null && addInfo.hasImage()) {
                                this.images.add(addInfo);
                            }
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "pid":
                    pid = reader.nextString();
                    break;
                case "stepsTitle":
                    recipeText = reader.nextString();
                    break;
                case "subsectitle1":
                    subSection1 = reader.nextString();
                    break;
                case "subsectitle2":
                    subSection2 = reader.nextString();
                    break;
                case "subsectitle3":
                    subSection3 = reader.nextString();
                    break;
                case "ingredient":
                    // A repeated ingredient key replaces the earlier ingredient.
                    ingredient = new RecipeIngredient().readFrom(reader);
                    break;
                case "recipeVeg":
                    recipeVeg = "true".equalsIgnoreCase(reader.nextString());
                    break;
                case "steps":
                    if (token == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            final RecipeStep recipeStep = new RecipeStep(imageSource).readFrom(reader);
                            steps.add(recipeStep);
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                default:
                    reader.skipValue();
            }
        }

        // Joins the three optional subsection titles into one text node through ContentUtils.
        subtitles = ContentUtils.collectTextNode(subSection1, subSection2, subSection3);
        // Prefer the last-updated date over the publish date
        this.dateLine = TextUtils.isEmpty(updateDate) ? publishDate : updateDate;
        // Order matters here. Sections must exist before buildBlocks checks them, and blocks must
        // exist before itemCount is taken. finishTitle runs last so it sees every block.
        attachVideos(pid);
        buildBlocks(steps, storyText, ingredient, recipeText, positions);
        itemCount = getFlatBlocks().size();
        finishTitle();
        reader.endObject();
        return this;
    }

    public Boolean getRecipeVeg() {
        return recipeVeg;
    }

    /**
     * Must be called before readFrom; the value is handed to the item parsers as they are created.
     */
    public void setImageSource(UrlConfig imageSource) {
        this.imageSource = imageSource;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public List<com.ixvevel.np.data.model.article2.BaseItem> getSections() {
        return sections;
    }


    @Override
    public List<PhotoItem> getImages() {
        return images;
    }

    @Override
    public boolean hasVideos() {
        // True only for a non-null, non-empty video list.
        return videos != null && videos.size() > 0;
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
    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    @Override
    public IbeatData getIbeat() {
        return ibeat;
    }
}
