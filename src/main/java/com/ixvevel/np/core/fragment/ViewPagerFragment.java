/*
 * Base for pager screens that hands the retry decision, menu items and screen name to the fragment
 * on the current page. The current page comes from the adapter when it implements
 * CurrentFragmentProvider, and otherwise from instantiateItem at the pager's current index. The
 * adapter lives in a field that setPagerAdapter pushes to the pager once a holder exists, and
 * onAdapterChanged keeps it in step with the pager. The pager position is saved and restored under
 * "pagerPosition", and pager scroll callbacks cancel pending requests.
 */
package com.ixvevel.np.core.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.core.pager.adapter.CurrentFragmentProvider;

public abstract class ViewPagerFragment<T extends ViewPagerFragment.PagerHolder>
        extends BaseFragment<T>
        implements androidx.viewpager.widget.ViewPager.OnAdapterChangeListener {

    /**
     * Defers to the current page's fragment, and falls back to the base rule only when no page
     * fragment can be found.
     */
    @Override
    public boolean shouldRetry() {
        BaseFragment<?> fragment = getCurrentFragment();
        if (fragment != null) {
            return fragment.shouldRetry();
        }
        return super.shouldRetry();
    }

    /**
     * Only the current page contributes menu items; the base implementation is not called, so this
     * fragment adds none of its own.
     */
    @Override
    protected void onCreateMenuItems(Menu menu, MenuInflater menuInflater) {
        BaseFragment<?> fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onCreateMenuItems(menu, menuInflater);
        }
    }

    @Override
    protected void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // A bundle without the key yields 0, the first page; like saveState, this needs a bound
        // holder.
        int pagerPosition = savedState.getInt("pagerPosition");
        getViewHolder().pager.setCurrentItem(pagerPosition);
    }


    @Override
    public void onAdapterChanged(ViewPager viewPager, androidx.viewpager.widget.PagerAdapter oldAdapter, androidx.viewpager.widget.PagerAdapter newAdapter) {
        if (this.pagerAdapter != newAdapter) {
            this.pagerAdapter = newAdapter;
        }
    }

    @Override
    public void saveState(Bundle savedState) {
        savedState.putInt("pagerPosition", getViewHolder().pager.getCurrentItem());
        super.saveState(savedState);
    }

    protected BaseFragment<?> getCurrentFragment() {
        PagerHolder holder = getViewHolder();
        if (holder == null) {
            return null;
        }
        // Returns null when there is no holder, no adapter, an empty adapter, or a page object
        // that is not a BaseFragment.
        if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
            if (pagerAdapter instanceof CurrentFragmentProvider) {
                return (BaseFragment<?>) ((CurrentFragmentProvider) pagerAdapter).getCurrentFragment();
            }
            int index = holder.pager.getCurrentItem();
            Object item = pagerAdapter.instantiateItem(holder.pager, index);
            if (item instanceof BaseFragment<?>) {
                return (BaseFragment<?>) item;
            }
        }
        return null;
    }

    public abstract static class PagerHolder extends ViewHolder {

        public final ViewPager pager;

        public PagerHolder(View rootView, @IdRes int pagerId) {
            super(rootView);
            pager = rootView.findViewById(pagerId);
        }
    }

    public androidx.viewpager.widget.PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    private androidx.viewpager.widget.PagerAdapter pagerAdapter;

    public String getFragmentName() {
        return getClass().getSimpleName();
    }

    /**
     * Both scroll hooks cancel this fragment's pending requests on every scroll callback;
     * subclasses can override them.
     */
    protected void onScrollStateChanged() {
        cancelRequests();
    }

    protected void onPageScrolled() {
        cancelRequests();
    }

    protected void onPageSelected(int position) {

    }

    @Override
    protected void bindViewHolder(T holder, Bundle savedState) {
        super.bindViewHolder(holder, savedState);
    }

    public void setPagerAdapter(androidx.viewpager.widget.PagerAdapter adapter) {
        pagerAdapter = adapter;
        if (getViewHolder() != null) {
            if (getViewHolder().pager.getAdapter() != adapter) {
                getViewHolder().pager.setAdapter(adapter);
            }
        }
    }

    @Override
    public String getScreenName() {
        String screenName = getFragmentName();
        // Appends the current page's screen name after a slash, so "HomeFragment" and "Latest"
        // give "HomeFragment/Latest". An empty page name leaves the own name as it is, and an
        // empty own name, as for an anonymous class, gives the page name alone.
        if (getPagerAdapter() != null && getPagerAdapter().getCount() > 0 && getViewHolder() != null) {
            Object obj = getPagerAdapter().instantiateItem(getViewHolder().pager, getViewHolder().pager.getCurrentItem());
            if (obj instanceof BaseFragment) {
                BaseFragment<?> fragment = (BaseFragment<?>) obj;
                String _screenName = fragment.getScreenName();
                if (!TextUtils.isEmpty(_screenName)) {
                    if (TextUtils.isEmpty(screenName)) {
                        screenName = _screenName;
                    } else {
                        screenName += "/" + _screenName;
                    }
                }
            }
        }
        return screenName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Reapplies the stored adapter first, so one set before the holder existed reaches the
        // pager.
        setPagerAdapter(getPagerAdapter());
        super.onActivityCreated(savedInstanceState);

        // Each call adds a new listener that forwards pager events to the overridable hooks and
        // drops the positions and offsets of scroll events.
        getViewHolder().pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ViewPagerFragment.this.onPageScrolled();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ViewPagerFragment.this.onScrollStateChanged();
            }

            @Override
            public void onPageSelected(int position) {
                ViewPagerFragment.this.onPageSelected(position);
            }
        });
    }
}
