/*
 * Lets a single-row adapter react to SharedPreferences changes on chosen keys only. The final
 * listener checks each incoming key against the set built in the constructor, then calls the
 * subclass hook followed by updateEmptyState.
 */
package com.ixvevel.np.shared.settings.adapters;

import android.content.SharedPreferences;

import androidx.annotation.LayoutRes;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class PreferenceChangeAdapter extends SingleItemAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final Set<String> keys;

    public PreferenceChangeAdapter(@LayoutRes int layoutId, String... keys) {
        super(layoutId);
        // Duplicate keys passed in collapse to one entry.
        this.keys = new HashSet<>(Arrays.asList(keys));
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (this.keys.contains(key)) {
            onPreferenceKeyChanged(sharedPreferences, key);
            updateEmptyState();
        }
    }

    public abstract void onPreferenceKeyChanged(SharedPreferences sharedPreferences, String key);
}
