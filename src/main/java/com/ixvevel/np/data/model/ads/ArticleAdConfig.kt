/*
 * Reads one ad placement's settings from JSON and presents them as a news list item, so the
 * placement can sit among articles. Most of the item overrides return null or fixed values. The
 * slug is the "wu" URL only when "urlEnabled" was "true". The subtitle comes from
 * ItemUtils.resolveItem applied to this item. Until readFrom runs, every getter returns its
 * default.
 */
package com.ixvevel.np.data.model.ads

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.parseInt
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.item.FeatureInfo
import com.ixvevel.np.data.model.item.ItemUtils
import com.ixvevel.np.data.model.item.NewsItem2
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class ArticleAdConfig : NewsItem2, JsonModel {

    /**
     * Read with toInt, so text that is not a number throws NumberFormatException out of readFrom.
     */
    var sessionGap: Int = 0
        private set

    var screenCount: Int = 0
        private set

    var dfpAdCode: String? = null
        private set

    private var adCode: String? = null

    override fun getAdCode(): String? = adCode

    var enabled = false
        private set

    /**
     * Read with the parseInt extension, not toInt like screenCount and sessionGap.
     */
    var fcap: Int = 0
        private set
    /**
     * Stays empty unless readFrom saw "urlEnabled" as "true". It can still be empty then, if "wu"
     * was absent.
     */
    private var url = ""

    override fun getSlug(): String {
        return url
    }

    override fun getDateLine(): String? {
        return null
    }

    override fun getDeepLink(): String? {
        return null
    }

    override fun getTitle(): CharSequence? {
        return null
    }

    override fun getKicker(): String? {
        return null
    }

    override fun getSubtitle(): String? {
        return ItemUtils.resolveItem(this)
    }

    override fun getSummaryText(): CharSequence? {
        return null
    }

    override fun getSourceLabel(): String? {
        return null
    }

    override fun getCategoryKey(): String? {
        return null
    }

    override fun getType(): Int {
        // Every instance reports the fixed type 26.
        return 26
    }

    override fun finishTitle() {
    }

    override fun prepareTitle() {
    }

    override fun getStoryId(): String? {
        return null
    }

    override fun getUID(): String? {
        return null
    }

    override fun getRequest(): ImageInfo? {
        return null
    }

    override fun getLayout(): FeatureInfo? {
        return null
    }

    override fun isBreaking(): Boolean {
        return false
    }

    override fun isLive(): Boolean {
        // Always reports live. Breaking, sponsored and hidden are always false.
        return true
    }

    override fun isSponsored(): Boolean {
        return false
    }

    override fun isHidden(): Boolean {
        return false
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): ArticleAdConfig {
        // Both values are collected locally and combined after the loop. This way "urlEnabled" may
        // come before or after "wu" in the JSON.
        var urlEnabled = false
        var web = ""
        reader.beginObject()

        while (reader.hasNext()) {
            val key = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }

            // Flags count as set only for the exact string "true", so "TRUE" or "1" give false.
            // Numeric fields also accept JSON numbers, because nextString returns a number's text.
            when (key) {
                "enabled" -> enabled = "true" == reader.nextString()
                "screenCount" -> screenCount = reader.nextString().toInt()
                "wu" -> web = reader.nextString()
                "urlEnabled" -> urlEnabled = "true" == reader.nextString()
                "adCode" -> adCode = reader.nextString()
                "dfpAdCode" -> dfpAdCode = reader.nextString()
                "fcap" -> fcap = reader.nextString().parseInt()
                "sessionGap" -> sessionGap = reader.nextString().toInt()
                else -> reader.skipValue()
            }
        }

        reader.endObject()

        // The URL is applied only after the whole object has been read.
        if (urlEnabled) {
            this.url = web
        }
        return this
    }
}
