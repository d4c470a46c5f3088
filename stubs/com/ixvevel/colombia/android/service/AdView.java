// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. The container that shows an ad item: a click
// goes to the slot's listener first, then to the item's landing page.
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ad.request.ItemClickTracker;

public class AdView extends FrameLayout {
    private Item item;
    private View colombiaView, headlineView, imageView, bodyView, callToActionView;
    private View brandView, priceView, ratingView, titleView;

    public AdView(Context context) { super(context); }

    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setColombiaView(View v) { colombiaView = v; }

    public void setHeadlineView(View v) { headlineView = v; }

    public void setImageView(View v) { imageView = v; }

    public void setBodyView(View v) { bodyView = v; }

    public void setCallToActionView(View v) { callToActionView = v; }

    public void setBrandView(View v) { brandView = v; }

    public void setPriceView(View v) { priceView = v; }

    public void setRating(View v) { ratingView = v; }

    public void setTitleView(View v) { titleView = v; }

    public Item getItem() { return item; }

    public void commitItem(Item item) {
        this.item = item;
        setOnClickListener(v -> click());
        if (callToActionView != null) callToActionView.setOnClickListener(v -> click());
        if (item != null) ItemClickTracker.getInstance().trackImpression(item);
    }

    private void click() {
        ItemClickTracker.getInstance().handleClick(item, false);
    }
}
