/*
 * Describes one playable item: identifiers, source URL or third-party ID, stream type, display
 * text, images, credentials and text-to-speech content. Setters return the instance so calls can
 * be chained. setTPID and setURL pass the finished object to the ConfigLoader singleton through
 * createStream, so fields they rely on should be set before them. getId derives a key from
 * whichever source is present and caches it, while the section is kept in the page config that
 * every instance shares.
 */
package in.slike.player.v3core.configs;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.URLUtil;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.K;
import in.slike.player.v3core.medialoader.utils.Util;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.io.Serializable;
import java.util.Locale;

public final class MediaConfig implements Serializable {

    private static final long serialVersionUID = -200082035708790014L;
    private boolean isLive;
    private Locale locale;
    /**
     * Text fields start as empty strings so getId can call isEmpty on them without a null check;
     * ID also serves as the cache for the derived key.
     */
    private String slikeID = "", TPID = "", title = "", seotitle = "", desc = "", ID = "", ttsContent = "";
    private Object poster = null, thumb = null;
    private String URL = null, passCode = null, token = null, providerid = null;
    /**
     * Stays -10 until a constructor or setter supplies a type.
     */
    private int streamType = -10;
    private Intent deeplinkIntent = null;

    public MediaConfig() {
    }

    public MediaConfig(String slikeId) {
        this.setSlikeID(slikeId);
    }

    public MediaConfig(String slikeId, int sourceType) {
        this.setSlikeID(slikeId);
        this.setStreamType(sourceType);
    }

