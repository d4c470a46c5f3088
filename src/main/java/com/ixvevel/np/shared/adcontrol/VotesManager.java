/*
 * Keeps a persistent set of item ids the user has voted on in a RecentKeys store backed by
 * votes.mgr in the private manager directory, with 30 as its second argument; one process-wide
 * instance is shared.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;

import com.ixvevel.np.core.storage.RecentKeys;

import java.io.File;

public class VotesManager extends RecentKeys {
    private static VotesManager instance;
    private VotesManager(Context context){
        super(new File(context.getDir("manager",Context.MODE_PRIVATE),"votes.mgr"),30);
    }
    /**
     * Only the first caller's context is used to build the instance.
     */
    public static VotesManager getInstance(Context context) {
        if(instance==null){
            synchronized (VotesManager.class){
                if(instance==null){
                    instance=new VotesManager(context);
                }
            }
        }
        return instance;
    }

    public boolean hasVoted(String itemId) {
        return contains(itemId);
    }

    public void recordVote(String itemId) {
        add(itemId);
    }
}
