/*
 * Wraps a CorePlayer behind the SLPlayer interface by inflating a layout with both a SurfaceView
 * and a TextureView into the caller's container. Nearly every control and query is forwarded to
 * the CorePlayer when one exists, and a fixed default is returned when it does not. The
 * constructor finds the views and builds a RenderingObjects, then init creates the CorePlayer and
 * starts its asynchronous initialization. That init callback replays any request that playMedia
 * stored in the pending fields, then clears them. onStatus, reached because init registers this
 * object as the CorePlayer's MediaCallbacks, attaches a cue listener to each new underlying player
 * and toggles keep-screen-on; stop releases the CorePlayer and drops the view references.
 */
package in.slike.player.v3.player;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.f0_2;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.a1_2;
import com.google.android.exoplayer2.audio.a_2;
import com.google.android.exoplayer2.b1_2;
import com.google.android.exoplayer2.j_2;
import com.google.android.exoplayer2.m1_2;
import com.google.android.exoplayer2.n1_2;
import com.google.android.exoplayer2.w1_2;
import com.google.android.exoplayer2.x1_2;

import i6.b_2;
import i6.f_2;

import in.slike.player.v3.R;
import in.slike.player.v3.SLPlayer;
import in.slike.player.v3.d_2;
import in.slike.player.v3.tracksetting.AudioTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.PlaybackQualityAdapter;
import in.slike.player.v3.tracksetting.PlaybackSpeedAdapter;
import in.slike.player.v3.tracksetting.TextTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.UpdateSettingsListener;
import in.slike.player.v3.tracksetting.subtitle.SubtitleView;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.model.RecommendVidData;
import in.slike.player.v3core.ui.AspectRatioFrameLayout;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.List;

import s6.g0_2;

import v4.p0_2;

import w6.a0_2;

public class ExoPlayerView implements SLPlayer,  CorePlayer.MediaCallbacks {

    /**
     * Log tag used by close, share and showFullscreen, and only when ConfigLoader.showLogs is set.
     */
    private final String TAG="ExoPlayerFragment";
    /**
     * Created in init and set to null by stop; every forwarding method tests it, so a null value
     * means the caller gets the fallback result instead of the player's.
     */
    private CorePlayer corePlayer = null;
    private View view = null;
    /**
     * The caller's container, kept so onStatus can change its keep-screen-on flag and stop can
     * empty it.
     */
    FrameLayout video_container;
    private SurfaceView surfaceView = null;
    private ImageView imgPlayBtnInitial;
    private TextureView textureView = null;
    private SubtitleView subtitleView;
    private AspectRatioFrameLayout aspectRatioFrameLayout = null;
    private FrameLayout adContainer = null;
    /**
     * Pending request fields (through position below): written by playMedia only while corePlayer
     * is null, read by the init callback, and cleared by reset and stop; when both mediaConfig and
     * mediaConfigs are set, the callback plays mediaConfig.
     */
    private MediaConfig mediaConfig = null;
    private MediaConfig[] mediaConfigs = null;
     private IMediaStatus mediaStatus = null;
     private Pair<Integer, Long> position = null;
    private RenderingObjects renderingObjects = null;
    /**
     * Toggled by showFullscreen; close reads it to decide whether to send event 19, then clears
     * it.
     */
    private boolean isFullscreen = false;
    private FrameLayout containerPlayBtnInitial = null;
    private boolean isSimuliveScheduled = false;
    /**
     * The underlying player object that last received the cue listener, compared by identity in
     * onStatus so the same player is not given a second listener.
     */
    private Object cueListenerPlayer = null;

    /**
     * Returns null until the layout and both render views exist, so the constructor must find them
     * first. It uses the TextureView when useTextureView is set and hides the SurfaceView,
     * otherwise the reverse. A new object is built on each call, so containerID, fragmentManager,
     * parent and container are set only on the one the constructor stores in renderingObjects.
     */
    private RenderingObjects getRenderingObject() {
        if (view == null || surfaceView == null || textureView == null)
            return null;

        if (ConfigLoader.get().getPlayerConfig().useTextureView) {
            surfaceView.setVisibility(View.GONE);
            return new RenderingObjects(textureView,
                    (FrameLayout)view.findViewById(R.id.container),
                    aspectRatioFrameLayout);
        } else {
            textureView.setVisibility(View.GONE);

            return new RenderingObjects(surfaceView,
                    (FrameLayout)view.findViewById(R.id.container),
                    aspectRatioFrameLayout);
        }
    }

