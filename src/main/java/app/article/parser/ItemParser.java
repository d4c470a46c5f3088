/*
 * Turns an article description made of HTML text and custom tags into an ordered list of BaseItem
 * models. parseItems passes parseSegments a lambda. parseSegments splits off the text before the
 * first listed tag, turns that text into text or embedded-article items through parseTextBlocks,
 * hands the tag to the lambda, and recurses on the remainder. The lambda picks a build method by
 * tag marker, and a null result adds nothing. Separate public helpers post-process finished lists:
 * numbering, dividers between story blocks, and ad insertion. All members are static and share no
 * state.
 */
package app.article.parser;

import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.html.HtmlUtils;

import com.ixvevel.np.data.model.article3.AdItem;
import com.ixvevel.np.data.model.article3.AdSlotItem;
import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.EmbedArticleItem;
import com.ixvevel.np.data.model.article3.FacebookEmbed;
import com.ixvevel.np.data.model.article3.HeaderItem;
import com.ixvevel.np.data.model.article3.HtmlItem;
import com.ixvevel.np.data.model.article3.IframeItem;
import com.ixvevel.np.data.model.article3.ImageItem;
import com.ixvevel.np.data.model.article3.InlineStoriesItem;
import com.ixvevel.np.data.model.article3.InstagramEmbed;
import com.ixvevel.np.data.model.article3.PollEmbed;
import com.ixvevel.np.data.model.article3.QuoteItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.article3.SlideshowItem;
import com.ixvevel.np.data.model.article3.SocialEmbedItem;
import com.ixvevel.np.data.model.article3.TableItem;
import com.ixvevel.np.data.model.article3.TextLinkItem;
import com.ixvevel.np.data.model.article3.TwitterItem;
import com.ixvevel.np.data.model.article3.VideoItem;
import com.ixvevel.np.data.model.article3.YoutubeItem;
import com.ixvevel.np.data.model.config.LocationInfo;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.story.StoryBlock;
import com.ixvevel.np.data.model.feed.story.StoryPlaceholderBlock;
import com.ixvevel.np.nplogger.AppLogger;

