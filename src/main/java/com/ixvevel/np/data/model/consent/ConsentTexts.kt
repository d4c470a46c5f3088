/*
 * Reads the display strings for a consent screen from a JSON object and picks a toast text by
 * consent status. readFrom fills accept, headline, switchText and notes, which are readable from
 * outside. It also fills two private toast strings that can only be reached through
 * getToastMessage, so readFrom must run first or the lookup returns null.
 */
package com.ixvevel.np.data.model.consent

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class ConsentTexts : JsonModel {

    var accept: String? = null
        private set
    var headline: String? = null
        private set
    var switchText: String? = null
        private set
    var notes: String? = null
        private set
    private var toastTrue: String? = null
    private var toastFalse: String? = null

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): ConsentTexts {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            // Null values are skipped and the property stays as it was, so a null "headline"
            // leaves headline null on a fresh object.
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "accept" -> accept = reader.nextString()

                "headline" -> headline = reader.nextString()

                "switchText" -> this.switchText = reader.nextString()

                "notes" -> this.notes = reader.nextString()

                "toastFalse" -> this.toastFalse = reader.nextString()

                "toastTrue" -> this.toastTrue = reader.nextString()

                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

    // "1" selects the positive toast text, "0" the negative one
    fun getToastMessage(consentStatus: String?) : String? {
        // Both a null and an empty status return null before any comparison is made.
        if (TextUtils.isEmpty(consentStatus)) {
            return null
        }
        // Any status other than exactly "1" or "0" falls through and returns null, for example
        // "2", "true" or " 1" with a leading space.
        var toastValue: String? = null
        if ("1" == consentStatus) {
            toastValue = toastTrue
        } else if ("0" == consentStatus) {
            toastValue = toastFalse
        }
        return toastValue
    }
}
