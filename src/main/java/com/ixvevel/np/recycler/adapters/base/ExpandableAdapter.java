/*
 * Adds one expanded flag to a detail adapter group, starting collapsed. toggleExpanded flips it,
 * lets the subclass update its content and then informs the optional listener.
 */
package com.ixvevel.np.recycler.adapters.base;

/**
 * A group of adapters that can be expanded and collapsed. Each toggle is reported to the listener,
 * which decides what an expansion loads or opens.
 */
public abstract class ExpandableAdapter extends BaseDetailAdapter {

    public interface ExpandListener {
        void onExpand(ExpandableAdapter adapter, boolean isExpanded);
    }

    private final ExpandListener listener;
    private boolean expanded;

    protected ExpandableAdapter(ExpandListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The subclass updates its content before the listener runs, so the listener sees the new
     * state already shown; a null listener is allowed.
     */
    public void toggleExpanded() {
        expanded = !expanded;
        onExpandedChanged(expanded);
        if (listener != null) {
            listener.onExpand(this, expanded);
        }
    }

    /** Shows or hides the group's content for the new state. */
    protected abstract void onExpandedChanged(boolean expanded);
}
