/*
 * Reads photo ad settings from JSON into a FeedItem subclass. It uses the same keys and rules as
 * the article ad config. Flags count only as the exact string "true". screenCount and sessionGap
 * use toInt, while fcap uses the parseInt extension. url takes the "wu" value only when
 * "urlEnabled" is "true".
 */
package com.ixvevel.np.data.model.ads

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.parseInt
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.news.item.FeedItem
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class PhotoAdConfig : FeedItem(), JsonModel {

    var sessionGap: Int = 0
        private set

    var screenCount: Int = 0
        private set

    var dfpAdCode: String? = null
        private set

    var adCode: String? = null
        private set

    var enabled = false
        private set

    var fcap: Int = 0
        private set

    /**
     * Stays empty unless readFrom saw "urlEnabled" as "true".
     */
    var url = ""
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): PhotoAdConfig {
        // Both values are collected locally so the key order in the JSON does not matter.
        var urlEnabled = false
        var web = ""
        reader.beginObject()

        while (reader.hasNext()) {
            val key = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }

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

    override fun finishTitle() {

    }
}
