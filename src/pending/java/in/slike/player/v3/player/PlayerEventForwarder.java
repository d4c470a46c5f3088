/*
 * Stateless static adapters that pass player events to one of a few static targets, always with an
 * IInternalEventCollector as the first argument. Each method either discards the event or forwards
 * its remaining arguments, in declaration order and unchanged, to a single static method on b_2,
 * f1, r or o. Every method taking an event time of type c_2.a goes to b_2; of those without one,
 * most go to f1, and r and o are each used once. Every empty method has a name ending in Legacy,
 * but several Legacy methods still forward. Nothing is caught here, so anything a target throws
 * reaches the caller.
 */
package in.slike.player.v3.player;

import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.audio.m;
import com.google.android.exoplayer2.audio.o;
import com.google.android.exoplayer2.c1;
import com.google.android.exoplayer2.decoder.d_2;
import com.google.android.exoplayer2.f1;
import com.google.android.exoplayer2.r0;
import com.google.android.exoplayer2.r1;
import com.google.android.exoplayer2.source.a0;
import com.google.android.exoplayer2.source.x;
import com.google.android.exoplayer2.u0;
import com.google.android.exoplayer2.u1.b_2;
import com.google.android.exoplayer2.u1.c_2;
import com.google.android.exoplayer2.video.r;
import com.google.android.exoplayer2.w1.a;
import com.google.android.exoplayer2.y1.k_2;

import java.io.IOException;
import java.util.List;

public final class PlayerEventForwarder {

    /**
     * Unlike reportPlaybackStateChanged, which forwards a state to f1.i, this keeps neither the
     * flag nor the state.
     */
    public static void reportPlayerStateLegacy(IInternalEventCollector collector, boolean playWhenReady, int playbackState) {
        // Do nothing
    }

    /**
     * The manifest is accepted by no forwarding method; reportTimelineRefreshed passes only the
     * timeline and reason.
     */
    public static void reportTimelineRefreshedLegacy(IInternalEventCollector collector, r1 timeline, Object manifest, int reason) {
        // Do nothing
    }

    /**
     * Passes collector, event time and error to b_2.I in that order.
     */
    public static void reportPlayerError(IInternalEventCollector collector, c_2.a eventTime, ExoPlaybackException error) {
        b_2.I(collector, eventTime, error);
    }

    /**
     * An error arriving without an event time is dropped; only the overload with c_2.a forwards
     * errors.
     */
    public static void reportPlayerErrorLegacy(IInternalEventCollector collector, ExoPlaybackException error) {
        // Do nothing
    }

    /**
     * Parameters without an event time are dropped; reportPlaybackParameters forwards them
     * together with one.
     */
    public static void reportPlaybackParametersLegacy(IInternalEventCollector collector, c1 playbackParameters) {
        // Do nothing
    }

    public static void reportPositionDiscontinuityLegacy(IInternalEventCollector collector, int reason) {
        // Do nothing
    }

    /**
     * The discontinuity reason travels with its event time to b_2.K.
     */
    public static void reportPositionDiscontinuity(IInternalEventCollector collector, c_2.a eventTime, int reason) {
        b_2.K(collector, eventTime, reason);
    }

    /**
     * Despite the Legacy suffix this one forwards, handing only the collector to r.a.
     */
    public static void reportRenderedFirstFrameLegacy(IInternalEventCollector collector) {
        r.a(collector);
    }

    public static void reportAudioAttributesLegacy(IInternalEventCollector collector, m audioAttributes) {
        // Do nothing
    }

    /**
     * The attributes object of the imported type m goes unchanged to b_2.a.
     */
    public static void reportAudioAttributes(IInternalEventCollector collector, c_2.a eventTime, m audioAttributes) {
        b_2.a(collector, eventTime, audioAttributes);
    }

    /**
     * Flag and reason go together to b_2.E; the deprecated reportPlayWhenReadyChangedLegacy takes
     * the same arguments to b_2.J.
     */
    public static void reportPlayWhenReadyChanged(IInternalEventCollector collector, c_2.a eventTime, boolean playWhenReady, int reason) {
        b_2.E(collector, eventTime, playWhenReady, reason);
    }

    /**
     * The reason value goes to b_2.S with its event time and is not range-checked here.
     */
    public static void reportPlaybackSuppressionChanged(IInternalEventCollector collector, c_2.a eventTime, int reason) {
        b_2.S(collector, eventTime, reason);
    }

