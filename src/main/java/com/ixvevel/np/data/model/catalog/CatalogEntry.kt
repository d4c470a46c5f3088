/*
 * Parses one catalog item from a JSON object into read-only fields, skipping null values and
 * unknown keys. Deeplink and icon values are held in locals during the loop and settled only after
 * it, so the fallbacks work in whatever order the keys arrive.
 */
package com.ixvevel.np.data.model.catalog

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken

import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class CatalogEntry : JsonModel, Cloneable {
    var mcode: String? = null
        private set
    var text: String? = null
        private set
    var textEng: String? = null
        private set

    var iconUrl: String? = null
        private set

    var darkIconUrl: String? = null
        private set

    var deeplink: String? = null
        private set

    var fullWidth: Boolean = false
        private set

    var bannerBackground: Int = 0
        private set

    var order: Int = 0
        private set

    /**
     * Shallow copy via Object.clone; the fields are strings and primitives, and implementing
     * Cloneable keeps super.clone from throwing.
     */
    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun readFrom(reader: JsonReader): CatalogEntry {
        var i_deeplink: String? = null
        var i_iconUrl: String? = null
        var i_darkIconUrl: String? = null
        var defaulIcon: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // The null is consumed and the field keeps its default, so a null never overwrites a
            // value read earlier in the object.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Every value is read with nextString, which accepts JSON strings or numbers;
            // fullWidth is set only by the exact text "true".
            when (name) {
                "bannerBg" -> bannerBackground = ContentUtils.parseColor(reader.nextString(), null)
                "fullWidth" -> fullWidth = "true" == reader.nextString()
                "textEng" -> textEng = reader.nextString()
                "defaultIconUrl" -> defaulIcon = reader.nextString()
                "darkIconUrl" -> {
                    val icon = reader.nextString()
                    i_darkIconUrl = icon
                }
                "dl" -> {
                    val dl = reader.nextString()
                    i_deeplink = dl
                    // A deeplink containing the "-$|$-" marker gets one more marked segment, e.g.
                    // "a-$|$-b" becomes "a-$|$-b-$|$-isFromNav=true"; one without the marker is
                    // kept as is.
                    if (!TextUtils.isEmpty(i_deeplink) && i_deeplink!!.contains("-$|$-")) {
                        i_deeplink = "$i_deeplink-$|$-isFromNav=true"
                    }
                }
                "icon" -> {
                    val icon = reader.nextString()
                    i_iconUrl = icon
                }
                "text" -> text = reader.nextString()
                "mcode" -> mcode = reader.nextString()
                "order" -> order = ContentUtils.parseInt(reader.nextString())
                else -> reader.skipValue()
            }
        }
        deeplink = i_deeplink
        // Each of these is chosen via ContentUtils.firstNonEmpty, trying textEng before mcode,
        // defaultIconUrl before icon, and darkIconUrl before icon.
        textEng = ContentUtils.firstNonEmpty(textEng, mcode)
        iconUrl = ContentUtils.firstNonEmpty(defaulIcon, i_iconUrl)
        darkIconUrl = ContentUtils.firstNonEmpty(i_darkIconUrl, i_iconUrl)
        reader.endObject()
        return this
    }

    // Does nothing
    fun setOddRow(oddRow: Boolean) {
    }
}
