/*
 * Joins list or iterator elements into one delimited string, skipping null elements; null or empty
 * input gives an empty string.
 */
package com.ixvevel.ibeatsupport.cache2;

import java.util.Iterator;
import java.util.List;

public class Strings {
    /**
     * Uses a comma and the list size as capacity hint: [a, null, b] gives "a,b".
     */
    public static <T> String join(List<T> collection) {
        int size = sizeOf(collection);
        return size > 0 ? joinList(collection, ',', size) : "";
    }

    public static String trimToEmpty(String str) {
        return ((str == null) ? "" : str.trim());
    }

    public static <T> String joinIterator(Iterator<T> iterator, char d, int expectedSize) {
        if (iterator == null || !iterator.hasNext()) {
            return "";
        }

        // Capacity assumes one-character items plus delimiters, so 3 gives 5; expectedSize must be
        // at least 1 here, since 0 gives -1, which StringBuilder rejects.
        final StringBuilder sb = new StringBuilder(expectedSize * 2 - 1);
        // Set by the first appended element, so leading nulls add no delimiter: [null, x] gives
        // "x".
        boolean delim = false;
        final T first = iterator.next();

        if (first != null) {
            sb.append(first);
            delim = true;
        }
        while (iterator.hasNext()) {
            final T obj = iterator.next();
            if (obj != null) {
                if (delim) {
                    sb.append(d);
                } else {
                    delim = true;
                }
                sb.append(obj);
            }
        }
        return sb.toString();
    }

    public static <T> String joinList(List<T> collection, char d, int expectedSize) {
        return collection != null && !collection.isEmpty() ? joinIterator(collection.iterator(), d, expectedSize) : "";
    }

    public static int sizeOf(List<?> collection) {
        return (collection == null || collection.isEmpty()) ? 0 : collection.size();
    }
}
