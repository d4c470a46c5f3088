/*
 * Tracks which page is primary and writes a label into each newly shown fragment's arguments
 * describing how it was reached. When a DetailPage with a pending next section becomes primary, it
 * finds the owning section and either jumps forward once that section has grown or rebuilds the
 * whole adapter. Shared state includes previous and selected positions, the current fragment, and
 * the pager and indicator set through attachPager. The listener does nothing until attachPager has
 * supplied a pager.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvevel.np.core.pager.adapter.CompositePagerAdapter;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.ui.indicator.AnimatingPagerIndicator;

/**
 * Pager adapter that strings several NewsDetailPagerAdapter sections into one page sequence and
 * reacts when the page being shown asks to move to another section.
 */
public class DetailPagerAdapter extends CompositePagerAdapter {

    private final FragmentManager fragmentManager;
    private ViewPager viewPager;
    private AnimatingPagerIndicator indicator;
    /**
     * A value of -1 means no page has been selected yet; getSwipeDirection reports "Tap" in that
     * case.
     */
    private int previousPosition = -1;
    private int selectedPosition = -1;
    /**
     * The last primary item. The listener ignores reports from any other fragment, so only the
     * visible page can trigger a section change.
     */
    private Fragment currentFragment;
    /**
     * Bound to the main looper, so the delayed page selection runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SectionChangeListener sectionChangeListener = new SectionChangeListener() {
        @Override
        public void onSectionChanged(NewsDetailPagerAdapter changedPagerAdapter, Fragment fragment) {
            if (viewPager == null || currentFragment != fragment) {
                return;
            }
            // True when the pager moved to a lower index than the page selected before it.
            boolean swipedForward = previousPosition > selectedPosition;
            int currentPosition = viewPager.getCurrentItem();
            int newPosition = 0;
            int sectionStartIndex = 0;

            int count = getAdapterCount();
            // Adds up the page counts of the sections ahead of the changed one, giving its first
            // global index. If the changed section is never matched, the sum becomes the total
            // page count.
            for (int i = 0; i < count; i++) {
                NewsDetailPagerAdapter pagerAdapter = (NewsDetailPagerAdapter) getAdapter(i);
                if (pagerAdapter == changedPagerAdapter) {
                    if (swipedForward) {
                        int currentCount = pagerAdapter.getCount();
                        // Resets the section and measures how many pages it gained. If the count
                        // did not grow, the method returns and nothing moves.
                        pagerAdapter.resetState();
                        int newCount = pagerAdapter.getCount();
                        if (newCount > currentCount) newPosition = newCount - currentCount;
                        else return;
                    }
                    break;
                }
                sectionStartIndex += pagerAdapter.getCount();
            }

            // Only acts when the visible page is the first page of the changed section.
            if (currentPosition == sectionStartIndex) {
                if (swipedForward) {
                    // Example: sections of 5 and 4 pages, with the second section changed, give a
                    // start of 5. If that section grows from 4 to 7 pages, newPosition is 3, and
                    // page 8 is selected after the delay.
                    selectPageDelayed(currentPosition, newPosition);
                } else {
                    changedPagerAdapter.resetState();
                    // The copy receives the same section adapters through copyTo. Calling
                    // setAdapter makes the pager drop and rebuild every page, and the current
                    // index is then restored without animation.
                    DetailPagerAdapter copyPagerAdapter = new DetailPagerAdapter(fragmentManager, null);
                    copyInto(copyPagerAdapter);
                    viewPager.setAdapter(copyPagerAdapter);
                    viewPager.setCurrentItem(currentPosition, false);
                    if (indicator != null) indicator.attach(viewPager, false, null);
                }
            }
        }
    };


    public DetailPagerAdapter(FragmentManager fm, Bundle bundle) {
        super(fm, bundle);
        fragmentManager = fm;
    }

    /**
     * Maps a global index to a section and a local index. Example: with sections of 5 and 4 pages,
     * index 7 gives item 2 of the second section. Indexes past the end give null.
     */
    public Object getFragmentAt(int index) {
        int start = 0;

        int count = getAdapterCount();
        for (int i = 0; i < count; i++) {
            NewsDetailPagerAdapter pagerAdapter = (NewsDetailPagerAdapter) getAdapter(i);
            if (index <= start + pagerAdapter.getCount() - 1) {
                return pagerAdapter.getItemAt(index - start);
            }
            start += pagerAdapter.getCount();
        }
        return null;
    }

