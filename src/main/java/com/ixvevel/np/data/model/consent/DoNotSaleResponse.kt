/*
 * Parses the reply to a do-not-sale request. It exposes the returned doNotSaleConsent string and
 * derives a private success flag from the status text. The status itself is held only in a local
 * variable while readFrom runs.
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

class DoNotSaleResponse : JsonModel {

    private var success: Boolean = false

    private var message: String? = null

    var doNotSaleConsent: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): DoNotSaleResponse {
        // A local rather than a field: it exists only to compute success after the whole object
        // has been read.
        var status: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()

            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "status" -> status = reader.nextString()
                "message" -> this.message = reader.nextString()
                "doNotSaleConsent" -> this.doNotSaleConsent = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // Success is a case-sensitive substring test. "success" or "partial_success" gives true,
        // while "Success", "failed" or a missing or null status gives false. The isEmpty check
        // runs first, so status is non-null when !! is reached.
        success = !TextUtils.isEmpty(status) && status!!.contains("success")

        return this
    }
}
