/*
 * Parses one result block: an rslt array of StateSeats laid end to end into cumulative seat
 * ranges, and a topState_rslt array of GroupResult entries. Both lists are cleared first. total is
 * set only after the object ends, to the sum of all state seats.
 */
package com.ixvevel.np.data.model.results

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class ResultSummary: JsonModel {

    var total: Int = 0
        private set
    val states = ArrayList<StateSeats>()

    val topStatesLimit: Int
        get() = 5

    val topStates = ArrayList<GroupResult>()

    fun hasStates() = states.size > 0

    fun hasTopStates() = topStates.size > 0

    override fun readFrom(reader: JsonReader): ResultSummary {
        states.clear()
        topStates.clear()
        var ttlSeats = 0
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("rslt" == name) {
                reader.beginArray()
                while (reader.hasNext()) {
                    val ss = StateSeats().readFrom(reader)
                    // Each state covers the half-open range from startIndex to endIndex. For
                    // example, seats of 3 and 5 give 0 to 3 and 3 to 8, and total becomes 8.
                    ss.startIndex = ttlSeats
                    states.add(ss)
                    ttlSeats += ss.totalSeats
                    ss.endIndex = ttlSeats
                }
                reader.endArray()
            } else if ("topState_rslt" == name) {
                reader.beginArray()
                while (reader.hasNext()) {
                    val ss = GroupResult().readFrom(reader)
                    // Groups whose states sum to zero seats are dropped, including those with an
                    // empty or absent rslt.
                    if (ss.seatSum > 0) topStates.add(ss)
                }
                reader.endArray()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        total = ttlSeats
        return this
    }
}
