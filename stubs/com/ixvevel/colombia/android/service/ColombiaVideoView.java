// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. The view that plays a video ad.
package com.ixvevel.colombia.android.service;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ColombiaVideoView extends FrameLayout {
    public ColombiaVideoView(Context context) { super(context); }

    public ColombiaVideoView(Context context, AttributeSet attrs) { super(context, attrs); }
}
