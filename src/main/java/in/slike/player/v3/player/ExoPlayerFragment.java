/*
 * A Fragment that shows a video surface and an ad container, and implements SLPlayer by forwarding
 * each call to a CorePlayer it creates itself. onCreateView inflates the layout and builds the
 * RenderingObjects; onViewCreated then runs init, which creates the CorePlayer and starts its
 * asynchronous initialisation. A playMedia call made before the CorePlayer exists is stored in the
 * pending fields, and init's callback plays it and clears it. Fragment lifecycle hooks resume,
 * pause or run a deferred simulive request, depending on the player state and on
 * picture-in-picture. While no CorePlayer exists, each getter returns a fixed default instead of
 * forwarding.
 */
package in.slike.player.v3.player;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import in.slike.player.v3.AdWrapper;
import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.SLPlayerBaseHelper;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

public class ExoPlayerFragment extends Fragment implements SLPlayer {
    private final String TAG = "ExoPlayerFragment";
    /**
     * Stays null until init runs from onViewCreated; every SLPlayer method checks it before
     * forwarding.
     */
    private CorePlayer corePlayer = null;
    private SurfaceView surfaceView = null;
    private AspectRatioFrameLayout aspectRatioFrameLayout = null;
    private FrameLayout adContainer = null;
    /**
     * Pending request fields: playMedia fills them only while corePlayer is null, and the init
     * callback consumes them and then clears them through reset.
     */
    private MediaConfig mediaConfig = null;
    private MediaConfig[] mediaConfigs = null;
    private IMediaStatus mediaStatus = null;
    private Pair<Integer, Long> position = null;
    /**
     * Built in onCreateView with containerID and fragmentManager set; both playMedia variants pass
     * this object to the CorePlayer in place of their own renderingObjects argument.
     */
    private RenderingObjects renderingObjects = null;
    /**
     * Flipped by showFullscreen and cleared by close, which reads it to decide between leaving
     * fullscreen and finishing the host activity.
     */
    private boolean isFullscreen = false;

    private View view;
    private ImageView imgPlayBtnInitial;
    private FrameLayout containerPlayBtnInitial = null;

    /**
     * Set when playSimulive is called while the fragment is not resumed; onResume clears it and
     * plays simuliveConfig, and onStart skips its automatic play while it is set.
     */
    private boolean isSimuliveScheduled = false;
    private MediaConfig simuliveConfig = null;
    private boolean destroyed = false;

