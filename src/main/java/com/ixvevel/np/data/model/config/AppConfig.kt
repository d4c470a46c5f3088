/*
 * Parses the top-level app config object by handing each known key's value to a nested model. Each
 * nested model is created once with the AppConfig and filled in place, so readFrom fills the
 * existing instances rather than replacing them. Each nested readFrom must consume exactly its own
 * value so that this loop resumes at the next name. setSectionFlags forwards two booleans to
 * sectionAll.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.ads.AdDataConfig
import com.ixvevel.np.data.model.section.SectionList

class AppConfig : JsonModel {
    val appList = LanguageInfo()
    val translation = LocalizedStrings()
    val pubSpecific = PubSpecificConfig()
    val urls = UrlConfig()
    val sectionAll: SectionList = SectionList()
    val adData = AdDataConfig()
    val interestTags = ArrayList<String>()

    fun setSectionFlags(showTypeTwelve: Boolean, showTypeTwentyFour: Boolean) {
        sectionAll.setShowTypeTwelve(showTypeTwelve)
        sectionAll.setShowTypeTwentyFour(showTypeTwentyFour)
    }

    override fun readFrom(reader: JsonReader): AppConfig {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "section_all" -> sectionAll.readFrom(reader)
                "translation" -> translation.readFrom(reader)
                "ad_data" -> adData.readFrom(reader)
                "pub_specific" ->pubSpecific.readFrom(reader)
                "appList" -> appList.readFrom(reader)
                "urls" -> urls.readFrom(reader)
                "interestTags" -> {
                    // Each element must be a string or number. Tags are appended, so calling
                    // readFrom twice on one instance keeps the first pass's tags and adds
                    // duplicates.
                    reader.beginArray()
                    while (reader.hasNext()) interestTags.add(reader.nextString())
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
