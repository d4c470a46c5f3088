/*
 * Wraps an upstream DataSource so that ExoPlayer reads plaintext. open builds a fresh AES/CBC
 * cipher and puts the upstream behind a DataSourceInputStream and a CipherInputStream. read then
 * pulls decrypted bytes from that stream. Because padding hides the plaintext length, open reports
 * the length as unset. URI, headers and transfer listeners pass straight through to the upstream.
 */
package in.slike.player.v3.crypto;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Reads media through an upstream source and decrypts it with AES-128 (CBC) and the given key and iv. */
class AesDataSource implements DataSource {
    private final DataSource upstream;
    private final byte[] key;
    private final byte[] iv;
    private CipherInputStream stream;

    AesDataSource(DataSource upstream, String key, String iv) {
        this.upstream = upstream;
        // Key bytes are UTF-8, cut or zero-padded to exactly 16, the AES-128 key size. A
        // 10-character ASCII key gains 6 zero bytes, and a 20-character key loses its last 4.
        this.key = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
        // A null iv counts as no bytes before the same padding to 16, the CBC block size.
        this.iv = Arrays.copyOf(iv == null ? new byte[0] : iv.getBytes(StandardCharsets.UTF_8), 16);
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        upstream.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A new cipher is created on each open, so every read of the source starts its CBC
            // chain from the iv.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            DataSourceInputStream in = new DataSourceInputStream(upstream, dataSpec);
            stream = new CipherInputStream(in, cipher);
            // Opening the input stream opens the upstream, so network or file errors surface here
            // as IOException.
            in.open();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Cipher setup errors are wrapped because the DataSource contract lets open throw only
            // IOException.
            throw new IOException(e);
        }
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int read = stream.read(buffer, offset, length);
        // CipherInputStream signals the end with -1, which is translated to the library's
        // end-of-input constant.
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        // Closing the cipher stream also closes the DataSourceInputStream and, through it, the
        // upstream. Without an open stream, the upstream is closed directly.
        if (stream != null) {
            stream.close();
            stream = null;
        } else {
            upstream.close();
        }
    }
}
