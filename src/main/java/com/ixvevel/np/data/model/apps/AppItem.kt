/*
 * Reads one application entry from a JSON object into a package name, a display name, a category
 * and an icon. readFrom reads the whole object and skips null and unknown keys. It then builds the
 * icon and runs finishTitle, so the name has been passed through ContentUtils.fromHtmlText before
 * any getter returns it.
 */
package com.ixvevel.np.data.model.apps

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * application object
 *
 *        "pkg":"com.twitter.android",
 *        "tl":"Twitter",
 *        "icn":"<icon path>",
 *        "cat":"Social"
 */
class AppItem : JsonModel {
    private var name: CharSequence? = null
    private var pkg: String? = null
    private var cat: String? = null
    private var ico: ImageInfo? = null

    override fun finishTitle() {
        name = ContentUtils.fromHtmlText(name)
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): AppItem {
        // The icon path is held in a local so that the ImageInfo is built once, after the object
        // ends, whatever order the keys arrive in.
        var icn: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (key) {
                "pkg" -> pkg = reader.nextString()
                "tl" -> name = reader.nextString()
                "cat" -> cat = reader.nextString()
                "icn" -> icn = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        // An ImageInfo is created even when no icn key was present, and its path is then null; the
        // zero sizes and null last argument are passed as given.
        ico = ImageInfo(icn, 0, 0, null)
        finishTitle()
        return this
    }

    fun getTitle(): CharSequence? {
        return name
    }

    fun getPackageName(): String? {
        return pkg
    }


    fun getCategory(): String? {
        return cat
    }

    fun getIcon(): ImageInfo? {
        return ico
    }

}
