/*
 * Builds one data source per load: a fresh HTTP source with the configured user agent, plus the
 * transfer listener when one is given. That source is wrapped in an AesDataSource that decrypts
 * with the stored key and iv. All sources from one factory share the same key and iv.
 */
package in.slike.player.v3.crypto;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import in.slike.player.v3.analytics.EventManager;

/** Sources for encrypted HLS segments: fetched over HTTP and decrypted with the stream's key and iv. */
public class EncryptedDataSourceFactory implements DataSource.Factory {
    private final String key;
    private final String iv;
    private final TransferListener listener;
    private final String userAgent;
    private final EventManager eventManager;

    public EncryptedDataSourceFactory(String key, String iv, TransferListener listener, String userAgent, EventManager eventManager) {
        this.key = key;
        this.iv = iv;
        this.listener = listener;
        this.userAgent = userAgent;
        this.eventManager = eventManager;
    }

    @Override
    public DataSource createDataSource() {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
        // A null listener leaves the HTTP factory without one.
        if (listener != null) http.setTransferListener(listener);
        return new AesDataSource(http.createDataSource(), key, iv);
    }
}
