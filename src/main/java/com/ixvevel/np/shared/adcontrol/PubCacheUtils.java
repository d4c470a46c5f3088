/*
 * Caches raw network responses on disk in the private pubCache directory, one file per URL, named
 * by the MD5 hex of the URL. saveToCache writes body and headers on a background executor.
 * loadCached reads them back and rebuilds a typed response through the request's own
 * toNetworkResponse. A same-named asset under pubCache/ is the fallback for an unreadable file.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;

import com.android.volley.Cache;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.android.volley.RawResponse;
import com.ixvevel.np.android.volley.VolleyRequest;
import com.ixvevel.np.android.volley.toolbox.CacheFiles;
import com.ixvevel.np.core.base.TaskExecutor;
import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.nplogger.AppLogger;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PubCacheUtils {
    /**
     * Each byte is masked to 0..255 and offset by 0x100, so it always prints as three hex digits,
     * and then the leading 1 is dropped: byte 0x0A gives "10a", kept as "0a".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder str = new StringBuilder();
        for (byte aByte : bytes) {
            str.append(Integer.toString((aByte & 0xff) + 0x100, 16).substring(1));
        }
        return str.toString();
    }

    /**
     * Deletes the directory's direct entries and then the directory, returning whether that last
     * delete succeeded; a null context returns false.
     */
    public static boolean clearCache(Context context) {
        if (context == null) return false;
        File dest = getCacheDir(context);
        if (dest.exists() && dest.list() != null) {
            for (String child : dest.list()) {
                new File(dest, child).delete();
            }
        }
        return dest.delete();
    }

    private static File getCacheDir(Context context) {
        File cacheDir = context.getDir("pubCache", Context.MODE_PRIVATE);
        try {
            if (!cacheDir.exists()) cacheDir.mkdirs();
        } catch (Exception ignore) {
        }
        return cacheDir;
    }


    private static <T extends JsonModel> NetworkResponse<T> buildRequest(VolleyRequest<T> request, Cache.Entry entry) {
        // Stored entries are presented as an HTTP 200 response, so the request parses them like a
        // fresh reply.
        RawResponse rawResponse = new RawResponse(request, HttpURLConnection.HTTP_OK, entry.data, entry.responseHeaders, true, 0L);
        return request.toNetworkResponse(rawResponse, entry);
    }

    /**
     * The key is the 32-character MD5 hex of the URL's bytes in the default charset; if MD5 is
     * unavailable, it falls back to the URL with non-word characters removed.
     */
    private static String md5Key(String keyStr) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(keyStr.getBytes());
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException ex) {
            return keyStr.replaceAll("\\W", "");
        }
    }

    /**
     * An entry that reads as null deletes the file, and read errors are ignored. In either case,
     * the bundled asset of the same name is tried before returning null.
     */
    private static <T extends JsonModel> NetworkResponse<T> loadFromFile(
            Context context, VolleyRequest<T> request, File file) {
        try {
            Cache.Entry entry = CacheFiles.readEntry(file, true);
            if (entry != null) {
                return buildRequest(request, entry);
            }
            file.delete();
        } catch (Exception ignore) {
        }

        InputStream in = openAsset(context, file.getName());
        if (in != null) {
            Cache.Entry entry = CacheFiles.readEntryFromStream(in, true);
            if (entry != null) {
                return buildRequest(request, entry);
            }
        }
        return null;
    }

    /**
     * Assets are only consulted when a cache file exists for the URL. A missing file returns null
     * directly, and any failure deletes the file.
     */
    public static <T extends JsonModel> NetworkResponse<T> loadCached(
            Context context, String url, VolleyRequest<T> request) {
        File file = null;
        try {
            file = new File(getCacheDir(context), md5Key(url));
            if (file.exists()) {
                NetworkResponse<T> response = loadFromFile(context, request, file);
                if (response != null) {
                    return response;
                }
                file.delete();
            }
        } catch (Exception ex) {
            try {
                if (file != null && file.exists()) {
                    file.delete();
                }
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    private static InputStream openAsset(Context context, String prefix) {
        try {
            return context.getAssets().open("pubCache/" + prefix);
        } catch (Exception ex) {
            AppLogger.error("PubCache", ex.getMessage());
        }
        return null;
    }

    public static <T extends JsonModel> void saveToCache(
            final Context context, final String url, final NetworkResponse<T> response) {
        TaskExecutor exec = TaskExecutor.from(context);
        exec.execute(() -> {
                    // Callers get no signal when the write finishes.
                    String data = new String(response.rawResponse.data, java.nio.charset.StandardCharsets.UTF_8);
                    File file = new File(getCacheDir(context), md5Key(url));
                    CacheFiles.writeEntry(file, data, response.rawResponse.headers, true);
                });
    }
}
