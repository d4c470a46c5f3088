/*
 * Parses the top-level election page object: title, notes, links, a live flag, a refresh interval
 * and a list of states, each parsed as a Constituency. readFrom clears both lists first, so
 * reading again into the same instance replaces their contents rather than appending. After all
 * keys are read it derives isShowLive and normalises refreshInterval, so both values are final
 * only once readFrom returns.
 */
package com.ixvevel.np.data.model.election

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ElectionPage : JsonModel {

    var isShowLive = false
        private set

    var title: String? = null
    private set

    var refreshInterval : Int = 0
    private set

    var notesTitle: String? = null
    private set

    var notesText: String? = null
    private set

    val homeCtas = ArrayList<LinkInfo>()

    val states = ArrayList<Constituency>()


    override fun readFrom(reader: JsonReader): JsonModel {
        homeCtas.clear()
        states.clear()
        // The flag stays in a local until every key is read, because states may come after
        // showLive in the object; for example, showLive "true" with an empty states array leaves
        // isShowLive false.
        var showLiveFlag = false
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "home_cta" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        homeCtas.add(LinkInfo().readFrom(reader))
                    }
                    reader.endArray()
                }
                "title" -> title = reader.nextString()
                "showLive" -> showLiveFlag = "true" == reader.nextString()
                "states" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        states.add(Constituency().readFrom(reader))
                    }
                    reader.endArray()
                }
                "notes_title" -> notesTitle = reader.nextString()
                "notes_text" -> notesText = reader.nextString()
                "rft" -> refreshInterval = reader.nextString().toInt()
                else -> reader.skipValue()
            }
        }
        // Live display only makes sense when there are states to show
        isShowLive = showLiveFlag && states.size > 0

        // Fall back to 300 when no positive interval was given
        refreshInterval = if (refreshInterval <= 0) 5 * 60 else refreshInterval

        reader.endObject()
        return this
    }
}
