/*
 * Combines a SectionHeaderAdapter header, built from the more-news ad header layout, with a
 * WidgetItem content adapter for the same column and publication.
 */
package com.ixvevel.np.shared.ui.ads.render;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.recycler.adapters.base.CompositeAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.fragment.news.detail.SectionHeaderAdapter;

import java.util.List;

public class MoreNewsAdAdapter extends CompositeAdapter {
    public MoreNewsAdAdapter(int column, PublicationId publicationId) {
        SectionHeaderAdapter header = new SectionHeaderAdapter(R.layout.detail_more_news_ad_header, column, publicationId);
        WidgetItem ad = new WidgetItem(publicationId, column);
        setHeaderAdapter(header);
        setContentAdapter(ad);
    }

    /**
     * Casts the content adapter back to the WidgetItem set in the constructor and passes it the
     * response, items and id.
     */
    public void updateAdItems(String id, ItemResponse response, List<Item> items) {
        ((WidgetItem) getContentAdapter()).updateItems(response, items, id);
    }
}
