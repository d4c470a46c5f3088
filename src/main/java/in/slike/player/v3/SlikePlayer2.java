/*
 * Forwards most player calls, through one shared instance, to whichever concrete player is
 * current, and returns fixed defaults when there is none. playMedia checks the network and fetches
 * stream details for remote media. decidePlayer then picks or reuses a player class by the
 * resolved type, and attachMedia authorizes, mounts fragment players into a container and starts
 * playback. The arguments of the last playMedia stay stored until attachMedia hands them to the
 * player, which lets retry replay a request that failed earlier. Detected failures go to both the
 * caller's listener and KMMCommunication.
 */
package in.slike.player.v3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import in.slike.player.commoncore.J;
import in.slike.player.commoncore.ERROR;
import in.slike.player.v3.network.ExoPlayerFactory;
import in.slike.player.v3.player.DaiPlayerFragment;
import in.slike.player.v3.player.ExoPlayerFragment;
import in.slike.player.v3.tp.GifyPlayerFragment;
import in.slike.player.v3.tp.MemePlayerFragment;
import in.slike.player.v3.tp.SlikeDMView;
import in.slike.player.v3.tp.SlikeFBView;
import in.slike.player.v3.tp.YTPlayerFragment;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.DeviceDetails;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.KMMCommunication;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamListenerNotifier;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

/**
 * This class provides a wrapper to the player implementations, it also does basic initial configuration. For initial video playing it decides which player needs to be instantiated
 * and then attaches ui to the same using fragment. Player fragment and ui are expected to be passed via call of {@link #playMedia(MediaConfig, RenderingObjects, Pair, IMediaStatus)}
 */
public final class SlikePlayer2 implements SLPlayer, SLPlayerBase {
    /**
     * Log tag, used only when ConfigLoader.showLogs is on.
     */
    private final String TAG = "SlikeWrapper";

    private ConfigResolver configResolver;

    /**
     * The one player every forwarding method targets. While it is null, getters return the fixed
     * defaults below and commands do nothing.
     */
    private SLPlayer currentPlayer = null;
    /** The application that the current player was made under. */
    private Context playerApp = null;
    /**
     * Singleton created lazily by get(); the private constructor refuses to run once it exists.
     */
    private static SlikePlayer2 inst;

    private SlikePlayer2() {
        if (inst != null) {
            throw new RuntimeException("Use get() method to get the single instance of this class.");
        }
    }

    /**
     * Synchronized on the class so that creation and the context check happen together for
     * concurrent callers.
     */
    public static SlikePlayer2 get() {
        synchronized (SlikePlayer2.class) {
            if (inst == null) {
                inst = new SlikePlayer2();
            }
            // A player made under another application is dropped, not driven: its context is gone.
            Context app = CoreUtilsBase.getLastContextUsingReflection();
            // The comparison is by reference. The first get() with a context also records it. A
            // switch only drops the reference; it does not stop or close the old player.
            if (app != inst.playerApp) {
                inst.currentPlayer = null;
                inst.playerApp = app;
            }
            return inst;
        }
    }

    /**
     * Reports the error code to KMM.
     */
    private void onError(SAException error, ERROR errorType) {
        // Sends only the error code and category to KMMCommunication; each caller informs its own
        // listener separately.
        KMMCommunication.sendMediaError(error.getCode(), errorType);
    }

    @Override
    public boolean addListener(IMediaStatus status) {
        // Listeners can only attach to an existing player. With none, the listener is not stored
        // and false is returned.
        if (currentPlayer != null) {
            return currentPlayer.addListener(status);
        }
        return false;
    }

    /**
     * Unlike stop(), close keeps currentPlayer, so later calls still reach the same player.
     */
    @Override
    public void close() {
        if (ConfigLoader.showLogs)
            Log.d(TAG, "Close clicked ");

        if (currentPlayer != null) {
            currentPlayer.close();
        }
    }

