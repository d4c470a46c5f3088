/*
 * Combines a grid of Colombia ad items with a title row beneath it, and applyResponse updates both
 * together.
 */
package com.ixvevel.np.shared.ui.ads.render;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;

import java.util.List;

public class ColombiaSectionAdapter extends ConcatAdapter {
    /**
     * At most four Colombia items in colombiaSection columns, followed by a title row. publicationId
     * must not be null.
     */
    ColombiaSectionAdapter(PublicationId publicationId, int colombiaSection) {
        NetworkRecyclerAdapter leadingAdapter = new ColombiaItemAdapter(R.layout.item_colombia_ad_list);
        leadingAdapter.setItemLimit(4);
        leadingAdapter.setColumnCount(colombiaSection);
        setLeadingAdapter(leadingAdapter);
        // publicationId.languageId is read here, so a null publicationId throws.
        setTrailingAdapter(new TitleAdapter(R.layout.detail_colombia_bottom, publicationId.languageId));
    }

    /**
     * The casts rely on the adapter types set in the constructor; replacing either adapter with
     * another type makes them fail.
     */
    void applyResponse(ItemResponse n, List<Item> items, String title) {
        ((ColombiaItemAdapter) getLeadingAdapter()).updateItems(n, items);
        ((TitleAdapter) getTrailingAdapter()).setTitle(title);
    }
}