    /**
     * Despite its name, this passes a boolean and a reason to f1.f rather than a state value.
     */
    public static void reportPlaybackStateChangedWithReason(IInternalEventCollector collector, boolean playWhenReady, int reason) {
        f1.f(collector, playWhenReady, reason);
    }

    /**
     * The single flag goes straight to f1.c.
     */
    public static void reportIsPlayingChanged(IInternalEventCollector collector, boolean isPlayingChanged) {
        f1.c(collector, isPlayingChanged);
    }

    /**
     * A timeline of type u0 and its reason go to f1.e; the ForWindow variant below adds an event
     * time and goes to b_2.C.
     */
    public static void reportTimelineChanged(IInternalEventCollector collector, u0 timeline, int reason) {
        f1.e(collector, timeline, reason);
    }

    public static void reportTimelineChangedForWindow(IInternalEventCollector collector, c_2.a eventTime, u0 timeline, int reason) {
        b_2.C(collector, eventTime, timeline, reason);
    }

    /**
     * Takes an r1 timeline, unlike the u0 used by reportTimelineChanged, and forwards it with the
     * reason to f1.p.
     */
    public static void reportTimelineRefreshed(IInternalEventCollector collector, r1 timeline, int reason) {
        f1.p(collector, timeline, reason);
    }

    /**
     * trackGroups is written fully qualified because the import binds the simple name r0 to the
     * other class of that name in the exoplayer2 package.
     */
    public static void reportTracksChanged(IInternalEventCollector collector, c_2.a eventTime, com.google.android.exoplayer2.source.r0 trackGroups, k_2 trackSelections) {
        b_2.T(collector, eventTime, trackGroups, trackSelections);
    }

    /**
     * Same groups and selections as reportTracksChanged but with no event time, routed to f1.r.
     */
    public static void reportTracksChangedLegacyWithSelection(IInternalEventCollector collector, com.google.android.exoplayer2.source.r0 trackGroups, k_2 trackSelections) {
        f1.r(collector, trackGroups, trackSelections);
    }

    /**
     * Deprecated variant that passes only the collector to f1.n; it has no track data to forward.
     */
    @Deprecated
    public static void reportTracksChangedLegacy(IInternalEventCollector collector) {
        f1.n(collector);
    }

    /**
     * The flag goes to f1.b, while the event-time variant below drops any flag and passes only the
     * time to b_2.p.
     */
    public static void reportLoadingChanged(IInternalEventCollector collector, boolean isLoading) {
        f1.b(collector, isLoading);
    }

    public static void reportLoadingChangedForEvent(IInternalEventCollector collector, c_2.a eventTime) {
        b_2.p(collector, eventTime);
    }

    /**
     * The integer state goes unchanged to f1.i.
     */
    public static void reportPlaybackStateChanged(IInternalEventCollector collector, int state) {
        f1.i(collector, state);
    }

    /**
     * The reason goes to f1.h; reportPlaybackSuppressionChanged sends a reason with an event time
     * to b_2.S instead.
     */
    public static void reportPlaybackSuppressionReasonChanged(IInternalEventCollector collector, int reason) {
        f1.h(collector, reason);
    }

    /**
     * The state with its event time goes to b_2.H.
     */
    public static void reportPlaybackStateChangedForEvent(IInternalEventCollector collector, c_2.a eventTime, int state) {
        b_2.H(collector, eventTime, state);
    }

    /**
     * Deprecated; forwards the flag alone to f1.d, with no reason.
     */
    @Deprecated
    public static void reportPlayWhenReadyLegacy(IInternalEventCollector collector, boolean playWhenReady) {
        f1.d(collector, playWhenReady);
    }

    /**
     * Keeps the argument order of reportPlayWhenReadyChanged; only the target differs.
     */
    @Deprecated
    public static void reportPlayWhenReadyChangedLegacy(IInternalEventCollector collector, c_2.a eventTime, boolean playWhenReady, int reason) {
        b_2.J(collector, eventTime, playWhenReady, reason);
    }

    /**
     * The repeat mode integer is passed to b_2.G without validation.
     */
    public static void reportRepeatModeChangedForEvent(IInternalEventCollector collector, c_2.a eventTime,
                                                       int repeatMode) {
        b_2.G(collector, eventTime, repeatMode);
    }

    /**
     * The event-time form goes to b_2.Q; the flag-only overload below uses f1.o.
     */
    public static void reportShuffleModeEnabledForEvent(IInternalEventCollector collector, c_2.a eventTime,
                                                        boolean shuffleModeEnabled) {
        b_2.Q(collector, eventTime, shuffleModeEnabled);
    }

