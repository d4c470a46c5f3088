/*
 * Adds no behaviour of its own to NewsDetailStoryAdapter, so rows, binding and callbacks all come
 * from the parent, as in RecipeStoryAdapter.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.story;

import androidx.fragment.app.FragmentManager;

import com.ixvevel.np.data.model.article3.BaseItem;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.fragment.news.detail.DetailCallbacks;
import com.ixvevel.np.shared.ui.fragment.news.detail.NewsDetailStoryAdapter;

/**
 * The body blocks of a shown inline inside another list: the rows report their positions by
 * adapter index (NewsDetailStoryAdapter's inline content mode).
 */
public class StoryAdapter<T extends BaseItem> extends NewsDetailStoryAdapter<T> {

    /**
     * Hands all four arguments to the parent constructor as they are.
     */
    public StoryAdapter(FragmentManager fm, int layoutRes, PublicationId language, DetailCallbacks listener) {
        super(fm, layoutRes, language, listener);
    }
}
