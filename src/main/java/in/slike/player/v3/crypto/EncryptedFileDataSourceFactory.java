/*
 * Creates an AesDataSource over a DefaultDataSource, which reads local files, assets, content and
 * HTTP URIs, so the same decryption applies wherever the file lives. One upstream factory is built
 * in the constructor and reused.
 */
package in.slike.player.v3.crypto;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/** Sources that read an encrypted progressive file and decrypt it with the given key and iv. */
public class EncryptedFileDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory upstream;
    private final String key;
    private final String iv;

    public EncryptedFileDataSourceFactory(Context context, String key, String iv) {
        this.upstream = new DefaultDataSource.Factory(context);
        this.key = key;
        this.iv = iv;
    }

    @Override
    public DataSource createDataSource() {
        return new AesDataSource(upstream.createDataSource(), key, iv);
    }
}