import org.jsoup.Jsoup;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemParser {
    /**
     * A youtube type is handled first and never reaches the kind codes. Its thumbnail falls back
     * to a URL built from the id, and the id itself goes into the link. Other recognised types get
     * kind 1003 (kaltura), 1002 (livetv) or 1001 (internal or inhouse). Any other type returns
     * null, so parseItems adds nothing for it.
     */
    private static BaseItem buildVideoItem(UrlConfig urlConfig, String tag, @Nullable String sectionName) {
        String type = HtmlUtils.getLastElementAttr(tag, "type");
        if (type.equalsIgnoreCase("youtube")) {
            String youtubeId = HtmlUtils.getLastElementAttr(tag, "id");
            String thumbUrl = HtmlUtils.getLastElementAttr(tag, "thumburl");
            if(TextUtils.isEmpty(thumbUrl)) {
                thumbUrl = ImageUrlBuilder.youtubeThumbnailUrl(youtubeId);
            }

            YoutubeItem item = new YoutubeItem();
            item.setUrl(thumbUrl);
            item.setLink(youtubeId);
            item.setCaption(sectionName);
            return item;
        }
        String imageUrl = HtmlUtils.getFirstAttr(tag, "imageurl");
        String videoUrl = HtmlUtils.getFirstAttr(tag, "videourl");
        String title = HtmlUtils.getFirstAttr(tag, "videoTitle");
        String caption = HtmlUtils.getFirstAttr(tag, "caption");

        final int videoType;
        VideoItem item = new VideoItem();
        item.setUrl(imageUrl);
        item.setSource(videoUrl);
        item.setCaption2(title);
        item.setCaption(caption);

        if (type.equalsIgnoreCase("kaltura")) {
            videoType = 1003;
            // For kaltura, the thumbnail built from embedid replaces any imageurl already set
            // above.
            item.setUrl(ImageUrlBuilder.kalturaThumbnailUrl(HtmlUtils.getLastElementAttr(tag, "embedid")));
        } else if (type.equalsIgnoreCase("livetv")) {
            videoType = 1002;
            item.setAuthor(HtmlUtils.getFirstAttr(tag, "channel_id"));
        } else if (type.equalsIgnoreCase("internal") || type.equalsIgnoreCase("inhouse")) {
            videoType = 1001;
            String id = HtmlUtils.getFirstAttr(tag, "id");
            String dm = HtmlUtils.getFirstAttr(tag, "dm");
            String src = HtmlUtils.getFirstAttr(tag, "src");
            // Internal videos without an imageurl use the src attribute as their thumbnail.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = src;
            }
            item.setUrl(imageUrl);
            item.setSummary(ContentUtils.buildCategoryUrl(urlConfig, id, dm));
        } else {
            return null;
        }

        item.setKind(videoType);
        return item;
    }

    /**
     * Mutates data in place and returns the same reference, placing the ad right after position;
     * for example, position 2 puts the ad at index 3. The list's add throws unless position + 1 is
     * between 0 and the current size. A forIndex of 0 or less, or a null list, leaves data
     * untouched.
     */
    public static <T extends BaseItem> List<T> insertAd(@Nullable List<T> data, int forIndex, Boolean comment, int position) {
        if (data != null && forIndex > 0) {
            BaseItem item = newAdItem(forIndex, comment);
            data.add((position + 1), (T) item);
        }
        return data;
    }

    /**
     * Returns a new list, for example S, S, X, S becomes S, P, S, P, X, S. Each placeholder copies
     * the value of the StoryBlock before it. A null or empty input is returned unchanged.
     */
    public static <T extends BaseItem> List<T> insertDividers(@Nullable List<T> data) {
        if (data != null && data.size() > 0) {
            List<T> itemList = new ArrayList<>();
            int lastPos = data.size() - 1;
            for (int i = 0; i <= lastPos; i++) {
                BaseItem item = data.get(i);
                itemList.add(data.get(i));
                // every story block except the last one is followed by a placeholder
                if (item instanceof StoryBlock && i < lastPos) {
                    BaseItem dividerItem = new StoryPlaceholderBlock();
                    dividerItem.setValue(item.getValue());
                    itemList.add((T) dividerItem);
                }
            }
            return itemList;
        }
        return data;
    }

    public static BaseItem newAdItem(int forIndex, Boolean comment) {
        return new AdSlotItem(forIndex, comment);
    }

    public static String extractCmsId(String url) {
        String id = null;
        try {
            final Uri uri = Uri.parse(url);
            List<String> segments = uri.getPathSegments();
            String last = segments.get(segments.size() - 1);

            if (!TextUtils.isEmpty(last) && last.contains(".cms")) {
                id = last.split("\\.")[0];
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return id;
    }

    public static List<BaseItem> numberItems(@Nullable List<BaseItem> items) {
        return numberItemsAt(items, -1);
    }

    /**
     * A startPosition of -1 numbers items 1, 2, 3 and so on. Any other value gives every item that
     * same value, because pos is only used in the -1 case. Items are mutated and a new list is
     * returned; a null or empty input is returned as is.
     */
    public static List<BaseItem> numberItemsAt(@Nullable List<BaseItem> items, int startPosition) {
        if (items != null && items.size() > 0) {
            int pos = startPosition == -1 ? 1 : startPosition;
            final List<BaseItem> data = new ArrayList<>();
            boolean titleExists = false;
            for (BaseItem item : items) {
                // Values are set before reordering, so the moved header keeps its original number.
                // With -1, the list T, H, T becomes H(2), T(1), T(3).
                item.setValue(startPosition == -1 ? pos : startPosition);
                pos++;
                // the first header item is moved to the top
                if (item instanceof HeaderItem && !titleExists) {
                    data.add(0, item);
                    titleExists = true;
                } else {
                    data.add(item);
                }
            }
            return data;
        }
        return items;
    }

    /**
     * Only an anchor whose id is embedarticle, compared case-insensitively, qualifies. Its plain
     * text becomes the header, the .cms id from href becomes the body, and href becomes the
     * footer. Null tells parseTextBlocks to treat the fragment as ordinary text.
     */
    @Nullable
    private static EmbedArticleItem buildEmbedArticle(String part) {
        // check if this is "a" tag type
        if (part.startsWith("<a")) {
            String id = HtmlUtils.getFirstAttr(part, "id");
            String link = HtmlUtils.getFirstAttr(part, "href");
            if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase("embedarticle")) {
                EmbedArticleItem item = new EmbedArticleItem();
                String text = ContentUtils.fromHtmlText(part).toString();
                item.setHeader(text);
                item.setBody(extractCmsId(link));
                item.setFooter(link);
                return item;
            }
        }
        return null;
    }

    /**
     * Both title and url must be non-empty; icon is optional and may be empty.
     */
    private static BaseItem buildDocument(String part) {
        String url = HtmlUtils.getLastElementAttr(part, "url");
        String title = HtmlUtils.getLastElementAttr(part, "title");
        String icon = HtmlUtils.getLastElementAttr(part, "icon");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            TextLinkItem item = new TextLinkItem();
            item.setFirst(icon);
            item.setSecond(title);
            item.setThird(url);
            return item;
        }
        return null;
    }

    /**
     * Only bare opening and closing tags such as <embeds> and </embeds> are removed. A tag
     * carrying attributes stays inside the HTML.
     */
    private static BaseItem buildHtmlBlock(String part, String tagName) {
        if (!TextUtils.isEmpty(part)) {
            String html = part.trim();
            if (!TextUtils.isEmpty(tagName)) {
                String tg = "<" + tagName + ">";
                String tge = "</" + tagName + ">";
                if (html.contains(tg)) html = html.replace(tg, "");
                if (html.contains(tge)) html = html.replace(tge, "");
            }

            HtmlItem item = new HtmlItem();
            item.setText(html);
            return item;
        }
        return null;
    }

    /**
     * A fresh EmbedResizer is used for each embed because it keeps per-resize state. The count
     * receives its scaled value, which stays -1 if the resize failed early.
     */
    private static FacebookEmbed buildFacebook(String targetString) {
        FacebookEmbed facebook = new FacebookEmbed();
        if (targetString.contains("<facebook>"))
            targetString = targetString.replace("<facebook>", "");
        if (targetString.contains("</facebook>"))
            targetString = targetString.replace("</facebook>", "");

        EmbedResizer embedResizer = new EmbedResizer();
        String html = embedResizer.resizeToScreen(targetString, 16);
        html = ContentUtils.appendFacebookSdk(html);

        facebook.setName(html);
        facebook.setCount(embedResizer.getScaledWidth());
        return facebook;
    }

    /**
     * The data attribute is split on the literal separator -|$|-, so a-|$|-b yields the texts a
     * and b.
     */
    private static BaseItem buildHighlights(String part) {
        String data = HtmlUtils.getLastElementAttr(part, "data");
        if (!TextUtils.isEmpty(data)) {
            HeaderItem item = new HeaderItem();
            item.setTexts(data.split("-\\|\\$\\|-"));
            return item;
        }
        return null;
    }

    /**
     * The closing wrapper is only stripped when the opening one was found. The result is then
     * built exactly like a plain iframe, except that an IframeItem is marked enabled.
     */
    private static BaseItem buildIframeCustom(String tag, String sectionName) {
        if (!TextUtils.isEmpty(tag) && tag.contains("<iframecustom>")) {
            tag = tag.replace("<iframecustom>", "");
            if (tag.contains("</iframecustom>"))
                tag = tag.replace("</iframecustom>", "");
        }
        return buildIframe(tag, sectionName, true);
    }

    /**
     * Checks run in this order, and the first that matches wins: a youtube src; a kaltura type
     * with a videourl; a class containing instagram, reddit or tiktok; an id starting with
     * datawrapper; any other src as an IframeItem. With none of these, it returns null.
     */
    private static BaseItem buildIframe(String tag, String sectionName, boolean customIframe) {
        String src = HtmlUtils.getLastElementAttr(tag, "src");
        if (!TextUtils.isEmpty(src) && src.contains("www.youtube.com")) {
            String youtubeId = ContentUtils.extractYoutubeId(src);
            String thumbUrl = ImageUrlBuilder.youtubeThumbnailUrl(youtubeId);

            YoutubeItem item = new YoutubeItem();
            item.setUrl(thumbUrl);
            item.setLink(youtubeId);
            item.setCaption(sectionName);
            return item;
        } else {
            String videoUrl = HtmlUtils.getLastElementAttr(tag, "videourl");
            if (!TextUtils.isEmpty(videoUrl) && HtmlUtils.getLastElementAttr(tag, "type").equalsIgnoreCase("kaltura")) {
                String thumbUrl = ImageUrlBuilder.kalturaThumbnailUrl(HtmlUtils.getLastElementAttr(tag, "embedid"));
                VideoItem item = new VideoItem();
                item.setUrl(thumbUrl);
                item.setCaption(sectionName);
                item.setSource(videoUrl);
                item.setKind(1003);
                return item;
            } else {
                String cls = HtmlUtils.getLastElementAttr(tag, "class");

                if (TextUtils.isEmpty(cls)) {
                    try {
                        // When the tag has no class, the class of the first blockquote is used. If
                        // there is no blockquote, first() yields null and the resulting exception
                        // is logged, leaving cls empty.
                        cls = Jsoup.parse(tag).select("blockquote").first().attr("class");
                    } catch (Exception e) {
                        AppLogger.printException(e);
                    }
                }

                if (!TextUtils.isEmpty(cls) && cls.contains("instagram")) {
                    // The platform script is appended only when the markup has no literal <script>
                    // tag.
                    if (!TextUtils.isEmpty(tag) && !tag.contains("<script>")) {
                        tag += "<script async defer src=\"//platform.instagram.com/en_US/embeds.js\"></script>";
                    }

                    InstagramEmbed item = new InstagramEmbed();
                    item.setContent(tag);
                    return item;
                } else if (!TextUtils.isEmpty(cls) && cls.contains("reddit")) {
                    SocialEmbedItem item = new SocialEmbedItem();
                    item.setFirst("https://www.reddit.com");
                    item.setSecond(tag);
                    return item;
                } else if (!TextUtils.isEmpty(cls) && cls.contains("tiktok")) {
                    if (!tag.contains("<script>")) {
                        tag += "<script async src=\"https://www.tiktok.com/embed.js\"></script>";
                    }
                    SocialEmbedItem item = new SocialEmbedItem();
                    item.setFirst("https://www.tiktok.com");
                    item.setSecond(tag);
                    return item;
                } else {
                    String id = HtmlUtils.getLastElementAttr(tag, "id");
                    if (!TextUtils.isEmpty(id) && id.startsWith("datawrapper")) {
                        String html = tag.trim();
                        if (!html.contains("<script>")) {
                            // The appended script listens for posted datawrapper-height messages
                            // and sets the matching iframe's height in pixels.
                            html += "<script type=\"text/javascript\">!function(){\"use strict\";window.addEventListener(\"message\",(function(e){if(void 0!==e.data[\"datawrapper-height\"]){var t=document.querySelectorAll(\"iframe\");for(var a in e.data[\"datawrapper-height\"])for(var r=0;r<t.length;r++){if(t[r].contentWindow===e.source)t[r].style.height=e.data[\"datawrapper-height\"][a]+\"px\"}}}))}();</script>";
                        }

                        HtmlItem htmlItem = new HtmlItem();
                        htmlItem.setText(html);
                        return htmlItem;
                    } else if (!TextUtils.isEmpty(src)) {
                        String height = HtmlUtils.getLastElementAttr(tag, "height");
                        IframeItem iframeItem = new IframeItem();
                        iframeItem.setText(src);
                        // The iframe's declared height is handed to the item for sizing. The
                        // enabled flag records whether it came from an iframecustom tag.
                        iframeItem.setMaxLengthFromPx(height);
                        iframeItem.setEnabled(customIframe);
                        return iframeItem;
                    } else {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * An image requires a src. The caption is only set when a title is present.
     */
    private static ImageItem buildImage(String part) {
        String src = HtmlUtils.getLastElementAttr(part, "src");
        if (!TextUtils.isEmpty(src)) {
            ImageItem item = new ImageItem();
            item.setImageUrl(src);

            String title = HtmlUtils.getFirstAttr(part, "title");
            if (!TextUtils.isEmpty(title)) {
                item.setCaption(title);
            }
            return item;
        }
        return null;
    }

    /**
     * Strips the wrapper tags and reads the JSON with JsonReader. Only an items array is turned
     * into FeedItems, and null reads are skipped. Any parse exception is swallowed, so the item is
     * returned with whatever children were set, possibly none.
     */
    public static BaseItem buildInlineStories(String targetString, UrlConfig urlConfig) {
        InlineStoriesItem item = new InlineStoriesItem();
        if (targetString.contains("<inlineStories>"))
            targetString = targetString.replace("<inlineStories>", "");
        if (targetString.contains("</inlineStories>"))
            targetString = targetString.replace("</inlineStories>", "");

        try {
            InputStream is = new ByteArrayInputStream(targetString.getBytes());
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("items".equals(name) && reader.peek() == JsonToken.BEGIN_ARRAY) {
                    reader.beginArray();
                    ArrayList<FeedItem> feedItemList = new ArrayList<>();
                    while (reader.hasNext()) {
                        FeedItem feedItem = new FeedItem(urlConfig).readFrom(reader);
                        if (feedItem != null) feedItemList.add(feedItem);
                    }
                    item.setChildren(feedItemList);
                }
            }
            reader.endArray();
        } catch (Exception e) {
            // malformed stories JSON is ignored
        }
        return item;
    }

    /**
     * The item is returned even when the first class is not exactly instagram-media. In that case
     * it has no content, and parseItems still adds it to the list.
     */
    private static InstagramEmbed buildInstagram(String part) {
        InstagramEmbed item = new InstagramEmbed();
        String cls = HtmlUtils.getFirstAttr(part, "class");
        if (!TextUtils.isEmpty(cls) && cls.equalsIgnoreCase("instagram-media")) {
            if (part.contains("<instagram>"))
                part = part.replace("<instagram>", "");
            if (part.contains("</instagram>"))
                part = part.replace("</instagram>", "");

            part = ContentUtils.appendInstagramSdk(part);
            item.setContent(part);
        }
        return item;
    }

    /**
     * The slideshow URL is built from the id, and both must be non-empty.
     */
    private static BaseItem buildSlideshow(UrlConfig urlConfig, String part) {
        String id = HtmlUtils.getLastElementAttr(part, "id");
        String url = ContentUtils.buildUrl(urlConfig, id, null);
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
            SlideshowItem item = new SlideshowItem();
            item.setContent(url);
            return item;
        }
        return null;
    }

    /**
     * Mutates data in place. Each position refers to the list before any ads were added, which is
     * why the loop index is added. For example, positions 2 and 5 in a 10-item list put ads at 2
     * and then 6. An ad is never appended past the current last index. The inserted count passed
     * to AdItem only counts ads actually placed.
     */
    public static <T extends BaseItem> List<T> insertPositionedAds(@Nullable List<T> data,
                                                                   List<LocationInfo> list,
                                                                   String sectionName) {
        if (data != null && data.size() != 0 && list != null && list.size() != 0) {
            int inserted = 0;
            for (int i = 0; i < list.size(); i++) {
                LocationInfo info = list.get(i);

                // offset by the loop index for the ads inserted before
                int pos = info.getPosition() + i;
                if (pos <= data.size() - 1) {
                    AdItem item = new AdItem(info.getLocationCode(), sectionName, inserted);
                    data.add(pos, (T) item);
                    inserted++;
                }
            }
        }
        return data;
    }

    /**
     * An empty description yields an empty list. imageHeight is passed through as the width that
     * parseTextBlocks uses when deciding whether to merge short text items.
     */
    public static List<BaseItem> parseItems(UrlConfig urlConfig, String description, int imageHeight, String sectionName) {
        if (TextUtils.isEmpty(description)) {
            return new ArrayList<>();
        }

        String[] tags = new String[]{
                "img", "video", "facebook", "iframecustom",
                "iframe", "twitter", "instagram", "ad",
                "inlineStories", "highlights", "quote",
                "poll", "table", "slideshow", "document"
        };

        // Branches are tested in order and the first marker found wins. This is why <iframecustom
        // is tested before <iframe, which is a prefix of it.
        return parseSegments(description, imageHeight, target -> {
            ArrayList<BaseItem> arrayList = new ArrayList<>();
            BaseItem item = null;
            if (target.contains("<img")) {
                item = buildImage(target);
            } else if (target.contains("<video")) {
                item = buildVideoItem(urlConfig, target, sectionName);
            } else if (target.contains("<facebook")) {
                item = buildFacebook(target);
            } else if (target.contains("<iframecustom")) {
                item = buildIframeCustom(target, sectionName);
            } else if (target.contains("<iframe")) {
                item = buildIframe(target, sectionName, false);
            } else if (target.contains("<twitter")) {
                item = buildTwitter(target);
            } else if (target.contains("<instagram")) {
                item = buildInstagram(target);
            } else if (target.contains("<inlineStories")) {
                item = buildInlineStories(target, urlConfig);
            } else if (target.contains("<highlights")) {
                item = buildHighlights(target);
            } else if (target.contains("<quote")) {
                item = buildQuote(target);
            } else if (target.contains("<poll")) {
                item = buildPoll(urlConfig, target);
            } else if (target.contains("<table")) {
                item = buildTable(target);
            } else if (target.contains("<slideshow")) {
                item = buildSlideshow(urlConfig, target);
            } else if (target.contains("<document")) {
                item = buildDocument(target);
            } else if (target.contains("<infographics")) {
                item = buildHtmlBlock(target, "infographics");
            } else if (target.contains("<embeds")) {
                item = buildHtmlBlock(target, "embeds");
            }

            if (item != null)
                arrayList.add(item);

            return arrayList;

        }, tags);
    }

    /**
     * Requires a poll id plus non-empty info and vote URLs; the result URL is passed along even if
     * empty.
     */
    private static BaseItem buildPoll(UrlConfig config, String part) {
        String pollId = HtmlUtils.getLastElementAttr(part, "id");
        String pollUrl = ContentUtils.buildPollInfoUrl(config, pollId);
        String pollVoteUrl = ContentUtils.buildPollVoteUrl(config, pollId);
        String pollResultUrl = ContentUtils.buildPollResultUrl(config, pollId);

        if (!TextUtils.isEmpty(pollId) && !TextUtils.isEmpty(pollUrl) && !TextUtils.isEmpty(pollVoteUrl)) {
            PollEmbed item = new PollEmbed();
            item.setAll(pollUrl, pollVoteUrl, pollResultUrl);
            return item;
        }
        return null;
    }

    private static BaseItem buildQuote(String part) {
        String text = HtmlUtils.getLastElementAttr(part, "text");
        if (!TextUtils.isEmpty(text)) {
            String author = HtmlUtils.getLastElementAttr(part, "author");
            QuoteItem item = new QuoteItem();
            item.setHeading(text);
            item.setSubtitle(author);
            return item;
        }
        return null;
    }

    /**
     * Each call handles one tag segment and recurses on the rest, so recursion depth grows with
     * the number of tags in the description. Items keep document order: leading text first, then
     * the tag's items, then the items from the remainder.
     */
    public static ArrayList<BaseItem> parseSegments(String description,
                                                    int sw,
                                                    @NonNull SegmentParser parser,
                                                    String... tags) {
        ArrayList<BaseItem> arrayList = new ArrayList<>();
        // [0] text before the first tag, [1] the tag, [2] the rest
        ArrayList<String> descBuffer = HtmlUtils.splitAroundTag(description, tags);
        // No tag was found, so the whole description is treated as text.
        if (descBuffer.get(1) == null) {
            arrayList.addAll(parseTextBlocks(descBuffer.get(0), sw));
        } else {
            arrayList.addAll(parseTextBlocks(descBuffer.get(0), sw));
            List<BaseItem> list = parser.parse(descBuffer.get(1));
            if (list.size() > 0) {
                arrayList.addAll(list);
            }
            if (descBuffer.get(2) != null) {
                arrayList.addAll(parseSegments(descBuffer.get(2), sw, parser, tags));
            }
        }
        return arrayList;
    }

    /**
     * Maps one tag segment to zero or more items. It must return a list, not null, because
     * parseSegments calls size() on it.
     */
    public interface SegmentParser {
        List<BaseItem> parse(String target);
    }

    /**
     * Returns null without a data attribute; otherwise TableItem builds its pages from that
     * string.
     */
    private static BaseItem buildTable(String part) {
        String data = HtmlUtils.getLastElementAttr(part, "data");
        if (TextUtils.isEmpty(data))
            return null;

        TableItem item = new TableItem();
        item.setPagesFrom(data);
        return item;
    }

    /**
     * Replaces each non-breaking space (U+00A0) with a plain space and trims. An item is created
     * only if the HTML renders to non-empty text, so fragments that are only markup, such as <br>,
     * are dropped. The stored HTML is the cleaned source, not the rendered text.
     */
    private static SectionTextItem buildText(String text) {
        if (!TextUtils.isEmpty(text)) {
            char space2 = 0x0000a0;
            text = text.replace(String.valueOf(space2), " ").trim();
        }
        SectionTextItem item = null;
        if (!TextUtils.isEmpty(text)) {
            Spanned spanned = Html.fromHtml(text);
            if (!TextUtils.isEmpty(spanned)) {
                item = new SectionTextItem();
                item.setHtml(text);
            }
        }
        return item;
    }

    /**
     * Paragraphs are split on blank lines after break normalisation. An embedded article ends any
     * running text item. Otherwise each paragraph is appended to the previous text item while that
     * item isShort for sw, and starts a new item once it is not.
     */
    private static ArrayList<BaseItem> parseTextBlocks(String text, int sw) {
        ArrayList<BaseItem> data = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            // clean up the text
            text = HtmlUtils.normalizeBreaks(text);
            String[] parts = text.split("\n\n");

            SectionTextItem textItem = null;
            for (String s : parts) {
                s = s.trim();
                if(s.startsWith("<script")) {
                    // Removes the script body between <script> and </script>, leaving the tags
                    // themselves. buildText then renders them to nothing visible.
                    String scr = s.substring(s.indexOf("<script>") + "<script>".length(), s.indexOf("</script>"));
                    s = s.replace(scr, "");
                }
                EmbedArticleItem embedItem = buildEmbedArticle(s);
                if (embedItem != null) {
                    data.add(embedItem);
                    textItem = null;
                } else {
                    SectionTextItem txt = buildText(s);
                    if (txt != null) {
                        if (textItem != null && textItem.isShort(sw)) {
                            textItem.append(txt);
                        } else {
                            textItem = txt;
                            data.add(textItem);
                        }
                    }
                }
            }
        }
        return data;
    }

    private static TwitterItem buildTwitter(String part) {
        TwitterItem item = new TwitterItem();
        if (HtmlUtils.getLastElementAttr(part, "id") != null) {
            String id = HtmlUtils.getLastElementAttr(part, "id");
            if (id.contains("/")) id = id.replace("/", "");
            item.setName(id);
        }

        if (TextUtils.isEmpty(item.getName())) {
            // fall back to the tweet id in a status URL
            String regex = "https:\\/\\/twitter.com\\/([^/]+)\\/status\\/[0-9]+";
            Matcher m = Pattern.compile(regex).matcher(part);
            String pattern = "";
            while (m.find()) {
                pattern = m.group();
                if (!TextUtils.isEmpty(pattern)) {
                    pattern = pattern.replaceAll("https:\\/\\/twitter.com\\/([^/]+)\\/status\\/", "");
                    if (!TextUtils.isEmpty(pattern)) {
                        item.setName(pattern);
                    }
                }
            }
        }
        return item;
    }
}
