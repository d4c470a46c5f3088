/*
 * Serves only as a holder for the MoreVideosListener type; the private constructor means no
 * instance is ever made.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.video;

import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;

/**
 * The "more videos" block of an article; its header tells the article screen when it is bound.
 */
public final class MoreVideosAdapter {

    private MoreVideosAdapter() {
    }

    /**
     * Has a single method, so callers can supply it as a lambda.
     */
    public interface MoreVideosListener {
        /**
         * Called each time the header card of the block is bound, with the card's adapter and its
         * section key.
         */
        void onVideoListBound(NetworkRecyclerAdapter adapter, int position);
    }
}
