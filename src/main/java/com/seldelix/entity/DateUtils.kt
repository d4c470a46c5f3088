/*
 * Converts between date strings and Date objects with SimpleDateFormat in the device's default
 * locale; a null date or string, or an empty format, gives null.
 */
package com.seldelix.entity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateUtils {

    companion object {

        /**
         * Four-digit year, then month and day, joined by hyphens.
         */
        const val DATE_OF_BIRTH_FORMAT = "yyyy-MM-dd"

        @JvmStatic
        fun parseStringToDate(dateString: String?, format: String?): Date? {
            return if (dateString == null || format?.isEmpty()!!) {
                null
            } else SimpleDateFormat(format, Locale.getDefault()).parse(dateString)
        }

        @JvmStatic
        fun parseDateToString(date: Date?, requiredFormat: String?): String? {
            date ?: return null
            return if (requiredFormat?.isEmpty()!!) {
                null
            } else {
                SimpleDateFormat(requiredFormat, Locale.getDefault()).format(date)
            }
        }
    }
}
