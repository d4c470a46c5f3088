/*
 * Expands a compact JSON description of an HLS stream into text playlists held in memory, then
 * serves them by URL. The constructor fills the lookup tables, then fromJson walks the JSON once.
 * A top-level "v" sets the version. Every other key is a section whose first letter picks the
 * master tag. Each array element becomes one master-playlist line and, when it has a segment count
 * "s" and a URI "u", a media playlist stored in flavours under that URI. getBytes matches a
 * requested URI against the master URL or a flavour key and returns the stored text, or null so
 * the caller can fetch it normally.
 */
package in.slike.player.v3.mfless;

import android.net.Uri;
import android.util.SparseArray;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class will be responsible to convert the manifestless JSON into playable flavours/manifest
 */
public final class HLSManifestLess {


    private JSONObject jsonObject = null;
    /**
     * Picks the templates in baseMap and duMap; version 2 names segments sNN.ts, any other version
     * N.m4s.
     */
    private int VERSION = 2;
    /**
     * Maps a section letter to the tag that begins its master-playlist line.
     */
    private final Map<Character, String> TAGMAP = new HashMap<>();
    private final Map<String, Character> KEYMAP = new HashMap<>();
    /**
     * Maps a one-letter JSON key to the HLS attribute name written in master lines; letters not
     * found here are dropped.
     */
    private final Map<Character, String> MAPKEY = new HashMap<>();
    /**
     * Letters whose values are written in double quotes.
     */
    private final List<Character> USEQUOTES = new ArrayList<>();
    /**
     * Media-playlist header per version; its %d receives the target duration.
     */
    private final SparseArray<String> baseMap = new SparseArray<>();
    /**
     * EXTINF duration format per version: six decimals for 2, three for 3.
     */
    private final SparseArray<String> duMap = new SparseArray<>();
    private String master = null;
    /**
     * Maps each flavour's URI to its generated media playlist; it is rebuilt on each fromJson
     * call.
     */
    private HashMap<String, String> flavours;
    private String masterURL = "";
    private int code;

    public HLSManifestLess(JSONObject unzip, Uri parent) {
        init();
        masterURL = parent.toString();
        // The parent URI's hash is kept as this object's hashCode, so instances built for the same
        // URI hash alike.
        code = parent.hashCode();
        jsonObject = unzip;
        parse();
    }

    /**
     * With fileCompareOnly, only the text from the last '/' onward is compared, ignoring case, and
     * any two names that both begin with "/master" match. Example: "/master_720.m3u8" and
     * "/master.m3u8" match. A string with no '/' makes substring throw.
     */
    private boolean conpare(String s1, String s2, boolean fileCompareOnly) {

        if (!fileCompareOnly)
            return s1.equalsIgnoreCase(s2);
        else {

            String f1 = s1.substring(s1.lastIndexOf('/'));
            String f2 = s2.substring(s2.lastIndexOf('/'));

            if (f1.equalsIgnoreCase(f2))
                return true;
            else if (f1.startsWith("/master") && f2.startsWith("/master"))
                return true;
            else return false;
        }
    }

    /**
     * Entries that are not integers read as -1, so they never match a segment number of 0 or more.
     */
    private boolean findInArray(JSONArray refArray, int value) {
        if (refArray == null)
            return false;
        int size = refArray.length();
        for (int i = 0; i < size; ++i) {
            int next = refArray.optInt(i, -1);
            if (next == value) {
                return true;
            }
        }
        return false;
    }

    private String fromJson(JSONObject inputJsonObject) {
        if (inputJsonObject == null)
            return null;

        Iterator<String> keys = inputJsonObject.keys();
        flavours = new HashMap<>();

        StringBuilder manifest = new StringBuilder();
        // The header "#EXTM3U\n\n" is 9 characters long, which is why media lines are inserted at
        // index 9: they land right after the header and before all stream lines, each new one
        // ahead of earlier ones.
        manifest.append("#EXTM3U\n\n");
        JSONObject child;
        while (keys.hasNext()) {
            String key = keys.next();

            // The version only affects flavours generated after this key in the iteration.
            if (key.equalsIgnoreCase("v")) {
                VERSION = inputJsonObject.optInt(key, 2);
                continue;
            }

            JSONArray refArray = inputJsonObject.optJSONArray(key);
            if (refArray == null)
                continue;

            int size = refArray.length();
            for (int i = 0; i < size; ++i) {
                child = refArray.optJSONObject(i);
                if (child != null) {
                    // A media playlist needs both a segment count and a URI; master lines are
                    // built either way.
                    if (child.has("s") && child.has("u")) {
                        String flv = getFlavour(child, VERSION);
                        String inputurl = child.optString("u");
                        flavours.put(inputurl, flv);
                    }

                    String masterLine = getMasterLine(child, key.charAt(0));
                    if (masterLine == null)
                        continue;
                    // Media lines go to the top of the playlist; stream and I-frame lines are
                    // appended in iteration order.
                    if (masterLine.startsWith("#EXT-X-MEDIA:TYPE"))
                        manifest.insert(9, masterLine + "\n");
                    else manifest.append(masterLine);
                }
            }
        }

        master = manifest.toString();

        return null;
    }

