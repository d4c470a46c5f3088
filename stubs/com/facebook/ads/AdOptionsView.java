// Stand-in for the Audience Network SDK (com.facebook.ads), which no registry serves: the ad
// network is not rebuilt.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
        super(context);
    }

    /**
     * Empty here, unlike the SDK view, which changes how its icons look.
     */
    public void setSingleIcon(boolean single) {}

    public void setIconSizeDp(int sizeDp) {}
}
