/*
 * Turns player status events into Google Analytics event hits and sends each hit to every tracker
 * in a static list, which setTraker caps at five. sendGAnalytics chooses an audio or video
 * category from the event code, builds an action string from stream metadata and a label from the
 * loaded configuration, then passes them to sendEvent. The static sAnalytics instance must be set
 * through initGA or setDefaultTracker before any tracker is created. The tracker list, sTracker
 * and sAnalytics are static and so shared by all instances, while the StringBuilder sb and the
 * mediaViewed flag are kept on the singleton between calls.
 */
package in.slike.player.v3.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class GAManager {
    private static Tracker appTracker;
    protected final String TAG = getClass().getName();
    /**
     * Equals Long.MIN_VALUE + 1; stringForTime treats a duration equal to it as zero.
     */
    private final long TIME_UNSET = -9223372036854775807L;
    private static GAManager instance = null;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker = null;
    private String gaTrakingID;
    private static ArrayList<Tracker> gaTrakingIDList;
    private StringBuilder sb;
    private Formatter formatter;
    /**
     * Set by the first qualifying progress event after a request and cleared again by the next
     * request event, so at most one view hit is sent per request.
     */
    private boolean mediaViewed;
    private static final String AUDIO_REQUEST = "AUDIOREQUEST";
    private static final String AUDIO_READY = "AUDIOREADY";
    private static final String AUDIO_START = "AUDIOSTARTS";
    private static final String AUDIO_ENDED = "AUDIOENDED";
    private static final String AUDIO_COMPLETE = "AUDIOCOMPLETE";
    private static final String AUDIO_PAUSE = "AUDIOPAUSE";
    private static final String AUDIO_PLAY = "AUDIOPLAY";
    private static final String AUDIO_SEEKED = "AUDIOSEEK";
    private static final String AUDIO_VIEW = "AUDIOVIEW";

    private static final String VIDEO_REQUEST = "VIDEOREQUEST";
    private static final String VIDEO_READY = "VIDEOREADY";
    private static final String VIDEO_START = "VIDEOSTART";
    private static final String VIDEO_ENDED = "VIDEOENDED";
    private static final String VIDEO_COMPLETE = "VIDEOCOMPLETE";
    private static final String VIDEO_PAUSE = "VIDEOPAUSE";
    private static final String VIDEO_PLAY = "VIDEOPLAY";
    private static final String VIDEO_REPLAY = "VIDEOREPLAY";
    private static final String VIDEO_SEEKED = "VIDEOSEEK";
    private static final String VIDEO_VIEW = "VIDEOVIEW";

    private GAManager() {
        sb = new StringBuilder();
        formatter = new Formatter(Locale.getDefault());
    }

    /**
     * Double-checked lazy creation, so every caller shares one instance and therefore one sb,
     * formatter and mediaViewed flag.
     */
    public static GAManager get() {
        if (instance == null) {
            synchronized (GAManager.class) {
                if (instance == null) {
                    instance = new GAManager();
                }
            }
        }
        return instance;
    }


    /**
     * Maps a numeric event code to an audio category; codes not listed give an empty string, which
     * makes sendGAnalytics send nothing.
     */
    private String getGAAudioCategory(int event, Status s) {
        String category = "";
        if (event == 1) {
            category = AUDIO_REQUEST;
            mediaViewed = false;
        } else if (event == 2) {
            category = AUDIO_READY;
        } else if (event == 4) {
            category = AUDIO_START;
        } else if (event == 12) {
            category = AUDIO_ENDED;
        } else if (event == 14) {
            category = AUDIO_COMPLETE;
        } else if (event == 7) {
            category = AUDIO_PAUSE;
        } else if (event == 6) {
            category = AUDIO_PLAY;
        } else if (event == 11) {
            category = AUDIO_SEEKED;
        } else if (event == 5) {
            // Event 5 produces a view only once, when position first reaches 3000 after the last
            // request event; later progress events return an empty category.
            if (!mediaViewed && s.position >= 3000) {
                mediaViewed = true;
                category = AUDIO_VIEW;
            }
        }

        return category;
    }

    /**
     * Builds a slash-separated label, for example business "b", empty section, page section "p"
     * and autoplay on give "ANDROID/b//p//autoplay".
     */
    private String getGACategoryLable(Status s) {
        String business = ConfigLoader.get().getConfig().getBusiness();
        String section = ConfigLoader.get().getPageConfig().getSection();
        String pageSection = ConfigLoader.get().getPageConfig().getPageSection();
        boolean isAutoPlay = ConfigLoader.get().getPlayerConfig().isAutoPlay();


        // sb is shared with getGAMediaAction, so it is cleared before building; the action string
        // has already been copied out by toString.
        sb.setLength(0);

        sb.append("ANDROID");
        business = TextUtils.isEmpty(business) ? "" : business;
        sb.append("/").append(business);
        section = TextUtils.isEmpty(section) ? "" : section;
        sb.append("/").append(section);
        pageSection = TextUtils.isEmpty(pageSection) ? "" : pageSection;
        sb.append("/").append(pageSection);
        // Appends an always empty segment, so the label keeps a double slash before the play mode.
        sb.append("/").append("");
        if (isAutoPlay) {
            sb.append("/autoplay");
        } else {
            sb.append("/user-gen");
        }
        return sb.toString();
    }


    /**
     * Produces title/vendor/Live-or-VOD/duration, leaving empty segments in place: title "T", no
     * vendor, VOD and duration 59600 give "T//VOD/01:00".
     */
    private String getGAMediaAction(MediaConfig c, Status s) {
        try {
            Stream str = ConfigLoader.get().getStream(s.id);
            String videoTitle = str != null ? str.getName() : "";
            // The stream name is preferred; the MediaConfig title is used only when the name is
            // empty and a config was passed.
            videoTitle = c != null && TextUtils.isEmpty(videoTitle) ? c.getTitle() : videoTitle;
            String vendor = str != null ? str.getVendor_name() : "";
            int isLive = str != null ? str.getIsLive() : 0;
            sb.setLength(0);
            if (!TextUtils.isEmpty(videoTitle)) {
                sb.append(videoTitle);
            }
            if (!TextUtils.isEmpty(vendor)) {
                sb.append("/").append(vendor);
            } else {
                sb.append("/");
            }
            if (isLive == 1) {
                sb.append("/Live");
            } else {
                sb.append("/VOD");
            }
            if (s.duration > 0) {
                sb.append("/").append(stringForTime(s.duration));
            } else {
                sb.append("/");
            }

            return sb.toString();
        } catch (Exception e) {

        }
        // Reached only when an exception is thrown while building; sendGAnalytics still sends the
        // hit with this empty action.
        return "";
    }


    /**
     * Same mapping as the audio variant, plus event 13 for replay, using the video category
     * strings.
     */
    private String getGAMediaCategory(int event, Status s) {
        String category = "";
        if (event == 1) {
            category = VIDEO_REQUEST;
            mediaViewed = false;
        } else if (event == 2) {
            category = VIDEO_READY;
        } else if (event == 4) {
            category = VIDEO_START;
        } else if (event == 12) {
            category = VIDEO_ENDED;
        } else if (event == 14) {
            category = VIDEO_COMPLETE;
        } else if (event == 7) {
            category = VIDEO_PAUSE;
        } else if (event == 6) {
            category = VIDEO_PLAY;
        } else if (event == 11) {
            category = VIDEO_SEEKED;
        } else if (event == 13) {
            category = VIDEO_REPLAY;
        } else {
            if (event == 5) {
                if (!mediaViewed && s.position >= 3000) {
                    mediaViewed = true;
                    category = VIDEO_VIEW;
                }
            }
        }
        return category;
    }

    /**
     * Creates sTracker lazily from gaTrakingID when one is set, and throws IllegalStateException
     * when there is neither an ID nor an existing tracker.
     */
    private Tracker getGaTracker() {
        if (!TextUtils.isEmpty(gaTrakingID) && sTracker == null) {
            sTracker = sAnalytics.newTracker(gaTrakingID);
            sTracker.enableExceptionReporting(true);
        }
        if (sTracker == null) {
            throw new IllegalStateException("Tracker is not initialised. You must call " +
                    "initializeGa before using. ");
        } else {
            return sTracker;
        }
    }

    /**
     * Rounds to the nearest second, then drops hours when zero: 3725400 ms gives 3725 s, so
     * "1:02:05"; 59600 ms gives 60 s, so "01:00".
     */
    private String stringForTime(long timeMs) {

        long totalSeconds = ((timeMs == TIME_UNSET ? 0L : timeMs) + 500L) / 1000L;
        long seconds = totalSeconds % 60L;
        long minutes = (totalSeconds / 60L) % 60L;
        long hours = totalSeconds / 3600L;
        // The formatter appends to its own buffer, so clear it before each use
        ((StringBuilder) formatter.out()).setLength(0);
        // formatter writes into the StringBuilder that was just cleared, so the returned string
        // holds only this call's output.
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours,
                minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();


    }

    /**
     * Send the custom defined google analytics, please set your own tracking ids.
     *
     * @param trakingId
     */
    public void addGAAnalytics(String trakingId) {
        CoreUtilsBase.getLastContextUsingReflection();
        if (gaTrakingIDList == null)
            gaTrakingIDList = new ArrayList<>();
        // Sets the ID that getDefaultTracker and getGaTracker use when they create a tracker.
        gaTrakingID = trakingId;
        // Reuses the default tracker when its "&tid" already matches the ID; otherwise looks one
        // up or creates one through trackerFor.
        Tracker t = getDefaultTracker();
        if (t != null && !trakingId.equals(t.get("&tid")))
            t = trackerFor(trakingId);
        // Below five trackers, setTraker adds t unless it is already in the list.
        if (gaTrakingIDList == null || gaTrakingIDList.size() < 5) {
            setTraker(t);
        } else {
            if (!gaTrakingIDList.contains(t))
                gaTrakingIDList.add(5, t);
        }
    }

    /**
     * Returns the listed tracker whose "&tid" equals id, or a new tracker from sAnalytics; a new
     * one is not added to the list here.
     */
    private Tracker trackerFor(String id) {
        for (Tracker tr : gaTrakingIDList) {
            if (id.equals(tr.get("&tid")))
                return tr;
        }
        return sAnalytics.newTracker(id);
    }

    /**
     * Creates sTracker from gaTrakingID only on first use; requires sAnalytics to be set when
     * creation happens.
     */
    public synchronized Tracker getDefaultTracker() {
        if (sTracker == null)
            if (!gaTrakingID.isEmpty()) {
                sTracker = sAnalytics.newTracker(gaTrakingID);
            }
        return sTracker;
    }

    /**
     * init the google analytics
     *
     * @param context
     */
    @SuppressLint("MissingPermission")
    public void initGA(Context context) {
        // Only stores the analytics instance; no tracker is created or listed until a tracking ID
        // is added.
        sAnalytics = GoogleAnalytics.getInstance(context);
    }

    /**
     * Notify event on every google analytic trackers.
     *
     * @param category
     * @param action
     * @param label
     * @param value
     */
    public void sendEvent(String category, String action, String label, int value) {
        // Nothing is sent until at least one tracker has been added through setTraker or
        // addGAAnalytics.
        if (gaTrakingIDList == null)
            return;
        for (int i = 0; i < gaTrakingIDList.size(); i++) {
            // Each pass stores the current tracker in the shared sTracker, so afterwards
            // getDefaultTracker and setGoogleAnalyticsEvent use the last tracker in the list.
            sTracker = gaTrakingIDList.get(i);
            // The value argument is not placed on the hit; only category, action and label are
            // sent.
            sTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Send analytics given by you
     */
    public void sendGAnalytics(MediaConfig c, int e, Status s) {
        String category = "";

        // Any isAudio value other than 0 or -1 counts as audio; those two values select the video
        // categories.
        if (s.isAudio != 0 && s.isAudio != -1) {
            category = getGAAudioCategory(e, s);
        } else {
            category = getGAMediaCategory(e, s);
        }

        // Skipping here avoids building the action and label for events that map to no category,
        // including repeated progress events.
        if (category.isEmpty())
            return;
        // The action is built before the label because both use sb; each one is copied out with
        // toString before sb is reused.
        String action = getGAMediaAction(c, s);
        sendEvent(category, action, getGACategoryLable(s), 0);

    }


    /**
     * Send the custom defined google analytics, please set your own tracking ids.
     *
     * @param context
     * @param trackingId
     */
    public synchronized void setDefaultTracker(Context context, String trackingId) {
        // Get tracker.
        if (sAnalytics == null) {
            sAnalytics = GoogleAnalytics.getInstance(context);
        }
        // Only the first call creates and lists a tracker; later calls leave sTracker unchanged,
        // whatever ID they pass.
        if (sTracker == null && !trackingId.isEmpty()) {
            sTracker = sAnalytics.newTracker(trackingId);
            setTraker(sTracker);
        }
    }

    /**
     * Notify event into the default tracker.
     *
     * @param category
     * @param action
     * @param label
     */
    public void setGoogleAnalyticsEvent(String category, String action, String label) {
        // getGaTracker throws instead of returning null when no tracker can be made, so callers
        // must have set a tracking ID first.
        if (getGaTracker() != null)
            getGaTracker().send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
    }

    public void setTraker(Tracker tr) {
        if (gaTrakingIDList == null)
            gaTrakingIDList = new ArrayList<>();
        // contains rejects a tracker already in the list, and the size check keeps the list at
        // five or fewer; both cases log the same warning.
        if (!gaTrakingIDList.contains(tr) && gaTrakingIDList.size() < 5) {
            gaTrakingIDList.add(tr);
        } else {
            Log.e(TAG, "Slike Error: #Warning, You can't add trackers more than 5");
        }
    }

    /**
     * Initialize ga sdk with the given tracking id.
     *
     * @param context
     * @param trackingId
     */
    public void initGA(Context context, String trackingId) {
        // Sets sAnalytics before addGAAnalytics, which needs it to create trackers.
        sAnalytics = GoogleAnalytics.getInstance(context);
        addGAAnalytics(trackingId);
    }
}