    /**
     * Example: version 2, d=6, s=2 and m={"6.0":[0],"4.5":[1]} give the header with
     * TARGETDURATION:6, then "#EXTINF:6.000000," with s00.ts and "#EXTINF:4.500000," with s01.ts,
     * then #EXT-X-ENDLIST. Version 3 instead writes 1.m4s and 2.m4s with three decimals.
     */
    private String getFlavour(JSONObject metaInfo, int version) {
        long d = metaInfo.optLong("d", 0);
        StringBuilder manifest = new StringBuilder();
        BigDecimal timecode;

        manifest.append(String.format(Locale.getDefault(), baseMap.get(version), d));
        int segmentsCount = metaInfo.optInt("s", 0);

        JSONObject innerTimeMap = metaInfo.optJSONObject("m");
        // Segment numbers start at 0 for the duration lookup, while .m4s names start at 1.
        for (int i = 0; i < segmentsCount; ++i) {
            timecode = getTimecode(i, innerTimeMap);
            String duration = String.format(Locale.getDefault(), duMap.get(version), timecode);
            String url;
            manifest.append("#EXTINF:").append(duration).append(",\n");
            if (version == 2) {
                url = String.format(Locale.getDefault(), "s%02d.ts", i);
            } else {
                url = String.valueOf(i + 1) + ".m4s";
            }

            manifest.append(url).append("\n");
        }
        manifest.append("#EXT-X-ENDLIST\n");

        return manifest.toString();
    }

    /**
     * Builds "TAG:KEY=value,..." from the first letter of each key, skipping unknown letters and
     * empty values. In the 'f' section the URI is kept out of the attributes and written on the
     * next line. Example: {"b":"800000","r":"640x360","u":"a/i.m3u8"} gives
     * "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360" then "a/i.m3u8", with attributes in
     * key iteration order. It returns null when no attribute survives, so the caller skips that
     * element.
     */
    private String getMasterLine(JSONObject masterJSON, Character sectionKey) {
        if (masterJSON == null)
            return null;

        String prefix = TAGMAP.get(sectionKey);
        String manifestKey;
        String value;
        char key;
        boolean canAppendComma;

        StringBuilder masterLineBuilder = new StringBuilder();
        Iterator<String> keys = masterJSON.keys();
        String frameUri = null;


        while (keys.hasNext()) {
            String inputKey = keys.next();

            key = inputKey.charAt(0);

            if (sectionKey == 'f' && key == 'u')
                manifestKey = null;
            else manifestKey = MAPKEY.get(key);

            value = masterJSON.optString(inputKey, "");

            if (key == 'u')
                frameUri = value;

            canAppendComma = !value.isEmpty() && manifestKey != null;

            if (canAppendComma) {
                masterLineBuilder.append(manifestKey).append("=");
                if (USEQUOTES.contains(key)) {
                    masterLineBuilder.append("\"").append(value).append("\"");
                } else {
                    masterLineBuilder.append(value);
                }
            }

            if (canAppendComma) {
                masterLineBuilder.append(",");
            }
        }


        int length = masterLineBuilder.length();

        if (length > 0) {
            // Removes the trailing comma left by the last attribute.
            masterLineBuilder.deleteCharAt(length - 1);

            if (sectionKey == 'f') {
                masterLineBuilder.append("\n").append(frameUri);
            }

            masterLineBuilder.insert(0, prefix);

            masterLineBuilder.append("\n");

            return masterLineBuilder.toString();
        }
        return null;
    }

    /**
     * The "m" object maps duration strings to arrays of segment numbers; the first key whose array
     * holds the segment gives its duration. If none does, the default is used: the text under key
     * "0" if present, else 0.0. A non-numeric key makes BigDecimal throw NumberFormatException.
     */
    private BigDecimal getTimecode(int segmentNum, JSONObject innerObject) {
        if (innerObject == null)
            return new BigDecimal(0);
        BigDecimal defaultValue = new BigDecimal(innerObject.optString("0", "0.0")), timecode = defaultValue;
        Iterator<String> keys = innerObject.keys();

        while (keys.hasNext()) {
            String val = keys.next();
            JSONArray refArray = innerObject.optJSONArray(val);

            if (findInArray(refArray, segmentNum)) {
                timecode = new BigDecimal(val);
                break;
            }
        }


        return timecode;
    }