    /**
     * Returns CorePlayer's result, or false when there is no CorePlayer so the caller can tell the
     * bitrate was not applied.
     */
    @Override
    public boolean setBitrate(String bitrate) {
        if(corePlayer!=null){
            return corePlayer.setBitrate(bitrate);
        }
        return false;
    }

    /**
     * Dropped when there is no CorePlayer; unlike playMedia, nothing is stored for later.
     */
    @Override
    public void playSimulive(MediaConfig mediaConfig) {
        if(corePlayer!=null){
            corePlayer.playSimulive(mediaConfig);
        }
    }

    /**
     * Same shape as setBitrate: false means no CorePlayer took the speed string.
     */
    @Override
    public boolean setSpeed(String speed)
    {
        if(corePlayer!=null){
            return corePlayer.setSpeed(speed);
        }
        return false;
    }

    @Override
    public void setVolume(int volume) {
        if(corePlayer!=null){
            corePlayer.setVolume(volume);
        }
    }

    @Override
    public void updateChapterPlayback(String uid){
        if(corePlayer!=null){
            corePlayer.updateChapterPlayback(uid);
        }
    }

    /**
     * The layout is inflated without a parent and attached by hand below. The resize mode of the
     * aspect layout is read from the player config at this point, so later config changes do not
     * reach this view.
     */
    public ExoPlayerView(Context context, ViewGroup parent, FrameLayout container, f0_2 fragmentManager, IMediaStatus status){
        LayoutInflater lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = lInflater.inflate(R.layout.slk_exo_fragment, null);
        surfaceView = view.findViewById(R.id.surfaceView);
        textureView = view.findViewById(R.id.textureView);
        aspectRatioFrameLayout = view.findViewById(R.id.vid_container);
        subtitleView=view.findViewById(R.id.sv_subtitle);
        aspectRatioFrameLayout.setResizeMode(ConfigLoader.get().getPlayerConfig().getResizeMode());

        containerPlayBtnInitial = view.findViewById(R.id.containerPlayBtnInitial);
        imgPlayBtnInitial = view.findViewById(R.id.imgPlayBtnInitial);

        // The layout must contain both render views: getRenderingObject returns null otherwise and
        // the next lines write into its result.
        renderingObjects = getRenderingObject();
        renderingObjects.containerID = R.id.container;
        renderingObjects.fragmentManager = fragmentManager;
        renderingObjects.parent = parent;
        renderingObjects.container = container;

        video_container=container;

        // Emptying the container first leaves it holding only this layout.
        container.removeAllViews();
        container.addView(view);
        // Subtitles start with the user default style and text size and no cues; sv_subtitle may
        // be absent from the layout, hence the check.
        if(subtitleView!=null) {
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
            subtitleView.setCues(null);
        }

        // Runs last because the init callback reads renderingObjects, which must already be built.
        init();
    }

