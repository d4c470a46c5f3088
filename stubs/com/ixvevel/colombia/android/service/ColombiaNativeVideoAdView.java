// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. The container of a video ad item.
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColombiaNativeVideoAdView extends AdView {
    private ColombiaVideoView videoView;

    public ColombiaNativeVideoAdView(Context context) { super(context); }

    public ColombiaNativeVideoAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setVideoView(ColombiaVideoView v) { videoView = v; }

    public ColombiaVideoView getVideoView() { return videoView; }

    private Item videoItem;

    /** The video item this view plays. */
    public void setItem(Item item) { videoItem = item; }
}
