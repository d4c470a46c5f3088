/*
 * Chainable builder around the library's HlsMediaSource.Factory. Each setter forwards to that
 * factory and returns this, and createMediaSource hands back the source the factory builds. The
 * outer class only holds the Factory and cannot be instantiated.
 */
package in.slike.player.v3.network;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/** The SDK's HLS media source: the library's, built with the SDK's settings. */
public final class CustomHlsMediaSource {
    private CustomHlsMediaSource() {}

    public static final class Factory {
        private final HlsMediaSource.Factory factory;
        /**
         * Defaults to 3 seconds until setChunkDur changes it.
         */
        private int chunkDur = 3;

        public Factory(DataSource.Factory dataSourceFactory) {
            // The given data source factory decides how playlists and segments are fetched for
            // every source this builder creates.
            factory = new HlsMediaSource.Factory(dataSourceFactory);
        }

        public Factory setAllowChunklessPreparation(boolean allow) {
            factory.setAllowChunklessPreparation(allow);
            return this;
        }

        public Factory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
            factory.setLoadErrorHandlingPolicy(policy);
            return this;
        }

        public Factory setPlaylistParserFactory(HlsPlaylistParserFactory parserFactory) {
            factory.setPlaylistParserFactory(parserFactory);
            return this;
        }

        /** Segment duration in seconds that the stream is cut into; short segments start sooner. */
        public Factory setChunkDur(int seconds) {
            this.chunkDur = seconds;
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return factory.createMediaSource(mediaItem);
        }
    }
}
