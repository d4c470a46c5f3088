/*
 * Supplies ViewPager pages built on demand by a PageViewFactory. The page count is a mutable
 * field, and titles come from an optional TitleProvider.
 */
package com.ixvevel.np.shared.ui.fragment.home.budget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class BudgetPagerAdapter extends PagerAdapter {
    private int count = 0;
    private final CustomViewPager.PageViewFactory viewFactory;
    private CustomViewPager.TitleProvider titleProvider;


    public BudgetPagerAdapter(int count, final CustomViewPager.PageViewFactory viewFactory) {
        this.count = count;
        this.viewFactory = viewFactory;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without a provider every page title is an empty string.
        return titleProvider != null ? titleProvider.getTitle(position) : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The created view is itself the page key, which is why isViewFromObject compares by
        // identity and destroyItem casts the key back to a View.
        View view = viewFactory.createView(position, container);
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * ViewPager requires notifyDataSetChanged after the count changes, and this setter does not
     * call it.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setTitleProvider(final CustomViewPager.TitleProvider titleProvider) {
        this.titleProvider = titleProvider;
    }

}
