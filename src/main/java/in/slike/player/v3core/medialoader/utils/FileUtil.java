/*
 * Locates the media cache folder under the app cache directory and empties folders recursively,
 * deleting each folder's contents before the folder itself.
 */
package in.slike.player.v3core.medialoader.utils;

import android.content.Context;

import java.io.File;

/** The media loader's disk cache folder. */
public final class FileUtil {
    private FileUtil() {}

    public static File getDiskCacheDir(Context context) {
        return new File(context.getCacheDir(), "slike-media");
    }

    /** Deletes what the folder holds, keeping the folder. */
    public static void cleanDir(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the path is missing or is not a folder; in that case nothing
        // is done.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) cleanDir(f);
            // The delete result is not checked, so a file that cannot be removed simply stays.
            f.delete();
        }
    }
}
