/*
 * Delegates both kinds of parser creation to a DefaultHlsPlaylistParserFactory, so playlists parse
 * exactly as the library parses them. The setters record the non-sequential flag, the base host
 * and the encryption flag on this instance.
 */
package in.slike.player.v3.network;

import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylist;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParserFactory;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

/** HLS playlist parsing of the SDK's streams, with the stream's host and encryption noted. */
public class CustomHlsPlaylistParserFactory implements HlsPlaylistParserFactory {
    private final HlsPlaylistParserFactory parsers = new DefaultHlsPlaylistParserFactory();
    private boolean allowNonSeq;
    private String baseHost;
    private boolean encrypted;

    public void allowNonSeq(boolean allow) {
        this.allowNonSeq = allow;
    }

    public void setBaseURLs(String host) {
        this.baseHost = host;
    }

    public void setIsEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser() {
        return parsers.createPlaylistParser();
    }

    /**
     * Used when a playlist is reloaded, so the library's parser can relate the new playlist to the
     * multivariant playlist and the previous media playlist.
     */
    @Override
    public ParsingLoadable.Parser<HlsPlaylist> createPlaylistParser(HlsMultivariantPlaylist multivariantPlaylist, com.google.android.exoplayer2.source.hls.playlist.HlsMediaPlaylist previousMediaPlaylist) {
        return parsers.createPlaylistParser(multivariantPlaylist, previousMediaPlaylist);
    }
}
