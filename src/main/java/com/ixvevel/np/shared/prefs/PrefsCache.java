/*
 * An eagerly created singleton around a concurrent map, so threads can clear it without extra
 * locking; reset always empties the whole map, never single keys.
 */
package com.ixvevel.np.shared.prefs;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of values read from the app's preferences; screens drop it with reset when
 * they stop, so the next visible period reads the stored values afresh.
 */
public final class PrefsCache {

    private static final PrefsCache INSTANCE = new PrefsCache();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    private PrefsCache() {
    }

    public static PrefsCache getInstance() {
        return INSTANCE;
    }

    public void reset() {
        values.clear();
    }
}
