/*
 * Holds a location lookup result (country code, region code, city and continent), filled by
 * readFrom from a single JSON object.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import com.google.gson.annotations.SerializedName
import com.ixvevel.np.data.model.JsonModel
import java.io.IOException
import java.text.ParseException

@Suppress("unused")
class CountryResponse : JsonModel {
    /**
     * The SerializedName annotations name the fields for Gson, but readFrom does not use them and
     * matches its own keys such as "CountryCode" and "region_code".
     */
    @field:SerializedName("countryCode") var countryCode: String? = null
        private set
    @field:SerializedName("regionCode") var regionCode: String? = null
        private set
    @field:SerializedName("city") var city: String? = null
        private set
    @field:SerializedName("continent") var continent: String? = null
        private set

    @Throws(IOException::class, ParseException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // Key matching is exact and case-sensitive, so "countrycode" would be skipped; null
            // values leave the field null.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "CountryCode" -> countryCode = reader.nextString()
                "region_code" -> regionCode = reader.nextString()
                "city" -> city = reader.nextString()
                "Continent" -> continent = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
