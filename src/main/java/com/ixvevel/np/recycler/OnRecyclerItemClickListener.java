/*
 * Turns raw touches on a RecyclerView into item taps. attach wraps a GestureDetector in an item
 * touch listener that only watches events. On a single tap up it finds the child under the finger,
 * its adapter position and view holder, and passes them to onItemClick. The touch listener is
 * stored as a view tag under R.id.recycler_item_click, so a later attach, including attach with
 * null, first removes it. Each list therefore has at most one listener from this method.
 */
package com.ixvevel.np.recycler;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.shared.R;

/**
 * Item clicks of a RecyclerView: the list widget that the code was written against reported a tap
 * on an item to one listener; attach gives a plain RecyclerView the same.
 */
public interface OnRecyclerItemClickListener {

    void onItemClick(int position, RecyclerView.ViewHolder holder, View itemView, RecyclerView parent);

    /**
     * Sets the one item click listener of the list; null removes it.
     */
    static void attach(RecyclerView recyclerView, OnRecyclerItemClickListener listener) {
        // Looks up the touch listener left by an earlier attach, so repeated calls replace it
        // instead of stacking listeners.
        Object previous = recyclerView.getTag(R.id.recycler_item_click);
        if (previous instanceof RecyclerView.OnItemTouchListener) {
            recyclerView.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) previous);
        }
        // Cleared before the null check, so attach with null leaves neither a listener nor a stale
        // tag.
        recyclerView.setTag(R.id.recycler_item_click, null);
        if (listener == null) {
            return;
        }
        GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        // A tap on a gap or padding between items finds no child and is not
                        // consumed.
                        if (child == null) {
                            return false;
                        }
                        int position = recyclerView.getChildAdapterPosition(child);
                        // NO_POSITION comes back for a child whose item was removed or is waiting
                        // for layout; such taps are ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return false;
                        }
                        listener.onItemClick(position, recyclerView.getChildViewHolder(child), child, recyclerView);
                        return true;
                    }
                });
        RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The detector only observes and false is always returned, so children still get
                // their touches and scrolling keeps working.
                detector.onTouchEvent(e);
                return false;
            }
        };
        recyclerView.addOnItemTouchListener(touchListener);
        recyclerView.setTag(R.id.recycler_item_click, touchListener);
    }
}
