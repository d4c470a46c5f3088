/*
 * Maps an ExoPlayer Format to a display name for one track.
 */
package in.slike.player.v3.tracksetting;

import com.google.android.exoplayer2.Format;

public interface TrackNameProvider {
    String getTrackName(Format format);
}
