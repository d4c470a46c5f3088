// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and trackers are not
// in the tree): the ad network is not rebuilt. Sets up the SDK's image cache.
package media.cache;

import android.content.Context;

public final class CacheInitializer {
    private CacheInitializer() {}

    public static void init(Context context) {
        BitmapCache.ensureCache();
    }
}
