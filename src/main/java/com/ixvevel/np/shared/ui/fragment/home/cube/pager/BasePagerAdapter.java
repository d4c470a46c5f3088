/*
 * A PagerAdapter with no pages, whose pages serve as their own keys and which reports every page
 * as gone on each data change.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.pager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

public class BasePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