    @Override
    public void fastForward() {
        if (currentPlayer != null) {
            currentPlayer.fastForward();
        }
    }

    @Override
    public String[] getAvailableBitrates() {
        if (currentPlayer != null)
            return currentPlayer.getAvailableBitrates();

        // Defaults when no player exists are no bitrates, zero positions and duration, and a null
        // config and status.
        return new String[0];
    }

    @Override
    public long getBufferedPosition() {
        if (currentPlayer != null)
            return currentPlayer.getBufferedPosition();
        return 0;
    }

    @Override
    public MediaConfig getCurrent() {
        if (currentPlayer != null)
            return currentPlayer.getCurrent();
        return null;
    }

    @Override
    public String getCurrentBitrate() {
        if (currentPlayer != null)
            return currentPlayer.getCurrentBitrate();
        // With no player, the bitrate reads as "AUTO" and the speed below reads as "1.0".
        return "AUTO";
    }

    @Override
    public long getDuration() {
        if (currentPlayer != null)
            return currentPlayer.getDuration();
        return 0;
    }

    @Override
    public Status getLastStatus() {
        if (currentPlayer != null)
            return currentPlayer.getLastStatus();

        return null;
    }

    @Override
    public Object getPlayer() {
        // Returns the wrapped SLPlayer itself, possibly null, rather than an underlying engine
        // object.
        return currentPlayer;
    }

    @Override
    public int getPlayerType() {
        if(currentPlayer != null)
        return currentPlayer.getPlayerType();

        // -10 is returned here and by getState() when there is no player.
        return -10;
    }

    @Override
    public long getPosition() {
        if (currentPlayer != null)
            return currentPlayer.getPosition();
        return 0;
    }

    @Override
    public String getSpeed() {

        if (currentPlayer != null)
            return currentPlayer.getSpeed();

        return "1.0";
    }

    @Override
    public int getState() {
        if (currentPlayer != null)
            return currentPlayer.getState();

        return -10;
    }

    @Override
    public int getVolume() {
        if (currentPlayer != null)
            return currentPlayer.getVolume();

        return 0;
    }

    @Override
    public boolean hasNext() {
        if (currentPlayer != null)
            return currentPlayer.hasNext();

        return false;
    }

    @Override
    public boolean hasPrevious() {
        if (currentPlayer != null)
            return currentPlayer.hasPrevious();

        return false;
    }

    @Override
    public boolean isMuted() {
        if (currentPlayer != null)
            return currentPlayer.isMuted();

        return false;
    }

    @Override
    public void mute(boolean isMute) {
        if (currentPlayer != null)
            currentPlayer.mute(isMute);
    }

    @Override
    public void next() {
        if (currentPlayer != null)
            currentPlayer.next();
    }

    @Override
    public void pause() {
        if (currentPlayer != null)
            currentPlayer.pause();
    }

    @Override
    public void play() {
        if (currentPlayer != null)
            currentPlayer.play();
    }


    /**
     * Set just before the stream request; the success callback subtracts it to report load time in
     * milliseconds under the "pfa" key.
     */
    private long loadStartTime = 0;

    //rest obj
    private MediaConfig restConf = null;
    /**
     * Together with restConf, these hold the arguments of the latest single-config playMedia until
     * attachMedia hands off to the player.
     */
    private RenderingObjects restObj = null;
    private Pair<Integer, Long> restPos = null;
    private IMediaStatus restStatus = null;

