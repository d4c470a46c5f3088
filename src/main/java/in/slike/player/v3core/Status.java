/*
 * Holds one snapshot of player state, such as media id, position, volume, load times, state, error
 * and size; SA copies, timestamps and queues these snapshots for analytics.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

import java.util.Locale;

final public class Status{
    public String id = "";
    public long position;
    public long duration;
    public int muted;
    public float volume;
    public int mediaDataLoadTime;
    public int mediaLoadTime;
    public int replayCount;
    /**
     * -10 means unset: toString prints "--" instead of a state name, and sourceType works the same
     * way.
     */
    public int currentState = -10;
    public int sourceType = -10;
    public int playerType;
    public SAException error;
    public int networkType;
    public int isAudio = -1;
    /**
     * timestamp is package-private; SA sets it when a status is queued.
     */
    long timestamp;
    public int hasAds;
    public int width;
    public int height;
    public int playedPerc;
    short csb;

    public Status(){

    }

    /**
     * @param status: Status to be cloned
     */
    public Status(Status status) {
        this.id = status.id;
        this.position = status.position;
        this.duration = status.duration;
        this.muted = status.muted;
        this.volume = status.volume;
        this.mediaDataLoadTime = status.mediaDataLoadTime;
        this.mediaLoadTime = status.mediaLoadTime;
        this.replayCount = status.replayCount;
        this.currentState = status.currentState;
        this.sourceType = status.sourceType;
        // The error is copied through SAException's copy constructor, so the clone does not share
        // the original's error object; a null error stays null.
        this.error = status.error == null ? null : new SAException(status.error);
        this.networkType = status.networkType;
        this.isAudio = status.isAudio;
        this.timestamp = status.timestamp;
        this.hasAds = status.hasAds;
        this.width = status.width;
        this.height = status.height;
        this.playerType = status.playerType;
        this.playedPerc = status.playedPerc;
    }

    @Override
    public String toString() {
        // State and source codes are turned into names through K, and volume is printed with %f.
        return String.format(Locale.getDefault(), "id=%s, pos=%d, dur=%d, muted=%d, vol=%f, mdlt=%d, mlt=%d, rc=%d, state=%s, source=%s, player=%d, err=%s, nt=%d, audio=%d, ad=%d, w=%d, h=%d",
                id, position, duration, muted, volume, mediaDataLoadTime, mediaLoadTime, replayCount, currentState == -10 ? "--" : K.getPlayerStateName(currentState), sourceType == -10 ? "--" : K.getVideoSourceType(sourceType), playerType, error != null ? error.toString() : "--", networkType, isAudio, hasAds, width, height);
    }
}
