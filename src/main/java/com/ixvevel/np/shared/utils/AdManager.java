/*
 * Lazily creates one shared instance of this PrefetchManager subclass on the application context;
 * later getInstance calls return it and ignore their argument, and each prefetch data object is a
 * new ReadingProgress.
 */
package com.ixvevel.np.shared.utils;

import android.content.Context;

public class AdManager extends PrefetchManager {
    private static AdManager instance = null;

    public AdManager(Context context) {
        super(context);
    }

    public static AdManager getInstance(Context context) {

        if (instance == null) {
            instance = new AdManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public ReadingProgress createPrefetchData() {
        return new ReadingProgress();
    }
}
