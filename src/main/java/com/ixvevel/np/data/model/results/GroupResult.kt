/*
 * Parses one named group of states, with its declared seat total as a string and a list of
 * StateSeats. Two totals are kept and both are set only after the object ends. totalSeats is
 * parsed from ttl_seats, while seatSum adds up totalSeats over the parsed states. ResultSummary
 * keeps a group only when seatSum is positive.
 */
package com.ixvevel.np.data.model.results

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class GroupResult: JsonModel {

    var name: String? = null
        private set

    /**
     * Returns 5 on every read; readFrom never changes it.
     */
    val limit: Int
        get() = 5

    var seatSum:Int = 0
        private set
    var totalSeats:Int = 0
        private set

    val states = ArrayList<StateSeats>()

    override fun readFrom(reader: JsonReader): GroupResult {
        states.clear()
        var ttlSeats: String? = null
        var ttlSeatsForStates = 0
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "nm"->
                    this@GroupResult.name = reader.nextString()
                "ttl_seats"->
                    ttlSeats = reader.nextString()
                "rslt"->{
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // States read here keep startIndex and endIndex at 0, since only
                        // ResultSummary assigns those.
                        val ss = StateSeats().readFrom(reader)
                        states.add(ss)
                        ttlSeatsForStates += ss.totalSeats
                    }
                    reader.endArray()
                }
                else-> reader.skipValue()
            }
        }
        reader.endObject()
        this.totalSeats = ContentUtils.parseInt(ttlSeats)
        this.seatSum = ttlSeatsForStates
        return this
    }
}
