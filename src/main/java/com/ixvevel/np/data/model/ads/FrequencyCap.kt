/*
 * Holds an on/off flag with per-session and per-day caps read from JSON, and isWithinCap reports
 * whether both local counts are still under their caps.
 */
package com.ixvevel.np.data.model.ads

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class FrequencyCap : JsonModel {
    private var enabled: Boolean = false
    private var sessionCap = 0
    private var dayCap = 0

    @Throws(
        IOException::class,
        ParseException::class,
        JSONException::class,
        EmptyDataSetException::class
    )
    override fun readFrom(reader: JsonReader): FrequencyCap {
        reader.beginObject()

        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }

            when (name) {
                "enabled" -> enabled = "true" == reader.nextString()
                "sessionCap" -> {
                    val sessionCapString = reader.nextString()
                    // toInt throws NumberFormatException for text such as "3.0" or "", and
                    // readFrom then ends with that exception.
                    sessionCap = sessionCapString.toInt()
                }

                "dayCap" -> {
                    val dayCapString = reader.nextString()
                    dayCap = dayCapString.toInt()
                }

                else -> reader.skipValue()
            }
        }

        reader.endObject()

        return this
    }

    /**
     * Counts must be strictly below the caps. E.g. with sessionCap 3 and dayCap 5, counts 2 and 4
     * pass, but counts 3 and 4 fail. If the caps are absent they stay 0, so nothing passes.
     */
    fun isWithinCap(localSessionCount: Int, localDayCount: Int): Boolean {
        return (enabled && localSessionCount < sessionCap) && localDayCount < dayCap
    }
}
