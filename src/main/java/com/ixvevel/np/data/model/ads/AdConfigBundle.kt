/*
 * Parses one JSON object into at most two optional ad configs. Each of them is built by handing
 * the same streaming reader to that type's own readFrom. A missing key or a JSON null value leaves
 * that property null.
 */
package com.ixvevel.np.data.model.ads

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class AdConfigBundle : JsonModel {

    var article: ArticleAdConfig? = null
        private set

    var photo: PhotoAdConfig? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): AdConfigBundle {

        reader.beginObject()

        while (reader.hasNext()) {
            val key = reader.nextName()
            // Null values must be consumed here. Otherwise the nested readFrom would call
            // beginObject on a null token.
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }

            if ("article" == key) {
                article = ArticleAdConfig().readFrom(reader)
                continue
            }

            if ("photo" == key) {
                photo = PhotoAdConfig().readFrom(reader)
                continue
            }

            // Unknown keys are skipped whole, including nested objects, so the reader stays on the
            // next name.
            reader.skipValue()
        }

        reader.endObject()

        return this
    }
}
