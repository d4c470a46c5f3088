/*
 * Reads a response object with status, code, a list of ids under "nlids" and a message. It then
 * answers two checks: isSuccess looks only at message, and hasValidIds combines code with how many
 * ids arrived.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import com.ixvevel.np.data.model.JsonModel
import java.io.IOException
import java.text.ParseException

class ApiResponse : JsonModel {
    private var status: String? = null
    private var code: Int = 0
    private val nlids: ArrayList<String> = ArrayList()
    private var message: String? = null

    /**
     * True only when message equals "success" in any letter case; a missing message gives false.
     */
    val isSuccess: Boolean
        get() = "success".equals(message, ignoreCase = true)

    /**
     * Examples: code 36 with 3 or 4 ids gives true and with 5 gives false. Code 42 holds only
     * below 4 ids. Codes 43 and 44 need just one id. Any other code, or no ids at all, gives
     * false.
     */
    val hasValidIds: Boolean
        get() {
            if (nlids.size <= 0) return false
            if ((code == 36 || code == 42) && nlids.size < 4) return true
            return if (code == 36) {
                nlids.size == 4
            } else code == 43 || code == 44
        }

    @Throws(IOException::class, ParseException::class)
    override fun readFrom(reader: JsonReader): ApiResponse {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            when (name) {
                "status" -> status = reader.nextString()
                "code" -> code = reader.nextInt()
                "nlids" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        nlids.add(reader.nextString())
                    }
                    reader.endArray()
                }
                "message" -> message = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