    public Intent getDeeplinkIntent() {
        return deeplinkIntent;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The key is computed once and cached in ID, so later changes to URL, TPID or text do not
     * alter a key already returned. Priority is URL, then TPID, then TTS text, then the Slike ID.
     * A URL with stream type t gives the source-type name for t, a dot, and the MD5 of the URL.
     * TTS text gives the decimal String hashCode. If every source is empty the result is the empty
     * slikeID, which leaves ID empty, so it is recomputed on the next call.
     */
    public String getId() {
        if (ID.isEmpty()) {

            if (!TextUtils.isEmpty(this.URL)) {
                ID = K.getVideoSourceType(streamType) + "." + Util.getMD5(URL);
            } else if (!TPID.isEmpty()) {
                ID = K.getVideoSourceType(streamType) + "." + TPID;
            } else if (!ttsContent.isEmpty()) {
                ID = Integer.toString(ttsContent.hashCode());
            } else {
                ID = slikeID;
            }
        }
        return ID;
    }

    /**
     * Falls back to en-IN and stores it, so later calls return the same instance.
     */
    public Locale getLocale() {
        if (locale == null)
            locale = new Locale("en", "IN");
        return locale;
    }

    public String getPassCode() {
        return passCode;
    }

    public Object getPoster() {
        return poster;
    }

    /**
     * A null or empty provider, as before setPassCode or setToken is called, yields a fixed
     * default provider name.
     */
    public String getProviderid() {
        return (TextUtils.isEmpty(providerid) ? "cleolive" : providerid);
    }

    /**
     * Reads from the page config held by ConfigLoader, so every MediaConfig sees the same section.
     */
    public String getSection() {
        return ConfigLoader.get().getPageConfig().getSection();
    }

    public String getSeotitle() {
        return seotitle;
    }

    public String getSlikeID() {
        return slikeID;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getTPID() {
        return TPID;
    }

    public Object getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getTtsContent() {
        return ttsContent;
    }

    public String getURL() {
        return URL;
    }

    public boolean isLive() {
        return isLive;
    }

    /**
     * True only when the URL begins with file: or content:, compared case-sensitively; a null or
     * empty URL counts as not local.
     */
    public boolean isLocalContent() {
        if (TextUtils.isEmpty(this.URL)) {
            return false;
        } else
            return (this.URL.startsWith("file:") || this.URL.startsWith("content:"));
    }

    public boolean isThirdPartyID() {
        return !TextUtils.isEmpty(TPID);
    }

    public MediaConfig setDesc(String pageTitle) {
        this.desc = CoreUtilsBase.decodeHtml(pageTitle);
        return this;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    /**
     * Shares providerid with setToken, so whichever of the two runs last decides the provider.
     */
    public MediaConfig setPassCode(String passCode, String providerID) {
        this.passCode = passCode;
        this.providerid = providerID;
        return this;
    }

    public MediaConfig setPoster(Object poster) {
        this.poster = poster;
        return this;
    }

    public MediaConfig setSection(String section) {
        // An empty section leaves the shared section unchanged rather than clearing it.
        if (!TextUtils.isEmpty(section))
            ConfigLoader.get().getPageConfig().setSection(section);
        return this;
    }

    public void setSeotitle(String seotitle) {
        this.seotitle = seotitle;
    }

    /**
     * Null or empty input throws and leaves the current ID untouched. A fixed set of alias names
     * is rewritten to canonical IDs before storing. Any other value is stored unchanged, including
     * an alias in different letter case, since the switch is case-sensitive.
     */
    public MediaConfig setSlikeID(String slikeID) {
        if (TextUtils.isEmpty(slikeID))
            throw new NullPointerException("Slike ID must not be empty.");
        else {
            switch (slikeID) {
                case "et-now":
                case "etnow":
                case "economicstimes":
                    slikeID = "1x13qpcggu";
                    break;
                case "mb-now":
                case "magicbricks-now":
                case "mirrornow":
                case "mirror-now":
                    slikeID = "1x13qpjggu";
                    break;
                case "times-now":
                case "timesnow":
                case "tnow1":
                case "tnow2":
                case "timesnow-bt-hd":
                    slikeID = "1x13qpaggu";
                    break;
                case "zoom-tv":
                case "zoomtv":
                    slikeID = "1x13qpdggu";
                    break;
                case "et-now-audio":
                    slikeID = "1x13w1wggu";
                    break;
                case "times-now-audio":
                    slikeID = "1x13w1fggu";
                    break;
            }
            this.slikeID = slikeID;
        }
        return this;
    }

    public MediaConfig setStreamType(int streamType) {
        this.streamType = streamType;
        return this;
    }

    /**
     * The stream type is stored before the branch, so it stays updated even if an invalid URL then
     * throws. Input starting with http, rtmp or rtsp goes to URL once URLUtil.isValidUrl accepts
     * it; anything else becomes TPID. Only one of the two fields changes per call, so an earlier
     * URL still outranks a new TPID in getId. createStream runs last so it sees the final fields.
     */
    public MediaConfig setTPID(String thirdPartyID, int streamType) {
        if (TextUtils.isEmpty(thirdPartyID))
            throw new NullPointerException("TPID must not be empty.");
        else {
            this.setStreamType(streamType);
            if (thirdPartyID.startsWith("http") || thirdPartyID.startsWith("rtmp") || thirdPartyID.startsWith("rtsp")) {
                if (URLUtil.isValidUrl(thirdPartyID))
                    URL = thirdPartyID;
                else
                    throw new NullPointerException("Not a valid URL.");
            } else {
                TPID = thirdPartyID;
            }
            ConfigLoader.get().createStream(this);
        }
        return this;
    }

    /**
     * @deprecated use setTPID
     */
    @Deprecated
    public MediaConfig setURL(String url, int streamType) {
        // An invalid URL throws before any field changes; otherwise the type and URL are stored
        // and the stream is registered, as in setTPID.
        if (URLUtil.isValidUrl(url)) {

            this.setStreamType(streamType);
            this.URL = url;
            ConfigLoader.get().createStream(this);
        } else
            throw new NullPointerException("Not a valid URL.");
        return this;
    }

    /**
     * A null locale is replaced by en-IN here rather than on first read. The text only feeds getId
     * when no URL or TPID is set.
     */
    public MediaConfig setTTSContent(String ttsContent, Locale locale, Intent deeplinkIntent) {
        this.ttsContent = ttsContent;
        this.deeplinkIntent = deeplinkIntent;
        if (locale == null)
            this.locale = new Locale("en", "IN");
        else
            this.locale = locale;

        return this;
    }

    public MediaConfig setThumb(Object thumb) {
        this.thumb = thumb;
        return this;
    }

    public MediaConfig setTitle(String pageTitle) {
        this.title = CoreUtilsBase.decodeHtml(pageTitle);
        return this;
    }

    public MediaConfig setToken(String token, String providerID) {
        this.token = token;
        this.providerid = providerID;
        return this;
    }

}
