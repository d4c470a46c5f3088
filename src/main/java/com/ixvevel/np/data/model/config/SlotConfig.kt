/*
 * Parses feed slot ids, a video toggle, three AbTest strings and two cold start movement values
 * from one JSON object. Slot ids arrive as strings and are converted with
 * ContentUtils.parseLongOr, which is given -1 as its fallback. getAbTestForBuildType then picks
 * one of the three AbTest strings by build type. Keys that are absent or null leave their fields
 * at the defaults: -1, false or null.
 */
package com.ixvevel.np.data.model.config

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class SlotConfig(): JsonModel {

    /**
     * -1 is both the initial value and the fallback passed to parseLongOr, so callers can treat -1
     * as "no slot" whether the key was missing, null or handled by the fallback.
     */
    var articleSlotId: Long = -1
        private set

    var videoSlotId: Long = -1
        private set

    var coldStartArticleSlotId: Long = -1
        private set

    var coldStartVideoSlotId: Long = -1
        private set

    private var videosForNormalFeed: Boolean = false

    private var otaPersonalizationAbTest: String? = null

    private var preburnPersonalizationAbTest: String? = null

    private var personalizationAbTest: String? = null

    var coldStartMovement: String? = null
        private set

    var normalColdStartMovement: String? = null
        private set

    /**
     * The match is exact and case-sensitive. "ota" and "preburn" return their own field even when
     * it is null, with no fallback. Any other value, for example "release", returns
     * personalizationAbTest.
     */
    fun getAbTestForBuildType(buildType: String): String? {
        when (buildType){
            "ota" -> return otaPersonalizationAbTest
            "preburn" -> return preburnPersonalizationAbTest
        }
        return personalizationAbTest
    }

    /**
     * Reflects only the enableVideosforNormalFeed key and stays false unless that key held "true".
     */
    fun isVideosEnabled() = videosForNormalFeed

    override fun readFrom(reader: JsonReader): SlotConfig {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "ctnArticleSlotID" -> articleSlotId = ContentUtils.parseLongOr(reader.nextString(), -1)
                "ctnVideoSlotID" -> videoSlotId = ContentUtils.parseLongOr(reader.nextString(), -1)
                "ctnColdStartArticleSlotID" -> coldStartArticleSlotId = ContentUtils.parseLongOr(reader.nextString(), -1)
                "ctnColdStartVideoSlotID" -> coldStartVideoSlotId = ContentUtils.parseLongOr(reader.nextString(), -1)
                "enableVideosforNormalFeed" -> {
                    // Only the string "true" enables videos. A JSON boolean here would make
                    // nextString throw instead.
                    videosForNormalFeed = "true" == reader.nextString()
                }
                "ota_ctnPersonalizationAbTest" -> {
                    otaPersonalizationAbTest = reader.nextString()
                }
                "preburn_ctnPersonalizationAbTest" -> {
                    preburnPersonalizationAbTest = reader.nextString()
                }
                "ctnPersonalizationAbTest" -> {
                    personalizationAbTest = reader.nextString()
                }
                "ctnColdStartMovement" -> {
                    coldStartMovement = reader.nextString()
                }
                "normalColdStartMovement" -> {
                    normalColdStartMovement = reader.nextString()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
