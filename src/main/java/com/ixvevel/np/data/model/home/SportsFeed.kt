/*
 * Parses a sports block from a JsonReader into a title, a description, a standings table of
 * TeamStanding rows and a list of ImageCard slides. Both lists are cleared before parsing, so
 * reusing an instance replaces its rows instead of appending to them. hasTeams and itemCount are
 * recomputed from the list sizes on each read, and the whole table counts as a single item.
 */
package com.ixvevel.np.data.model.home

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * A standings table of [TeamStanding] rows and a list of [ImageCard] slides.
 * [itemCount] counts the table as one item when it has teams, plus one per slide.
 */
class SportsFeed : JsonModel {
    var description: String? = null
        private set

    var title: String? = null
        private set

    val teams = ArrayList<TeamStanding>()
    val sliders = ArrayList<ImageCard>()

    val hasTeams: Boolean
        get() = teams.size > 0

    /**
     * With 5 teams and 3 slides this gives 1 + 3 = 4. With no teams and 3 slides it gives 3, and
     * with neither it gives 0.
     */
    val itemCount: Int
        get() = (if (teams.size > 0) 1 else 0) + sliders.size

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        teams.clear()
        sliders.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "dl"    -> description = reader.nextString()
                "title" -> title = reader.nextString()
                "teams" -> {
                    // The teams and slider values must be arrays; any other non-null value makes
                    // beginArray throw.
                    reader.beginArray()
                    while (reader.hasNext()) teams.add(TeamStanding().readFrom(reader))
                    reader.endArray()
                }
                "slider" -> {
                    reader.beginArray()
                    while (reader.hasNext()) sliders.add(ImageCard().readFrom(reader))
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
