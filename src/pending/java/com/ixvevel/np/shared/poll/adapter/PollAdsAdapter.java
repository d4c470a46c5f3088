package com.ixvevel.np.shared.poll.adapter;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.recycler.adapters.base.NetworkRecyclerAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.ui.ads.render.ColombiaItemAdapter;
import com.ixvevel.np.shared.ui.ads.render.TextAdapter;

import java.util.List;

/**
 * Colombia ad items followed by a text row for the ad label.
 */
public class PollAdsAdapter extends ConcatAdapter {


    public PollAdsAdapter(int numColumn) {
        NetworkRecyclerAdapter colombiaItemAdapter = new ColombiaItemAdapter(R.layout.poll_item_colombia_ad_list);
        // At most four ad items, laid out in numColumn columns.
        colombiaItemAdapter.setItemLimit(4);
        colombiaItemAdapter.setColumnCount(numColumn);
        setLeadingAdapter(colombiaItemAdapter);
        setTrailingAdapter(new TextAdapter(R.layout.poll_colombia_icon));
    }

    public void bindAd(ItemResponse itemResponse, List<Item> items, String adLabel) {
        // These casts rely on the adapter types set in the constructor.
        final ColombiaItemAdapter colombiaItemAdapter = (ColombiaItemAdapter) getLeadingAdapter();
        colombiaItemAdapter.updateItems(itemResponse, items);
        final TextAdapter textAdapter = (TextAdapter) getTrailingAdapter();
        textAdapter.setText(adLabel);
    }
}
