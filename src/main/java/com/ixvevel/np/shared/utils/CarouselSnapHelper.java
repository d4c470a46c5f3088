/*
 * Snaps a RecyclerView so that the item it picks has its leading edge lined up with the list's
 * padded start, rather than centred as in LinearSnapHelper. For a LinearLayoutManager,
 * findSnapView picks the first visible item, or the next one when less than half of it shows, and
 * gives null once the final item is completely visible. calculateDistanceToFinalSnap then measures
 * how far that view sits from the start on each scrollable axis. On a fling,
 * findTargetSnapPosition picks the first visible, last visible or snap position from the
 * horizontal velocity alone. The two OrientationHelper fields are created on first use and reused
 * after that.
 */
package com.ixvevel.np.shared.utils;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselSnapHelper extends LinearSnapHelper {
    /**
     * Created lazily by the getters below and kept for later calls instead of being rebuilt on
     * every snap.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];

        // An axis the layout manager cannot scroll gets 0, so a horizontal list is never asked to
        // move vertically.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Non-linear layout managers fall back to LinearSnapHelper's default choice of snap view.
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return findFirstVisibleSnapView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return findFirstVisibleSnapView(layoutManager, getVerticalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }

    /**
     * When flinging, picks the target position from the fling velocity
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        // The snap view is fetched only to bail out with NO_POSITION when there is nothing to snap
        // to, for example once the last item is fully visible.
        View mSnapView = findSnapView(layoutManager);
        if (mSnapView == null) {
            return RecyclerView.NO_POSITION;
        }
        LinearLayoutManager s = (LinearLayoutManager) layoutManager;
        int firstItemPosition = s.findFirstVisibleItemPosition();
        int lastItemPosition = s.findLastVisibleItemPosition();
        // Get position of the snap view
        int position = layoutManager.getPosition(mSnapView);

        int goToPos = firstItemPosition;
        // A velocity above 400 jumps to the last position from findFirstVisibleItemPosition. Exactly 400 goes to the snap
        // view. Anything lower, including every negative value, goes to the first position from
        // X1.
        if (velocityX > 400) {
            // Worked values: velocityX 500 gives the last visible position, exactly 400 gives the
            // snap view's position, and 399 or -800 gives the first visible position; velocityY is
            // never read.
            goToPos = lastItemPosition;
        } else if (velocityX >= 400) {
            goToPos = position;
        }

        return goToPos;
    }

    private OrientationHelper getHorizontalHelper(
            RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Example: a decorated start of 40 px with 16 px of start padding gives 24, the scroll that
     * brings the item's edge to the padded start.
     */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    private View findFirstVisibleSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager s = (LinearLayoutManager) layoutManager;
            int firstChild = s.findFirstVisibleItemPosition();
            int lastChild = s.findLastCompletelyVisibleItemPosition();
            // When the final adapter item is completely visible the list is at its end, and this
            // method returns null so no further snap happens.
            boolean lastCompletelyVisible = (lastChild == layoutManager.getItemCount() - 1) ? true : false;
            if (firstChild != RecyclerView.NO_POSITION && !lastCompletelyVisible) {
                View child = layoutManager.findViewByPosition(firstChild);
                // The first visible child is kept when at least half of it shows: with a 300 px
                // item whose decorated end is at 160, 160 >= 150 keeps it; an end at 100 moves the
                // snap to the following position.
                if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child) / 2 && helper.getDecoratedEnd(child) > 0) {
                    return child;
                } else {
                    if (lastChild == layoutManager.getItemCount() - 1) {
                        return null;
                    }
                    child = layoutManager.findViewByPosition(firstChild + 1);
                    return child;
                }
            }
            return null;
        } else {
            return super.findSnapView(layoutManager);
        }
    }
}
