/*
 * Shows one fixed layout without binding any data; the reorder screen places it between its two
 * lists.
 */
package com.ixvevel.np.shared.sections.reorder;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;

public class EmptySectionAdapter extends SingleItemAdapter {
    public EmptySectionAdapter(int resLayoutId) {
        super(resLayoutId);
    }
}
