/*
 * Parses a date string with a SimpleDateFormat pattern into epoch milliseconds, using default
 * locale and time zone; bad input throws ParseException.
 */
package com.ixvevel.np.baseutils.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {
    public static long parseDateToMillis(String format, String date) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.parse(date).getTime();
    }
}
