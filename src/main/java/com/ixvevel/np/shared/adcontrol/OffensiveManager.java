/*
 * Keeps a persistent set of flagged hash keys in a RecentKeys store backed by offensive.mgr in the
 * app's private manager directory, with 7 as the store's second argument; one process-wide
 * instance serves all callers.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;

import com.ixvevel.np.core.storage.RecentKeys;

import java.io.File;

public class OffensiveManager extends RecentKeys {
    private static OffensiveManager instance;
    private OffensiveManager(Context context){
        super(new File(context.getDir("manager",Context.MODE_PRIVATE),"offensive.mgr"),7);
    }
    /**
     * Only the first caller's context is used to build the instance; later contexts are ignored.
     */
    public static OffensiveManager getInstance(Context context) {
        if(instance==null){
            synchronized (OffensiveManager.class){
                if(instance==null){
                    instance=new OffensiveManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isFlagged(String hashKey) {
        return contains(hashKey);
    }
    public void flag(String hashKey) {
        add(hashKey);
    }
}
