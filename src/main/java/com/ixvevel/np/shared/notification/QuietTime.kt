/*
 * Decides whether notifications should stay silent now, using a start and end time of day stored
 * in preferences. getQuietHours parses the two stored strings, isQuietTime compares the current
 * time against them, and setQuietHours writes both strings.
 */
package com.ixvevel.np.shared.notification

import android.content.Context
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.ui.PrefsHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object QuietTime {
    @JvmStatic
    fun isQuietTime(context: Context?): Boolean {
        //check notification setting
        var prefs = PrefsHelper.getPreferences(context)
        // The time range is ignored unless the silent period setting is on.
        if (!prefs.getBoolean("notificationSilentPeriodEnabled", false)) return false

        //check time ranges
        val ranges = getQuietHours(context)
        // getQuietHours returns a one-element array on any failure, so this size check turns
        // errors into not quiet.
        if (ranges.size == 2) {
            val startTime = ranges[0]
            val endTime = ranges[1]
            if (startTime == null || endTime == null) return false

            val calendar = Calendar.getInstance()
            // Parsed quiet hours carry the epoch date, so compare the time of day on that date
            calendar.set(1970, Calendar.JANUARY, 1)
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY))
            calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE))
            calendar.set(Calendar.SECOND, 0)
            val now = calendar.time
            // Both comparisons are strict, so a time exactly at the start or end instant is not
            // quiet. A range whose start is after its end spans midnight.
            if (startTime.after(endTime)) {
                // E.g. start 11:00 and end 02:00 across midnight: 11:30 is quiet via after(start),
                // 01:00 via before(end), and 05:00 is not.
                if (now.after(startTime) || now.before(endTime)) return true
            } else if (now.before(endTime) && now.after(startTime)) return true
        }
        return false
    }

    @JvmStatic
    fun getQuietHours(context: Context?): Array<Date?> {
        try {
            var prefs = PrefsHelper.getPreferences(context)
            val startTimeStr = prefs.getString("quiteTimeStartTime", "")
            // The end time defaults to null, so with no saved end time the parse is skipped and
            // the one-element array is returned.
            val endTimeStr = prefs.getString("quiteTimeEndTime", null)
            val format = SimpleDateFormat("hh:mm", Locale.getDefault())
            if (startTimeStr != null && endTimeStr != null) {
                val dates = arrayOfNulls<Date>(2)
                // An empty start string makes parse throw a ParseException, which is caught below.
                dates[0] = format.parse(startTimeStr)
                dates[1] = format.parse(endTimeStr)
                return dates
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
        }

        return arrayOfNulls<Date>(1)
    }

    /**
     * Strings are stored unvalidated; malformed values only show up later as parse failures, which
     * make isQuietTime return false.
     */
    @JvmStatic
    fun setQuietHours(context: Context?, start: String?, end: String?) {
        try {
            val prefs = PrefsHelper.getPreferences(context)
            val editor = prefs.edit()
            editor.putString("quiteTimeStartTime", start).apply()
            editor.putString("quiteTimeEndTime", end).apply()
            editor.apply()
        } catch (ex: Exception) {
        }
    }
}
