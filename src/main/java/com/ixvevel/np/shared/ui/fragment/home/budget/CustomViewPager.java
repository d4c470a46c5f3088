/*
 * Pager whose content is a page count plus a factory that builds each page view on demand; each
 * setupPages call replaces the adapter. The title provider is kept on the pager, so it can be set
 * before or after the pages, and it is passed to every new adapter.
 */
package com.ixvevel.np.shared.ui.fragment.home.budget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose pages are views made on demand by a factory, with optional page titles.
 */
public class CustomViewPager extends ViewPager {
    private BudgetPagerAdapter adapter;
    private TitleProvider titleProvider;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupPages(int count, PageViewFactory factory) {
        // A new adapter replaces the old one, so calling again with a new count rebuilds all
        // pages.
        adapter = new BudgetPagerAdapter(count, factory);
        adapter.setTitleProvider(titleProvider);
        setAdapter(adapter);
    }

    public void setPageFactory(int count, PageViewFactory factory) {
        setupPages(count, factory);
    }

    /**
     * Before setupPages has run there is no adapter, and this call does nothing.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setTitleChangeListner(TitleProvider titleProvider) {
        this.titleProvider = titleProvider;
        if (adapter != null) {
            adapter.setTitleProvider(titleProvider);
        }
    }

    public interface PageViewFactory {
        View createView(int position, ViewGroup parent);
    }

    public interface TitleProvider {
        String getTitle(int position);
    }
}
