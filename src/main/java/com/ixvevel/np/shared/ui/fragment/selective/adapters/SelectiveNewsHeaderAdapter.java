/*
 * Single-row adapter that passes its layout id to SingleItemAdapter and keeps the publication only
 * for other code to read through getPublication; it binds nothing and sets no click listener
 * itself.
 */
package com.ixvevel.np.shared.ui.fragment.selective.adapters;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.shared.adcontrol.PublicationId;

/**
 * The single header row of the selective news list; a tap on it shows the list (the screen
 * handles the click).
 */
public class SelectiveNewsHeaderAdapter extends SingleItemAdapter {

    private final PublicationId publication;

    public SelectiveNewsHeaderAdapter(int layoutId, PublicationId publication) {
        super(layoutId);
        this.publication = publication;
    }

    public PublicationId getPublication() {
        return publication;
    }
}
