/*
 * Holds a promo's title, deep link and image, parsed from one JSON object by readFrom, which
 * returns the same instance so calls can be chained.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class PromoConfig : JsonModel {

    var title:String? = null
        private set

    var deepLink:String? = null
        private set

    var image:String? = null
        private set


    override fun readFrom(reader: JsonReader): PromoConfig {
        reader.beginObject()
        while (reader.hasNext()){
            val name = reader.nextName()
            val token = reader.peek()
            if(token == JsonToken.NULL){
                reader.skipValue()
                continue
            }
            // The title comes from the key "tittle" exactly as written. Keys not listed here are
            // skipped together with their whole value.
            when(name){
                "tittle"->title = reader.nextString()
                "deeplink" ->deepLink = reader.nextString()
                "image" -> image = reader.nextString()
                else-> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

}
