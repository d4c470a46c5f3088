/*
 * Parses the results summary object into titles, notes, status and seat strings, two ResultSummary
 * blocks and three sets of MediaLink links. readFrom consumes one JSON object and hands nested
 * objects and arrays to the child's readFrom. Each child must consume exactly its own value so
 * that the outer loop stays aligned on the next key. Only the two lists are cleared beforehand, so
 * scalar properties keep earlier values for keys that are absent or null. refreshInterval is
 * normalised after the object ends.
 */
package com.ixvevel.np.data.model.results

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ElectionSummary: JsonModel {

    var isShowLive: Boolean = false
    private set

    var refreshInterval: Long = 0
        private set

    var title: String? = null
    private set

    var alTitle: String? = null
    private set

    var prTitle: String? = null
    private set

    var majorityText: String? = null
    private set

    var majoritySeat: String? = null
    private set

    var notesTitle: String? = null
    private set

    var notesText: String? = null
    private set

    var stateWiseLabel: String? = null
    private set

    var status: String? = null
    private set

    var ttlSeats: String? = null
    private set

    var alResult: ResultSummary? = null
    private set

    var prResult: ResultSummary? = null
    private set

    var homeCta: MediaLink? = null
    private set

    val topCtas = ArrayList<MediaLink>()

    val bottomCtas = ArrayList<MediaLink>()

    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        topCtas.clear()
        bottomCtas.clear()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // Empty key names are skipped along with null values, so neither reaches the when.
            if (reader.peek() === JsonToken.NULL || TextUtils.isEmpty(name)) {
                reader.skipValue()
                continue
            }
            when (name) {
                "rft" -> refreshInterval = reader.nextString().toInt().toLong()
                "title" -> title = reader.nextString()
                "majority_text" -> majorityText = reader.nextString()
                "al_title" -> alTitle = reader.nextString()
                "pr_title" -> prTitle = reader.nextString()
                "ttl_seats" -> ttlSeats = reader.nextString()
                "majority_seat" -> majoritySeat = reader.nextString()
                "notes_title" -> notesTitle = reader.nextString()
                "notes_text" -> notesText = reader.nextString()
                "stateWise_label" -> stateWiseLabel = reader.nextString()
                "status" -> status = reader.nextString()
                "al_rslt" -> alResult = ResultSummary().readFrom(reader)
                "pr_rslt"-> prResult = ResultSummary().readFrom(reader)
                "topCta" -> {
                    reader.beginArray()
                    while (reader.hasNext()) topCtas.add(MediaLink().readFrom(reader))
                    reader.endArray()
                }
                "bottomCta" -> {
                    reader.beginArray()
                    while (reader.hasNext()) bottomCtas.add(MediaLink().readFrom(reader))
                    reader.endArray()
                }
                "showLive" -> isShowLive = "true" == reader.nextString()
                "home_cta" -> homeCta = MediaLink().readFrom(reader)
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // Fall back to 300 when no positive interval was given
        refreshInterval = if (refreshInterval <= 0) 5 * 60 else refreshInterval
        return this
    }
}
