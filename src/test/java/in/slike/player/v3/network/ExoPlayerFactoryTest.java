/*
 * Tests of ExoPlayerFactory.buildMediaSource, which returns a Pair holding the built source in
 * first and an SAException in second. They also cover SlikeMediaSource's media item and
 * getPlaybackSpeed's parsing. Sources are built from MediaConfig URLs, and refused inputs are
 * checked by error code.
 */
package in.slike.player.v3.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.slike.player.v3.mediasource.SlikeMediaSource;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

/** The player picks the media source from the stream's URL, and refuses media it can't find. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Asserts that the pair's error is null, so a build failure shows up here rather than as a
     * failed type check.
     */
    private MediaSource sourceFor(String url, int streamType) {
        Pair<MediaSource, SAException> built = ExoPlayerFactory.buildMediaSource(context, new MediaConfig().setURL(url, streamType));
        assertNull(built.second);
        return built.first;
    }

    @Test
    public void sourceTypeFollowsTheUrl() {
        // In each case the source class follows the URL ending: .m3u8 gives HLS, .mpd gives DASH,
        // .ism gives SmoothStreaming and .mp4 gives a progressive source.
        assertTrue(sourceFor("http://127.0.0.1:9/live/index.m3u8", 2) instanceof HlsMediaSource);
        assertTrue(sourceFor("http://127.0.0.1:9/vod/manifest.mpd", 1) instanceof DashMediaSource);
        assertTrue(sourceFor("http://127.0.0.1:9/vod/channel.ism", 1) instanceof SsMediaSource);
        MediaSource progressive = sourceFor("http://127.0.0.1:9/clip.mp4", 3);
        assertTrue(progressive instanceof ProgressiveMediaSource);
        assertEquals("http://127.0.0.1:9/clip.mp4", String.valueOf(progressive.getMediaItem().localConfiguration.uri));
    }

    @Test
    public void slikeMediaSourceForwardsToTheSourceOfItsStream() {
        // The wrapper is built with "", false, false and null beside the config, and must expose
        // the stream URL as its media item's URI.
        SlikeMediaSource wrapper = new SlikeMediaSource(new MediaConfig().setURL("http://127.0.0.1:9/clip.mp4", 3), "", false, false, null);
        assertEquals("http://127.0.0.1:9/clip.mp4", String.valueOf(wrapper.getMediaItem().localConfiguration.uri));
    }

    @Test
    public void unknownMediaIsRefused() {
        // A null config fails with code 403, and a config naming unknown media fails with 405.
        assertEquals(403, ExoPlayerFactory.buildMediaSource(context, null).second.getCode());
        assertEquals(405, ExoPlayerFactory.buildMediaSource(context, new MediaConfig("no-such-media")).second.getCode());
    }

    @Test
    public void playbackSpeedFallsBackToNormal() {
        // "1.5" is parsed as 1.5, while "7" gives 1, the normal speed.
        assertEquals(1.5f, ExoPlayerFactory.getPlaybackSpeed("1.5"), 0f);
        assertEquals(1f, ExoPlayerFactory.getPlaybackSpeed("7"), 0f);
    }
}