    /**
     * The request is stored before any check. If the network check, stream load, authorization or
     * player choice fails, retry() replays the same arguments.
     */
    @Override
    public void playMedia(MediaConfig mediaConfig, RenderingObjects objects, Pair<Integer, Long> playback, IMediaStatus statusListener) {
        restConf = mediaConfig;
        restObj = objects;
        restPos = playback;
        restStatus = statusListener;

        Context context = CoreUtilsBase.getLastContextUsingReflection();
        // Being offline fails at once with code 409 to both the listener and KMM, before any
        // player is chosen or created.
        if (!CoreUtilsBase.isNetworkAvailable(context)) {
            statusListener.onError(new SAException(CoreUtilsBase.getMsg(statusListener, R.string.slk_network_error), 409));

            onError(new SAException(CoreUtilsBase.getMsg(statusListener, R.string.slk_network_error), 409), ERROR.OTHER);
            return;
        }

        // Only remote, non-third-party media fetch stream details. KMM keys are set up first from
        // the current time, the media id and ConfigResolver's send-data flag.
        if (!mediaConfig.isLocalContent() && !mediaConfig.isThirdPartyID()) {
            KMMCommunication.setUpKeys(String.valueOf(System.currentTimeMillis()), mediaConfig.getId(), ConfigResolver.get().canSendData());
            KMMCommunication.sendMediaStatus(J.MEDIA_CONFIG_REQ, DeviceDetails.getDeviceDetails());
            // This is for PFA Marker
            loadStartTime = System.currentTimeMillis();
            // This call is asynchronous and decidePlayer runs from the callback, so the player is
            // chosen only once the stream is known.
            ConfigLoader.get().getStream(mediaConfig, statusListener, new IStreamListener() {
                @Override
                public void onStreamLoaded(Stream stream, SAException error) {
                    if (error == null && stream != null) {
                        KMMCommunication.sendMediaStatus(J.MEDIA_CONFIG_LOADED, "pfa", String.valueOf(System.currentTimeMillis() - loadStartTime));
                        // A non-empty DAI id sets the config's stream type to -2, the type
                        // decidePlayer maps to DaiPlayerFragment.
                        if (!TextUtils.isEmpty(stream.getDaiId())) {
                            mediaConfig.setStreamType(-2);
                        }
                        SlikePlayer2.this.decidePlayer(mediaConfig, stream, objects, playback, statusListener);
                    } else {
                        // With no listener, the failure reaches neither the listener nor KMM. A
                        // null error becomes a 404 "Error while loading media".
                        if (statusListener != null) {
                            statusListener.onError(error != null ? error : new SAException("Error while loading media", 404));
                            SlikePlayer2.this.onError(error == null ? new SAException("Error while loading media", 404) : error, ERROR.OTHER);
                        }
                    }

                }

                @Override
                public void onStreamLoaded(ArrayList data, SAException e) {
                    StreamListenerNotifier.notifyStreamListError(this, data, e);
                }
            });

        } else {
            //Playing local or third-party configs.
            decidePlayer(mediaConfig, null, objects, playback, statusListener);
        }
    }

    @Override
    public void playMedia(MediaConfig[] mediaConfig, RenderingObjects objects, Pair playback, IMediaStatus statusListener) {
        // Multi-config requests are handled by SLPlayerBaseHelper, which receives this wrapper as
        // the player.
        SLPlayerBaseHelper.configurePlayer(this, mediaConfig, objects, playback, statusListener);
    }

