/*
 * Singleton that returns the address a progressive media plays from and empties the loader's disk
 * cache folder through FileUtil. get creates the instance on its first call and returns the same
 * instance afterwards.
 */
package in.slike.player.v3core.medialoader;

import android.content.Context;

import in.slike.player.v3core.medialoader.utils.FileUtil;

/** Gives the URL a progressive media plays from, and clears the media cache. */
public final class MediaLoader {
    private static MediaLoader instance;
    private final Context context;

    private MediaLoader(Context context) {
        // Keeps the application context, so the singleton never holds an Activity. Contexts passed
        // to later get calls are ignored.
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaLoader get(Context context) {
        if (instance == null) instance = new MediaLoader(context);
        return instance;
    }

    /** The URL to play: media is read straight from its own URL. */
    public String getURL(Context context, String url, boolean cacheOnly) {
        // Returns the URL unchanged; the context and cacheOnly arguments do not affect the result.
        return url;
    }

    public void clearCache() {
        FileUtil.cleanDir(FileUtil.getDiskCacheDir(context));
    }
}
