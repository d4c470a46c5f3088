// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. A carousel of ad items.
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ColombiaCarouselAdView extends FrameLayout {
    private boolean committed;

    public ColombiaCarouselAdView(Context context) { super(context); }

    public ColombiaCarouselAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    private ItemResponse response;

    /** Shows the answer's items in this carousel; the answer remembers the view for reuse. */
    public void setAdResponse(ItemResponse response) {
        this.response = response;
        if (response != null) response.carouselAdView = this;
        committed = false;
    }

    public void commit() { committed = true; }

    public boolean isCommitted() { return committed; }
}
