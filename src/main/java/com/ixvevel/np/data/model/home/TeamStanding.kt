/*
 * Parses one row of a standings table from a JsonReader. position and the played, win, loss and
 * points counters are read as ints, while name, flag and nrr stay strings. Each key sets only its
 * own field, so a key missing from the object leaves 0 or null, and unknown keys are skipped.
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
 * A single row in the standings table of a [SportsFeed].
 *
 * Wire keys: position, name, flag, played, win, loss, points, nrr.
 */
class TeamStanding : JsonModel {
    var position: Int = 0
        private set

    var name: String? = null
        private set

    var flag: String? = null
        private set

    var played: Int = 0
        private set

    var loss: Int = 0
        private set

    var win: Int = 0
        private set

    var points: Int = 0
        private set

    var nrr: String? = null
        private set

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): TeamStanding {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "position" -> position = reader.nextInt()
                "name"     -> this.name = reader.nextString()
                "flag"     -> flag = reader.nextString()
                "played"   -> played = reader.nextInt()
                "win"      -> win = reader.nextInt()
                "loss"     -> loss = reader.nextInt()
                "points"   -> points = reader.nextInt()
                "nrr"      -> nrr = reader.nextString()
                else       -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
