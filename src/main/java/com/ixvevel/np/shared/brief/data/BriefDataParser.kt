/*
 * Reads one JSON object and keeps only its "data" member, parsed as a SectionItem. Null-valued and
 * unknown members are skipped, so data stays null when "data" is absent or null.
 */
package com.ixvevel.np.shared.brief.data

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.home.SectionItem

class BriefDataParser : JsonModel {
    var data: SectionItem? = null
        private set



    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject();
        while (reader.hasNext()){
            val name=reader.nextName();
            if(reader.peek()== JsonToken.NULL){
                reader.skipValue()
                continue
            }
            if ("data".equals(name)){
                data=SectionItem().readFrom(reader)
            }else{
                reader.skipValue()

            }

        }
        reader.endObject()
        return this
    }

}
