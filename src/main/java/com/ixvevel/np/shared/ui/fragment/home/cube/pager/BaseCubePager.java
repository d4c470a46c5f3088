/*
 * ViewPager that can turn its pages on a timer and can block user swipes. The timer is a single
 * posted Runnable: setAutoScrollEnabled restarts it, each turn reposts it, and prepare and
 * detaching cancel it. The page count comes from setPageCount, or from the adapter when no
 * positive count is set.
 */
package com.ixvevel.np.shared.ui.fragment.home.cube.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the cube widget: turns its pages by itself every interval, back to the first page
 * after the last when looping, and can refuse swipes.
 */
public class BaseCubePager extends ViewPager {
    private boolean looping;
    private boolean swipeEnabled = true;
    private int pageCount;
    /**
     * Kept after the first positive value, so a later call with 0 can resume with it; until then,
     * 0 starts nothing.
     */
    private long autoScrollInterval;
    private final Runnable autoScroll = this::showNextPage;

    public BaseCubePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /** Stops a pending page turn before new pages are set. */
    public void prepare() {
        removeCallbacks(autoScroll);
    }

    /** Turns pages every interval in milliseconds; 0 restarts with the last interval given. */
    public void setAutoScrollEnabled(long interval) {
        if (interval > 0) {
            autoScrollInterval = interval;
        }
        // Removing first means at most one turn is pending, however often this is called.
        removeCallbacks(autoScroll);
        if (autoScrollInterval > 0) {
            postDelayed(autoScroll, autoScrollInterval);
        }
    }

    private void showNextPage() {
        // Example with 3 pages: from page 2, next is 3. With looping the pager jumps back to 0
        // without animation; without looping it returns early and the timer is not reposted.
        int count = pageCount > 0 ? pageCount : (getAdapter() == null ? 0 : getAdapter().getCount());
        int next = getCurrentItem() + 1;
        if (next < count) {
            setCurrentItem(next, true);
        } else if (looping && count > 0) {
            setCurrentItem(0, false);
        } else {
            return;
        }
        postDelayed(autoScroll, autoScrollInterval);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while swipes are off keeps the pager from taking touches, so they stay
        // with the children.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending turn, so the posted runnable does not run after the view has left
        // the window.
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    public interface DestroyListener {
        void onItemDestroyed(ViewGroup container, int position, Object object);
    }
}
