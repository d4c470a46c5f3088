/*
 * Feeds HTML-like article bodies to ItemParser.parseItems and checks the block list it returns:
 * one block per tag in body order, each of the right type, with values read from its attributes. A
 * UrlConfig read from JSON supplies URL templates, and the parser fills their <msid> and
 * <txtPolliD> markers with ids from the tags. The later tests pass null for the config and for the
 * last argument, and cover a bare img tag, the joining of short paragraphs and an empty body.
 */
package app.article.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.data.model.article3.ImageItem;
import com.ixvevel.np.data.model.article3.PollEmbed;
import com.ixvevel.np.data.model.article3.QuoteItem;
import com.ixvevel.np.data.model.article3.SectionTextItem;
import com.ixvevel.np.data.model.article3.SlideshowItem;
import com.ixvevel.np.data.model.article3.TableItem;
import com.ixvevel.np.data.model.article3.TwitterItem;
import com.ixvevel.np.data.model.article3.YoutubeItem;
import com.ixvevel.np.data.model.config.UrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.List;

/**
 * An article body is cut into its blocks: text, image, quote, table, tweet, video, slideshow and poll.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleBlocksTest {

    @Test
    public void bodyTagsBecomeTheirBlocks() throws Exception {
        UrlConfig urls = new UrlConfig();
        // Both poll templates take the poll tag's id, so id 77 yields ".../poll/77.json" from one
        // and ".../vote/77" from the other.
        urls.readFrom(new JsonReader(new StringReader("{\"pollembedlist\":\"http://127.0.0.1/poll/<msid>.json\","
                + "\"poll_submission_api\":\"http://127.0.0.1/vote/<txtPolliD>\","
                + "\"deeplink_polls\":\"http://127.0.0.1/result/<txtPolliD>\","
                + "\"t\":\"http://127.0.0.1/\",\"FEED_SLIDESHOW\":\"slideshow/<msid>.json\"}")));
        // The tags follow the order of the indexes asserted below, and the paragraph is long
        // enough to become a block of its own rather than join the next one.
        String body = "<p>An opening paragraph that is long enough to stand as a block of its own.</p>"
                + "<quote text=\"Be brief\" author=\"Editor\"></quote>"
                + "<table data=\"a-|$|-b-$|$-c-|$|-d\"></table>"
                + "<twitter id=\"12345\"></twitter>"
                + "<video type=\"youtube\" id=\"yt1\"></video>"
                + "<poll id=\"77\"></poll>"
                + "<img src=\"http://127.0.0.1/a.jpg\" title=\"A caption\"/>"
                + "<slideshow id=\"55\"></slideshow>";

        List<BaseItem> blocks = ItemParser.parseItems(urls, body, 0, "news");

        // Passing blocks.toString() as the message shows the whole list when the count is off.
        assertEquals(blocks.toString(), 8, blocks.size());
        assertTrue(((SectionTextItem) blocks.get(0)).getHtml().contains("opening paragraph"));
        QuoteItem quote = (QuoteItem) blocks.get(1);
        assertEquals("Be brief", quote.getHeading().toString());
        assertEquals("Editor", quote.getSubtitle().toString());
        assertEquals(2, ((TableItem) blocks.get(2)).getPages().size());
        assertEquals("12345", ((TwitterItem) blocks.get(3)).getName());
        YoutubeItem video = (YoutubeItem) blocks.get(4);
        assertEquals("yt1", video.getLink());
        // The thumbnail URL is built from the video id alone, with yt1 placed between /vi/ and
        // /0.jpg.
        assertEquals("http://img.youtube.com/vi/yt1/0.jpg", video.getUrl());
        PollEmbed poll = (PollEmbed) blocks.get(5);
        assertEquals("http://127.0.0.1/poll/77.json", poll.getFirst());
        assertEquals("http://127.0.0.1/vote/77", poll.getSecond());
        ImageItem image = (ImageItem) blocks.get(6);
        assertEquals("http://127.0.0.1/a.jpg", image.getImageUrl());
        assertEquals("A caption", image.getCaption().toString());
        // Only the end is pinned: id 55 fills <msid> in the FEED_SLIDESHOW template, whatever base
        // the parser puts before it.
        assertTrue(((SlideshowItem) blocks.get(7)).getContent(), ((SlideshowItem) blocks.get(7)).getContent().endsWith("slideshow/55.json"));
    }

    @Test
    public void anImageTagWithoutSlashIsOneBlock() {
        // An img tag without a closing slash must end at its own tag and leave the paragraph that
        // follows as a separate block.
        List<BaseItem> blocks = ItemParser.parseItems(null, "<img src=\"http://127.0.0.1/b.jpg\">"
                + "<p>The paragraph after the picture is long enough to stand as a block.</p>", 0, null);
        assertEquals(blocks.toString(), 2, blocks.size());
        assertEquals("http://127.0.0.1/b.jpg", ((ImageItem) blocks.get(0)).getImageUrl());
        assertTrue(((SectionTextItem) blocks.get(1)).getHtml().contains("paragraph after the picture"));
    }

    @Test
    public void shortParagraphsJoinTheNextAndEmptyBodiesGiveNoBlocks() {
        // Neither paragraph is long enough to stand alone, so the two are joined into one block,
        // with <br/> in place of the blank line.
        List<BaseItem> blocks = ItemParser.parseItems(null, "Short one.\n\nAnd the next.", 0, null);
        assertEquals(1, blocks.size());
        assertEquals("Short one.<br/>And the next.", ((SectionTextItem) blocks.get(0)).getHtml());
        assertTrue(ItemParser.parseItems(null, "", 0, null).isEmpty());
    }
}