    /**
     * Decides player based on config type
     */
    private void decidePlayer(MediaConfig mediaConfig, Stream stream, RenderingObjects objects, Pair<Integer, Long> playback, IMediaStatus statusListener) {
        // Stored for attachMedia, which calls configResolver.canPlay, so attachMedia must run only
        // after this assignment.
        configResolver = ConfigResolver.get();

        int streamType = mediaConfig.getStreamType();
        // When stream details were loaded, getVideoType decides the type; local and third-party
        // configs use their own stream type.
        int type = (stream != null) ? stream.getVideoType(mediaConfig) : streamType;

        // unmatched types keep the current player
        if (type == -2) {
            // Each branch keeps the current player if it is already the right class; otherwise it
            // replaces it without stopping it. For example, type 5 after an ExoPlayerFragment
            // reuses it, while type 0 swaps in a new YT instance.
            if (!(currentPlayer instanceof DaiPlayerFragment))
                currentPlayer = new DaiPlayerFragment();
        } else if (type == 2 || type == 15 || type == 16 || type == 1 || type == 5 || type == 3) {
            if (!(currentPlayer instanceof ExoPlayerFragment))
                currentPlayer = ExoPlayerFactory.newExoInstance();
        } else if (type == -1) {
            if (!(currentPlayer instanceof GifyPlayerFragment))
                currentPlayer = ExoPlayerFactory.newGifyInstance();
        } else if (type == 14) {
            if (!(currentPlayer instanceof MemePlayerFragment))
                currentPlayer = ExoPlayerFactory.newMemeInstance();
        } else if (type == 0) {
            if (!(currentPlayer instanceof YTPlayerFragment))
                currentPlayer = ExoPlayerFactory.newYTInstance();
        } else if (type == 6) {
            if (!(currentPlayer instanceof SlikeDMView))
                currentPlayer = ExoPlayerFactory.newDMInstance();
        } else if (type == 10) {
            if (!(currentPlayer instanceof SlikeFBView))
                currentPlayer = ExoPlayerFactory.newFBInstance();
        }

        // A type matching no branch, with no earlier player, leaves this null, and that is
        // reported as error 500.
        if (currentPlayer != null)
            attachMedia(mediaConfig, type, objects, playback, statusListener);
        else if (statusListener != null) {
            statusListener.onError(new SAException(CoreUtilsBase.getMsg(statusListener, R.string.exo_unknown_error), 500));
            onError(new SAException(CoreUtilsBase.getMsg(statusListener, R.string.exo_unknown_error), 500), ERROR.MEDIA);
        }
    }

    /**
     * This methods sets up player fragment, sets config and plays configuration
     */
    private void attachMedia(MediaConfig mediaConfig, int type, RenderingObjects objects, Pair<Integer, Long> playback, IMediaStatus statusListener) {
        // State 20 is announced before authorization and mounting, carrying the media id, the
        // resolved source type and the player type.
        if (statusListener != null) {
            Status status = new Status();
            status.currentState = 20;
            status.id = mediaConfig.getId();
            status.sourceType = type;
            status.playerType = currentPlayer.getPlayerType();
            statusListener.onStatus(20, status);
        }

        // A non-zero canPlay result stops here while restConf and the others stay set, so retry()
        // replays the request. The listener gets code 500 and KMM gets 501.
        if (configResolver.canPlay(mediaConfig, true, statusListener) != 0) {
            if (statusListener != null) {
                statusListener.onError(new SAException(CoreUtilsBase.getMsg(statusListener, R.string.authorization_issue), 500));
                onError(new SAException(CoreUtilsBase.getMsg(statusListener, R.string.authorization_issue), 501), ERROR.OTHER);
            }
            return;
        }

        // Fragment players not yet added are mounted first. The RenderingObjects manager with a
        // positive container id is used when present; otherwise the listener's onContainerRequired
        // supplies the container id and manager.
        if (currentPlayer instanceof Fragment && !((Fragment) currentPlayer).isAdded()) {
            if (objects != null && objects.fragmentManager != null && objects.containerID > 0) {
                // The replace is tagged with the player's class name and committed allowing state
                // loss, so it can run after the host has saved its state. The commit is scheduled
                // rather than executed immediately.
                objects.fragmentManager.beginTransaction().replace(objects.containerID, (Fragment) currentPlayer, currentPlayer.getClass().getName()).commitAllowingStateLoss();
            } else {
                if (statusListener != null) {
                    Pair<Integer, FragmentManager> manager = statusListener.onContainerRequired();
                    // Errors only when the listener gives no usable container; otherwise the
                    // fragment is added to the returned container.
                    if (manager == null || manager.first <= 0 || manager.second == null) {
                        statusListener.onError(new SAException(CoreUtilsBase.getMsg(statusListener, R.string.slk_no_container), 500));
                        onError(new SAException(CoreUtilsBase.getMsg(statusListener, R.string.slk_no_container), 502), ERROR.OTHER);
                    } else {
                        manager.second.beginTransaction().replace(manager.first, (Fragment) currentPlayer, currentPlayer.getClass().getName()).commitAllowingStateLoss();
                    }
                }
            }

        }

        currentPlayer.playMedia(mediaConfig, objects, playback, statusListener);

        //reset rest
        restConf = null;
        // These are cleared once the player has the request, so from then on retry() delegates to
        // the player instead of replaying.
        restObj = null;
        restPos = null;
        restStatus = null;
    }


