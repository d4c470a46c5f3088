/*
 * Parses one live-blog entry from JSON, classifies it into an ArticleType and builds the extra
 * data each kind needs. readFrom first collects raw strings for every known key. It then decides
 * the type from "type" together with "yt", "embedXML", "subtype" and "@type", so the keys may come
 * in any order. Embed HTML from "embedXML" is sliced into Facebook or Instagram objects or reduced
 * to a tweet id, and poll entries get their data from ContentUtils using the stored UrlConfig.
 * Finally it resolves a photo URL from msid, formats the time, and converts the title and short
 * description from HTML.
 */
package com.ixvevel.np.data.model.article

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import app.article.parser.EmbedResizer
import app.article.parser.ImageUrlBuilder
import app.html.HtmlUtils
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.article3.BaseItem
import com.ixvevel.np.data.model.article3.FacebookEmbed
import com.ixvevel.np.data.model.article3.InstagramEmbed
import com.ixvevel.np.data.model.config.UrlConfig
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LiveBlogItem(private val urlConfig: UrlConfig?) : JsonModel {
    /**
     * Has a public setter so LiveBlogData can mark inserted ad placeholders as AD.
     */
    var type: ArticleType = ArticleType.TEXT
    var title: CharSequence? = null
        private set
    var subtitle: CharSequence? = null
        private set
    var smallDesc: CharSequence? = null
        private set
    var overrideLink: String? = null
        private set
    var overs: String? = null
        private set
    var score: String? = null
        private set
    private var msid: String? = null
    var flag: String? = null
        private set
    var url: String? = null
        private set
    var date: String? = null
        private set

    var youtubeDetail: String? = null
        private set
    var tweetId: String? = null
        private set
    var formattedDate: String? = null
        private set
    var author: String? = null
        private set
    var embed: BaseItem? = null
        private set
    var isKeyEvent = false
        private set

    /**
     * Treats the value as milliseconds and formats it in the device's default time zone: 24-hour
     * time followed by an AM/PM marker, then the abbreviated English month, the day and the year.
     */
    private fun formatDate(millsec: Long): String {
        val sdf = SimpleDateFormat("HH:mm a, MMM dd yyyy", Locale.ENGLISH)
        val cal = Calendar.getInstance()
        cal.timeInMillis = millsec
        return sdf.format(cal.time)
    }

    private fun buildInstagramEmbed(content: String): InstagramEmbed {
        val embedStartIndex = content.indexOf("<blockquote", 0, false)
        // 0xd is the length of "</blockquote>", so the slice ends just after the closing tag; the
        // search is case-sensitive and takes the first blockquote.
        val embedEndIndex = content.indexOf("</blockquote>", 0, false) + 0xd

        var embed = content.substring(embedStartIndex, embedEndIndex)
        embed = ContentUtils.appendInstagramSdk(embed)
        val instagramEmbed = InstagramEmbed()
        instagramEmbed.setContent(embed)
        return instagramEmbed
    }

    private fun extractDataId(content: String): String {
        return HtmlUtils.getFirstAttr(content, "data-id")
    }

    private fun buildFacebookEmbed(content: String): FacebookEmbed {
        val embedStartIndex = content.indexOf("<iframe", 0, false)
        // 9 is the length of "</iframe>", so the slice keeps the closing tag.
        val embedEndIndex = content.indexOf("</iframe>", 0, false) + 9

        var embed = content.substring(embedStartIndex, embedEndIndex)
        val rr = EmbedResizer()
        // The same resizer instance is kept so its scaled width can be read after resizing.
        embed = rr.resizeToScreen(embed, 50)
        embed = ContentUtils.appendFacebookSdk(embed)
        val facebookEmbed = FacebookEmbed()
        facebookEmbed.setName(embed)
        // The resizer's scaled width is stored through setCount.
        facebookEmbed.setCount(rr.scaledWidth)
        return facebookEmbed
    }

    @Throws(IOException::class)
    override fun readFrom(reader: JsonReader): LiveBlogItem {
        reader.beginObject()
        var yt = false
        var unixDate: String? = null
        // Defaults to "t", so an entry without a "type" key falls into the else branch below.
        var type = "t"
        var keyType: String? = null
        var em: String? = null
        var detailMsg: String? = null
        var subType: String? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "type" -> type = reader.nextString()
                "title" -> this.title = reader.nextString()
                "keyevent" -> isKeyEvent = "1" == reader.nextString()
                "@type" -> keyType = reader.nextString()
                "Flag" -> flag = reader.nextString()
                "Score" -> score = reader.nextString()
                "Overs" -> overs = reader.nextString()
                "yt" -> yt = "true" == reader.nextString()
                "smalldesc" -> smallDesc = reader.nextString()
                "overridelink" -> overrideLink = reader.nextString()
                "subtitle" -> subtitle = reader.nextString()
                "detailmsg" -> detailMsg = reader.nextString()
                "msid" -> msid = reader.nextString()
                "unix_date" -> unixDate = reader.nextString()
                "author" -> author = reader.nextString()
                "embedXML" -> em = reader.nextString()
                "subtype" -> subType = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // Runs after the object is closed, so it sees every collected value. Any case that sets
        // nothing keeps TEXT, such as an "em" entry with empty or unrecognised embed code, or a
        // "t" entry whose subtype and @type match none of the checks.
        when (type) {
            "m" -> this.type = ArticleType.IMAGE
            "v" -> {
                if (yt) {
                    this.type = ArticleType.YOUTUBE
                    // detailMsg goes to a different field depending on the video kind:
                    // youtubeDetail for YouTube, date otherwise.
                    this.youtubeDetail = detailMsg
                } else {
                    this.type = ArticleType.VIDEO
                    this.date = detailMsg
                }
            }
            "em" -> {
                if (!TextUtils.isEmpty(em)) {
                    val embCode = em.toString()
                    // Checked in the order Twitter, Facebook, Instagram with case-sensitive
                    // matching, so the first marker found decides the type.
                    if (embCode.contains("<div data-type=\"twitter\"", false)) {
                        this.type = ArticleType.TWITTER
                        this.tweetId = extractDataId(embCode)
                    } else if (embCode.contains("<div data-title=\"Facebook\"", false)) {
                        this.type = ArticleType.FACEBOOK
                        this.embed = buildFacebookEmbed(embCode)
                    } else if (embCode.contains("<div data-title=\"Instagram\"", false)) {
                        this.type = ArticleType.INSTAGRAM
                        this.embed = buildInstagramEmbed(embCode)
                    }
                }
            }
            "p" -> {
                this.type = ArticleType.POLLS
                this.embed = ContentUtils.buildPollInfo(urlConfig, msid)
            }
            else -> when {
                "quotes" == subType -> {
                    this.type = ArticleType.QUOTE
                }
                "overend" == keyType -> {
                    this.type = ArticleType.CRICKET_OVER_END
                }
                "cm" == keyType -> {
                    this.type = ArticleType.CRICKET_BALL_BY_BALL
                }
            }
        }

        // Resolved for every entry, whatever its type, from msid, which may be null.
        this.url = ImageUrlBuilder.resolvePhotoPath(urlConfig, msid)

        // Skipped when unix_date is missing or empty, leaving formattedDate null.
        if (!TextUtils.isEmpty(unixDate)) {
            val time = ContentUtils.parseLong(unixDate)
            this.formattedDate = formatDate(time)
        }
        finishTitle()

        return this
    }

    override fun finishTitle() {
        // subtitle is not passed through this conversion.
        this.title = ContentUtils.fromHtmlText(title)
        this.smallDesc = ContentUtils.fromHtmlText(smallDesc)
    }
}
