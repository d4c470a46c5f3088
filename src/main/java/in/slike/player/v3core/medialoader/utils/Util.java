/*
 * Static helpers that build an MD5 hex key from a text and a UTF-8 form-encoded query string from
 * a map.
 */
package in.slike.player.v3core.medialoader.utils;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

/** Hashing and URL helpers of the media loader. */
public final class Util {
    private Util() {}

    /** Hex MD5 of the text. */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            // The 16-byte digest prints as 32 lowercase hex characters. %02x writes a negative
            // byte as its unsigned value, so -1 prints as ff.
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    /** The map as a URL query string, "k1=v1&k2=v2", keys and values encoded. */
    public static String urlEncodeUTF8(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : map.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                // Pairs follow the map's iteration order, and spaces encode as +, so {a: "x y"}
                // gives a=x+y. If encoding throws, the loop stops and the pairs built so far are
                // returned.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }
}
