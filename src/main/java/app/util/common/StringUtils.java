/*
 * Small string helpers: building a key from a banner id, ad unit id and URL, hashing string
 * arrays, empty checks, date parsing and joining collections while dropping empty entries.
 */
package app.util.common;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public class StringUtils {

    public static String buildKey(Long bannerId, Integer adUnitId, String url) {
        // Returns null if any part is null; 12, 3 and "u" give "12~3~u".
        if (allNotNull(bannerId, adUnitId, url)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(bannerId);
            stringBuilder.append('~');
            stringBuilder.append(adUnitId);
            stringBuilder.append('~');
            stringBuilder.append(url);
            return stringBuilder.toString();

        }
        return null;
    }

    // 64-bit FNV-1a over the hash codes of the non-empty strings
    public static String hashStrings(String[] strings) {
        long baseValue = 0xcbf29ce484222325L;
        for (String str : strings)
            if (!StringUtils.isEmpty(str)) {
                // String.hashCode is an int that widens with its sign into the long, and the
                // multiply wraps on overflow; an array holding only null or empty strings returns
                // the start value as a decimal string.
                long strHash = str.hashCode();
                baseValue = (baseValue ^ strHash) * 0x100000001b3L;
            }

        return String.valueOf(baseValue);
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }

    public static Date parseDate(String dateString) {
        if (StringUtils.isEmpty(dateString)) {
            return null;
        }
        try {
            // The pattern is read in the default time zone; a parse error gives null, as does
            // empty input.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean allNotNull(Long bannerId, Integer adUnitId, String url) {
        return bannerId != null && adUnitId != null && url != null;
    }

    private static final AtomicLong sequence = new AtomicLong(1L);

    public static String joinNonEmpty(Collection<String> collection, String delimiter) {
        // handle null and empty collections
        if (collection == null || collection.isEmpty())
            return "";
        // Empty and null entries are removed from the caller's collection itself, so an
        // unmodifiable collection throws here; ["a", "", "b"] with "," returns "a,b" and leaves
        // the collection as ["a", "b"].
        Iterator<String> it = collection.iterator();
        for (; it.hasNext(); ) {
            if (StringUtils.isEmpty(it.next()))
                it.remove();
        }
        it = collection.iterator();
        if (!it.hasNext())
            return "";

        final StringBuilder out = new StringBuilder(it.next().toString());
        // Use non-null values to build resulting CharSequence
        while (it.hasNext()) {
            String s = it.next();
            if (s != null) {
                out.append(delimiter);
                out.append(s);
            }
        }
        return out.toString();
    }
}
