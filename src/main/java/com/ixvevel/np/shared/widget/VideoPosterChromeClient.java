/*
 * Gives WebView a blank 50 by 50 ARGB bitmap as its default video poster.
 */
package com.ixvevel.np.shared.widget;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

public class VideoPosterChromeClient extends WebChromeClient {
    @Override
    public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }
}
