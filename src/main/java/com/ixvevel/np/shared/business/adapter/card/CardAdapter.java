/*
 * Creates and fills the holder of the full-width image card. createHolder inflates the card layout
 * through SingleTypeAdapter.ItemHolder, and bindCard then applies the ratio and starts the image
 * load.
 */
package com.ixvevel.np.shared.business.adapter.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevel.np.core.widget.NPNetworkImageView;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.recycler.adapters.base.SingleTypeAdapter;
import com.ixvevel.np.shared.R;

/**
 * Full-width image card of the feed banner types 41 and 42: FeedItem keeps the card image url in
 * its image id and the image's height/width ratio in its rating, so the card is sized before the
 * image arrives.
 */
public final class CardAdapter {

    /**
     * The layout id doubles as the view type, so createHolder gets this value back as viewType and
     * inflates it as the layout.
     */
    public static final int VIEW_TYPE = R.layout.item_list_banner_pager_item;

    private CardAdapter() {
    }

    public static SingleTypeAdapter.ItemHolder createHolder(Context context, ViewGroup parent, int viewType) {
        return new CardHolder(viewType, context, parent);
    }

    public static void bindCard(CardHolder holder, String imageUrl, int type, float heightRatio,
                                RecyclerView recyclerView, NetworkRequest request) {
        NPNetworkImageView image = holder.image;
        // A ratio of 0 or less skips setHeightRatio, so a recycled holder keeps the ratio of the
        // card it showed before.
        if (heightRatio > 0f) {
            image.setHeightRatio(heightRatio);
        }
        // An empty url or a missing request skips the load, and the view keeps any image set
        // earlier.
        if (!TextUtils.isEmpty(imageUrl) && request != null) {
            image.setImageUrl(imageUrl, request.getImageLoader());
        }
    }

    public static class CardHolder extends SingleTypeAdapter.ItemHolder {
        final NPNetworkImageView image;

        public CardHolder(int layoutId, Context context, ViewGroup parent) {
            super(layoutId, context, parent);
            image = itemView.findViewById(R.id.image_view);
            // Forces full width after inflation, whatever the layout file says, so the height
            // ratio is taken against the whole row width.
            image.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }
}
