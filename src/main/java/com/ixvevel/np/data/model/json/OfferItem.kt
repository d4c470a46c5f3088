/*
 * Reads one offer entry from a streaming JSON object into its headline, id, web url, label and
 * discount text. It then builds an image request from the image id and size, using the url config
 * it was constructed with.
 */
package com.ixvevel.np.data.model.json

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ImageUrlBuilder
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig

class OfferItem(private val context: UrlConfig?) : JsonModel {

    var headline: String? = null
        private set
    var webUrl: String? = null
        private set
    var discount: String? = null
        private set
    var label: String? = null
        private set
    private var itemId: String? = null
    var request: ImageInfo? = null
        private set

    override fun readFrom(reader: JsonReader): OfferItem {
        // This local shadows the discount property: the imageid key lands here, while the discount
        // key is written to the property through this.
        var discount: String? = null
        var ic: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            val sugarKey = reader.nextName()
            // Nulls are skipped before the when, so nextString is only ever called on a present
            // value.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (sugarKey) {
                "hl" -> this.headline = reader.nextString()
                "id" -> itemId = reader.nextString()
                "wu" -> this.webUrl = reader.nextString()
                "label" -> this.label = reader.nextString()
                "discount" -> this.discount = reader.nextString()
                "imageid" -> discount = reader.nextString()
                "imgsize" -> ic = reader.nextString()
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        // Image id combined with its size, then resolved into the image request
        discount = ImageUrlBuilder.appendImageSize(discount, ic)
        // Built after the object closes so both the id and the size are known, whatever order they
        // were sent in.
        request = ImageUrlBuilder.buildPhotoImage(context, discount)
        return this
    }
}
