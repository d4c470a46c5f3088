/*
 * Always reports exactly one row with a null item, so the nav_separator layout is bound with no
 * data. The row spans the full span count.
 */
package com.ixvevel.np.shared.ui.navigation;

import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;

/** A divider line between drawer groups. */
public class SeparatorAdapter extends SingleTypeAdapter<Object> {

    public SeparatorAdapter() {
        super(com.ixvevel.np.shared.R.layout.nav_separator);
    }

    @Override
    protected int computeItemCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    protected int computeSpanSize(int position, int spanCount) {
        return spanCount;
    }
}
