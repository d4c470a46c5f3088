/*
 * Keeps a persistent set of read article hash keys in a RecentKeys store backed by read.mgr in the
 * app's private manager directory, with 7 as its second argument; one process-wide instance is
 * shared.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;

import com.ixvevel.np.core.storage.RecentKeys;

import java.io.File;

public class ReadManager extends RecentKeys {
    private static ReadManager instance;
    private ReadManager(Context context){
        super(new File(context.getDir("manager",Context.MODE_PRIVATE),"read.mgr"),7);
    }
    /**
     * Only the first caller's context is used to build the instance.
     */
    public static ReadManager getInstance(Context context) {
        if(instance==null){
            synchronized (ReadManager.class){
                if(instance==null){
                    instance=new ReadManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isRead(String hashKey) {
        return contains(hashKey);
    }

    public void markRead(String hashKey) {
        add(hashKey);
    }
}
