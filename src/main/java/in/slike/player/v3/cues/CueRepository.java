/*
 * Receives cue data from two sources and turns it into CueMDO objects delivered through
 * IMediaStatus.onCues. The primary source is text from the player's text output, and the secondary
 * source is a polled evt.json document. Payloads marked with a ":::" prefix are decrypted with a
 * SlikeMCrypt keyed from the stream id, then parsed in either an old layout (a flat array) or a
 * new layout (a wrapped array carrying a timestamp). Cue ids are kept in two bounded queues so a
 * cue seen on both sources is delivered once: primary cues go out at once, secondary ones after a
 * delay, and the delayed task skips ids the primary path already delivered. subscribeJsonData
 * drives the polling, with an AtomicBoolean allowing one request at a time, and destroy cancels
 * pending delayed deliveries.
 */
package in.slike.player.v3.cues;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Request;
import com.google.android.exoplayer2.text.Cue;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.SA;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.mdos.CueMDO;
import in.slike.player.v3core.medialoader.utils.Util;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SlikeMCrypt;
import in.slike.player.v3core.utils.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class CueRepository {

    private final String TAG = getClass().getName();
    private final String STR_3_COLON = ":::";
    private final String STR_3_UNSERSCORE = "___";

    /**
     * delta is the reference time that secondary cue timestamps are measured against; 0 means
     * unset, in which case server time from SA is used instead. lastETag holds the e-tag of the
     * last evt.json response that was processed.
     */
    private long delta, lastETag;
    /**
     * Delayed secondary deliveries are posted to this main-looper handler, so their onCues calls
     * run on the main thread.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper());
    private Stream stream;
    private CueType cueType;
    private IMediaStatus status;
    /**
     * Ids of cues already delivered to status; both paths check it so a cue is never delivered
     * twice while its id is still in the bounded queue.
     */
    private ConcurrentLinkedQueue<String> clqPrim = new ConcurrentLinkedQueue<>();
    /**
     * Ids of secondary cues already scheduled, so repeated polls carrying the same cue schedule
     * only one delivery.
     */
    private ConcurrentLinkedQueue<String> clqSec = new ConcurrentLinkedQueue<>();
    private SlikeMCrypt mCrypt = null;
    private long currentLatency = 0;
    /**
     * Raw new-format entries accepted by the latest parseNewCueData call; getLastRawData hands out
     * this same list instance.
     */
    private ArrayList<String> lastRawData = new ArrayList<>();

    //Cache Values//
    private Pair<String, String> currMDID = Pair.create("", "");
    //Cache Values//

    private String buildKey(String mdId) {
        // Derives a 16-character key from the MD5 of id + reversed id + id + reversed id; for
        // example, id "ab" hashes "abbaabba". The last id and its key are kept in currMDID, so
        // repeated calls with the same id (compared ignoring case) skip the hash.
        if (!currMDID.first.equalsIgnoreCase(mdId)) {
            StringBuilder rev = new StringBuilder(mdId).reverse();
            String key = Util.getMD5(mdId.concat(rev.toString()).concat(mdId).concat(rev.toString())).substring(0, 16);
            currMDID = Pair.create(mdId, key);
        }

        return currMDID.second;
    }

    /**
     * Builds a repository with no stream, cue type, status or cipher set.
     */
    public CueRepository() {
    }

    /**
     * True while a subscribeJsonData request is in flight; it is cleared in both the success and
     * error callbacks.
     */
    private AtomicBoolean lock = new AtomicBoolean();

    /**
     * A null stream returns early and leaves every field at its default. A null cueType falls back
     * to CUEPOINT, the only type triggerCue delivers. The cipher key is derived from the stream
     * id.
     */
    public CueRepository(CueType cueType, Stream stream, IMediaStatus status) {
        if (stream == null)
            return;

        this.stream = stream;
        this.cueType = cueType != null ? cueType : CueType.CUEPOINT;

        if (mCrypt == null)
            mCrypt = new SlikeMCrypt(buildKey(stream.getId()));

        this.status = status;
    }

    /**
     * A non-empty customEvtUrl wins. Otherwise a URL ending in .m3u8 becomes its evt.json sibling,
     * for example live/index.m3u8 becomes live/index/evt.json. Any other URL yields an empty
     * string, which makes subscribeJsonData do nothing.
     */
    private String getEvtUrl(String mediaUrl, String customEvtUrl) {
        if (!TextUtils.isEmpty(customEvtUrl)) {
            return customEvtUrl;
        }
        return !TextUtils.isEmpty(mediaUrl) && mediaUrl.endsWith(".m3u8") ? mediaUrl.replace(".m3u8", "/evt.json") : "";
    }

    public ArrayList<String> getLastRawData() {
        return lastRawData;
    }

    /**
     * Parses one new-format entry: a JSON array whose index 2 is a timestamp and index 3 a payload
     * string. It is accepted only when timestamp minus delta lies strictly between 0 and the
     * configured cue expiry; for example, delta 1000 and timestamp 4000 give 3000, which passes
     * with expiry 10000. Returns 1 when a decrypted cue was triggered, 2 for an unprefixed payload
     * on a SUBTITLE repository, and 0 otherwise, including on any parse or decrypt failure.
     */
    private int parseNewCueData(String data, int sourceType) {
        if (TextUtils.isEmpty(data))
            return 0;

        // Cleared even when the entry is later rejected, so getLastRawData reflects only this
        // call.
        lastRawData.clear();

        try {
            JSONArray rawData = new JSONArray(data);

            if (rawData.length() >= 4) {
                long timeStamp = rawData.optLong(2, 0);

                long diff = timeStamp - delta;

                if (diff > 0 && diff < ConfigLoader.get().getConfig().getCueExpTime()) {
                    // Recorded before the payload checks, so an entry rejected for its payload
                    // still appears in lastRawData.
                    lastRawData.add(data);
                    CueMDO cueMDO = new CueMDO();
                    String payload = rawData.optString(3, "");
                    if (TextUtils.isEmpty(payload)) return 0;

                    // Payloads with this prefix are dropped without being decrypted.
                    if (payload.startsWith("000000")) return 0;

                    if (payload.startsWith(STR_3_COLON)) {
                        payload = payload.substring(3);
                        // The decrypted text is itself a JSON array: index 1 is the cue id and
                        // index 2 the single payload string. The timestamp comes from the outer
                        // array.
                        String decryptedPayload = mCrypt.getTexty(payload);
                        JSONArray cue = new JSONArray(decryptedPayload);
                        ArrayList<String> arrayList = new ArrayList<>();
                        cueMDO.setTimestamp(timeStamp);
                        cueMDO.setId(cue.optString(1, ""));
                        arrayList.add(cue.optString(2, ""));
                        cueMDO.setPayload(arrayList);
                        triggerCue(cueMDO, sourceType);
                        return 1;
                    } else if (payload.startsWith(STR_3_UNSERSCORE)) {
                        return 0;
                    } else if (cueType == CueType.SUBTITLE) {
                        return 2;
                    }

                }
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Old layout: element 0 is the timestamp, element 1 the id, and every later element a payload
     * string; for example, [5000,"c1","a","b"] gives payload [a, b]. Parse failures are swallowed
     * and no cue fires.
     */
    private void parseOldCueData(String decryptedPayload, int sourceType) {
        if (TextUtils.isEmpty(decryptedPayload))
            return;

        try {
            JSONArray cue = new JSONArray(decryptedPayload);
            CueMDO cueMDO = new CueMDO();
            ArrayList<String> arrayList = new ArrayList<>();

            for (int i = 0; i < cue.length(); i++) {
                if (i == 0) {
                    cueMDO.setTimestamp(cue.optLong(i, 0));
                    continue;
                }
                if (i == 1) {
                    cueMDO.setId(cue.optString(i, ""));
                    continue;
                }

                String payload = cue.optString(i, "");

                arrayList.add(payload);
            }

            cueMDO.setPayload(arrayList);
            triggerCue(cueMDO, sourceType);
        } catch (Throwable e) {
        }
    }

    /**
     * Routes to the new or old parser. The old branch applies the same prefix rules but no
     * timestamp window at this point, and it returns 1 once decryption is done, even if
     * parseOldCueData then fails.
     */
    private int processCues(String payload, int sourceType, boolean isOldFormat) {
        if (!isOldFormat) {
            return parseNewCueData(payload, sourceType);
        } else {

            if (TextUtils.isEmpty(payload))
                return 0;

            if (payload.startsWith("000000")) return 0;

            if (payload.startsWith(STR_3_COLON)) {
                payload = payload.substring(3);
                String decryptedPayload = mCrypt.getTexty(payload);
                parseOldCueData(decryptedPayload, sourceType);
                return 1;
            } else if (payload.startsWith(STR_3_UNSERSCORE)) {
                return 0;
            } else if (cueType == CueType.SUBTITLE) {
                return 2;
            }
        }

        return 0;
    }


    /**
     * Delivers only when cueType is CUEPOINT; sourceType 0 is the primary path, 1 the secondary
     * path, and other values do nothing.
     */
    private void triggerCue(final CueMDO cueMDO, int sourceType) {

        cueMDO.setSourceType(sourceType);

        if (cueType == CueType.CUEPOINT) {

            if (sourceType == 0) { //Primary

                // Updated before the duplicate check, so a repeated primary cue still refreshes
                // it.
                currentLatency = SA.get().getServerTime(CoreUtilsBase.getLastContextUsingReflection()) - cueMDO.getTimestamp();

                // Primary cues go out immediately unless their id is already in clqPrim, which
                // also covers a delayed secondary delivery that ran first.
                if (!clqPrim.contains(cueMDO.getId())) {
                    updateQueue(clqPrim, cueMDO.getId());
                    if (status != null)
                        status.onCues(cueMDO);
                }

            } else if (sourceType == 1) { //Secondary

                long timeDiff;

                // With no delta, timeDiff is the cue's age against server time; otherwise it is
                // the offset of the cue's timestamp from delta. Either value must fall strictly
                // between 0 and the expiry for the cue to be scheduled.
                if (delta == 0) {
                    SA.get().getLatency(CoreUtilsBase.getLastContextUsingReflection());
                    SA.get().getLastServerTime(CoreUtilsBase.getLastContextUsingReflection());
                    timeDiff = SA.get().getServerTime(CoreUtilsBase.getLastContextUsingReflection()) - cueMDO.getTimestamp();
                } else
                    timeDiff = cueMDO.getTimestamp() - delta;

                if (timeDiff > 0 && timeDiff < ConfigLoader.get().getConfig().getCueExpTime()) {

                    if (!clqSec.contains(cueMDO.getId())) {

                        // With no delta, timeDiff becomes the wait before delivery. A cue older
                        // than the minimum trigger time fires after 100 ms, and a younger one
                        // waits out the rest; for example, minimum 5000 and age 2000 give 3000.
                        // With a delta set, the offset itself is the wait.
                        if (delta == 0) {

                            if (timeDiff > ConfigLoader.get().getConfig().getMinCueTrigTime() && timeDiff < ConfigLoader.get().getConfig().getCueExpTime())
                                timeDiff = 100;
                            else
                                timeDiff = (ConfigLoader.get().getConfig().getMinCueTrigTime() - timeDiff);
                        }

                        // Recorded before posting, so later polls carrying the same id schedule
                        // nothing more.
                        updateQueue(clqSec, cueMDO.getId());

                        myHandler.postDelayed(() -> {

                            // Rechecked when the task runs, so a cue the primary path delivered
                            // during the wait is not sent again.
                            if (!clqPrim.contains(cueMDO.getId())) {
                                updateQueue(clqPrim, cueMDO.getId());
                                if (status != null)
                                    status.onCues(cueMDO);
                            }

                        }, timeDiff);
                    }
                }
            }
        }
    }

    /**
     * Keeps the queue a bounded FIFO: at the configured maximum the oldest id is dropped first.
     * For example, max 3 with [a, b, c] becomes [b, c, d] after adding d.
     */
    private void updateQueue(ConcurrentLinkedQueue<String> clq, String cueID) {

        if (clq.size() >= ConfigLoader.get().getConfig().getMaxCueLen())
            clq.poll();

        clq.add(cueID);
    }

    /**
     * Joins the text of all cues into one string and treats it as an old-format primary payload.
     * Only when that returns 2 (unprefixed text on a SUBTITLE repository) is the original cue list
     * passed on to status.
     */
    public void onCueData(List<Cue> textOutputs) {

        if (textOutputs == null || textOutputs.size() == 0)
            return;

        StringBuilder stringBuilder = new StringBuilder();
        for (Cue cueData : textOutputs)
            stringBuilder.append(cueData.text);

        if (processCues(stringBuilder.toString(), 0, true) == 2) {
            if (status != null)
                status.onCues(textOutputs);
        }
    }

    /**
     * Handles one evt.json response. The "cues" array is read in the new layout only when the
     * stream is encrypted; otherwise "payload" is read in the old layout. Any exception, including
     * one from a null stream, ends the call silently.
     */
    public void onSecCueData(String rawData) {


        try {

            if (TextUtils.isEmpty(rawData))
                return;

            JSONObject resp = new JSONObject(rawData);

            boolean isOld = false;

            JSONArray cuesArray = null;
            if (resp.has("cues") && stream.isEnc()) {
                 cuesArray = resp.optJSONArray("cues");
            } else {

                isOld = true;
                if (resp.has("payload"))
                    cuesArray = resp.optJSONArray("payload");
            }

            if (cuesArray == null || cuesArray.length() == 0)
                return;

            // A response with the same e-tag as the previous one is skipped whole. A missing e-tag
            // reads as 0, which equals the initial lastETag, so such a response is skipped until a
            // non-zero e-tag has been seen.
            long currentETag = resp.optLong("e-tag", 0);

            if (lastETag == currentETag)
                return;

            lastETag = currentETag;

            int len = cuesArray.length();
            String lastValue = "";
            // Only adjacent repeats are skipped (compared ignoring case); equal entries further
            // apart are still processed and rely on the id queues for deduplication.
            for (int j = 0; j < len; j++) {
                String value = cuesArray.get(j).toString();

                if (!TextUtils.isEmpty(value) && !lastValue.equalsIgnoreCase(value)) {
                    processCues(value, 1, isOld);
                }
                lastValue = value;
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Polls evt.json once per call. The MD5 of the URL is the request tag, and any earlier request
     * with that tag is cancelled before the network and lock checks. While lock is set a new call
     * returns without requesting, and isJSONFree reports when the next call will go out.
     */
    public void subscribeJsonData(String mediaUrl, String customEvtUrl) {

        String url = getEvtUrl(mediaUrl, customEvtUrl);
        if (TextUtils.isEmpty(url))
            return;

        String tag = Util.getMD5(url);
        Volley.get().cancelRequestByTag(tag);

        if (!CoreUtilsBase.isNetworkAvailable(null))
            return;

        if (lock.get())
            return;

        lock.set(true);


        Request<?> stringRequest = Volley.get().getStringRequest(url, response -> {
            lock.set(false);
            if (!TextUtils.isEmpty(response)) {
                onSecCueData(response);
            }
        }, error -> {
            lock.set(false);
        });

        // Caching is off, so each poll fetches a fresh document rather than a stored Volley
        // response.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(tag);
        Volley.get().addToRequestQueue(stringRequest);
    }

    public boolean isJSONFree() {
        return !lock.get();
    }

    public long getDelta() {
        return delta;
    }

    /**
     * A non-zero delta switches secondary cues from server-time ageing to timestamp minus delta,
     * and it also sets the window for new-format entries in parseNewCueData.
     */
    public void setDelta(long delta) {
        this.delta = delta;
    }

    /**
     * Removes every pending delayed secondary delivery before releasing the handler.
     */
    public void destroy() {
        if (this.myHandler != null)
            this.myHandler.removeCallbacksAndMessages(null);

        this.myHandler = null;
    }

}