    @Override
    public void playSimulive(MediaConfig mediaConfig) {
        if (currentPlayer != null)
            currentPlayer.playSimulive(mediaConfig);
    }

    @Override
    public void previous() {
        if (currentPlayer != null)
            currentPlayer.previous();
    }

    @Override
    public void removeListener(IMediaStatus status) {
        if (currentPlayer != null)
            currentPlayer.removeListener(status);
    }

    @Override
    public void restart() {
        if (currentPlayer != null)
            currentPlayer.restart();
    }

    /**
     * Replays the stored request when the last playMedia never reached the end of attachMedia;
     * otherwise the player retries on its own.
     */
    @Override
    public void retry() {
        if (restConf != null) {
            playMedia(restConf, restObj, restPos, restStatus);
        } else {
            if (currentPlayer != null)
                currentPlayer.retry();
        }
    }

    @Override
    public void rewind() {
        if (currentPlayer != null)
            currentPlayer.rewind();
    }

    @Override
    public void seekTo(long position) {
        if (currentPlayer != null)
            currentPlayer.seekTo(position);
    }

    @Override
    public void seekToEdge() {
        if (currentPlayer != null)
            currentPlayer.seekToEdge();
    }

    @Override
    public boolean setBitrate(String bitrateData) {
        if (currentPlayer != null)
            return currentPlayer.setBitrate(bitrateData);
        return false;
    }

    @Override
    public boolean setSpeed(String speed) {
        if (currentPlayer != null)
            return currentPlayer.setSpeed(speed);
        return false;
    }

    @Override
    public void setVolume(int volume) {
        if (currentPlayer != null)
            currentPlayer.setVolume(volume);
    }

    @Override
    public void share() {
        if (ConfigLoader.showLogs)
            Log.d(TAG, "Share clicked ");

        if (currentPlayer != null)
            currentPlayer.share();
    }

    @Override
    public void showFullscreen() {
        if (ConfigLoader.showLogs)
            Log.d(TAG, "Fullscreen clicked ");

        if (currentPlayer != null)
            currentPlayer.showFullscreen();
    }

    @Override
    public void stop() {
        if (currentPlayer != null)
            currentPlayer.stop();
        // Clearing the reference makes the next playMedia create a fresh player, since
        // decidePlayer only reuses a non-null one.
        currentPlayer = null;
    }

    @Override
    public boolean switchToLive() {
        if (currentPlayer != null)
            return currentPlayer.switchToLive();
        return false;
    }

    @Override
    public boolean switchToSecondary() {
        if (currentPlayer != null)
            return currentPlayer.switchToSecondary();
        return false;
    }

    @Override
    public void updateChapterPlayback(String chapter) {
        if (currentPlayer != null)
            currentPlayer.updateChapterPlayback(chapter);
    }

    /**
     * Both this method and onMediaCompleted hand this wrapper, not the current player, to the
     * helper classes.
     */
    @Override
    public void setRenderingObject(RenderingObjects renderingObjects) {
        SLPlayerHelper.attachRenderingObjects(this, renderingObjects);
    }

    @Override
    public void onMediaCompleted(IGenericListener listener) {
        SLPlayerBaseHelper.notifyListenerLoaded(this, listener);
    }


}