    public static void reportShuffleModeEnabled(IInternalEventCollector collector, boolean shuffleModeEnabled) {
        f1.o(collector, shuffleModeEnabled);
    }

    /**
     * Only the collector and the flag reach o.a, the sole use of o in this class.
     */
    public static void reportAudioSessionStateChanged(IInternalEventCollector collector,
                                                      boolean audioSessionActive) {
        o.a(collector, audioSessionActive);
    }

    /**
     * Legacy by name, yet it forwards the flag to f1.a.
     */
    public static void reportSkipSilenceLegacy(IInternalEventCollector collector, boolean skipSilenceEnabled) {
        f1.a(collector, skipSilenceEnabled);
    }

    /**
     * The event-time form of the skip-silence report, sent to b_2.P.
     */
    public static void reportSkipSilenceChanged(IInternalEventCollector collector, c_2.a eventTime,
                                                boolean skipSilenceEnabled) {
        b_2.P(collector, eventTime, skipSilenceEnabled);
    }

    /**
     * Parameters of type c1 go with the event time to b_2.F.
     */
    public static void reportPlaybackParameters(IInternalEventCollector collector, c_2.a eventTime, c1 playbackParameters) {
        b_2.F(collector, eventTime, playbackParameters);
    }

    /**
     * The third argument has the imported r0 type and is forwarded as is to b_2.e.
     */
    public static void reportPlaybackSpeedEvent(IInternalEventCollector collector, c_2.a eventTime,
                                                r0 mediaItem) {
        b_2.e(collector, eventTime, mediaItem);
    }

