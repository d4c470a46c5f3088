/*
 * Keeps references to the two adapters and places them through the base adapter's add methods.
 */
package com.ixvevel.np.recycler.adapters.base;

/**
 * A header adapter followed by an item adapter, shown as one list.
 */
public class HeaderListAdapter extends BaseDetailAdapter {

    private NetworkRecyclerAdapter headerAdapter;
    private NetworkRecyclerAdapter itemAdapter;

    /**
     * The header always goes first, whenever it is set.
     */
    public void setHeaderAdapter(NetworkRecyclerAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        // Inserted at index 0, so it comes first even when set after the item adapter.
        addAdapterAt(0, headerAdapter);
    }

    public void setItemAdapter(NetworkRecyclerAdapter itemAdapter) {
        this.itemAdapter = itemAdapter;
        // Appended after whatever adapters the group already holds.
        addAdapter(itemAdapter);
    }

    public NetworkRecyclerAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    public NetworkRecyclerAdapter getItemAdapter() {
        return itemAdapter;
    }
}