    /**
     * Reuses an existing CorePlayer, registers this object for its media callbacks, then starts
     * initPlayer with the context from CoreUtilsBase. In the callback, code 200 plays the pending
     * single config or else the pending array with the stored rendering objects, position and
     * status; any other code reports an SAException carrying that code to the pending status
     * listener. Both branches call reset, so a pending request is used at most once. The early
     * return covers a stop that cleared corePlayer before the callback ran.
     */
    private void init() {

        if (corePlayer == null) {
            corePlayer = new CorePlayer(CoreUtilsBase.getLastContextUsingReflection());
        }

        corePlayer.setMediaCallbacks(this);

        corePlayer.initPlayer(CoreUtilsBase.getLastContextUsingReflection(), code -> {
            if (corePlayer == null) {
                return;
            }

            if (code == 200) {
                if (mediaConfig != null) {
                    corePlayer.playMedia(mediaConfig, renderingObjects, position, mediaStatus);
                } else if (mediaConfigs != null) {
                    corePlayer.playMedia(mediaConfigs, renderingObjects, position, mediaStatus);
                }

                reset();
            } else {
                if (mediaStatus != null) {
                    mediaStatus.onError(new SAException("Player is not initialized", code));
                }
                reset();
            }
        });

        // Tapping the initial play button only hides its container through managePlaylayout(true);
        // playback is not started here.
        this.imgPlayBtnInitial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                managePlaylayout(true);
            }
        });
    }

    /**
     * Clears only the pending request; renderingObjects and the views are kept for later playMedia
     * calls.
     */
    private void reset() {
        mediaConfig = null;
        mediaConfigs = null;
        mediaStatus = null;
        position = null;
    }

    /**
     * Registers nothing and always returns false; the status listener reaches CorePlayer only as
     * the iMediaStatus argument of playMedia.
     */
    @Override
    public boolean addListener(IMediaStatus iMediaStatus) {
        return false;
    }

    /**
     * The configs are dropped when there is no CorePlayer.
     */
    public void addtoQueue(MediaConfig[] mediaConfigs) {
        if (corePlayer != null) {
            corePlayer.addAll(mediaConfigs);
        }

    }

    /**
     * Sends event 56 to CorePlayer's event manager. When in fullscreen it also sends 19, the same
     * event showFullscreen sends on leaving fullscreen, and clears the flag; the flag is cleared
     * even if there is no CorePlayer.
     */
    @Override
    public void close() {
        if(ConfigLoader.showLogs){
            Log.d(TAG,"Close clicked ");
        }
        if(corePlayer!=null){
            corePlayer.getEventManager().invokeEventFromOutside(56);
        }

        if(isFullscreen){
            if(corePlayer!=null){
                corePlayer.getEventManager().invokeEventFromOutside(19);
            }
            isFullscreen=false;
        }

    }

    @Override
    public void fastForward() {

        if (corePlayer != null) {
            corePlayer.fastForward();
        }
    }

    @Override
    public AudioTrackSelectionAdapter getAudioTrackSelectionAdapter(UpdateSettingsListener updateSettingsListener) {
        if (corePlayer != null) {
            return corePlayer.getAudioTrackSelectionAdapter(updateSettingsListener);
        }
        return null;
    }

    /**
     * An empty array rather than null, so callers can iterate the result without a check.
     */
    @Override
    public String[] getAvailableBitrates() {
        if (corePlayer != null) {
            return corePlayer.getAvailableBitrates();
        }
        return new String[0];
    }

    @Override
    public long getBufferedPosition() {
        if (corePlayer != null) {
           return corePlayer.getBufferedPosition();
        }
        return 0;
    }

    @Override
    public MediaConfig getCurrent() {
        if (corePlayer != null) {
            return corePlayer.getCurrent();
        }

        return null;
    }

    /**
     * Without a CorePlayer the bitrate is reported as "AUTO".
     */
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
        return 0;
    }

    @Override
    public Status getLastStatus() {
        if (corePlayer != null) {
            return corePlayer.getLastStatus();
        }

        return null;
    }

    @Override
    public PlaybackQualityAdapter getPlaybackQualityAdapter(UpdateSettingsListener updateSettingsListener) {
        if (corePlayer != null) {
            return corePlayer.getPlaybackQualityAdapter(updateSettingsListener);
        }
        return null;
    }

    @Override
    public PlaybackSpeedAdapter getPlaybackSpeedAdapter(UpdateSettingsListener updateSettingsListener) {
        if (corePlayer != null) {
            return corePlayer.getPlaybackSpeedAdapter(updateSettingsListener);
        }
        return null;
    }

    /**
     * Returns the CorePlayer itself, which is null after stop, not the underlying player that
     * onStatus reaches through corePlayer.getPlayer().
     */
    @Override
    public Object getPlayer() {
        return corePlayer;
    }

    @Override
    public int getPlayerType() {
        // Fixed player type 6, independent of any state.
        return 6;
    }

    @Override
    public long getPosition() {
        if (corePlayer != null) {
            return corePlayer.getPosition();
        }
        return 0;
    }

    @Override
    public String getSpeed()
    {
        if (corePlayer != null) {
            return corePlayer.getSpeed();
        }
        // Without a CorePlayer the speed is reported as "1.0".
        return "1.0";
    }

    /**
     * -10 is returned as the state when there is no CorePlayer.
     */
    @Override
    public int getState() {
        if (corePlayer != null) {
            return corePlayer.getState();
        }
        return -10;
    }

    @Override
    public TextTrackSelectionAdapter getTextTrackAdapter(UpdateSettingsListener updateSettingsListener) {
        if (corePlayer != null) {
            return corePlayer.getTextTrackAdapter(updateSettingsListener);
        }
        return null;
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

    /**
     * Without a CorePlayer the configured default mute setting is reported instead of a live
     * value.
     */
    @Override
    public boolean isMuted() {
        if (corePlayer != null) {
            return corePlayer.isMuted();
        }
        return ConfigLoader.get().getPlayerConfig().isMute;
    }

    /**
     * true hides the initial play-button container, false shows it.
     */
    public void managePlaylayout(boolean status) {
        this.containerPlayBtnInitial.setVisibility(status ? View.GONE : View.VISIBLE);
    }

    @Override
    public void mute(boolean b) {
        if (corePlayer != null) {
            corePlayer.mute(b);
        }
    }

    @Override
    public void next() {
        if (corePlayer != null) {
            corePlayer.next();
        }
    }

    /**
     * Ad status events are ignored here.
     */
    @Override
    public void onAdStatus(AdsStatus adsStatus) {

    }

    /**
     * Passes this object and the listener on to d_2.g.
     */
    @Override
    public void onMediaCompleted(IGenericListener genericListener) {
        d_2.g(this, genericListener);
    }

    @Override
    public void onRecommendClick(RecommendVidData vidData) {
        if (corePlayer != null) {
            corePlayer.onRecommendClick(vidData);
        }
    }

    @Override
    public void onStatus(int state, Status status) {
        // The first time a status with currentState 4 arrives for an underlying player, a
        // listener is attached to it. The listener handles only the list form of onCues, passing
        // the cues to subtitleView. Every other callback is forwarded to the p0_2 helpers.
        if(status.currentState==4){
            // Both non-null checks come before the identity comparison, so a status with
            // currentState 4 and no underlying player does nothing; a new underlying player gets
            // its own listener the first time such a status arrives.
            if(corePlayer!=null && corePlayer.getPlayer()!=null && corePlayer.getPlayer()!=cueListenerPlayer){

                corePlayer.getPlayer().k0(new n1_2.d_2() {
                    @Override
                    public void onAudioAttributesChanged(a_2 audioAttributes) {
                        p0_2.a(this, audioAttributes);
                    }

                    public void onAudioSessionIdChanged(int audioSessionId) {
                        p0_2.b(this, audioSessionId);
                    }

                    @Override
                    public void onAvailableCommandsChanged(n1_2.b_2 availableCommands) {
                        p0_2.c(this, availableCommands);
                    }

                    // Only this list form updates subtitleView; the check covers a layout without
                    // sv_subtitle.
                    @Override
                    public void onCues(List<b_2> cues) {
                        if(subtitleView!=null){
                            subtitleView.setCues(cues);
                        }
                    }

                    @Override
                    public void onCues(f_2 cues) {
                        p0_2.d(this, cues);
                    }

                    @Override
                    public void onDeviceInfoChanged(j_2 deviceInfo) {
                        p0_2.f(this, deviceInfo);
                    }

                    @Override
                    public void onDeviceVolumeChanged(int volume, boolean muted) {
                        p0_2.g(this, volume, muted);
                    }

                    @Override
                    public void onEvents(n1_2 player, n1_2.c_2 events) {
                        p0_2.h(this, player, events);
                    }

                    @Override
                    public void onIsLoadingChanged(boolean isLoading) {
                        p0_2.i(this, isLoading);
                    }

                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                        p0_2.j(this, isPlaying);
                    }

                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                        p0_2.k(this, isLoading);
                    }

                    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
                        p0_2.l(this, maxSeekToPreviousPositionMs);
                    }

                    @Override
                    public void onMediaItemTransition(a1_2 mediaItem, int reason) {
                        p0_2.m(this, mediaItem, reason);
                    }

                    @Override
                    public void onMediaMetadataChanged(b1_2 mediaMetadata) {
                        p0_2.n(this, mediaMetadata);
                    }

                    @Override
                    public void onMetadata(p5.a_2 metadata) {
                        p0_2.o(this, metadata);
                    }

                    @Override
                    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                        p0_2.p(this, playWhenReady, reason);
                    }

                    @Override
                    public void onPlaybackParametersChanged(m1_2 playbackParameters) {
                        p0_2.q(this, playbackParameters);
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        p0_2.r(this, playbackState);
                    }

                    @Override
                    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                        p0_2.s(this, playbackSuppressionReason);
                    }

                    @Override
                    public void onPlayerError(PlaybackException error) {
                        p0_2.t(this, error);
                    }

                    @Override
                    public void onPlayerErrorChanged(PlaybackException error) {
                        p0_2.u(this, error);
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        p0_2.v(this, playWhenReady, playbackState);
                    }

                    public void onPlaylistMetadataChanged(b1_2 playlistMetadata) {
                        p0_2.w(this, playlistMetadata);
                    }

                    @Override
                    public void onPositionDiscontinuity(int reason) {
                        p0_2.x(this, reason);
                    }

                    @Override
                    public void onPositionDiscontinuity(n1_2.e_2 oldPosition, n1_2.e_2 newPosition, int reason) {
                        p0_2.y(this, oldPosition, newPosition, reason);
                    }

                    @Override
                    public void onRenderedFirstFrame() {
                        p0_2.z(this);
                    }

                    @Override
                    public void onRepeatModeChanged(int repeatMode) {
                        p0_2.A(this, repeatMode);
                    }

                    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
                        p0_2.B(this, seekBackIncrementMs);
                    }

                    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
                        p0_2.C(this, seekForwardIncrementMs);
                    }

                    @Override
                    public void onSeekProcessed() {
                        p0_2.D(this);
                    }

                    @Override
                    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                        p0_2.E(this, shuffleModeEnabled);
                    }

                    @Override
                    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                        p0_2.F(this, skipSilenceEnabled);
                    }

                    @Override
                    public void onSurfaceSizeChanged(int width, int height) {
                        p0_2.G(this, width, height);
                    }

                    @Override
                    public void onTimelineChanged(w1_2 timeline, int reason) {
                        p0_2.H(this, timeline, reason);
                    }

                    @Override
                    public void onTrackSelectionParametersChanged(g0_2 parameters) {
                        p0_2.I(this, parameters);
                    }

                    @Override
                    public void onTracksChanged(x1_2 tracks) {
                        p0_2.J(this, tracks);
                    }

                    @Override
                    public void onVideoSizeChanged(a0_2 videoSize) {
                        p0_2.K(this, videoSize);
                    }

                    @Override
                    public void onVolumeChanged(float volume) {
                        p0_2.L(this, volume);
                    }
                });
                // Recorded after attaching, so later statuses with currentState 4 for this same
                // player skip the block.
                cueListenerPlayer = corePlayer.getPlayer();
                if(subtitleView!=null){
                    // Seeds subtitleView with E().a from the player at attach time instead of
                    // waiting for the next onCues call.
                    subtitleView.setCues(corePlayer.getPlayer().E().a);
                }
            }
        }

        // Keep-screen-on is handled here only when getWakeLockConfig() returns false; otherwise
        // this method does nothing more.
        if (!ConfigLoader.get().getPlayerConfig().getWakeLockConfig()) {
            if (video_container == null)
                return;
            // keep the screen on while playing, release it when playback ends
            switch (status.currentState) {
                // States 6 and 1 set keep-screen-on; 7, 14, 9 and 17 clear it; any other state
                // leaves it unchanged. For example, a status with 1 followed by one with 9 turns
                // the flag on and then off, while 4 in between leaves it on.
                case 6:
                case 1:
                    if (video_container != null) {
                        video_container.setKeepScreenOn(true);
                    }
                    break;
                case 7:
                case 14:
                case 9:
                case 17:
                    if(video_container!=null){
                                video_container.setKeepScreenOn(false);
                    }
                    break;
            }
        }
    }

    /**
     * Calls pausePlayer, so a pause with no CorePlayer is silently ignored.
     */
    @Override
    public void pause() {
        if (corePlayer != null) {
            corePlayer.pausePlayer();
        }

    }

    @Override
    public void play() {

        if (corePlayer != null) {
            corePlayer.playPlayer();
        }
    }

    /**
     * The renderingObjects argument is not used: the stored object is passed, rebuilt through
     * getRenderingObject if it is null. Without a CorePlayer the request is stored for the init
     * callback; a previously stored array is left in place, but the callback prefers this single
     * config.
     */
    @Override
    public void playMedia(MediaConfig mediaConfig, RenderingObjects renderingObjects, Pair<Integer, Long> mediaItemIdxPositionPair, IMediaStatus iMediaStatus) {
        if (corePlayer != null) {
            if (this.renderingObjects == null) {
                this.renderingObjects = getRenderingObject();
            }

            corePlayer.playMedia(mediaConfig, this.renderingObjects, mediaItemIdxPositionPair, iMediaStatus);
        } else {
            this.mediaConfig = mediaConfig;
            this.position = mediaItemIdxPositionPair;
            this.mediaStatus = iMediaStatus;
        }
    }

    /**
     * Passes a freshly built rendering object, not the stored one or the argument. Without a
     * CorePlayer the array is stored; a single config stored earlier stays set and is played by
     * the init callback instead of the array.
     */
    @Override
    public void playMedia(MediaConfig[] mediaConfigs, RenderingObjects renderingObjects, Pair<Integer, Long> mediaItemIdxPositionPair, IMediaStatus iMediaStatus) {
        if (corePlayer != null) {
            corePlayer.playMedia(mediaConfigs, getRenderingObject(), mediaItemIdxPositionPair, iMediaStatus);
        } else {
            this.mediaConfigs = mediaConfigs;
            this.position = mediaItemIdxPositionPair;
            this.mediaStatus = iMediaStatus;
        }
    }

    @Override
    public void previous() {
        if (corePlayer != null) {
            corePlayer.previous();
        }
    }

    /**
     * Does nothing, mirroring addListener.
     */
    @Override
    public void removeListener(IMediaStatus iMediaStatus) {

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

    /**
     * The value is passed to CorePlayer unchanged, with no range check here.
     */
    @Override
    public void seekTo(long l) {
        if (corePlayer != null) {
            corePlayer.seekTo(l);
        }
    }

    @Override
    public void seekToEdge() {
        if (corePlayer != null) {
            corePlayer.seekToEdge();
        }
    }

    @Override
    public void setRecommendData(ArrayList<RecommendVidData> arrayList) {
        if (corePlayer != null) {
            corePlayer.setRecommendData(arrayList);
        }
    }

    /**
     * Forwards only; this.renderingObjects is not replaced, so a later single-config playMedia
     * still passes the stored object.
     */
    @Override
    public void setRenderingObject(RenderingObjects renderingObjects) {

        if (corePlayer != null) {
            corePlayer.setRenderingObject(renderingObjects);
        }
    }

    /**
     * Sends event 21 to CorePlayer's event manager; nothing happens without a CorePlayer.
     */
    @Override
    public void share() {
        if(ConfigLoader.showLogs){
            Log.d(TAG,"Share clicked ");
        }
        if(corePlayer!=null){
            corePlayer.getEventManager().invokeEventFromOutside(21);
        }
    }

    /**
     * Flips the flag first, whether or not a CorePlayer exists, then sends 18 on entering
     * fullscreen and 19 on leaving. Example: from false, the first call sets true and sends 18,
     * the second sets false and sends 19.
     */
    @Override
    public void showFullscreen() {
        if(ConfigLoader.showLogs){
            Log.d(TAG,"Fullscreen clicked ");
        }

        isFullscreen = !isFullscreen;

        if(corePlayer!=null){
            if(!isFullscreen){
                if(corePlayer!=null){
                    corePlayer.getEventManager().invokeEventFromOutside(19);
                }
            }else{
                if(corePlayer!=null){
                    corePlayer.getEventManager().invokeEventFromOutside(18);
                }
            }
        }
    }

    /**
     * Stops and drops the CorePlayer, so every later call returns its fallback and a pending init
     * callback exits early. init is called only from the constructor, so this instance cannot play
     * again after stop. subtitleView, cueListenerPlayer and isFullscreen are not cleared.
     */
    @Override
    public void stop() {
        if(corePlayer!=null){
            corePlayer.stop();
            corePlayer = null;
        }

        view = null;
        position = null;
        mediaConfigs = null;
        textureView = null;
        mediaConfig = null;
        surfaceView = null;
        imgPlayBtnInitial = null;
        containerPlayBtnInitial = null;
        renderingObjects = null;
        mediaStatus = null;
        // Child views are removed from the container before the reference is dropped, when the
        // container is still set.
        if (video_container != null) {
            video_container.removeAllViews();
        }
        video_container = null;
        aspectRatioFrameLayout = null;
    }

    /**
     * false when there is no CorePlayer, otherwise CorePlayer's result.
     */
    @Override
    public boolean switchToLive() {
        if(corePlayer!=null){
            return corePlayer.switchToLive();
        }
        return false;
    }

    /**
     * Same as switchToLive: false without a CorePlayer.
     */
    @Override
    public boolean switchToSecondary() {
        if(corePlayer!=null){
            return corePlayer.switchToSecondary();
        }
        return false;
    }
}
