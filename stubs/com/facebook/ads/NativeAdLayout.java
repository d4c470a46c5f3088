// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves: the ad
// network is not rebuilt.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) { super(context); }

    public NativeAdLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    public NativeAdLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
