/*
 * Holds ad configs keyed by section name. They are read from a JSON object whose object-valued
 * members each become an AdConfig, and one string member is kept apart. The fbn and atf lookups
 * return the first config found along a fixed fallback chain. For screen type 1, the chain first
 * tries a detail-specific key. A lookup returns null for an empty name or an unknown key instead
 * of throwing.
 */
package com.ixvevel.np.data.model.ads

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.nplogger.AppLogger
import org.json.JSONException
import java.io.IOException
import java.text.ParseException
import java.util.LinkedHashMap

class AdSectionConfig @JvmOverloads constructor(key: String = "") : JsonModel {

    /**
     * Joined to each member name with "-" to name its AdConfig. For example, prefix "home" and
     * member "atf" give "home-atf", and the default empty prefix gives "-atf".
     */
    private val keyPrefix = key

    /**
     * Keeps the JSON member order. A repeated member name replaces the earlier config.
     */
    private val configs = LinkedHashMap<String, AdConfig>()

    var recommendedAroundWeb: String? = null
        private set

    val articleEop: AdConfig?
        get() = getConfig("article_eop")

    fun getConfig(section: String?): AdConfig? {
        try {
            if (!TextUtils.isEmpty(section)) {
                return if (configs.containsKey(section!!)) configs[section] else null
            }
        } catch (e: Exception) {
        }

        return null
    }

    // Screen type 1 looks up the detail slot first
    fun getFbnConfig(screenType: Int): AdConfig? {
        // The fallback order is fbn_detail (type 1 only), then fbn, then btf. The result is null
        // if none of them was parsed.
        var config = if (screenType == 1) getConfig("fbn_detail") else null
        if (config == null) {
            config = getConfig("fbn")
        }
        if (config == null) {
            config = getConfig("btf")
        }
        return config
    }

    fun getAtfConfig(screenType: Int): AdConfig? {
        val config = if (screenType == 1) getConfig("atf_detail") else null
        // For type 1, atf_detail wins over atf. For any other type, only atf is tried.
        return config ?: getConfig("atf")
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): AdSectionConfig {
        // Cleared first so that rereading does not keep configs from an earlier object.
        configs.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            val type = reader.peek()
            // Null values and empty names are skipped before any value is read.
            if (type === JsonToken.NULL || TextUtils.isEmpty(key)) {
                reader.skipValue()
                continue
            }
            if ("ctn_recomended_around_web" == key) {
                recommendedAroundWeb = reader.nextString()
                continue
            }

            // A failure while parsing one member is logged and not rethrown. That member gets no
            // entry, because the map is written only after readFrom returns. Non-object values are
            // skipped.
            try {
                when (type) {
                    JsonToken.BEGIN_OBJECT -> {
                        configs[key] = AdConfig(keyPrefix + "-" + key).readFrom(reader)
                    }
                    else -> reader.skipValue()
                }
            } catch (e: Exception) {
                AppLogger.printException(e)
            }

        }
        reader.endObject()
        return this
    }
}
