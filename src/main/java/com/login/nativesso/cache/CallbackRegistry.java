/*
 * Holds objects such as pending login callbacks in one static map shared by the whole process, so
 * one component can register a callback that another later looks up and removes by the same name.
 * Null or empty keys are ignored by every method.
 */
package com.login.nativesso.cache;

import com.login.nativesso.config.LoginErrors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store for pending callbacks, keyed by name.
 */
public class CallbackRegistry {
     /**
      * ConcurrentHashMap rejects null keys and values, so the guards in put and get keep nulls
      * from reaching it.
      */
     private static Map<String, Object> store = new ConcurrentHashMap<>();

    public static void remove(String key) {
        if (LoginErrors.isNullOrEmpty(key))
            return;
        if (store.containsKey(key))
            store.remove(key);
    }

    public static Object get(String key) {
        if (LoginErrors.isNullOrEmpty(key))
            return null;
        return store.get(key);
    }

    public static void put(String key, Object value) {
        // A null value is dropped, so it never overwrites an existing entry.
        if (LoginErrors.isNullOrEmpty(key) || value == null)
            return;
        store.put(key, value);
    }
}
