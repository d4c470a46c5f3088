/*
 * Lazily creates one SimpleCache in the app's cache directory that evicts least recently used
 * content beyond 100 MiB. getCache is synchronized so that concurrent first calls cannot build two
 * caches, which SimpleCache forbids for one directory.
 */
package in.slike.player.v3.network;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/** The player's one disk cache of media. */
public final class DownloadUtil {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private static final long MAX_BYTES = 100L * 1024 * 1024;
    private static Cache cache;

    private DownloadUtil() {}

    public static synchronized Cache getCache(Context context) {
        if (cache == null) {
            // The context is used only on the first call; later calls return the stored cache
            // whatever context they pass.
            cache = new SimpleCache(new File(context.getCacheDir(), "slike-exo"), new LeastRecentlyUsedCacheEvictor(MAX_BYTES), new StandaloneDatabaseProvider(context));
        }
        return cache;
    }
}
