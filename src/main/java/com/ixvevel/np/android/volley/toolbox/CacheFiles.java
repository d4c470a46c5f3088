/*
 * Stores one response per file. When headers are kept, the file starts with an int count followed
 * by that many key and value pairs written with writeUTF; the body bytes follow, up to the end of
 * the file. Reader and writer must pass the same withHeaders flag, or headers get read as body or
 * body as headers. Reading turns the bytes back into a volley cache entry through
 * HttpHeaderParser.
 */
package com.ixvevel.np.android.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads and writes one cached response as a file: its headers (when kept), then its body. The
 * entry read back carries the dates and expiry that its headers give.
 */
public final class CacheFiles {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private CacheFiles() {
    }

    public static Cache.Entry readEntry(File file, boolean withHeaders) throws IOException {
        // A missing file gives null; an error while opening or closing an existing file is thrown
        // to the caller.
        if (file == null || !file.exists()) return null;
        try (InputStream in = new FileInputStream(file)) {
            return readEntryFromStream(in, withHeaders);
        }
    }

    public static Cache.Entry readEntryFromStream(InputStream in, boolean withHeaders) {
        // Closing din also closes the stream the caller passed in.
        try (DataInputStream din = new DataInputStream(in)) {
            Map<String, String> headers = new HashMap<>();
            if (withHeaders) {
                int count = din.readInt();
                for (int i = 0; i < count; i++) {
                    headers.put(din.readUTF(), din.readUTF());
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = din.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            byte[] data = body.toByteArray();
            // An empty body counts as no entry, and so does any read error caught below.
            if (data.length == 0) return null;
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(new NetworkResponse(HttpURLConnection.HTTP_OK, data, headers, false, 0));
            if (entry == null) return null;
            entry.data = data;
            // This is the map read from the file, which is empty when headers were not kept.
            entry.responseHeaders = headers;
            return entry;
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeEntry(File file, String data, Map<String, String> headers, boolean withHeaders) {
        if (file == null || data == null) return;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            if (withHeaders) {
                // Null headers are written as a count of 0.
                Map<String, String> kept = headers != null ? headers : new HashMap<>();
                out.writeInt(kept.size());
                for (Map.Entry<String, String> header : kept.entrySet()) {
                    // String.valueOf writes a null key or value as the text null.
                    out.writeUTF(String.valueOf(header.getKey()));
                    out.writeUTF(String.valueOf(header.getValue()));
                }
            }
            out.write(data.getBytes(UTF_8));
        } catch (IOException e) {
            // A failed write, including a header too long for writeUTF, deletes the partial file
            // so no truncated entry is read later.
            file.delete();
        }
    }
}
