/*
 * Reads a compact match score summary for two teams from a JSON object into string fields. Score
 * and overs values go through readScore, which accepts either a single string or an array of
 * string parts; the other keys are read as single strings. Null values and unknown keys are
 * skipped, so missing fields stay null.
 */
package com.ixvevel.np.data.model.article

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.nplogger.AppLogger

class MatchSummary : JsonModel {
    var teamA: String? = null
        private set
    var teamB: String? = null
        private set
    var teamAScore: String? = null
        private set
    var teamBScore: String? = null
        private set
    var teamAOvers: String? = null
        private set
    var teamBOvers: String? = null
        private set
    var teamALogo: String? = null
        private set
    var teamBLogo: String? = null
        private set
    var seoTeamName: String? = null
        private set

    // A value may arrive as an array of parts; the parts are joined together
    private fun readScore(token: JsonToken, reader: JsonReader): String? {
        return try {
            if (token == JsonToken.BEGIN_ARRAY) {
                val sb = StringBuilder()
                reader.beginArray()
                while (reader.hasNext()) {
                    sb.append(reader.nextString())
                }
                reader.endArray()
                sb.toString()
            } else {
                reader.nextString()
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
            null
        }
    }

    override fun readFrom(reader: JsonReader): MatchSummary {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            // The peeked token is kept and passed to readScore, so it can tell an array from a
            // scalar without peeking again.
            val token = reader.peek()
            if (token == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "teamaovers" -> teamAOvers = readScore(token, reader)
                "teambovers" -> teamBOvers = readScore(token, reader)
                "teamascore" -> teamAScore = readScore(token, reader)
                "teambscore" -> teamBScore = readScore(token, reader)
                "teamalogo" -> teamALogo = reader.nextString()
                "teamblogo" -> teamBLogo = reader.nextString()
                "teama" -> teamA = reader.nextString()
                "teamb" -> teamB = reader.nextString()
                "seoteamname" -> seoTeamName = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        finishTitle()

        return this
    }

    override fun finishTitle() {
    }
}