    /**
     * All three size and timing values are passed in declaration order to b_2.h, with no
     * conversion between units.
     */
    public static void reportAudioUnderrun(IInternalEventCollector collector, c_2.a eventTime,
                                           int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        b_2.h(collector, eventTime, bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }

    /**
     * The playout start time is forwarded unchanged to b_2.f.
     */
    public static void reportAudioPositionAdvancing(IInternalEventCollector collector, c_2.a eventTime, long playoutStartSystemTimeMs) {
        b_2.f(collector, eventTime, playoutStartSystemTimeMs);
    }

    /**
     * The raw List is accepted and discarded, so its element type is never checked.
     */
    public static void reportMetadataLegacy(IInternalEventCollector collector, List data) {
        // Do nothing
    }

    /**
     * The drop count and elapsed time go to b_2.u.
     */
    public static void reportDroppedFrames(IInternalEventCollector collector, c_2.a eventTime, int droppedFrames, long elapsedMs) {
        b_2.u(collector, eventTime, droppedFrames, elapsedMs);
    }

    public static void reportSurfaceSizeLegacy(IInternalEventCollector collector, int width, int height) {
        // Do nothing
    }

    /**
     * Width, then height, go to b_2.R; a zero or negative size is passed through unchanged.
     */
    public static void reportSurfaceSizeChanged(IInternalEventCollector collector, c_2.a eventTime, int width, int height) {
        b_2.R(collector, eventTime, width, height);
    }

    /**
     * The Surface reference goes with the event time to b_2.L; the legacy form passes only the
     * collector to r.a.
     */
    public static void reportRenderedFirstFrame(IInternalEventCollector collector, c_2.a eventTime, Surface surface) {
        b_2.L(collector, eventTime, surface);
    }

    /**
     * All four video size values are discarded here.
     */
    public static void reportVideoSizeLegacy(IInternalEventCollector collector, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Do nothing
    }

    /**
     * Forwards width, height, rotation and pixel ratio, in that order, to b_2.a0.
     */
    public static void reportVideoSizeChanged(IInternalEventCollector collector, c_2.a eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        b_2.a0(collector, eventTime, width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
    }

    public static void reportSeekProcessedLegacy(IInternalEventCollector collector, int reason) {
        // Do nothing
    }

    /**
     * The reason with its event time goes to b_2.M.
     */
    public static void reportSeekProcessed(IInternalEventCollector collector, c_2.a eventTime, int reason) {
        b_2.M(collector, eventTime, reason);
    }

    public static void reportAudioSessionIdLegacy(IInternalEventCollector collector, int audioSessionId) {
        // Do nothing
    }

    /**
     * The session id is passed to b_2.g unchanged.
     */
    public static void reportAudioSessionId(IInternalEventCollector collector, c_2.a eventTime, int audioSessionId) {
        b_2.g(collector, eventTime, audioSessionId);
    }

    public static void reportVolumeChangedLegacy(IInternalEventCollector collector, float volume) {
        // Do nothing.
    }

    /**
     * The volume float goes unscaled to b_2.b0.
     */
    public static void reportVolumeChanged(IInternalEventCollector collector, c_2.a eventTime, float volume) {
        b_2.b0(collector, eventTime, volume);
    }

    /**
     * The boolean is forwarded to b_2.w as it stands.
     */
    public static void reportAudioEnabledState(IInternalEventCollector collector, c_2.a eventTime,
                                               boolean isBackground) {
        b_2.w(collector, eventTime, isBackground);
    }

    /**
     * Deprecated; sends only the collector and event time to b_2.N, while the current form below
     * uses b_2.O.
     */
    @Deprecated
    public static void reportMediaPeriodCreatedLegacy(IInternalEventCollector collector,
                                                      c_2.a eventTime) {
        b_2.N(collector, eventTime);
    }

    public static void reportMediaPeriodCreated(IInternalEventCollector collector,
                                                c_2.a eventTime) {
        b_2.O(collector, eventTime);
    }

    /**
     * The release report goes to b_2.o.
     */
    public static void reportMediaPeriodReleased(IInternalEventCollector collector,
                                                 c_2.a eventTime) {
        b_2.o(collector, eventTime);
    }

    /**
     * The four load reports share argument types and differ only in target: started b_2.x,
     * completed b_2.y, canceled b_2.A, error b_2.z.
     */
    public static void reportLoadStarted(IInternalEventCollector collector, c_2.a eventTime,
                                         x loadEventInfo, a0 mediaLoadData) {
        b_2.x(collector, eventTime, loadEventInfo, mediaLoadData);
    }

    public static void reportLoadCompleted(IInternalEventCollector collector, c_2.a eventTime,
                                           x loadEventInfo, a0 mediaLoadData) {
        b_2.y(collector, eventTime, loadEventInfo, mediaLoadData);
    }

    public static void reportLoadCanceled(IInternalEventCollector collector, c_2.a eventTime, x loadEventInfo,
                                          a0 mediaLoadData) {
        b_2.A(collector, eventTime, loadEventInfo, mediaLoadData);
    }

    /**
     * The error form appends the IOException and then the wasCanceled flag after the media load
     * data.
     */
    public static void reportLoadError(IInternalEventCollector collector, c_2.a eventTime, x loadEventInfo,
                                       a0 mediaLoadData, IOException error, boolean wasCanceled) {
        b_2.z(collector, eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
    }

    /**
     * Deprecated; forwards a boolean to b_2.B, while the event form below passes media load data
     * to b_2.n.
     */
    @Deprecated
    public static void reportUpstreamDiscarded(IInternalEventCollector collector, c_2.a eventTime,
                                               boolean isLoading) {
        b_2.B(collector, eventTime, isLoading);
    }

    public static void reportUpstreamDiscardedEvent(IInternalEventCollector collector, c_2.a eventTime, a0 mediaLoadData) {
        b_2.n(collector, eventTime, mediaLoadData);
    }

    /**
     * Deprecated; the reason comes before the r0 argument both in this signature and in the call
     * to b_2.m.
     */
    @Deprecated
    public static void reportMediaItemTransition(IInternalEventCollector collector, c_2.a eventTime,
                                                 int reason, r0 mediaItem) {
        b_2.m(collector, eventTime, reason, mediaItem);
    }

    /**
     * Acquired, keys loaded and keys removed pass only the event time, to b_2.r, b_2.q and b_2.t;
     * the release report adds a boolean for b_2.v.
     */
    public static void reportDrmSessionAcquired(IInternalEventCollector collector, c_2.a eventTime) {
        b_2.r(collector, eventTime);
    }

    public static void reportDrmKeysLoaded(IInternalEventCollector collector, c_2.a eventTime) {
        b_2.q(collector, eventTime);
    }

    public static void reportDrmKeysRemoved(IInternalEventCollector collector, c_2.a eventTime) {
        b_2.t(collector, eventTime);
    }

    public static void reportDrmSessionReleased(IInternalEventCollector collector, c_2.a eventTime, boolean isLoading) {
        b_2.v(collector, eventTime, isLoading);
    }

    /**
     * The Exception is forwarded as an argument, not rethrown.
     */
    public static void reportDrmSessionError(IInternalEventCollector collector, c_2.a eventTime, Exception exception) {
        b_2.s(collector, eventTime, exception);
    }

    /**
     * Deprecated; unlike reportDecoderInitialized it also forwards a trackType, placed before the
     * decoder name.
     */
    @Deprecated
    public static void reportDecoderInitializedLegacy(IInternalEventCollector collector, c_2.a eventTime,
                                                      int trackType,
                                                      String decoderName, long initializationDurationMs) {
        b_2.l(collector, eventTime, trackType, decoderName, initializationDurationMs);
    }

    /**
     * The name and duration go to b_2.b.
     */
    public static void reportDecoderInitialized(IInternalEventCollector collector, c_2.a eventTime,
                                                String decoderName, long initializationDurationMs) {
        b_2.b(collector, eventTime, decoderName, initializationDurationMs);
    }

    /**
     * A format without an event time is discarded.
     */
    public static void reportDecoderInputFormatLegacy(IInternalEventCollector collector,
                                                      a format) {
        // Do nothing
    }

    /**
     * The format of the imported type a goes to b_2.D.
     */
    public static void reportDecoderInputFormat(IInternalEventCollector collector,
                                                c_2.a eventTime, a format) {
        b_2.D(collector, eventTime, format);
    }

    /**
     * The enabled and disabled reports pass the same counter type, to b_2.c and b_2.d
     * respectively.
     */
    public static void reportDecoderEnabled(IInternalEventCollector collector, c_2.a eventTime,
                                            d_2 decoderCounters) {
        b_2.c(collector, eventTime, decoderCounters);
    }

    public static void reportDecoderDisabled(IInternalEventCollector collector, c_2.a eventTime,
                                             d_2 decoderCounters) {
        b_2.d(collector, eventTime, decoderCounters);
    }

    /**
     * Deprecated; the buffer index precedes the counters in the call to b_2.j.
     */
    @Deprecated
    public static void reportDecoderInputBufferRemoved(IInternalEventCollector collector, c_2.a eventTime,
                                                       int bufferIndex, d_2 decoderCounters) {
        b_2.j(collector, eventTime, bufferIndex, decoderCounters);
    }

    /**
     * Deprecated; same shape as the method above but routed to b_2.k.
     */
    @Deprecated
    public static void reportDecoderOutputBufferRendered(IInternalEventCollector collector, c_2.a eventTime, int bufferIndex, d_2 decoderCounters) {
        b_2.k(collector, eventTime, bufferIndex, decoderCounters);
    }

    /**
     * The media load data goes to b_2.U.
     */
    public static void reportDownstreamFormatChanged(IInternalEventCollector collector, c_2.a eventTime, a0 mediaLoadData) {
        b_2.U(collector, eventTime, mediaLoadData);
    }

    /**
     * Frame count comes first here, before the offset and the elapsed time, in the call to b_2.i.
     */
    public static void reportVideoFrameProcessingOffset(IInternalEventCollector collector, c_2.a eventTime,
                                                        int frameCount, long totalProcessingOffsetUs, long elapsedMs) {
        b_2.i(collector, eventTime, frameCount, totalProcessingOffsetUs, elapsedMs);
    }

    /**
     * The video decoder report goes to b_2.V; the general reportDecoderInitialized uses b_2.b.
     */
    public static void reportVideoDecoderInitialized(IInternalEventCollector collector, c_2.a eventTime, String decoderName, long initializationDurationMs) {
        b_2.V(collector, eventTime, decoderName, initializationDurationMs);
    }

    /**
     * Takes the imported r0 type, not a, and forwards it to b_2.Z.
     */
    public static void reportVideoInputFormatChanged(IInternalEventCollector collector, c_2.a eventTime, r0 format) {
        b_2.Z(collector, eventTime, format);
    }

    /**
     * Video counters go to b_2.W on enable and to b_2.X on disable.
     */
    public static void reportVideoDecoderEnabled(IInternalEventCollector collector, c_2.a eventTime, d_2 decoderCounters) {
        b_2.W(collector, eventTime, decoderCounters);
    }

    public static void reportVideoDecoderDisabled(IInternalEventCollector collector, c_2.a eventTime, d_2 decoderCounters) {
        b_2.X(collector, eventTime, decoderCounters);
    }
    /**
     * Order is offset then count, the reverse of reportVideoFrameProcessingOffset, and the call to
     * b_2.Y keeps it.
     */
    public static void reportVideoFrameProcessed(IInternalEventCollector collector, c_2.a eventTime, long totalProcessingOffsetUs, int frameCount) {
        b_2.Y(collector, eventTime, totalProcessingOffsetUs, frameCount);
    }

}
