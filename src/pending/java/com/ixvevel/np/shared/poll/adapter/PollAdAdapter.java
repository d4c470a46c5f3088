package com.ixvevel.np.shared.poll.adapter;

import com.ixvevel.colombia.android.service.Item;
import com.ixvevel.colombia.android.service.ItemResponse;
import com.ixvevel.np.recycler.adapters.base.ConcatAdapter;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.fragment.news.detail.TitleSubtitleAdapter;

import java.util.List;

/**
 * A header row above the poll ads grid.
 */
public class PollAdAdapter extends ConcatAdapter {

    public PollAdAdapter(int numColumn, PublicationId settings) {
        setLeadingAdapter(new TitleSubtitleAdapter(R.layout.poll_more_news_header, numColumn, settings));
        setTrailingAdapter(new PollAdsAdapter(numColumn));
    }

    /**
     * The argument order differs from PollAdsAdapter.bindAd, which takes the label last.
     */
    public void bindAds(String adLabel, ItemResponse itemResponse, List<Item> items) {
        final PollAdsAdapter pollAdsAdapter = (PollAdsAdapter) getTrailingAdapter();
        pollAdsAdapter.bindAd(itemResponse, items, adLabel);
    }
}
