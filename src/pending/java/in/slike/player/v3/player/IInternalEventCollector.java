/*
 * Joins the ExoPlayer player, text, metadata, audio, video and analytics listener interfaces into
 * one type, so a single object can be registered with each of those sources. Every callback is
 * redeclared as abstract, so each implementing class must define all of them, including those that
 * the parent interfaces provide as default methods. Most callbacks come in pairs: a plain form
 * from the player-level listeners and a form from AnalyticsListener whose EventTime carries the
 * timeline and timing for the event. If one object is registered both with the player and with its
 * analytics collector, a single change can reach it through both forms.
 */
package in.slike.player.v3.player;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.List;

/**
 * Package-private, so only classes in this package can implement it or name it.
 */
interface IInternalEventCollector extends Player.EventListener, TextOutput, MetadataOutput, AudioListener,
        VideoListener, AnalyticsListener {
    @Override
    void onAudioAttributesChanged(AudioAttributes audioAttributes);

    /**
     * The analytics form of the attribute change; it has the same payload plus the EventTime.
     */
    @Override
    void onAudioAttributesChanged(AnalyticsListener.EventTime eventTime, AudioAttributes audioAttributes);

    /**
     * Reports the audio decoder's name and how long it took to initialise, in milliseconds.
     */
    @Override
    void onAudioDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName,
            long initializationDurationMs);

    /**
     * Receives the DecoderCounters collected while the audio renderer was enabled.
     */
    @Override
    void onAudioDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters);

    @Override
    void onAudioEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters);

    @Override
    void onAudioInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format);

    /**
     * Carries the system time in milliseconds at which audio playout started advancing.
     */
    @Override
    void onAudioPositionAdvancing(AnalyticsListener.EventTime eventTime, long playoutStartSystemTimeMs);

    @Override
    void onAudioSessionId(int audioSessionId);

    /**
     * Audio session id pair: the plain form from AudioListener, this one from AnalyticsListener.
     */
    @Override
    void onAudioSessionId(AnalyticsListener.EventTime eventTime, int audioSessionId);

    /**
     * bufferSize is in bytes, bufferSizeMs is the same buffer in milliseconds, and
     * elapsedSinceLastFeedMs is the time since data was last written to the audio sink.
     */
    @Override
    void onAudioUnderrun(AnalyticsListener.EventTime eventTime, int bufferSize, long bufferSizeMs,
            long elapsedSinceLastFeedMs);

    /**
     * bitrateEstimate is in bits per second, derived after totalBytesLoaded were loaded over
     * totalLoadTimeMs.
     */
    @Override
    void onBandwidthEstimate(AnalyticsListener.EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded,
            long bitrateEstimate);

    /**
     * Subtitle cues from TextOutput; an empty list means no text should be shown.
     */
    @Override
    void onCues(List<Cue> cues);

    /**
     * The deprecated decoder callbacks take a trackType that tells audio from video; the
     * redeclaration means they must still be implemented next to the type-specific ones.
     */
    @Override
    @Deprecated
    void onDecoderDisabled(AnalyticsListener.EventTime eventTime, int trackType, DecoderCounters counters);

    @Override
    @Deprecated
    void onDecoderEnabled(AnalyticsListener.EventTime eventTime, int trackType, DecoderCounters counters);

    @Override
    @Deprecated
    void onDecoderInitialized(AnalyticsListener.EventTime eventTime, int trackType, String decoderName,
            long initializationDurationMs);

    @Override
    @Deprecated
    void onDecoderInputFormatChanged(AnalyticsListener.EventTime eventTime, int trackType, Format format);

    /**
     * Reports the format of media that is now being sent to the renderers.
     */
    @Override
    void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData);

    /**
     * The DRM callbacks carry only the EventTime, except the session manager error, which also
     * receives the Exception.
     */
    @Override
    void onDrmKeysLoaded(AnalyticsListener.EventTime eventTime);

    @Override
    void onDrmKeysRemoved(AnalyticsListener.EventTime eventTime);

    @Override
    void onDrmKeysRestored(AnalyticsListener.EventTime eventTime);

    @Override
    void onDrmSessionAcquired(AnalyticsListener.EventTime eventTime);

    @Override
    void onDrmSessionManagerError(AnalyticsListener.EventTime eventTime, Exception error);

    @Override
    void onDrmSessionReleased(AnalyticsListener.EventTime eventTime);

    /**
     * droppedFrames counts frames dropped during elapsedMs milliseconds.
     */
    @Override
    void onDroppedVideoFrames(AnalyticsListener.EventTime eventTime, int droppedFrames, long elapsedMs);

    @Override
    void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled);

    /**
     * Loading and playing changes each arrive in two forms: the analytics one with EventTime and
     * the plain one with just the flag.
     */
    @Override
    void onIsLoadingChanged(AnalyticsListener.EventTime eventTime, boolean isLoading);

    @Override
    void onIsLoadingChanged(boolean isLoading);

    @Override
    void onIsPlayingChanged(AnalyticsListener.EventTime eventTime, boolean isPlaying);

    @Override
    void onIsPlayingChanged(boolean isPlaying);

    /**
     * For a given LoadEventInfo, onLoadStarted comes first, followed by one of canceled, completed
     * or error.
     */
    @Override
    void onLoadCanceled(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData);

    @Override
    void onLoadCompleted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData);

    /**
     * wasCanceled tells whether the load was canceled as a result of this error.
     */
    @Override
    void onLoadError(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

    @Override
    void onLoadStarted(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData);

    /**
     * The deprecated loading callbacks duplicate onIsLoadingChanged.
     */
    @Override
    @Deprecated
    void onLoadingChanged(AnalyticsListener.EventTime eventTime, boolean isLoading);

    @Override
    @Deprecated
    void onLoadingChanged(boolean isLoading);

    /**
     * reason tells why playback moved to a new media item.
     */
    @Override
    void onMediaItemTransition(MediaItem mediaItem, int reason);

    @Override
    void onMediaItemTransition(AnalyticsListener.EventTime eventTime, MediaItem mediaItem, int reason);

    @Override
    void onMetadata(AnalyticsListener.EventTime eventTime, Metadata metadata);

    @Override
    void onMetadata(Metadata metadata);

    /**
     * reason gives the cause of the playWhenReady change.
     */
    @Override
    void onPlayWhenReadyChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int reason);

    @Override
    void onPlayWhenReadyChanged(boolean playWhenReady, int reason);

    /**
     * Playback parameters hold the speed and pitch in effect.
     */
    @Override
    void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

    @Override
    void onPlaybackParametersChanged(AnalyticsListener.EventTime eventTime, PlaybackParameters playbackParameters);

    /**
     * state is one of the Player STATE constants.
     */
    @Override
    void onPlaybackStateChanged(int state);

    @Override
    void onPlaybackStateChanged(AnalyticsListener.EventTime eventTime, int state);

    @Override
    void onPlaybackSuppressionReasonChanged(int reason);

    @Override
    void onPlaybackSuppressionReasonChanged(AnalyticsListener.EventTime eventTime, int reason);

    /**
     * The plain player error form, paired with the analytics form below.
     */
    @Override
    void onPlayerError(ExoPlaybackException error);

    @Override
    void onPlayerError(AnalyticsListener.EventTime eventTime, ExoPlaybackException error);

    /**
     * The combined playWhenReady and playback state callback, kept next to the two separate
     * callbacks.
     */
    @Override
    @Deprecated
    void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState);

    @Override
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    /**
     * reason tells what caused the position jump, such as a seek or a period transition.
     */
    @Override
    void onPositionDiscontinuity(int reason);

    @Override
    void onPositionDiscontinuity(AnalyticsListener.EventTime eventTime, int reason);

    @Override
    void onRenderedFirstFrame();

    /**
     * The analytics form also receives the Surface on which the first frame was rendered.
     */
    @Override
    void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Surface surface);

    @Override
    void onRepeatModeChanged(int repeatMode);

    @Override
    void onRepeatModeChanged(AnalyticsListener.EventTime eventTime, int repeatMode);

    @Override
    @Deprecated
    void onSeekProcessed();

    @Override
    @Deprecated
    void onSeekProcessed(AnalyticsListener.EventTime eventTime);

    /**
     * Only the analytics form reports the start of a seek; the deprecated onSeekProcessed forms
     * report that it was handled.
     */
    @Override
    void onSeekStarted(AnalyticsListener.EventTime eventTime);

    /**
     * Shuffle changes use different method names in the two parent interfaces, so both must be
     * implemented.
     */
    @Override
    void onShuffleModeChanged(AnalyticsListener.EventTime eventTime, boolean shuffleModeEnabled);

    @Override
    void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

    @Override
    void onSkipSilenceEnabledChanged(AnalyticsListener.EventTime eventTime, boolean skipSilenceEnabled);

    @Override
    void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled);

    /**
     * Surface size in pixels, as a plain and as an analytics form.
     */
    @Override
    void onSurfaceSizeChanged(int width, int height);

    @Override
    void onSurfaceSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height);

    /**
     * Three timeline overloads: two from Player.EventListener, one of which also receives a
     * manifest object, and the analytics one, which gets the timeline through its EventTime.
     */
    @Override
    void onTimelineChanged(Timeline timeline, int reason);

    @Override
    void onTimelineChanged(Timeline timeline, Object manifest, int reason);

    @Override
    void onTimelineChanged(AnalyticsListener.EventTime eventTime, int reason);

    /**
     * Reports the available track groups and the current selections.
     */
    @Override
    void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

    @Override
    void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups,
            TrackSelectionArray trackSelections);

    /**
     * Reports media data that was discarded from the upstream buffer.
     */
    @Override
    void onUpstreamDiscarded(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData);

    @Override
    void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoderName,
            long initializationDurationMs);

    @Override
    void onVideoDisabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters);

    @Override
    void onVideoEnabled(AnalyticsListener.EventTime eventTime, DecoderCounters counters);

    /**
     * totalProcessingOffsetUs is summed over frameCount rendered frames, so the mean offset is the
     * total divided by the count.
     */
    @Override
    void onVideoFrameProcessingOffset(AnalyticsListener.EventTime eventTime, long totalProcessingOffsetUs,
            int frameCount);

    @Override
    void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format);

    /**
     * unappliedRotationDegrees is the rotation the renderer did not apply, and
     * pixelWidthHeightRatio is the pixel aspect ratio.
     */
    @Override
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    @Override
    void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height,
            int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /**
     * volume is the player's gain, from 0 for silent to 1 for full volume.
     */
    @Override
    void onVolumeChanged(float volume);

    @Override
    void onVolumeChanged(AnalyticsListener.EventTime eventTime, float volume);
}