    /**
     * Must run after onCreateView, because it attaches a click listener to imgPlayBtnInitial,
     * which is only assigned there.
     */
    private void init() {
        if (corePlayer == null) {
            corePlayer = new CorePlayer(getContext());
        }

        // The callback may run after this method returns. If both a single config and a list are
        // pending, only the single config is played.
        corePlayer.initPlayer(CoreUtilsBase.getLastContextUsingReflection(), resultCode -> {
            // 200 signals a successful player initialisation; pending media is played then
            if (resultCode == 200) {
                if (mediaConfig != null) {
                    corePlayer.playMedia(mediaConfig, renderingObjects, position, mediaStatus);
                } else if (mediaConfigs != null) {
                    corePlayer.playMedia(mediaConfigs, renderingObjects, position, mediaStatus);
                }
                // Clearing the pending request after it is handed over keeps a later init from
                // replaying it.
                reset();
            } else {
                if (mediaStatus != null) {
                    mediaStatus.onError(new SAException("Player is not initialized", resultCode));
                }
                // On failure the pending request is dropped as well, so the media must be
                // requested again after a failed initialisation.
                reset();
            }
        });

        imgPlayBtnInitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only hides the initial play overlay; this listener does not start
                // playback.
                managePlaylayout(true);
            }
        });
    }

    /**
     * Clears only the pending request; renderingObjects and the simulive fields are kept.
     */
    private void reset() {
        mediaConfig = null;
        mediaConfigs = null;
        mediaStatus = null;
        position = null;
    }

    @Override
    public void close() {
        if (ConfigLoader.showLogs) {
            Log.d(TAG, "Close clicked ");
        }

        if (corePlayer != null) {
            corePlayer.getEventManager().invokeEventFromOutside(56);
        }

        if (isFullscreen) {
            if (corePlayer != null) {
                // leave fullscreen
                corePlayer.getEventManager().invokeEventFromOutside(19);
            }
            isFullscreen = false;
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void fastForward() {
        if (corePlayer != null) {
            corePlayer.fastForward();
        }
    }

    @Override
    public String[] getAvailableBitrates() {
        if (corePlayer != null) {
            return corePlayer.getAvailableBitrates();
        }

        // An empty array, not null, when no player exists, so callers can iterate without a null
        // check.
        return new String[0];
    }

    @Override
    public long getBufferedPosition() {
        if (corePlayer != null) {
            return corePlayer.getBufferedPosition();
        }

        return 0L;
    }

    @Override
    public MediaConfig getCurrent() {
        if (corePlayer != null) {
            return corePlayer.getCurrent();
        }

        return null;
    }

    @Override
    public String getCurrentBitrate() {
        if (corePlayer != null) {
            return corePlayer.getCurrentBitrate();
        }

        return "AUTO";
    }

    @Override
    public long getDuration() {
        if (corePlayer != null) {
            return corePlayer.getDuration();
        }

        return 0L;
    }

    @Override
    public Status getLastStatus() {
        if (corePlayer != null) {
            return corePlayer.getLastStatus();
        }

        return null;
    }

    @Override
    public Object getPlayer() {
        return corePlayer;
    }

    @Override
    public long getPosition() {
        if (corePlayer != null) {
            return corePlayer.getPosition();
        }

        return 0L;
    }

    @Override
    public String getSpeed() {
        if (corePlayer != null) {
            return corePlayer.getSpeed();
        }

        return "1.0";
    }

    @Override
    public int getState() {
        if (corePlayer != null) {
            return corePlayer.getState();
        }

        // With no player this returns -10, the same value that onStart treats as a state in which
        // to resume playback.
        return -10;
    }

    @Override
    public int getVolume() {
        if (corePlayer != null) {
            return corePlayer.getVolume();
        }

        return 0;
    }

    @Override
    public boolean hasNext() {
        if (corePlayer != null) {
            return corePlayer.hasNext();
        }

        return false;
    }

    @Override
    public boolean hasPrevious() {
        if (corePlayer != null) {
            return corePlayer.hasPrevious();
        }

        return false;
    }

    @Override
    public boolean isMuted() {
        if (corePlayer != null) {
            return corePlayer.isMuted();
        }

        return false;
    }

    /**
     * true hides the initial play overlay and false shows it; it may only be called after
     * onCreateView has assigned the container.
     */
    public void managePlaylayout(boolean isPlaying) {
        containerPlayBtnInitial.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void mute(boolean mute) {
        if (corePlayer != null) {
            corePlayer.mute(mute);
        }
    }

    @Override
    public void next() {
        if (corePlayer != null) {
            corePlayer.next();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.slk_exo_fragment, container, false);
        surfaceView = view.findViewById(R.id.surfaceView);
        aspectRatioFrameLayout = view.findViewById(R.id.vid_container);
        // The resize mode comes from the global player config, so every instance of this fragment
        // uses the same mode.
        aspectRatioFrameLayout.setResizeMode(ConfigLoader.get().getPlayerConfig().getResizeMode());
        containerPlayBtnInitial = view.findViewById(R.id.containerPlayBtnInitial);
        imgPlayBtnInitial = view.findViewById(R.id.imgPlayBtnInitial);
        adContainer = view.findViewById(R.id.container);

        // containerID and the child fragment manager let the player attach fragments inside the ad
        // container.
        renderingObjects = new RenderingObjects(surfaceView, adContainer, aspectRatioFrameLayout);
        renderingObjects.containerID = R.id.container;
        renderingObjects.fragmentManager = getChildFragmentManager();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isSimuliveScheduled) {
            isSimuliveScheduled = false;
            // Relies on corePlayer having been created in onViewCreated, which runs before the
            // fragment is resumed.
            corePlayer.playSimulive(simuliveConfig);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing is resumed while an ad is in progress.
        if (AdWrapper.get().isAdInProgress()) {
            return;
        }

        // Playback restarts only from state -10 or 7, and not while a simulive request is pending,
        // since onResume plays that one instead.
        if (corePlayer != null && (corePlayer.getState() == -10 ||
                corePlayer.getState() == 7)) {
            if(!isSimuliveScheduled) {
                corePlayer.play();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // In picture-in-picture mode playback continues after the fragment stops.
        if(CoreUtilsBase.hasPIP(getActivity())) {
            return;
        }

        // For states 12, 15 and 7 the player is left as it is; in every other state with a player
        // present, it is paused.
        if (corePlayer != null && (corePlayer.getState() != -10 &&
                (corePlayer.getState() == 12 || corePlayer.getState() == 15
                        || corePlayer.getState() == 7))) {
            return;
        }

        if (corePlayer != null) {
            corePlayer.pause();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void pause() {
        if (corePlayer != null) {
            corePlayer.pausePlayer();
        }
    }

    @Override
    public void play() {
        // Ignored unless the fragment is resumed or the activity is in picture-in-picture, so a
        // call made in the background is not queued.
        if (corePlayer != null && (isResumed() || CoreUtilsBase.hasPIP(getActivity()))) {
            corePlayer.playPlayer();
        }
    }

    @Override
    public void playMedia(@NonNull MediaConfig config, RenderingObjects renderingObjects, Pair<Integer,
            Long> position, IMediaStatus mediaStatus) {
        if (corePlayer != null) {
            // This fallback object has no containerID or fragmentManager, unlike the one built in
            // onCreateView.
            if (this.renderingObjects == null) {
                this.renderingObjects = new RenderingObjects(surfaceView, adContainer, aspectRatioFrameLayout);
            }

            corePlayer.playMedia(config, this.renderingObjects, position, mediaStatus);
        } else {
            // Only the single config is stored; a list stored earlier stays too, but init plays
            // this config in its place.
            mediaConfig = config;
            this.position = position;
            this.mediaStatus = mediaStatus;
        }
    }

    /**
     * When not resumed, the flag is set and onResume performs the call; the config is stored
     * here, so onResume passes the same config.
     */
    @Override
    public void playSimulive(MediaConfig mediaConfig) {
        isSimuliveScheduled = !isResumed();
        simuliveConfig = mediaConfig;

        // If the fragment is resumed but corePlayer is still null, the config is stored but
        // nothing is played and no deferral flag is set.
        if(corePlayer != null && isResumed()) {
            corePlayer.playSimulive(mediaConfig);
        }
    }

    @Override
    public void previous() {
        if (corePlayer != null) {
            corePlayer.previous();
        }
    }

    @Override
    public void restart() {
        if (corePlayer != null) {
            corePlayer.restart();
        }
    }

    @Override
    public void retry() {
        if (corePlayer != null) {
            corePlayer.retry();
        }
    }

    @Override
    public void rewind() {
        if (corePlayer != null) {
            corePlayer.rewind();
        }
    }

    @Override
    public void seekTo(long ms) {
        if (corePlayer != null) {
            corePlayer.seekTo(ms);
        }
    }

    @Override
    public void seekToEdge() {
        if (corePlayer != null) {
            corePlayer.seekToEdge();
        }
    }

    @Override
    public boolean setBitrate(String bitrate) {
        if (corePlayer != null) {
            return corePlayer.setBitrate(bitrate);
        }

        return false;
    }

    @Override
    public void setRenderingObject(RenderingObjects renderingObjects) {
        if (corePlayer != null) {
            corePlayer.setRenderingObject(renderingObjects);
        }
    }

    @Override
    public boolean setSpeed(String speed) {
        if (corePlayer != null) {
            return corePlayer.setSpeed(speed);
        }

        return false;
    }

    @Override
    public void setVolume(int val) {
        if (corePlayer != null) {
            corePlayer.setVolume(val);
        }
    }

    @Override
    public void share() {
        if (ConfigLoader.showLogs) {
            Log.d(TAG, "Share clicked ");
        }

        if (corePlayer != null) {
            corePlayer.getEventManager().invokeEventFromOutside(21);
        }
    }

    @Override
    public void showFullscreen() {
        if (ConfigLoader.showLogs) {
            Log.d(TAG, "Fullscreen clicked ");
        }

        // The flag flips before the player is checked, so with no player the state still toggles:
        // false becomes true on the first call, and the next call sends the leave event.
        isFullscreen = !isFullscreen;

        if (corePlayer != null) {
            if (!isFullscreen) {
                if (corePlayer != null) {
                    // leave fullscreen
                    corePlayer.getEventManager().invokeEventFromOutside(19);
                }
            } else {
                if (corePlayer != null) {
                    // enter fullscreen
                    corePlayer.getEventManager().invokeEventFromOutside(18);
                }
            }
        }
    }

    @Override
    public void stop() {
        if (corePlayer != null) {
            corePlayer.stop();
        }
    }

    @Override
    public boolean switchToLive() {
        if (corePlayer != null) {
            return corePlayer.switchToLive();
        }

        return false;
    }

    @Override
    public boolean switchToSecondary() {
        if (corePlayer != null) {
           return corePlayer.switchToSecondary();
        }

        return false;
    }

    @Override
    public boolean addListener(IMediaStatus listener) {
        return false;
    }

    @Override
    public void onMediaCompleted(IGenericListener listener) {
        // Delegates to the shared helper, passing this fragment as the player.
        SLPlayerBaseHelper.notifyListenerLoaded(this, listener);
    }

    @Override
    public int getPlayerType() {
        return 6;
    }

    @Override
    public void removeListener(IMediaStatus listener) {

    }

    @Override
    public void updateChapterPlayback(String chapter) {
        if (corePlayer != null) {
            corePlayer.updateChapterPlayback(chapter);
        }
    }

    /**
     * The list variant uses the RenderingObjects made in onCreateView, which carry containerID and
     * fragmentManager.
     */
    @Override
    public void playMedia(@NonNull MediaConfig[] config, RenderingObjects renderingObjects, Pair<Integer,
            Long> position, IMediaStatus mediaStatus) {
        if (corePlayer != null) {
            corePlayer.playMedia(config, this.renderingObjects,
                    position, mediaStatus);
        } else {
            // If a single config is also pending, init plays that one instead of this list.
            mediaConfigs = config;
            this.position = position;
            this.mediaStatus = mediaStatus;
        }
    }
}
