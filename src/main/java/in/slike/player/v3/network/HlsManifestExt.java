/*
 * Pairs an HLS multivariant (master) playlist with a media playlist in one holder whose two final
 * fields are set once by the constructor.
 */
package in.slike.player.v3.network;

import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist;

public class HlsManifestExt {
    public final HlsMultivariantPlaylist masterPlaylist;
    public final HlsMediaPlaylist mediaPlaylist;

    public HlsManifestExt(HlsMultivariantPlaylist masterPlaylist, HlsMediaPlaylist mediaPlaylist) {
        this.masterPlaylist = masterPlaylist;
        this.mediaPlaylist = mediaPlaylist;
    }
}
