/*
 * Parses one constituency or state object from a streaming JSON reader into display strings, a
 * seat count and lists of party rows and links. readFrom consumes exactly one JSON object. It
 * sends each known key either to a field or to the nested readFrom of LinkInfo, PartyResult or
 * SeatCount, and skips null values and unknown keys. Seat numbers are exposed through currentSeats
 * and totalSeats, which read through the optional SeatCount.
 */
package com.ixvevel.np.data.model.election

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class Constituency : JsonModel {

    var resultDisplay: String? = null
    private set

    var deepLink: String? = null
    private set

    var displayName: String? = null
    private set

    var majorityText: String? = null
    private set

    var majoritySeat: String? = null
    private set

    /**
     * Rows are appended by readFrom and never cleared there, so reading twice into the same
     * instance accumulates entries.
     */
    val items: MutableList<PartyResult> = ArrayList()

    val homeCtas = ArrayList<LinkInfo>()

    var seatCount: SeatCount? = null
    private set

    /**
     * Falls back to 0 when no total_seats object was read, so callers get a number rather than
     * null.
     */
    val currentSeats: Int
        get() = seatCount?.current ?: 0

    val totalSeats: Int
        get() = seatCount?.total ?: 0

    override fun readFrom(reader: JsonReader): Constituency {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A null value is consumed and skipped before dispatch, so the property keeps its
            // previous value instead of nextString meeting a null token.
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
                "items" -> {
                    reader.beginArray()
                    while (reader.hasNext()) {
                        items.add(PartyResult().readFrom(reader))
                    }
                    reader.endArray()
                }
                "total_seats" -> seatCount = SeatCount().readFrom(reader)
                "display_name" -> displayName = reader.nextString()
                "resultdisplay" -> resultDisplay = reader.nextString()
                "dl" -> deepLink = reader.nextString()
                "majority_text" -> majorityText = reader.nextString()
                "majority_seat" -> majoritySeat = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