    /**
     * Returns an empty string when the position is unchanged, and setPrimaryItem writes no label
     * in that case.
     */
    private String getSwipeDirection(int newPosition) {
        String direction = "";

        if (previousPosition == -1) {
            direction = "Tap";
        } else if (previousPosition > newPosition) {
            direction = "Swipe-Left";
        } else if (previousPosition < newPosition) {
            direction = "Swipe-Right";
        }
        return direction;
    }

    /**
     * Passing nulls detaches the adapter, after which the section listener returns early.
     */
    public void attachPager(ViewPager pager, AnimatingPagerIndicator indicator) {
        this.viewPager = pager;
        this.indicator = indicator;
    }

    /**
     * Only the pager and indicator references are carried over; position tracking starts fresh in
     * the copy.
     */
    protected void copyInto(DetailPagerAdapter copy) {
        super.copyTo(copy);
        copy.viewPager = this.viewPager;
        copy.indicator = this.indicator;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages with a pending section change have to be recreated
        if (object instanceof DetailPage && ((DetailPage) object).getNextSection() != null) {
            // POSITION_NONE makes ViewPager destroy and re-instantiate the page on the next
            // notifyDataSetChanged.
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        // Position tracking and labelling run only when the primary position actually changes.
        // Repeated calls for the same page skip them.
        if (selectedPosition != position) {
            previousPosition = selectedPosition;
            selectedPosition = position;
            String direction = getSwipeDirection(position);
            if (object instanceof Fragment && !TextUtils.isEmpty(direction)) {
                Fragment f = (Fragment) object;
                if (f.getArguments() != null)
                    f.getArguments().putString("ctr_label", direction);
            }
        }

        currentFragment = (Fragment) object;
        // Finds the section that owns this position and reports it to the listener. The
        // currentFragment set just above lets the listener's identity check pass.
        if (object instanceof DetailPage && ((DetailPage) object).getNextSection() != null) {
            int sectionStartIndex = 0;

            int count = getAdapterCount();
            for (int i = 0; i < count; i++) {
                NewsDetailPagerAdapter pagerAdapter = (NewsDetailPagerAdapter) getAdapter(i);
                if (position <= sectionStartIndex + pagerAdapter.getCount() - 1) {
                    sectionChangeListener.onSectionChanged(pagerAdapter, currentFragment);
                    break;
                }
                sectionStartIndex += pagerAdapter.getCount();
            }
        }

        // Exceptions from the base implementation are logged, so the primary-item update never
        // crashes the pager.
        try {
            super.setPrimaryItem(container, position, object);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    @Override
    public void addAdapter(FragmentStatePagerAdapter adapter) {
        // Every section adapter added here reports section changes to this composite.
        super.addAdapter(adapter);
        if (adapter instanceof NewsDetailPagerAdapter) {
            ((NewsDetailPagerAdapter) adapter).setListener(sectionChangeListener);
        }
    }

    private void selectPage(final int activePosition, final int newPosition) {
        // Notifies first so the pager sees the grown count before the jump.
        notifyDataSetChanged();
        viewPager.setCurrentItem(activePosition + newPosition, false);
    }

    private void selectPageDelayed(final int activePosition, final int newPosition) {
        // The 400 ms delay defers the jump so it does not run inside the current setPrimaryItem
        // pass.
        handler.postDelayed(() -> selectPage(activePosition, newPosition), 400L);
    }

    public interface SectionChangeListener {
        void onSectionChanged(NewsDetailPagerAdapter changedPagerAdapter, Fragment fragment);
    }
}
