/*
 * Keeps streams in a caller-supplied LinkedHashMap, which is held as given and not copied. Each
 * put trims the map back to maxSize from the front of its iteration order, and every method holds
 * the object lock.
 */
package in.slike.player.v3core.utils;

import java.util.LinkedHashMap;

import in.slike.player.v3core.Stream;

/** Streams by id, at most a given count; the oldest entry leaves first. */
public class StreamCache {
    private final LinkedHashMap<String, Stream> map;
    private final int maxSize;

    public StreamCache(LinkedHashMap<String, Stream> map, int maxSize) {
        this.map = map;
        this.maxSize = maxSize;
    }

    public synchronized void put(String key, Stream stream) {
        // Removing first moves a key that is put again to the end. With maxSize 2, putting a, b, a
        // leaves b, a, and then putting c evicts b.
        map.remove(key);
        map.put(key, stream);
        while (map.size() > maxSize) map.remove(map.keySet().iterator().next());
    }

    public synchronized Stream get(String key) {
        return map.get(key);
    }

    public synchronized boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public synchronized void remove(String key) {
        map.remove(key);
    }

    public synchronized void clearAll() {
        map.clear();
    }
}
