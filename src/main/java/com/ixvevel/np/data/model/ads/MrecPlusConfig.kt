/*
 * Holds settings for an MREC-plus ad: code, auto-close time, size, a date window, session and
 * daily caps, and per-section slots. readFrom first gathers raw strings. After the object ends, it
 * splits the size into width and height, turns the slot list into a name-to-value map, and
 * converts start and end to epoch millis. The query methods read only that parsed state and the
 * clock, so they return defaults until readFrom has run.
 */
package com.ixvevel.np.data.model.ads

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.parseInt
import com.ixvevel.np.baseutils.util.DateUtils
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.nplogger.AppLogger
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class MrecPlusConfig : JsonModel {

    var adCode: String? = null
        private set

    var autoCloseTime = 0
        private set

    private var sessionGap = 0

    private var sessionFCap = 0

    private var dayFCap = 0

    private var startTime: Long = 0

    private var endTime: Long = 0

    /**
     * Defaults to 150. The size parse below passes the current value as parseInt's fallback
     * argument.
     */
    var width = 150
        private set

    var height = 150
        private set

    private val slots = HashMap<String, String>()

    /**
     * Missing or empty text gives 0 with nothing logged. A parse exception is logged and also
     * gives 0. The pattern is full month name, day, year, 12-hour time and AM/PM marker.
     */
    private fun parseDate(date: String?): Long {
        try {
            return if (date != null && !date.isEmpty()) {
                DateUtils.parseDateToMillis("MMMMM dd, yyyy hh:mm a", date)
            } else {
                0
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
        }

        return 0
    }

    val isActive: Boolean
        get() {
            val now = System.currentTimeMillis()
            // A start of 0 (missing or unparseable) makes the ad inactive. Both ends of the window
            // are included. A valid start with an end of 0 gives an empty range, so the ad is
            // inactive.
            return startTime >= 1 && now in startTime..endTime
        }

    fun isSlotEnabled(section: String): Boolean {
        if (TextUtils.isEmpty(section)) return false

        if (slots.isEmpty()) return false

        // For example, "home-atf" looks up slots["home"] and tests whether that value contains
        // "atf" as a substring. With more dashes, only the first two parts are used.
        val q = section.split("-")
        if (q.size < 2) {
            return false
        }

        val s = slots[q[0]] ?: return false
        return s.contains(q[1])
    }

    fun isWithinSessionGap(eopCount: Int): Boolean {
        // A gap of 0 or a count of 0 always passes. Otherwise the count must exceed the gap: with
        // gap 3, a count of 4 passes and 3 fails.
        return sessionGap == 0 || eopCount == 0 || eopCount > sessionGap
    }

    /**
     * The parameters are the caller's current counts, and they shadow the configured caps. A
     * configured cap of 0 or less means no limit. An inactive date window fails regardless of the
     * counts.
     */
    fun isWithinCaps(sessionFCap: Int, dayFCap: Int): Boolean {
        var allow = isActive
        allow = allow && (this.sessionFCap <= 0 || sessionFCap < this.sessionFCap)
        allow = allow && (this.dayFCap <= 0 || dayFCap < this.dayFCap)
        return allow
    }

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): MrecPlusConfig {
        var startTime: String? = null
        var endTime: String? = null
        var slots: String? = null
        var size: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            val key = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }

            when (key) {
                "adCode" -> adCode = reader.nextString()
                "autoCloseTime" -> autoCloseTime = reader.nextString().parseInt()
                "start" -> startTime = reader.nextString()
                "sessionGap" -> sessionGap = reader.nextString().parseInt()
                "dayFCap" -> dayFCap = reader.nextString().parseInt()
                "sessionFCap" -> sessionFCap = reader.nextString().parseInt()
                "end" -> endTime = reader.nextString()
                "slots" -> slots = reader.nextString()
                "size" -> size = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // size is given as "<width>x<height>"
        if (size != null && !size.isEmpty()) {
            // For example, "300x250" gives width 300 and height 250.
            val sz = size.split("x")
            this.width = sz[0].parseInt(this.width)
            this.height = sz[1].parseInt(this.height)
        }

        // slots are given as comma separated "<name>-<value>" pairs
        if (slots != null && !slots.isEmpty()) {
            val a = slots.split(",")
            for (s in a) {
                // Each entry is trimmed and then split on "-". Entries with no "-" are skipped,
                // and a repeated name overwrites the earlier one. For example, "home-atf,
                // article-btf" maps home to atf and article to btf.
                val s1 = s.trim().split("-")
                if (s1.size < 2) continue
                this.slots[s1[0]] = s1[1]
            }
        }

        this.startTime = parseDate(startTime)
        this.endTime = parseDate(endTime)

        // Logs the raw start and end strings, because the locals shadow the millisecond fields.
        AppLogger.debug("MrecPlusLayout", "Start-End:$startTime-$endTime")
        return this
    }
}
