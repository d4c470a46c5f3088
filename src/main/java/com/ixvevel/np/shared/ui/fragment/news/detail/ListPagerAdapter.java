/*
 * Base PagerAdapter whose pages are plain Views: subclasses build each page in createPage, and
 * instantiateItem adds that view to the pager and returns the view itself as the page key, which
 * isViewFromObject compares by identity and destroyItem removes.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public abstract class ListPagerAdapter extends PagerAdapter {
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container must be a ViewPager, or this cast throws ClassCastException.
        ViewPager viewPager = (ViewPager) container;
        View view = createPage(position, (ViewPager) container);
        viewPager.addView(view);
        return view;
    }

    /**
     * The returned view must have no parent, because instantiateItem adds it to the pager.
     */
    public abstract View createPage(int position, ViewPager pager);

}
