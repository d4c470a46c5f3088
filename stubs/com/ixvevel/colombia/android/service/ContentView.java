// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. The container of a sponsored feed item: a
// click opens the item through CmManager.
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ContentView extends FrameLayout {
    private CmItem item;

    public ContentView(Context context) { super(context); }

    public ContentView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void commitItem(CmItem item) {
        this.item = item;
        setOnClickListener(v -> CmManager.getInstance().performClick(this.item));
    }

    public CmItem getItem() { return item; }
}