    private void init() {
        TAGMAP.put('f', "#EXT-X-STREAM-INF:");
        TAGMAP.put('m', "#EXT-X-MEDIA:");
        TAGMAP.put('i', "#EXT-X-I-FRAME-STREAM-INF:");

        USEQUOTES.add('C');
        USEQUOTES.add('u');
        USEQUOTES.add('n');
        USEQUOTES.add('g');
        USEQUOTES.add('c');
        USEQUOTES.add('a');

        KEYMAP.put("TYPE", 't');
        KEYMAP.put("URI", 'u');
        KEYMAP.put("GROUP-ID", 'g');
        KEYMAP.put("NAME", 'n');
        KEYMAP.put("AUTOSELECT", 'A');
        KEYMAP.put("CHANNELS", 'C');
        KEYMAP.put("BANDWIDTH", 'b');
        KEYMAP.put("CODECS", 'c');
        KEYMAP.put("AVERAGE-BANDWIDTH", 'B');
        KEYMAP.put("RESOLUTION", 'r');
        KEYMAP.put("AUDIO", 'a');

        MAPKEY.put('t', "TYPE");
        MAPKEY.put('u', "URI");
        MAPKEY.put('g', "GROUP-ID");
        MAPKEY.put('n', "NAME");
        MAPKEY.put('A', "AUTOSELECT");
        MAPKEY.put('C', "CHANNELS");
        MAPKEY.put('b', "BANDWIDTH");
        MAPKEY.put('c', "CODECS");
        MAPKEY.put('B', "AVERAGE-BANDWIDTH");
        MAPKEY.put('r', "RESOLUTION");
        MAPKEY.put('a', "AUDIO");


        duMap.put(2, "%.6f");
        duMap.put(3, "%.3f");

        baseMap.put(2, "#EXTM3U\n" +
                "#EXT-X-VERSION:3\n" +
                "#EXT-X-MEDIA-SEQUENCE:0\n" +
                "#EXT-X-ALLOW-CACHE:YES\n" +
                "#EXT-X-TARGETDURATION:%d\n");

        baseMap.put(3, "#EXTM3U\n" +
                "#EXT-X-VERSION:6\n" +
                "#EXT-X-TARGETDURATION:%d\n" +
                "#EXT-X-PLAYLIST-TYPE:VOD\n" +
                "#EXT-X-MAP:URI=\"init.mp4\"\n");
    }

    private void parse() {
        fromJson(jsonObject);
    }

    /**
     * return byte content for responding, if null is returned then original method is called
     */
    public byte[] getBytes(DataSpec dataSpec) {
        // The master is checked first, by file name only; flavours match when the requested URL
        // contains the flavour's URI. If several keys match, HashMap iteration order decides which
        // one wins. Text is encoded with the platform default charset.
        String urlOfDataSpec = dataSpec.uri.toString();
        if (conpare(urlOfDataSpec, masterURL, true)) {
            return master.getBytes();
        } else {
            for (HashMap.Entry<String, String> en : flavours.entrySet()) {
                if (urlOfDataSpec.contains(en.getKey())) {
                    return en.getValue().getBytes();
                }
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        return code;
    }

    /**
     * Computes every segment's duration at once with the same first-matching-key lookup, leaving
     * unmatched segments at the default.
     */
    private BigDecimal[] getTimecode(JSONObject innerObject, int segmentsCount) {

        BigDecimal defaultValue = new BigDecimal(innerObject.optString("0", "0.0f"));
        BigDecimal[] timecodeArray = new BigDecimal[segmentsCount];

        for (int i = 0; i < segmentsCount; ++i) {
            Iterator<String> keys = innerObject.keys();
            BigDecimal timecode = defaultValue;
            boolean found = false;

            while (keys.hasNext()) {
                String val = keys.next();
                JSONArray refArray = innerObject.optJSONArray(val);

                if (findInArray(refArray, i)) {
                    timecode = new BigDecimal(val);
                    found = true;
                    break;
                }
            }

            if (!found) {
                timecodeArray[i] = defaultValue;
            } else {
                timecodeArray[i] = timecode;
            }
        }

        return timecodeArray;
    }

}
