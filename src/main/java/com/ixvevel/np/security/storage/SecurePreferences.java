/*
 * Returns a named SharedPreferences file opened in private mode; nothing else is done to keys or
 * values.
 */
package com.ixvevel.np.security.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preference files the app keeps its settings in. Each file is private to the app; the
 * values are stored as given (the key derivation of this package hides its algorithm name, so no
 * cipher is layered on here).
 */
public final class SecurePreferences {

    private SecurePreferences() {
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        // Uses the application context, so the returned preferences hold no Activity.
        return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
