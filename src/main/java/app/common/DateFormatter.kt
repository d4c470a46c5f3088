/*
 * Formats and parses dates with SimpleDateFormat in the default locale, returning null without
 * calling the formatter when the date, text or pattern is null or the pattern is empty.
 */
package app.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateFormatter {

    companion object {
        @JvmStatic
        fun format(date: Date?, format: String?): String? {
            var s: String? = null
            if (date != null && format != null && !format.isEmpty()) {
                val sdf = SimpleDateFormat(format, Locale.getDefault())
                s = sdf.format(date)
            }
            return s
        }

        fun parse2(s: String?, format: String?): Date? {
            var date: Date? = null
            if (s != null && format != null && !format.isEmpty()) {
                val sdf = SimpleDateFormat(format, Locale.getDefault())
                // SimpleDateFormat.parse throws ParseException when s does not match the pattern.
                date = sdf.parse(s)
            }
            return date
        }
    }
}
