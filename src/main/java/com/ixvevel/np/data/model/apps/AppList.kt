/*
 * Reads a JSON object whose applications array holds app entries. Each entry is parsed with
 * AppItem.readFrom into apps, and finishTitle is then run on every collected item.
 */
package com.ixvevel.np.data.model.apps

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * "applications": [application objects]
 */
class AppList : JsonModel {
    val apps = ArrayList<AppItem>()

    override fun finishTitle() {
        for (app in apps) {
            app.finishTitle()
        }
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
            } else if ("applications" == key) {
                // The list is cleared only when a non-null applications array arrives. If the key
                // is absent or null the list keeps what it held, and if the key repeats only the
                // last array is kept.
                apps.clear()
                reader.beginArray()
                while (reader.hasNext()) {
                    apps.add(AppItem().readFrom(reader))
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        finishTitle()
        return this
    }

}
