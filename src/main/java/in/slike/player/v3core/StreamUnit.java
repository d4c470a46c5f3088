/*
 * Models one playable stream variant and builds variants from a media JSON object. parseFlavours
 * is the main entry: it turns a "flavors" array, or the older "hls"/"mp4"/"dash" arrays, plus an
 * optional "embed" string, into a map keyed by an integer source type. Each unit holds a
 * primary/DVR URL pair and a separate string used only for source type -2. getURL,
 * switchToSecondary and isLocal all read this shared state, so the live URL depends on usePrimary
 * and sourceType.
 */
package in.slike.player.v3core;

import android.text.TextUtils;

import in.slike.player.v3core.utils.Pair;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreamUnit implements Serializable {

    private static final long serialVersionUID = 7100828512143233558L;
    /**
     * Integer source code set by the parsers, for example 2 for hls, 3 for mp4 and -2 for dai; it
     * also decides which URL getURL returns.
     */
    int sourceType;
    int bitrate;
    /**
     * first is the main URL and second the DVR URL; an empty second makes hasSecondary false.
     */
    Pair<String, String> url;
    String sbitrate;
    String flavor;
    Pair<Integer, Integer> size;
    private boolean usePrimary = true;
    String urlStr = "";
    public String fallbackUrlDai = "";
    public int fallbackUrlSource = -10;

    public StreamUnit() {
        url = Pair.create("", "");
        size = Pair.create(0, 0);
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getFlavor() {
        return flavor;
    }

    public String getSbitrate() {
        return sbitrate;
    }

    public Pair<Integer, Integer> getSize() {
        return size;
    }

    /**
     * Builds a unit from one flavour entry: "url" and "dvr" pass through getURL for prefixing and
     * become the primary and secondary URLs. A bitrate of "800" parses to 800, while "400,800" or
     * a non-numeric value such as "" leaves bitrate at 0.
     */
    private static StreamUnit getStreamObject(JSONObject json, int sourceType) {

        StreamUnit unit = new StreamUnit();

        String urlDvr = getURL(json.optString("dvr", ""), sourceType);
        String url = getURL(json.optString("url", ""), sourceType);
        unit.url = Pair.create(url, urlDvr);
        unit.sbitrate = json.optString("bitrate", "");

        if (unit.sbitrate.contains(",")) {
            unit.bitrate = 0;
        } else {
            try {
                unit.bitrate = Integer.parseInt(unit.sbitrate);
            } catch (NumberFormatException ignored) {
            }
        }

        unit.sourceType = sourceType;

        unit.flavor = json.optString("flavor", "");
        unit.size = Pair.create(json.optInt("width", 0), json.optInt("height", 0));

        return unit;
    }

    private static String getURL(String url, int sourceType) {

        if (sourceType == 0 ||
                sourceType == 6 ||
                TextUtils.isEmpty(url) ||
                url.startsWith("http")) {
            return url;
        }

        return String.format(Locale.getDefault(), "https:%s", url);
    }

    /**
     * Reads an "embed" value shaped as prefix::value and maps the prefix to a source type. The url
     * prefix with vendor_name facebook is tested before plain url, so it yields 10 rather than 11.
     * For "yt::abc" the result is a type 0 unit whose URL stays "abc". A missing key, no "::", an
     * unknown prefix or any exception gives null.
     */
    private static StreamUnit parseEmbedded(JSONObject json) {

        if (json.has("embed")) {

            try {
                String embed = json.optString("embed", "");
                String vendorName = json.optString("vendor_name", "").toLowerCase();

                if (embed.contains("::")) {
                    String[] arr = embed.split("::");
                    if (arr.length > 1) {
                        String embedStr = arr[1];
                        if (arr[0].equalsIgnoreCase("yt")) {
                            return getStreamObject(embedStr, 0);
                        } else if (arr[0].equalsIgnoreCase("dm")) {
                            return getStreamObject(embedStr, 6);
                        } else if (arr[0].equalsIgnoreCase("fb")) {
                            return getStreamObject(embedStr, 10);
                        } else if (arr[0].equalsIgnoreCase("url") && vendorName.equalsIgnoreCase("facebook")) {
                            return getStreamObject(embedStr, 10);
                        } else if (arr[0].equalsIgnoreCase("url")) {
                            return getStreamObject(embedStr, 11);
                        } else if (arr[0].equalsIgnoreCase("viuing")) {
                            return getStreamObject(embedStr, 7);
                        } else if (arr[0].equalsIgnoreCase("ru")) {
                            return getStreamObject(embedStr, 9);
                        } else if (arr[0].equalsIgnoreCase("dai")) {
                            return getStreamObject(embedStr, -2);
                        }
                    }
                }

            } catch (Exception ignored) {
            }
        }

        return null;
    }

    /**
     * Returns null only for null input; otherwise it returns a map, which may be empty. Within
     * "flavors", a later entry of a type replaces an earlier one, except for mp4. The type checks
     * for hls, shls, fhls, dash and mp3 run before the asset-level "at" checks. So in a gif asset
     * an hls entry still goes to key 2, while an mp4 entry goes to -1. Entries matching no branch
     * are dropped.
     */
    public static HashMap<Integer, StreamUnit> parseFlavours(JSONObject json) {

        if (json == null) return null;

        JSONArray flavours = json.optJSONArray("flavors");

        HashMap<Integer, StreamUnit> flavourMap = new HashMap<>();

        if (flavours != null) {
            String pt = json.optString("at", "");
            for (int i = 0, size = flavours.length(); i < size; i++) {
                JSONObject jo = flavours.optJSONObject(i);
                if (jo != null) {

                    StreamUnit unit = null;

                    if (jo.optString("type", "").equalsIgnoreCase("hls")) {
                        unit = getStreamObject(jo, 2);
                        flavourMap.put(2, unit);
                    } else if (jo.optString("type", "").equalsIgnoreCase("shls")) {
                        unit = getStreamObject(jo, 16);
                        flavourMap.put(16, unit);
                    } else if (jo.optString("type", "").equalsIgnoreCase("fhls")) {
                        unit = getStreamObject(jo, 15);
                        flavourMap.put(15, unit);
                    } else if (jo.optString("type", "").equalsIgnoreCase("dash")) {
                        unit = getStreamObject(jo, 1);
                        flavourMap.put(1, unit);
                    } else if (jo.optString("type", "").equalsIgnoreCase("mp3")) {
                        unit = getStreamObject(jo, 5);
                        flavourMap.put(5, unit);
                    } else if (pt.equalsIgnoreCase("gif")) {
                        unit = getStreamObject(jo, -1);
                        flavourMap.put(-1, unit);
                    } else if (pt.equalsIgnoreCase("meme")) {
                        // No put happens here; the common put below, which stores every classified
                        // unit under its own sourceType, is what puts this unit under key 14.
                        unit = getStreamObject(jo, 14);
                    } else if (jo.optString("type", "").equalsIgnoreCase("mp4")) {
                        unit = getStreamObject(jo, 3);
                        // With mp4 bitrates 800, 1200 and 600 in that order, 800 is stored, 1200
                        // replaces it and 600 is skipped; an equal bitrate replaces the stored
                        // unit.
                        StreamUnit oldUnit = flavourMap.get(3);
                        if (oldUnit != null && oldUnit.bitrate > unit.bitrate) { //selecting the highest mp4 bitrate
                            continue;
                        }
                        flavourMap.put(3, unit);
                    }

                    if (unit != null) {
                        flavourMap.put(unit.sourceType, unit);
                    }
                }
            }
        } else {

            // Older form: only the first of hls, mp4 and dash that is present is used. Its first
            // array element is taken as-is, with no https prefix, and the unit's sourceType stays
            // at its default 0.
            if (json.has("hls")) {

                JSONArray arr = json.optJSONArray("hls");

                if (arr != null && arr.length() > 0) {

                    StreamUnit unit = new StreamUnit();

                    try {
                        unit.url = Pair.create(arr.getString(0), "");
                        flavourMap.put(2, unit);
                    } catch (JSONException ignored) {
                    }

                }

            } else if (json.has("mp4")) {

                JSONArray arr = json.optJSONArray("mp4");

                if (arr != null && arr.length() > 0) {

                    StreamUnit unit = new StreamUnit();
                    // Unlike the hls branch, the unit is added before its URL is read, so a
                    // JSONException leaves an entry with an empty URL; the dash branch behaves the
                    // same way.
                    flavourMap.put(3, unit);

                    try {
                        unit.url = Pair.create(arr.getString(0), "");
                    } catch (JSONException ignored) {
                    }

                }
            } else if (json.has("dash")) {

                JSONArray arr = json.optJSONArray("dash");

                if (arr != null && arr.length() > 0) {

                    StreamUnit unit = new StreamUnit();
                    flavourMap.put(1, unit);

                    try {
                        unit.url = Pair.create(arr.getString(0), "");
                    } catch (JSONException ignored) {
                    }
                }
            }
        }

        // The embedded source types (0, 6, 7, 9, 10, 11, -2) never match a flavour key, so this
        // adds an entry rather than replacing one.
        StreamUnit eSource = parseEmbedded(json);
        if (eSource != null) {
            flavourMap.put(eSource.sourceType, eSource);
        }

        return flavourMap;
    }

    public String getURL() {

        String out = "";

        // Source type -2 reads urlStr, set by setUrl or getStreamObjectDai; every other type picks
        // from the pair according to usePrimary.
        if (sourceType != -2)
            out = usePrimary ? url.first : url.second;
        else out = urlStr;

        return out;
    }

    public void setUrl(String url) {
        urlStr = url;
    }

    public boolean hasSecondary() {

        return !TextUtils.isEmpty(url.second);
    }

    public boolean isPrimary() {
        return usePrimary;
    }

    /**
     * Moves to the DVR URL only when flag is true and a secondary exists; flag false, or no
     * secondary, restores the primary.
     */
    public void switchToSecondary(boolean flag) {

        usePrimary = !hasSecondary() || !flag;
    }

    /**
     * Builds a unit from a bare URL and returns null for null input. Unlike the JSON path, it also
     * skips prefixing for types 9 and -2, looks for "http:" or "https:" anywhere in the text, and
     * prefixes even an empty string, giving "https:".
     */
    public static StreamUnit getStreamObject(String url, int sourceType) {

        StreamUnit unit = null;
        if (url != null) {
            unit = new StreamUnit();
            if (sourceType == 0 || sourceType == 9 || sourceType == 6 || sourceType == -2 || url.contains("http:") || url.contains("https:")) {
                unit.url = Pair.create(url, "");
            } else
                unit.url = Pair.create(String.format("https:%s", url), "");

            unit.sourceType = sourceType;
        }
        return unit;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Always yields source type -2 and bases the prefix decision on fallbackUrlSource. The
     * resulting URL goes into url.first, fallbackUrlDai and urlStr, so getURL returns it until
     * setUrl replaces urlStr.
     */
    public static StreamUnit getStreamObjectDai(String url, int fallbackUrlSource) {

        StreamUnit unit = null;
        if (url != null) {
            unit = new StreamUnit();
            if (fallbackUrlSource == 0 || fallbackUrlSource == 9 || fallbackUrlSource == 6 || fallbackUrlSource == -2 || url.contains("http:") || url.contains("https:")) {
                unit.url = Pair.create(url, "");
            } else {
                url = String.format("https:%s", url);
                unit.url = Pair.create(url, "");
            }

            unit.sourceType = -2;
            unit.fallbackUrlDai = url;
            unit.fallbackUrlSource = fallbackUrlSource;
            unit.urlStr = url;

        }
        return unit;
    }

    /**
     * Tests whatever getURL currently returns: urlStr for type -2, otherwise the primary or DVR
     * URL.
     */
    public boolean isLocal() {
        return getURL().startsWith("file://") || getURL().startsWith("content://");
    }
}
