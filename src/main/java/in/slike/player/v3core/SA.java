/*
 * Queues player analytics records and sends them in order, through a single instance reached by
 * get(). sendData and sendDataNew filter a status update, copy it with its ad status, and add
 * MediaConfig, Status and AdsStatus triplets to arrQueue under the write lock. sendData also
 * inserts skipped intermediate states and a closing record for the previous media. The queue is
 * then flushed by sendDataInternal, either at once on a new thread or after loadMediaStream's
 * callback when the media's stream is not loaded. The other public methods pass through to the
 * media database or to stored time-sync preferences.
 */
package in.slike.player.v3core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.SharedPrefsUtils;
import in.slike.player.v3core.utils.Triplet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final public class SA extends SAAbstract{

    private static SA __instance;
    private String TAG = "SANEWLOGIC";
    /**
     * Records waiting to be sent; every change to this list in this class happens while
     * readWriteLock's write lock is held.
     */
    private ArrayList<Triplet<MediaConfig, Status, AdsStatus>> arrQueue = new ArrayList<>();

    private SA(){
        if (__instance != null)
            throw new RuntimeException("Use get() method to get the single instance of this class.");

        readWriteLock = new ReentrantReadWriteLock();
    }

    public static SA get() {
        if (__instance == null) {
            synchronized (SA.class) {
                __instance = new SA();
            }
        }

        return __instance;
    }

    private void loadMediaStream(String id){
        loadMediaStream(CoreUtilsBase.getLastContextUsingReflection(),id);
    }

    /**
     * The id is not used: the whole queue is flushed, whatever media the loaded stream belonged
     * to.
     */
    private void reprocessCachedData(String id){
        sendDataInternal();
    }

    /**
     * Sends every queued record under the write lock, then clears the queue. An exception stops the
     * loop, and the records not yet sent are dropped by the clear.
     */
    private void sendDataInternal(){
        int minIndex = 0; //Always zero
        Lock l = readWriteLock.writeLock();
        l.lock();
        // The size is read after locking, and the check inside the loop stops early if the list
        // becomes shorter than that while sending.
        int maxIndex = arrQueue.size();
        try {
            while (minIndex < maxIndex) {
                if (arrQueue.size() <= minIndex) {
                    break;
                }
                Triplet<MediaConfig, Status, AdsStatus> triplet = arrQueue.get(minIndex);

                if (triplet.first != null) {
                  // Records without a MediaConfig are not sent, but the clear below still removes
                  // them.
                  calculateAnalytics(triplet.first, triplet.second, triplet.third);
                }
                minIndex++;
            }
        } catch (Exception ex){
        }
        arrQueue.clear();
        l.unlock();
    }

    private void sendResidue(){
        if (this.lastKnownStatus == null){
            return;
        }

        // State 12 marks the placeholder that sendData seeds on its first call, so no residue is
        // built from it.
        int state = this.lastKnownStatus.currentState;

        if (state == 12){
            return;
        }

        // The residue is a copy of the last known status moved to state 5 with csb 3 and the
        // current time; the ad status, if any, is copied and given the same timestamp.
        Status new_status = new Status(this.lastKnownStatus);
        new_status.currentState = 5;
        new_status.csb = 3;
        new_status.timestamp = System.currentTimeMillis();

        AdsStatus adStatus = null;
        if (this.lastKnownAdStatus != null){
            adStatus = new AdsStatus(this.lastKnownAdStatus);
        }

        if (adStatus != null){
            adStatus.timestamp = new_status.timestamp;
        }

        // Callers hold the write lock when this adds to the queue; the MediaConfig is rebuilt from
        // the status id alone.
        arrQueue.add(Triplet.create(new MediaConfig(new_status.id), new_status, adStatus));
    }

    /**
     * Adds media to DB
     */
    public boolean addMediaToDB(Context context, String key, Serializable m){
        return getDB().addMediaToDB(key, m);
    }

    /**
     * Adds media to resume DB which has it's last seekpos
     * @param key: Cache key for the media
     * @param lastSeekTime: Last seek position, in milliseconds.
     */
    public void addToResumeDB(Context context, String key, long lastSeekTime){
        getDB().addToResumeDB(key, lastSeekTime);
    }

    /**
     * Clear all media data
     */
    public void clearAllMediaData(Context context){
        getDB().cleanAllMedia();
    }

    /**
     * Delete resume media by its cacheKey
     * @param context: Context
     * @param id: url cachekey
     */
    public void deleteResumeMedia(Context context, String id){
        getDB().deleteResumeMedia(id);
    }

    public long getLastServerTime(Context context){
        return SharedPrefsUtils.getLongPreference(context, "satimesyncservertime", 0L);
    }

    public long getLatency(Context context){
        return SharedPrefsUtils.getLongPreference(context, "satimesynclatency", 0L);
    }

    public long getServerTime(Context context){
        // Device clock plus stored latency: for example, a clock of 1,000,000 ms and a latency of
        // 250 ms give 1,000,250. With no stored latency, this is just the device clock.
        return System.currentTimeMillis() + getLatency(context);
    }

    /**
     * Initializes the class.
     */
    public void init(){
        super.init(CoreUtilsBase.getLastContextUsingReflection());
    }

    /**
     * Clears all cached data of media marked as 'should not cache'
     * @param context: Context
     */
    public void pruneMediaData(Context context) {
        getDB().pruneMediaData();
    }

    /**
     * Read an object
     */
    public Serializable readMedia(Context context, String key){
        return getDB().readMedia(key);
    }

    /**
     * Read resume media last seekpos
     * @param key: Cache key for the media
     * @return : Returns media if exists, otherwise null
     */
    public Pair<Long, Long> readResumeMedia(Context context, String key){
        return getDB().readResumeMedia(key);
    }

    /**
     * Sends player data to backend. It identifies status id and hit according to it.
     */
    public void sendData(final MediaConfig mc, final Status last_status, final AdsStatus adStatus){
        Context context = CoreUtilsBase.getLastContextUsingReflection();

        // Nothing is queued for a null status or when the config disallows sending; state 13 is
        // also dropped unless the last known state is 5 or 12, or there is none yet.
        if (last_status == null) return;
        if (!ConfigResolver.get().canSendData()) return;
        if ((last_status.currentState == 13)
                && (this.lastKnownStatus != null
                && this.lastKnownStatus.currentState != 5
                && this.lastKnownStatus.currentState != 12)
        )
            return;

        // The first call seeds a baseline copy with state 12 and an empty id, so later comparisons
        // and sendResidue have something to check.
        if (this.lastKnownStatus == null) {
            this.lastKnownStatus = new Status(last_status);
            this.lastKnownStatus.currentState = 12;
            this.lastKnownStatus.id = "";
        }

        // A repeat of the last known state is dropped unless it is state 5 or carries an ad
        // status.
        if ((last_status.currentState == this.lastKnownStatus.currentState)
                && last_status.currentState != 5
                && adStatus == null
        )
            return;

        last_status.timestamp = System.currentTimeMillis();

        if (adStatus != null) {
            adStatus.timestamp = System.currentTimeMillis();
        }

        Stream mediaStream = ConfigLoader.get().getStream(last_status.id);
        if (adStatus != null && adStatus.currentState == 30) {
            return;
        }

        Status new_status = new Status(last_status);
        AdsStatus new_adStatus = null;
        if (adStatus != null){
            new_adStatus = new AdsStatus(adStatus);
        }

        boolean flow = false;
        Lock l = readWriteLock.writeLock();
        l.lock();

        // Missing steps are queued before the new record: state 2 after anything but 1 adds a 1,
        // state 4 after anything but 2 adds a 2, and state 6 after anything but 4 adds a 4. For
        // example, a 6 arriving after a last known 2 queues 4, then 6.
        if (new_status.currentState == 2 && this.lastKnownStatus.currentState != 1){
            Status pauseStatus = new Status(new_status);//Duplicated last status
            pauseStatus.currentState = 1;
            AdsStatus adsStatus1 = null;

            if (adStatus != null){
                adsStatus1 = new AdsStatus(new_adStatus);
            }

            arrQueue.add(Triplet.create(mc, pauseStatus, adsStatus1));
            flow = true;
        }

        if (new_status.currentState == 4 && this.lastKnownStatus.currentState != 2){
            Status pauseStatus = new Status(new_status);//Duplicated last status
            pauseStatus.currentState = 2;
            AdsStatus adsStatus1 = null;

            if (adStatus != null){
                adsStatus1 = new AdsStatus(new_adStatus);
            }
            arrQueue.add(Triplet.create(mc, pauseStatus, adsStatus1));
            flow = true;
        }

        if (new_status.currentState == 6 && this.lastKnownStatus.currentState != 4){
            Status stopStatus = new Status(new_status);
            stopStatus.currentState = 4;
            AdsStatus adsStatus1 = null;

            if (adStatus != null){
                adsStatus1 = new AdsStatus(new_adStatus);
            }
            arrQueue.add(Triplet.create(mc, stopStatus, adsStatus1));
            flow = true;
        }

        // On a media change, when no stream is loaded or a step was filled in, a residue for the
        // previous media is queued first, but only if the last known status belongs to
        // currentMediaID. Otherwise, a 13 that follows a last known 5 also queues one.
        if (!new_status.id.equalsIgnoreCase(currentMediaID) && (mediaStream == null || flow)){
            if(lastKnownStatus.id.equalsIgnoreCase(currentMediaID)) {
                sendResidue();
            }
        } else {
            if (new_status.currentState == 13 && this.lastKnownStatus.currentState == 5){
                sendResidue();
            }
        }

        // The update itself goes last, so filled-in steps and residue are sent before it.
        arrQueue.add(Triplet.create(mc, new_status, new_adStatus));
        l.unlock();

        boolean followed = false;

        // If the stream for this id is already loaded, followed stays false and the queue is
        // flushed now. If the state changed and no stream exists, loading starts unless it is
        // already under way, and the flush waits for the load callback.
        if (mediaStream != null && new_status.id.equalsIgnoreCase(mediaStream.id)){

        } else if (this.lastKnownStatus == null || (this.lastKnownStatus.currentState != new_status.currentState && mediaStream == null)){
            if (!ConfigLoader.get().isMediaLoading(new_status.id)){
                loadMediaStream(context, new_status.id);
            }
            followed = true;
        }

        // A new thread runs the flush, so the caller does not wait on the lock or on
        // calculateAnalytics.
        if (!followed){
            // Stream is not being loaded, so the queued data is sent right away

           new Thread(() -> sendDataInternal()).start();
        }

        // This is stored after queuing, so the next call compares against this media and
        // updateSSTS targets it.
        currentMediaID = new_status.id;
    }

    /**
     * Follows the same path as sendData with fewer rules: state 17 takes the place of 13 in the
     * first filter, no steps are filled in, no residue is queued, and the stream is looked up
     * under the lock.
     */
    public void sendDataNew(final MediaConfig mc, final Status last_status, final AdsStatus adStatus){
        Context context = CoreUtilsBase.getLastContextUsingReflection();

        if (last_status == null) return;
        if (!ConfigResolver.get().canSendData()) return;
        if ((last_status.currentState == 17)
                && (this.lastKnownStatus != null
                && this.lastKnownStatus.currentState != 5
                && this.lastKnownStatus.currentState != 12)
        )
            return;

        if (this.lastKnownStatus == null) {
            this.lastKnownStatus = new Status(last_status);
            this.lastKnownStatus.currentState = 12;
            this.lastKnownStatus.id = "";
        }

        // Here a repeat is dropped only when it also carries an ad status in state 30.
        if ((last_status.currentState == this.lastKnownStatus.currentState)
                && adStatus != null
                && adStatus.currentState == 30
        )
            return;

        last_status.timestamp = System.currentTimeMillis();

        if (adStatus != null) {
            adStatus.timestamp = System.currentTimeMillis();
        }

        Lock l = readWriteLock.writeLock();
        l.lock();
        Stream mediaStream = ConfigLoader.get().getStream(last_status.id);

        Status new_status = new Status(last_status);

        // A status without an id borrows the ad status id, so ad-only events still map to a media.
        if (TextUtils.isEmpty(new_status.id)) {
            if (adStatus != null && !TextUtils.isEmpty(adStatus.id)) {
                new_status.id = adStatus.id;
            }
        }

        if (adStatus != null && adStatus.currentState == 30) {
            l.unlock();
            return;
        }

        AdsStatus new_adStatus = null;
        if (adStatus != null){
            new_adStatus = new AdsStatus(adStatus);
        }

        arrQueue.add(Triplet.create(mc, new_status, new_adStatus));
        l.unlock();

        boolean followed = false;

        if (mediaStream != null && new_status.id.equalsIgnoreCase(mediaStream.id)) {

        } else if (this.lastKnownStatus == null || (this.lastKnownStatus.currentState != new_status.currentState && mediaStream == null)){
            if (!ConfigLoader.get().isMediaLoading(new_status.id)){
                loadMediaStream(context, new_status.id);
            }
            followed = true;
        }

        if (!followed){
            // Stream is not being loaded, so the queued data is sent right away

            new Thread(() -> sendDataInternal()).start();
        }

        currentMediaID = new_status.id;
    }

    public void updateSSTS(String ss, String ts){
        try {
            // The call does nothing when no media is current, when ss is empty or when the stream
            // is not loaded; an empty ts is still stored. A null currentMediaID or ss throws, and
            // the exception is swallowed below.
            if (currentMediaID.isEmpty() || ss.isEmpty()) return;
            Stream mediaStream = ConfigLoader.get().getStream(currentMediaID);
            if (mediaStream == null) return;

            mediaStream.ss = ss;
            mediaStream.ts = ts;

            if (ConfigLoader.showLogs){
               Log.d("SARECORDED", String.format(Locale.getDefault(),"Received from server: ss(%s) and ts(%s)", ss, ts));
            }

        } catch (Exception ignored){

        }
    }

    private void loadMediaStream(Context context, final String id){

        // An empty id starts no load, so no callback flushes the queue from this call.
        if (TextUtils.isEmpty(id)) return;

        ConfigLoader.get().loadStreamData(null, id, new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream stream, SAException error) {
                // The queue is flushed even when error is set.
                reprocessCachedData(id);
            }
            @Override
            public void onStreamLoaded(ArrayList<Stream> streamList, SAException error) {
                StreamListenerNotifier.notifyStreamListError(this, streamList, error);
            }
        });
    }

    /**
     * Skips the queue, the filters and the lock: a bare Status with only state and id goes
     * straight to calculateAnalytics on the caller's thread.
     */
    @Override
    public void sendData(int state, MediaConfig mediaConfig) {
        Status status = new Status();
        status.currentState = state;
        status.id = mediaConfig.getId();

        calculateAnalytics(mediaConfig, status, null);
    }

}
