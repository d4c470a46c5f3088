/*
 * Keeps a private file-backed record of joke ids that have been rated, shared through one lazily
 * created instance.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;

import com.ixvevel.np.core.storage.RecentKeys;

import java.io.File;

public class JokesRateStore extends RecentKeys {

    private static JokesRateStore instance;

    private JokesRateStore(Context context) {
        // The file is "jokesRate.mgr" in the private "manager" directory; 7 is passed to
        // RecentKeys unchanged.
        super(new File(context.getDir("manager", Context.MODE_PRIVATE), "jokesRate.mgr"), 7);
    }

    public static JokesRateStore getInstance(Context context) {
        // The first call creates the store with its context; contexts passed later are ignored.
        if (instance == null) {
            synchronized (JokesRateStore.class) {
                if (instance == null) {
                    instance = new JokesRateStore(context);
                }
            }
        }

        return instance;
    }

    public boolean isRated(String id) {
        return this.contains(id);
    }

    public void markRated(String id) {
        this.add(id);
    }
}
