package in.slike.player.v3.tracksetting;

import com.google.android.exoplayer2.w0_2;

/**
 * Supplies the label shown for a track in the settings rows.
 */
public interface TrackNameProvider {
    String getTrackName(w0_2 format);
}
