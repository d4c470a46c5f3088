/*
 * Reads the sharing options response: a title string and a shareItems array, with each entry
 * parsed by ShareItem.readFrom and appended in array order.
 */
package com.ixvevel.np.data.model.share

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * sharing options
 */
class ShareSheet : JsonModel {
    /**
     * Not cleared by readFrom, so when title is absent or null a reused sheet keeps its previous
     * title.
     */
    var title: CharSequence? = null
        private set
    val shareItems = ArrayList<ShareItem>()

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): ShareSheet {
        var si: ShareItem
        reader.beginObject()
        // Emptied before the object is read, so the list reflects only the current response and is
        // empty when shareItems is missing or null.
        shareItems.clear()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
            } else if ("title" == name) {
                title = reader.nextString()
            } else if ("shareItems" == name) {
                //json array
                reader.beginArray()
                while (reader.hasNext()) {
                    si = ShareItem().readFrom(reader)
                    shareItems.add(si)
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
