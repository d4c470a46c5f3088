/*
 * Reads a flat JSON object of per-placement integer settings into read-only fields, one field per
 * known key. A missing key or a null value leaves its field at 0, and unknown keys are skipped.
 * readFrom fills this instance and returns it.
 */
package com.ixvevel.np.data.model.ads

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class AdDisableConfig : JsonModel {
    var mrec: Int = 0
        private set
    var ctnNative: Int = 0
        private set
    var atf: Int = 0
        private set
    var btf: Int = 0
        private set
    var videoAds: Int = 0
        private set
    var aroundTheWeb: Int = 0
        private set
    var fpnb: Int = 0
        private set
    var interstitial: Int = 0
        private set
    var adDisableMaxCount: Int = 0
        private set

    @Throws(
        IOException::class,
        ParseException::class,
        JSONException::class,
        EmptyDataSetException::class
    )
    override fun readFrom(reader: JsonReader): AdDisableConfig {
        reader.beginObject()

        while (reader.hasNext()) {
            val name = reader.nextName()
            // A null has to be consumed with skipValue, because nextString throws on a null token;
            // the field then stays at its default.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Each value is taken with nextString, which also accepts a JSON number and returns
            // its text; a boolean or a nested object under a known key makes the reader throw
            // instead.
            when (name) {
                "mrec" -> this.mrec = ContentUtils.parseInt(reader.nextString())

                "ctnNative" -> this.ctnNative = ContentUtils.parseInt(reader.nextString())

                "atf" -> this.atf = ContentUtils.parseInt(reader.nextString())

                "btf" -> this.btf = ContentUtils.parseInt(reader.nextString())

                "videoAds" -> this.videoAds = ContentUtils.parseInt(reader.nextString())

                "fpnb" -> this.fpnb = ContentUtils.parseInt(reader.nextString())

                "aroundTheWeb" -> this.aroundTheWeb = ContentUtils.parseInt(reader.nextString())

                "interstitial" -> this.interstitial = ContentUtils.parseInt(reader.nextString())

                "adDisableMaxCount" -> this.adDisableMaxCount =
                    ContentUtils.parseInt(reader.nextString())

                else -> reader.skipValue()
            }
        }

        reader.endObject()

        return this
    }
}
