package com.ixvevel.np.data.model.home

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Air-quality reading with a [name] and the particulate levels read from
 * `pm10` and `pm25`.
 */
class PollutionData : JsonModel {
    var name: String? = null

    var pm10: Int = 0
        private set

    var pm25: Int = 0
        private set

    enum class PollutionLevel { GREEN, ORANGE, RED }

    @Throws(IOException::class, ParseException::class, JSONException::class)
    override fun readFrom(reader: JsonReader): PollutionData {
        reader.beginObject()
        while (reader.hasNext()) {
            // This local shadows the name property, and no wire key assigns the property, so it
            // keeps whatever a caller sets.
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            // nextInt also accepts quoted integers but throws NumberFormatException for
            // non-integral values such as 12.5.
            when (name) {
                "pm10" -> pm10 = reader.nextInt()
                "pm25" -> pm25 = reader.nextInt()
                else   -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

    companion object AirQualityFactory {
        /**
         * Classifies [level]: 200 and above is RED, 100 and above is ORANGE,
         * anything lower is GREEN.
         */
        @JvmStatic
        fun levelOf(level: Int): PollutionLevel = when {
            // Checked highest first; e.g. 250 is RED, 150 ORANGE, 99 GREEN, and negative values
            // are GREEN.
            level >= 200 -> PollutionLevel.RED
            level >= 100 -> PollutionLevel.ORANGE
            else         -> PollutionLevel.GREEN
        }
    }
}
