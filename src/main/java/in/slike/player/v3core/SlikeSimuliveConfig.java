/*
 * Serializable bean holding the fields of one simulated live stream as parsed from its feed. Most
 * fields have setters only; getters cover id, slike id, start time, end time and server time.
 * Nothing is checked or derived. Start, end and duration are each set on their own, and duration
 * is never computed from the other two.
 */
package in.slike.player.v3core;

import java.io.Serializable;

/** Schedule and texts of a simulated live stream, as its feed gives them. */
public class SlikeSimuliveConfig implements Serializable {
    /**
     * Every field is a String or a primitive, so default Java serialization writes the whole
     * object.
     */
    private String id;
    private String kid;
    private String name;
    private String at;
    private String image;
    private String thumb;
    private String poster;
    private String customThumb;
    private String customPlayer;
    private String customPoster;
    /**
     * The int flags start at 0 and are stored exactly as given, with no range check.
     */
    private int isPrime;
    /**
     * Start and end are kept as given. Nothing here checks that end comes after start, and no unit
     * is assumed.
     */
    private long startTime;
    private String description;
    private long endTime;
    private long duration;
    private String vendor;
    private String vendorName;
    private String ag;
    private int isLive;
    private int audioOnly;
    private int simulive;
    private String slikeId;
    /**
     * Server time is kept as text and is never parsed here, unlike the numeric start and end
     * times.
     */
    private String serverTime;
    private String customSocialImage;
    private String tags;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setCustomThumb(String customThumb) {
        this.customThumb = customThumb;
    }

    public void setCustomPlayer(String customPlayer) {
        this.customPlayer = customPlayer;
    }

    public void setCustomPoster(String customPoster) {
        this.customPoster = customPoster;
    }

    public void setIsPrime(int isPrime) {
        this.isPrime = isPrime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Duration stays 0 unless set, even when both start and end are set.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setAg(String ag) {
        this.ag = ag;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setAudioOnly(int audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setSimulive(int simulive) {
        this.simulive = simulive;
    }

    public void setSlikeId(String slikeId) {
        this.slikeId = slikeId;
    }

    public String getSlikeId() {
        return slikeId;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setCustomSocialImage(String customSocialImage) {
        this.customSocialImage = customSocialImage;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
