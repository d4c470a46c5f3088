/*
 * Wraps an ExoPlayer MediaSource that is built asynchronously. The constructor asks ConfigLoader
 * to load stream data for the media id; when one stream arrives without error, ExoPlayerFactory
 * builds the real source into the mediaSource field. Every MediaSource method then forwards to
 * that field, so callers depend on the load callback having run first. The caller's listener
 * receives the stream together with either the load error or the build error.
 */
package in.slike.player.v3.mediasource;

import android.os.Handler;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.TransferListener;

import in.slike.player.v3.network.ExoPlayerFactory;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.StreamListenerNotifier;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Forwards every MediaSource call to the inner mediaSource, which is built from the stream once
 * the constructor's stream load returns it.
 */
public final class SlikeMediaSource implements MediaSource {

    /**
     * Stays null until a build succeeds, and remains null when the load or the build fails.
     */
    private MediaSource mediaSource = null;

    public SlikeMediaSource(MediaConfig mediaConfig, String userId, boolean isLive, boolean force, IStreamListener listener) {
        ConfigLoader.get().loadStreamData(null, mediaConfig.getId(), new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream stream, SAException error) {
                // The build's error replaces the load error, so the listener sees a failed build
                // as an error even though a stream was loaded.
                if (stream != null && error == null) {
                    Pair<MediaSource, SAException> built = ExoPlayerFactory.buildMediaSource(null, mediaConfig);
                    mediaSource = built.first;
                    error = built.second;
                }
                // The listener is told of both success and failure; a null listener is skipped.
                if (listener != null) {
                    listener.onStreamLoaded(stream, error);
                }
            }

            @Override
            public void onStreamLoaded(ArrayList<Stream> streams, SAException error) {
                // A list result does not build a source; the list and its error are passed to
                // StreamListenerNotifier together with this callback.
                StreamListenerNotifier.notifyStreamListError(this, streams, error);
            }
        });
    }

    @Override
    public void addDrmEventListener(Handler handler, DrmSessionEventListener drmEventListener) {
        mediaSource.addDrmEventListener(handler, drmEventListener);
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        mediaSource.addEventListener(handler, eventListener);
    }

    @Override
    public MediaPeriod createPeriod(MediaSource.MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return mediaSource.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void disable(MediaSource.MediaSourceCaller caller) {
        mediaSource.disable(caller);
    }

    @Override
    public void enable(MediaSource.MediaSourceCaller caller) {
        mediaSource.enable(caller);
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaSource.getMediaItem();
    }

    /**
     * Reads the tag from the inner source's media item, returning null when that item has no local
     * configuration.
     */
    public Object getTag() {
        MediaItem.LocalConfiguration local = mediaSource.getMediaItem().localConfiguration;
        return local == null ? null : local.tag;
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        mediaSource.maybeThrowSourceInfoRefreshError();
    }

    @Override
    public void prepareSource(MediaSource.MediaSourceCaller caller, TransferListener mediaTransferListener, com.google.android.exoplayer2.analytics.PlayerId playerId) {
        // Forwards the player id unchanged, so the inner source is prepared exactly as the player
        // asked.
        mediaSource.prepareSource(caller, mediaTransferListener, playerId);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        mediaSource.releasePeriod(mediaPeriod);
    }

    @Override
    public void releaseSource(MediaSource.MediaSourceCaller caller) {
        mediaSource.releaseSource(caller);
    }

    @Override
    public void removeDrmEventListener(DrmSessionEventListener eventListener) {
        mediaSource.removeDrmEventListener(eventListener);
    }

    @Override
    public void removeEventListener(MediaSourceEventListener eventListener) {
        mediaSource.removeEventListener(eventListener);
    }

    /**
     * These two methods do not forward: they use the MediaSource interface defaults whatever the
     * inner source would report.
     */
    @Override
    public Timeline getInitialTimeline() {
        return MediaSource.super.getInitialTimeline();
    }

    @Override
    public boolean isSingleWindow() {
        return MediaSource.super.isSingleWindow();
    }
}
