/*
 * Supplies page views to CachePagerAdapter: creates them, rebinds cached ones, names their cache
 * key and gives the page count.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.pager;

import android.view.View;
import android.view.ViewGroup;

public interface  PageProvider {
    Object createView(ViewGroup parent, int position);

    Object reuseView(ViewGroup parent, View pageView, int position);

    /**
     * An empty key keeps that position's view out of the cache.
     */
    String getPageKey(int position);

    int getCount();
}
