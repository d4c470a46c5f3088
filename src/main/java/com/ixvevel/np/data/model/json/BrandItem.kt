/*
 * Reads one brand entry from a streaming JSON object. It keeps the headline and web url, and turns
 * the image id and size into an image url through the url config it was built with.
 */
package com.ixvevel.np.data.model.json

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ImageUrlBuilder
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig

class BrandItem(private val context: UrlConfig?) : JsonModel {

    private var headline: String? = null
    var webUrl: String? = null
        private set
    var imageUrl: String? = null
        private set

    override fun readFrom(reader: JsonReader): BrandItem {
        var discount: String? = null
        var ic: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            val sugarKey = reader.nextName()
            // A null value is consumed and skipped, so the field keeps its earlier value, which
            // for a new item is null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (sugarKey) {
                "hl" -> this.headline = reader.nextString()
                "wu" -> this.webUrl = reader.nextString()
                "imageid" -> discount = reader.nextString()
                "imgsize" -> ic = reader.nextString()
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // Image id combined with its size, then resolved into a photo url
        discount = ImageUrlBuilder.appendImageSize(discount, ic)
        // Both parts are assembled only after endObject, because the imageid and imgsize keys may
        // arrive in either order.
        this.imageUrl = ImageUrlBuilder.resolvePhotoPath(context, discount)
        return this
    }
}
