/*
 * Keeps a load status on top of the inherited news list adapter; items are bound and holders
 * created exactly as in NewsVerticalListAdapter.
 */
package com.ixvevel.np.shared.city;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.business.NewsVerticalListAdapter;

/**
 * CityListingFragment uses this type to find city rows: its row-click handler opens a detail
 * screen only when the owning adapter is a CityAdapter.
 */
public class CityAdapter extends NewsVerticalListAdapter {

    public CityAdapter(PublicationId publicationId) {
        super(publicationId);
    }

    /** Load status of the city list that the listing screen reports (1002: the city feed is shown). */
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Binds through the parent adapter unchanged.
     */
    @Override
    public void bindItem(SingleTypeAdapter.ItemHolder holder, int position, FeedItem item) {
        super.bindItem(holder, position, item);
    }

    /**
     * Creates holders through the parent adapter unchanged.
     */
    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layout, int viewType) {
        return super.createHolder(context, parent, layout, viewType);
    }
}
