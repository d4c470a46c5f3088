/*
 * Holds the metadata of one media item together with its playable flavours, which are `StreamUnit`
 * objects keyed by an integer stream-type code. A `Stream` is built either from a `MediaConfig`
 * (`createStream`) or from a JSON response (`parseStream`). When `parseStream` gets no JSON and
 * the stream has no flavours yet, it starts an asynchronous load through `ConfigLoader`, and a
 * static map of in-flight ids keeps that to one load per id at a time. Playback picks a flavour
 * through `getVideoType`: a type from the user config comes first, then the player config's
 * preferred type, then a fixed priority list. The simulive fields supply the server-time URL and
 * the start and end times that `updateLiveStatusForSimulive` compares to produce a
 * `LiveStatusMDO`.
 */
package in.slike.player.v3core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PlayerConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.mdos.SlikeMediaPreview;
import in.slike.player.v3core.medialoader.utils.Util;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Stream implements Serializable {
    /**
     * Fixed so that serialized instances stay readable across builds as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 7000828512143233568L;
    /**
     * Static, so it is shared by every `Stream` and is not part of serialized state. A key present
     * here means a load for that stream id is in flight, and `parseStream` skips starting another.
     */
    private static ConcurrentHashMap<String, String> dnldrMap = new ConcurrentHashMap();
    String id;
    String kid = "";
    String name;
    String desc;
    String meta;
    String link;
    String category;
    String subcategory;
    String image;
    String thumb;
    String poster;
    String source;
    String published_on;
    String updated_on;
    long lastUpdated;
    String tags;
    /**
     * Milliseconds; `parseStream` converts the JSON seconds value.
     */
    long duration;
    String vendor;
    String vendor_name;
    String wave;
    /**
     * Set to 1 to mark live, by `createStream` for DAI or live type-2 configs and by `parseStream`
     * for simulive streams.
     */
    int isLive;
    boolean prime;
    int audioOnly;
    String gca;
    String gcb;
    String language;
    private boolean intl = false;
    private String evtUrl = "";
    private String daiId;
    String hurl = "";
    boolean enc = false;
    String aurl = "";
    String keyiv = "";
    /**
     * Mid-roll positions in milliseconds, converted by `parseMidRollArray`.
     */
    long arrMidRoll[];
    HashMap<String, Ads> ads;
    String ss = "";
    String ts = "";
    int accessType = 0;

    String hs = "";

    private LiveStatusMDO liveStatusMDO;

    private ArrayList<Chapters> chapters;
    boolean isDirtySS = false;
    boolean isMediaPlayed = false;
    boolean isMediaNFP = false;
    /**
     * Keyed by stream-type code; `getVideoType` chooses which key is played.
     */
    HashMap<Integer, StreamUnit> streams = new HashMap<>();
    private boolean simuliveDataParsed;
    private SlikeSimuliveConfig simuliveConfig = null;
    private boolean daiFallback = false;

    // time taken to parse the stream, see getLoadTime
    long lsdlt = 0;

    {
        // The instance initializer runs for every construction, so `ads` and `chapters` start out
        // as empty collections rather than null.
        ads = new HashMap<>();
        chapters = new ArrayList<>();
    }

    private boolean simulive;
    private String simuliveId;
    private String playingSlikeId; // slike id that is currently being played

    private SlikeMediaPreview slikeMediaPreview;

    /// createStream from config.
    public static Stream createStream(MediaConfig config) {
        // Builds a stream with exactly one flavour, stored under the config's stream type.
        Stream stream = new Stream();
        stream.name = config.getTitle();
        stream.id = config.getId();
        // The `ss` value is derived from the id at creation; `ts` starts out empty.
        stream.ss = CoreUtilsBase.getSSID(stream.id);
        stream.ts = "";

        StreamUnit streamUnit;

        // The DAI case needs both a non-empty TPID and stream type -2. The TPID becomes the DAI
        // id, the stream is marked live, and the unit comes from the DAI factory instead of the
        // plain constructor.
        if (!TextUtils.isEmpty(config.getTPID()) && config.getStreamType() == -2) {
            stream.setDaiId(config.getTPID());
            stream.isLive = 1;
            streamUnit = StreamUnit.getStreamObjectDai("", -10);
        } else {
            streamUnit = new StreamUnit();
        }

        // A type-2 config flagged live also marks the stream live, even outside the DAI case.
        if(config.getStreamType() == 2 && config.isLive()){
            stream.isLive = 1;
        }

        // A non-empty URL is preferred; otherwise the TPID is stored as the URL. The second half
        // of the pair is always empty here.
        if (!TextUtils.isEmpty(config.getURL()))
            streamUnit.url = Pair.create(config.getURL(), "");
        else
            streamUnit.url = Pair.create(config.getTPID(), "");

        // Using the config's stream type as the key lets `getVideoType` find it. For example, type
        // 2 is stored under key 2 and is then returned through the fixed-order check for 2.
        stream.streams.put(config.getStreamType(), streamUnit);
        return stream;
    }

    /**
     * Replaces the chapter list only when a non-empty `chapters` array is present. A missing or
     * empty array leaves the current list untouched.
     */
    private static void parseChapters(JSONObject json, Stream stream) {

        if (json == null)
            return;

        try {
            JSONArray chapterArray = json.optJSONArray("chapters");
            if(chapterArray != null && chapterArray.length() > 0) {

                ArrayList<Chapters> chaptersArrayList = new ArrayList<>();

                for (int i = 0; i < chapterArray.length(); i++) {
                    // A non-object entry gives null here, and the next call throws. The catch then
                    // abandons the whole array, not just that entry.
                    JSONObject chapterObject = chapterArray.optJSONObject(i);
                    Chapters chaptersModel = new Chapters();
                    chaptersModel.setId(chapterObject.optString("id"));
                    chaptersModel.setUrl(chapterObject.optString("url"));
                    chaptersModel.setTitle(chapterObject.optString("title"));
                    chaptersModel.setDescription(chapterObject.optString("description"));
                    chaptersModel.setImage(chapterObject.optString("image"));
                    chaptersModel.setSt(chapterObject.optString("st"));
                    chaptersModel.setEt(chapterObject.optString("et"));
                    chaptersModel.setTags(chapterObject.optString("tags"));
                    chaptersArrayList.add(chaptersModel);
                }

                stream.setChapters(chaptersArrayList);
            }
        } catch (Exception ignored) {
            // on malformed data the existing chapters are kept
        }
    }

    /**
     * Converts seconds to milliseconds, e.g. [30, 90] becomes [30000, 90000]. It returns null when
     * the key is absent and an empty array when the JSON array is empty.
     */
    private static long[] parseMidRollArray(JSONObject jsonObject) {
        JSONArray arrMidRoll = jsonObject.optJSONArray("midroll_arr");
        long[] arrValues = null;
        if (arrMidRoll != null) {
            arrValues = new long[arrMidRoll.length()];

            for (int i = 0; i < arrMidRoll.length(); i++) {
                // `optLong` yields 0 for a non-numeric entry, so that slot becomes a mid-roll at 0
                // ms.
                arrValues[i] = arrMidRoll.optLong(i) * 1000;
            }
        }
        return arrValues;
    }

    /**
     * Does nothing without a player config. Missing `imagereel` data, or any exception, switches
     * the player config to preview mode 2 instead of attaching a preview.
     */
    private static void parsePreview(JSONObject json, Stream stream) {
        ConfigLoader loader = null;
        PlayerConfig config = null;
        try {
            loader = ConfigLoader.get();
            config = loader.getPlayerConfig();
            if (config == null)
                return;

            if (json.has("imagereel")) {
                SlikeMediaPreview preview = new SlikeMediaPreview();
                ArrayList<Integer> timeCounts = new ArrayList<>();
                JSONObject imageReel = json.optJSONObject("imagereel");
                if (imageReel != null) {
                    // Defaults are an 8x8 grid of 160x90 thumbnails when the keys are missing.
                    preview.setColumns(imageReel.optInt("rc", 8));
                    preview.setRows(imageReel.optInt("rr", 8));
                    preview.setThumbHight(imageReel.optInt("th", 90));
                    preview.setThumbWidth(imageReel.optInt("tw", 160));
                    // Total slices are columns times rows, e.g. 64 with the defaults, and are read
                    // from the same keys and defaults as the grid.
                    preview.setTotalSlices(imageReel.optInt("rc", 8) * imageReel.optInt("rr", 8));
                    if (imageReel.has("tc")) {
                        JSONArray arrMidRoll = imageReel.optJSONArray("tc");
                        if (arrMidRoll != null) {
                            preview.setTotalTiledImages(arrMidRoll.length());
                            for (int i = 0; i < arrMidRoll.length(); i++) {
                                // Time counts arrive as decimals and are rounded, e.g. 12.6
                                // becomes 13. A non-numeric entry makes `getDouble` throw, which
                                // lands in the catch and sets preview mode 2.
                                timeCounts.add((int) Math.round(arrMidRoll.getDouble(i)));
                            }
                        }
                        // An empty `tc` array returns before the preview is attached, so the
                        // stream keeps its previous preview, if any.
                        if (timeCounts.isEmpty())
                            return;
                        preview.setTimeCounts(timeCounts);
                    }
                    stream.setSlikeMediaPreview(preview);
                }
            } else
                config.setPreviewMode(2);
        } catch (Exception e) {
            if (config != null)
                config.setPreviewMode(2);
            if (ConfigLoader.showLogs)
                Log.d("preview", "Exception in parsePreview :: " + e.getMessage());
        }
    }

    /**
     * There are three outcomes. With no JSON, no flavours and an id, it starts a remote load and
     * returns the same unfilled stream at once. With no JSON otherwise, it reports a 404 error and
     * returns null. With JSON, it returns either a stream already known to `ConfigLoader` for that
     * `_id` or this stream, filled from the JSON.
     */
    public static Stream parseStream(Stream stream, IMediaStatus mediaStatus, JSONObject json, long start, IStreamListener listener) {

        if (stream != null && json == null && stream.streams.isEmpty() && !TextUtils.isEmpty(stream.id)) {
            // only one load per id at a time
            if (!dnldrMap.containsKey(stream.id)) {
                dnldrMap.put(stream.id, "uploading");
                String finalSlikeId = stream.id;
                ConfigLoader.get().loadStream(stream, mediaStatus, finalSlikeId, new IStreamListener() {
                    @Override
                    public void onStreamLoaded(Stream st, SAException e) {
                        // The caller's listener gets the loaded stream or the error before the id
                        // is released.
                        if (listener != null) listener.onStreamLoaded(st,e);
                        // The id is freed only on the single-stream callback; the list
                        // callback never removes it, so after that path later calls for this id
                        // skip the load.
                        dnldrMap.remove(finalSlikeId);
                    }

                    @Override
                    public void onStreamLoaded(ArrayList list, SAException e) {
                        // List results are passed to `StreamListenerNotifier` rather than to the
                        // caller's listener.
                        StreamListenerNotifier.notifyStreamListError(this,list,e);
                    }

                });
            }

            // Returned unfilled whether or not a load was started; the data arrives later through
            // the listener.
            return stream;
        }

        if (json == null) {
            if (listener != null) listener.onStreamLoaded((Stream) null, new SAException("Empty json", 404));
            return null;
        }
        // A stream already held by `ConfigLoader` under this `_id` wins over the JSON. The
        // listener then receives a null stream with a 404 error while the cached stream is
        // returned, so callers should use the return value in this case.
        Stream existingStream = ConfigLoader.get().getStream(json.optString("_id"));

        if(existingStream != null){
            if(listener!=null)
                listener.onStreamLoaded((Stream) null, new SAException("Empty json", 404));
            return existingStream;
        }
        if(stream == null)
            stream = new Stream();

        stream.id = json.optString("_id", "");
        stream.kid = json.optString("_kid", "");
        stream.ts = "";
        // HTML entities in name and description are decoded after reading.
        stream.name = stream.name = json.optString("name", "");
        stream.name = stream.name = CoreUtilsBase.decodeHtml(stream.name);
        stream.desc = stream.desc = json.optString("description", "");
        stream.desc = stream.desc = CoreUtilsBase.decodeHtml(stream.desc);

        stream.link = json.optString("link", "");
        stream.category = json.optString("category", "");
        stream.subcategory = json.optString("subcategory", "");
        stream.language = json.optString("language", "");

        stream.image = json.optString("image", "");

        // A value without an `http` prefix, such as one starting with `//`, gets `https:`
        // prepended. Values starting with either `http` or `https` are kept as they are.
        if (!TextUtils.isEmpty(stream.image) && !stream.image.startsWith("http"))
            stream.image = "https:" + stream.image;

        stream.thumb = json.optString("thumb", "");
        if (!TextUtils.isEmpty(stream.thumb) && !stream.thumb.startsWith("http"))
            stream.thumb = "https:" + stream.thumb;
        stream.poster = json.optString("poster", "");
        if (!TextUtils.isEmpty(stream.poster) && !stream.poster.startsWith("http"))
            stream.poster = "https:" + stream.poster;
        stream.wave = json.optString("wave", "");
        if (!TextUtils.isEmpty(stream.wave) && !stream.wave.startsWith("http"))
            stream.wave = "https:" + stream.wave;

        stream.vendor_name = json.optString("vendor_name", "");
        stream.meta = json.optString("meta", "");
        stream.source = json.optString("source", "");
        stream.published_on = json.optString("published_on", "");
        stream.updated_on = json.optString("updated_on", "");
        stream.tags = json.optString("tags", "");
        // Seconds may be fractional, e.g. 12.5 becomes 12500 ms, and a missing value gives 0.
        stream.duration = (long) (json.optDouble("duration", 0) * 1000);
        stream.vendor = json.optString("vendor", "");
        stream.isLive = json.optInt("isLive");
        // Any non-zero `isPrime` counts as prime; the same rule turns `intl` into a boolean below.
        stream.prime = json.optInt("isPrime") != 0;
        stream.audioOnly = json.optInt("audioOnly", 0);
        stream.gca = json.optString("gca", "");
        stream.gcb = json.optString("gcb", "");
        stream.intl = json.optInt("intl", 0) != 0;
        stream.evtUrl = json.optString("evturl", "");
        stream.hurl = json.optString("hurl", "");
        stream.accessType = json.optInt("access", 0);
        stream.enc = json.optBoolean("encrypt", false);
        stream.aurl = json.optString("auth", "");
        // Stored as the object's JSON text. `hasHS` and `removeHs` work on this string.
        if (json.has("hs"))
            stream.hs = Objects.requireNonNull(json.optJSONObject("hs")).toString();

        // Old flavours are cleared so that a reused stream cannot keep types that the new JSON
        // lacks.
        if (!stream.streams.isEmpty())
            stream.streams.clear();

        // Only filled when unset, so a value set earlier through `setArrMidRoll` survives a
        // reparse.
        if (stream.arrMidRoll == null) {
            stream.arrMidRoll = parseMidRollArray(json);
        }

        // `parseFlavours` may return null, in which case the stream ends with no flavours and
        // `isMediaExists` is false.
        HashMap<Integer, StreamUnit> streams = StreamUnit.parseFlavours(json);
        if (streams != null)
            stream.streams.putAll(streams);

        // parse stream specific chapters
        parseChapters(json, stream);
        // parse preview images
        parsePreview(json, stream);


        stream.lsdlt = System.currentTimeMillis() - start;
        // The listener is notified before the simulive check below, so it can see `isLive` before
        // it is forced to 1.
        if (listener != null)
            listener.onStreamLoaded(stream, null);

        // Simulive streams are always treated as live.
        if (stream.isSimulive())
            stream.isLive = 1;

        return stream;
    }

    private void resetSimuLive() {
        setSimulive(false);
        setPlayingSlikeId("");
        setSimuliveId("");
        setSimuliveDataParsed(false);
        setSimuliveConfig(null);
    }

    public int getAccessType() {
        return accessType;
    }

    public HashMap<String, Ads> getAds() {
        return ads;
    }

    // a non-empty array from the config takes precedence
    public long[] getArrMidRoll() {
        // A non-empty mid-roll array in the global config overrides the stream's own. An empty or
        // null config array falls back to the parsed one.
        if (ConfigLoader.get().getConfig().arrMidRoll != null && ConfigLoader.get().getConfig().arrMidRoll.length != 0)
            return ConfigLoader.get().getConfig().arrMidRoll;
        return arrMidRoll;
    }

    public int getAudioOnly() {
        return audioOnly;
    }

    public String getAurl() {
        return aurl;
    }

    public String getCategory() {
        return category;
    }

    public Chapters getChapterById(String chapterID) {
        // A linear search by chapter id. It returns null for an empty id, an empty list or no
        // match.
        if (!TextUtils.isEmpty(chapterID) && chapters != null && chapters.size() > 0) {
            for (Chapters chapters : chapters
            ) {
                if (chapterID.equals(chapters.getId())) {
                    return chapters;
                }
            }
        }
        return null;
    }

    public void getCurrentServerTime(IGenericListener listener) {
        // Fetches the time from the server only for a simulive stream whose config has a
        // server-time URL. Every other case, including a request error, reports the local time in
        // seconds with error 11000. On success the raw response string is passed as the data.
        if (simulive && simuliveConfig != null && !TextUtils.isEmpty(simuliveConfig.getServerTime())) {

            Request request = Volley.get().getStringRequest(simuliveConfig.getServerTime(),
                    response -> listener.onLoaded(response, null),
                    error -> listener.onLoaded(System.currentTimeMillis() / 1000, new SAException(11000)));

            // The request is tagged with the MD5 of its URL, so requests for the same URL share a
            // tag in the queue.
            request.setTag(Util.getMD5(simuliveConfig.getServerTime()));
            Volley.get().addToRequestQueue(request);

        } else
            listener.onLoaded(System.currentTimeMillis() / 1000, new SAException(11000));
    }

    public String getDaiId() {
        return daiId;
    }

    public String getDesc() {
        return desc;
    }

    public long getDuration() {
        return duration;
    }

    public String getEvtUrl() {
        return evtUrl;
    }

    public String getGca() {
        return gca;
    }

    public String getGcb() {
        return gcb;
    }

    public String getHs() {
        return hs;
    }

    public String getHurl() {
        return hurl;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getIsLive() {
        return isLive;
    }

    public String getKeyiv() {
        return keyiv;
    }

    public String getLanguage() {
        return language;
    }

    public String getLink() {
        return link;
    }

    public LiveStatusMDO getLiveStatusMDO() {
        return liveStatusMDO;
    }

    /// internal loadtime
    public long getLoadTime() {
        return lsdlt;
    }

    public String getMeta() {
        return meta;
    }

    public String getName() {
        return name;
    }

    public String getPlayingSlikeId() {
        return playingSlikeId;
    }

    public String getPoster() {
        return poster;
    }

    public boolean getPrime() {
        return prime;
    }

    public String getPublished_on() {
        return published_on;
    }

    public SlikeSimuliveConfig getSimuliveConfig() {
        return simuliveConfig;
    }

    public String getSimuliveId() {
        return simuliveId;
    }

    public SlikeMediaPreview getSlikeMediaPreview() {
        return slikeMediaPreview;
    }

    public String getSource() {
        return source;
    }

    public HashMap<Integer, StreamUnit> getStreams() {
        return streams;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getTags() {
        return tags;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUpdated_on() {
        return updated_on;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    /**
     * Iterates a `HashMap`, so the order is unspecified. It starts with the first entry and then
     * takes the last visited unit whose bitrate is at least `brInternal`. For example, with
     * bitrates 500, 1000 and 2000 and a request of 800, either 1000 or 2000 may come back. A value
     * of 0 or less returns the first entry visited, and an empty map returns null.
     */
    public StreamUnit getVideo(int brInternal) {
        StreamUnit unit = null;
        for (Map.Entry<Integer, StreamUnit> entry : streams.entrySet()) {
            StreamUnit str = entry.getValue();
            if (unit == null)
                unit = str;
            if (brInternal > 0 && str.bitrate >= brInternal) {
                unit = str;
            }
        }

        return unit;
    }

    @Deprecated
    public int getVideoType() {
        // Equivalent to `getVideoType(null)`, so only the player config and the fixed order apply.
        return getVideoType(null);
    }

    public String getWave() {
        return wave;
    }

    public boolean hasChapters(String chapterID) {
        // Same search as `getChapterById`, reduced to a yes/no answer.
        if (!TextUtils.isEmpty(chapterID) && chapters != null && chapters.size() > 0) {
            for (Chapters chapters : chapters
            ) {
                if (chapterID.equals(chapters.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasHS() {
        return !TextUtils.isEmpty(hs);
    }

    public boolean isAdExists() {
        return !ads.isEmpty();
    }

    public boolean isDaiFallback() {
        return daiFallback;
    }

    public boolean isEnc() {
        return enc;
    }

    public boolean isIntl() {
        return intl;
    }

    public boolean isMediaExists() {
        return !streams.isEmpty();
    }

    public boolean isSimulive() {
        return simulive;
    }

    public boolean isSimuliveDataParsed() {
        return simuliveDataParsed;
    }

    public void removeHs() {
        // Clearing to empty makes `hasHS` return false.
        this.hs = "";
    }

    public void setArrMidRoll(long[] arrMidRoll) {
        this.arrMidRoll = arrMidRoll;
    }

    public void setChapters(ArrayList<Chapters> chapters) {
        this.chapters = chapters;
    }

    public void setDaiFallback(boolean daiFallback) {
        this.daiFallback = daiFallback;
    }

    public void setDaiId(String daiId) {
        this.daiId = daiId;
    }

    public void setLiveStatusMDO(LiveStatusMDO liveStatusMDO) {
        this.liveStatusMDO = liveStatusMDO;
    }

    public void setPlayingSlikeId(String playingSlikeId) {
        this.playingSlikeId = playingSlikeId;
    }

    public void setSimulive(boolean simulive) {
        this.simulive = simulive;
    }

    public void setSimuliveConfig(SlikeSimuliveConfig simuliveConfig) {
        this.simuliveConfig = simuliveConfig;
    }

    public void setSimuliveDataParsed(boolean simuliveDataParsed) {
        this.simuliveDataParsed = simuliveDataParsed;
    }

    public void setSimuliveId(String simuliveId) {
        this.simuliveId = simuliveId;
    }

    public void setSlikeMediaPreview(SlikeMediaPreview slikeMediaPreview) {
        this.slikeMediaPreview = slikeMediaPreview;
    }

    public void updateLiveStatusForSimulive(IGenericListener iGenericListener) {

        // When the stream is not simulive or has no simulive config, nothing happens and the
        // listener is never called.
        if (this.isSimulive() && this.simuliveConfig != null) {

            // A one-element array, because the anonymous listener cannot assign a captured local
            // variable.
            final int[] iDmnStatus = {0};
            this.getCurrentServerTime(new IGenericListener() {
                @Override
                public void onLoaded(Object data, SAException e) {

                    // Local time in seconds is the fallback. A successful response must parse as a
                    // whole number of seconds; otherwise the local value stays.
                    long lServerTime = System.currentTimeMillis() / 1000;
                    if (e == null) {
                        try {
                            lServerTime = Long.parseLong(data.toString());
                        } catch (Exception ignored) {
                        }
                    }

                    // -1 = not started yet, 1 = running, 0 = ended
                    if ((simuliveConfig.getStartTime() - lServerTime) > 0) {
                        // For example, with start 1000, end 2000 and server time 500, the status
                        // is -1. At 1500 it is 1, and at 2000 it is 0, because the end comparison
                        // requires a strictly positive difference.
                        iDmnStatus[0] = -1;
                    } else if ((simuliveConfig.getEndTime() - lServerTime) > 0) {
                        iDmnStatus[0] = 1;
                    } else {
                        iDmnStatus[0] = 0;
                    }

                    LiveStatusMDO liveStatusMDO = new LiveStatusMDO(iDmnStatus[0], simuliveConfig.getStartTime());
                    // The status is stored on the stream before the listener is told, so
                    // `getLiveStatusMDO` already reflects it inside the callback.
                    setLiveStatusMDO(liveStatusMDO);

                    if (iGenericListener != null)
                        iGenericListener.onLoaded(liveStatusMDO, null);
                }
            });
        }
    }

    public int getVideoType(MediaConfig userdefconfig) {

        // -10 is the "no playable type" result, returned at once for an empty map.
        if (streams.isEmpty())
            return -10;

        // A user-requested type is honoured only when it is not -10 and a flavour exists for it;
        // otherwise selection falls through.
        if (userdefconfig != null && userdefconfig.getStreamType() != -10
                && streams.containsKey(userdefconfig.getStreamType()))
            return userdefconfig.getStreamType();

        PlayerConfig config = ConfigLoader.get().getPlayerConfig();

        // The player config's preferred type gets the same treatment, as long as it is present in
        // the map.
        if (config != null && config.getPreferredVideoType() != -10
                && streams.containsKey(config.getPreferredVideoType()))
            return config.getPreferredVideoType();

        // A fixed priority order follows; the first key present wins.
        if (streams.containsKey(0))
            return 0;

        if (streams.containsKey(16))
            return 16;

        // Type 1 is considered only on API levels above Lollipop. On older devices it is skipped
        // and the search moves on to 15.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            if (streams.containsKey(1))
                return 1;

        if (streams.containsKey(15))
            return 15;

        if (streams.containsKey(2))
            return 2;

        if (streams.containsKey(13))
            return 13;

        if (streams.containsKey(-1))
            return -1;

        if (streams.containsKey(14))
            return 14;

        if (streams.containsKey(3))
            return 3;

        if (streams.containsKey(5))
            return 5;

        if (streams.containsKey(6))
            return 6;

        if (streams.containsKey(9))
            return 9;

        if (streams.containsKey(8))
            return 8;

        if (streams.containsKey(7))
            return 7;

        if (streams.containsKey(10))
            return 10;

        if (streams.containsKey(12))
            return 12;

        if (streams.containsKey(-2))
            return -2;

        // Also reached when only unlisted keys exist, e.g. a map holding only key 4. A flavour
        // stored under -10 by `createStream` would still be found by `getVideo` through this
        // value.
        return -10;
    }

    @Deprecated
    public StreamUnit getVideo() {
        // Returns null when `getVideoType` yields a type with no entry, e.g. -10 for an empty map.
        return streams.get(getVideoType(null));
    }

    public StreamUnit getVideo(MediaConfig config) {
        return streams.get(getVideoType(config));
    }
}
