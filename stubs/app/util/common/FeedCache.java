// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and trackers are not
// in the tree): the ad network is not rebuilt. The cache of ad feed answers.
package app.util.common;

import java.util.concurrent.ConcurrentHashMap;

public final class FeedCache {
    private static final ConcurrentHashMap<String, String> CACHE = new ConcurrentHashMap<>();

    private FeedCache() {}

    public static void init() {}

    public static String get(String key) { return CACHE.get(key); }

    public static void put(String key, String value) { CACHE.put(key, value); }

    public static void clear() { CACHE.clear(); }
}
