/*
 * Reads a seat count object, using nextInt to fill total and current from the matching keys. Null
 * values and other keys are skipped, and absent keys leave 0.
 */
package com.ixvevel.np.data.model.election

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

class SeatCount : JsonModel {

    var total = 0
        private set

    var current = 0
        private set

    override fun readFrom(reader: JsonReader): SeatCount {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if ("total" == name) {
                // nextInt also accepts a numeric string such as "12", while non-numeric text
                // throws NumberFormatException.
                total = reader.nextInt()
            } else if ("current" == name) {
                current = reader.nextInt()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
