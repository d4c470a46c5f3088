/*
 * Single-item adapter for a story card that binds no data. The topCard flag chooses between the
 * top and bottom card layout ids, which computeItemViewType returns as the view type, while the
 * constructor always passes the bottom layout to super. createHolder wraps whichever layoutId it
 * receives in a holder that looks up no views.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail;

import android.content.Context;
import android.view.ViewGroup;

import com.ixvevel.np.recycler.adapters.base.SingleItemAdapter;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;

public class StoryCardAdapter extends SingleItemAdapter {


    private final boolean topCard;
    private boolean highlighted = false;

    public StoryCardAdapter(boolean topCard) {
        // The bottom layout is passed here even when topCard is true; computeItemViewType makes
        // the top or bottom choice.
        super(R.layout.news_detail_story_card_bottom);
        this.topCard = topCard;
    }

    @Override
    public SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int layoutId, int position) {
        return new StoryCardAdapter.StoryCardHolder(layoutId, context, parent);
    }

    @Override
    protected int computeItemViewType(int position) {
        if (topCard) {
            return R.layout.news_detail_story_card_top;
        } else {
            return R.layout.news_detail_story_card_bottom;
        }
    }

    private class StoryCardHolder extends SingleTypeAdapter.ItemHolder {

        protected StoryCardHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
        }
    }
}
