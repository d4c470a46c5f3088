/*
 * A DataSource that answers playlist requests from text generated by HLSManifestLess and passes
 * everything else to a wrapped source. open picks a delegate for each request: a URI whose last
 * path segment contains ".m3u8" tries the in-memory bytes, and any other URI goes to
 * baseDataSource. read, getUri, getResponseHeaders and close act on whichever delegate open chose,
 * and close clears it so the next open can choose again. Transfer listeners are recorded so they
 * can be attached to the byte-array source created later.
 */
package in.slike.player.v3.mfless;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.ByteArrayDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Assertions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ManifestlessSource implements DataSource {

    private final DataSource baseDataSource;
    private final List<TransferListener> transferListeners;
    /**
     * Created on the first .m3u8 request that HLSManifestLess can answer; later .m3u8 opens reuse
     * it without calling getBytes again.
     */
    private DataSource localDataSource;
    private DataSource dataSource;
    private HLSManifestLess hlsManifestLess;


    public ManifestlessSource(HLSManifestLess obj, DataSource dataSource) {
        hlsManifestLess = obj;
        baseDataSource = Assertions.checkNotNull(dataSource);
        transferListeners = new ArrayList<>();
    }

    private void addListenersToDataSource(DataSource dataSource) {

        for (int i = 0; i < transferListeners.size(); i++) {
            dataSource.addTransferListener(transferListeners.get(i));
        }
    }

    private DataSource getlocalDataSource(DataSpec dataSpec) {
        if (localDataSource == null) {
            byte[] obj = hlsManifestLess.getBytes(dataSpec);
            // When no generated text matches, the base source is returned and nothing is cached,
            // so the next playlist request asks again.
            if (obj == null) return baseDataSource;
            localDataSource = new ByteArrayDataSource(obj);
            addListenersToDataSource(localDataSource);
        }
        return localDataSource;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        baseDataSource.addTransferListener(transferListener);
        transferListeners.add(transferListener);
        maybeAddListenerToDataSource(localDataSource, transferListener);
    }

    private void maybeAddListenerToDataSource(DataSource source, TransferListener transferListener) {
        if (source != null) source.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {

        // open requires close to have run since the previous open.
        Assertions.checkState(dataSource == null);
        String lastPath = dataSpec.uri.getLastPathSegment();

        if (lastPath == null || !lastPath.contains(".m3u8")) {
            dataSource = baseDataSource;
        } else {

            dataSource = getlocalDataSource(dataSpec);
            // Recorded listeners are attached to the chosen delegate before it opens, so they see
            // this transfer.
            addListenersToDataSource(dataSource);
        }

        return dataSource.open(dataSpec);
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        // Calling read before open throws here, because no delegate is set.
        return Assertions.checkNotNull(dataSource).read(buffer, offset, len);
    }

    @Override
    public Uri getUri() {
        return dataSource == null ? null : dataSource.getUri();
    }


    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return dataSource == null ? Collections.emptyMap() : dataSource.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        try {
            if (dataSource != null) {
                dataSource.close();
            }
        } finally {
            // The delegate is cleared even when its close throws, so a later open passes the state
            // check.
            dataSource = null;
        }
    }


}
