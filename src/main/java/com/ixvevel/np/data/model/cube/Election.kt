/*
 * Parses an election summary card from a JsonReader. Scalar text fields are copied from their wire
 * keys, and the rslt array is read row by row into StateSeats objects. While the rows are read,
 * their totalSeats values are summed into seatCount, so on a rslt key both seatCount and results
 * come from the same array. readFrom clears results first, so calling it again on the same
 * instance replaces the rows instead of appending to them.
 */
package com.ixvevel.np.data.model.cube

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.cube.card.CubeItem
import com.ixvevel.np.data.model.results.StateSeats
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Election summary with a list of [StateSeats] rows under `rslt`.
 * [seatCount] is the sum of the rows' seats, computed while parsing.
 *
 * Wire keys: header, status, dl, wu, ttl_seats,
 * majority_seat, majority_text, liveText, rslt.
 */
class Election : CubeItem(), JsonModel {
    var winner: String? = null
        private set

    var seatCount: Int = 0
        private set

    var seatsTitle: String? = null
        private set

    var header: String? = null
        private set

    var status: String? = null
        private set

    var majorityText: String? = null
        private set

    var majoritySeat: String? = null
        private set

    var description: String? = null
        private set

    var liveText: String? = null
        private set

    val results = ArrayList<StateSeats>()

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): Election {
        // Only results is reset here; seatCount is rewritten only when the new object carries a
        // rslt key, and otherwise keeps its earlier value.
        results.clear()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) { reader.skipValue(); continue }
            when (name) {
                "header"        -> header = reader.nextString()
                "status"        -> status = reader.nextString()
                "dl"            -> description = reader.nextString()
                "wu"            -> winner = reader.nextString()
                "rslt" -> {
                    reader.beginArray()
                    // The local sum lets seatCount be written once, after the loop. For rows with
                    // totalSeats 120, 80 and 43 it ends at 243, and an empty array gives 0.
                    var sum = 0
                    while (reader.hasNext()) {
                        val s = StateSeats().readFrom(reader)
                        sum += s.totalSeats
                        results.add(s)
                    }
                    seatCount = sum
                    reader.endArray()
                }
                "ttl_seats"     -> seatsTitle = reader.nextString()
                "liveText"      -> liveText = reader.nextString()
                "majority_seat" -> majoritySeat = reader.nextString()
                "majority_text" -> majorityText = reader.nextString()
                else            -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
