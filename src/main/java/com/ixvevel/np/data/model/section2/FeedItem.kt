/*
 * Parses one story entry of a section feed from a JSON object into string fields that only this
 * class can set. It then turns the image id and size into an ImageInfo using the UrlConfig given
 * at construction. Null and unknown keys are skipped, so the matching fields keep their earlier
 * values. The view type is not stored: it is derived from typeCode through ItemTypeMapper each
 * time it is read. SectionFeed uses a typeCode of "ad" to route advertisement entries.
 */
package com.ixvevel.np.data.model.section2

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig
import com.ixvevel.np.data.model.feed.ItemTypeMapper
import app.article.parser.ImageUrlBuilder
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * story item object
 */
class FeedItem(private val context: UrlConfig?) : JsonModel {
    var itemId: String? = null
        private set
    var webUrl: String? = null
        private set
    var mobileUrl: String? = null
        private set
    var linkUrl: String? = null
        private set
    var headline: String? = null
        private set
    //image id in our field may contain image size
    var image: ImageInfo? = null
        private set
    var displayMode: String? = null
        private set
    var typeCode: String? = null
        private set
    var seoLocation: String? = null
        private set

    var video: String? = null
        private set
    private var adsToBeShown: Boolean = false
    var adSection: String? = null
        private set
    var adCode: String? = null
        private set

    var briefSynopsis: String? = null
        private set
    var bullet: String? = null
        private set
    var showMore: String? = null
        private set

    /**
     * Recomputed on every access, so it follows typeCode after readFrom; before parsing, typeCode
     * is null and the mapper receives null.
     */
    val type: Int
        get() = ItemTypeMapper.toViewType(this.typeCode)

    init {
        // Defaults to true, so an item without an isAdsToBeShown key keeps this flag on.
        adsToBeShown = true
    }


    override fun finishTitle() {}

    @Throws(IOException::class, ParseException::class, EmptyDataSetException::class, JSONException::class)
    override fun readFrom(reader: JsonReader): FeedItem {
        // The image id and size can arrive in any order, so both are kept in locals and combined
        // only after the whole object has been read.
        var imageId: String? = null
        var imgSize: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // For isAdsToBeShown only the exact string "true" sets the flag; any other string,
            // such as "1" or "TRUE", sets it to false.
            when (name) {
                "briefsyn" -> briefSynopsis = reader.nextString()
                "showmore" -> showMore = reader.nextString()
                "seolocation" -> seoLocation = reader.nextString()
                "wu" -> webUrl = reader.nextString()
                "lu" -> linkUrl = reader.nextString()
                "id" -> itemId = reader.nextString()
                "adsec" -> adSection = reader.nextString()
                "dm" -> displayMode = reader.nextString()
                "hl" -> headline = reader.nextString()
                "m" -> mobileUrl = reader.nextString()
                "isAdsToBeShown" -> adsToBeShown = "true" == reader.nextString()
                "adcode" -> adCode = reader.nextString()
                "imageid" -> imageId = reader.nextString()
                "imgsize" -> imgSize = reader.nextString()
                "tn" -> typeCode = reader.nextString()
                "isbullet" -> bullet = reader.nextString()
                "isvdo" -> video = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        //combine the image id with the image size
        val imageUrl = ImageUrlBuilder.appendImageSize(imageId, imgSize)

        // context may be null, since the constructor accepts null; buildPhotoImage receives it
        // unchanged together with the combined url.
        image = ImageUrlBuilder.buildPhotoImage(this.context, imageUrl)
        finishTitle()
        return this
    }
}
