/*
 * Reads the rating dialog's labels from one JSON object into read-only fields, including an array
 * of per-rating texts. Null values, empty keys and unknown keys are skipped.
 */
package com.ixvevel.np.data.model.dialogs

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken

import com.ixvevel.np.data.model.JsonModel

class RatingTexts : JsonModel {
    var rateThisText: String? = null
        private set
    var userRatingText: String? = null
        private set
    /**
     * Order follows the JSON array. The list object itself is kept and refilled, so references
     * held elsewhere see the new contents.
     */
    val ratingListTexts = ArrayList<String?>()
    var ratingDoneText: String? = null
        private set
    var alreadyRatedText: String? = null
        private set
    var yourRatingText: String? = null
        private set
    var cancelText: String? = null
        private set
    var submitText: String? = null
        private set
    var submittingRatingText: String? = null
        private set

    override fun readFrom(reader: JsonReader): RatingTexts {
        reader.beginObject()
        while (reader.hasNext()) {
            val key = reader.nextName()
            // An empty key is skipped like a null value, consuming whatever value follows it.
            if (reader.peek() == JsonToken.NULL || TextUtils.isEmpty(key)) {
                reader.skipValue()
                continue
            }
            when (key) {
                "submitText" -> submitText = reader.nextString()
                "userRatingText" -> userRatingText = reader.nextString()
                "yourRatingText" -> yourRatingText = reader.nextString()
                "alreadyRatedText" -> alreadyRatedText = reader.nextString()
                "submittingRatingText" -> submittingRatingText = reader.nextString()
                "ratingListTexts" -> {
                    reader.beginArray()
                    // Cleared before filling, so a repeated key or a second readFrom replaces the
                    // list rather than appending; e.g. ["Bad","Good"] gives two entries in that
                    // order.
                    ratingListTexts.clear()
                    while (reader.hasNext()) {
                        // Each element goes through nextString, which takes only strings or
                        // numbers, so a null or nested element inside the array throws.
                        ratingListTexts.add(reader.nextString())
                    }
                    reader.endArray()
                }
                "rateThisText" -> rateThisText = reader.nextString()
                "ratingDoneText" -> ratingDoneText = reader.nextString()
                "cancelText" -> cancelText = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }
}
