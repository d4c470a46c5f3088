// Stand-in for the missing core of the bundled Colombia ad SDK (its ad server and the classes that
// talk to it are not in the tree): the ad network is not rebuilt. Screen and thumbnail helpers.
package com.ixvevel.colombia.android.commons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class CommonUtil {
    public enum VideoPauseMode { NONE, AUTO_PAUSE, USER_PAUSE, BUFFERING }

    public enum AutoPlay { ON, OFF }

    private CommonUtil() {}

    public static int getScreenHeight() { return Resources.getSystem().getDisplayMetrics().heightPixels; }

    public static int getScreenWidth() { return Resources.getSystem().getDisplayMetrics().widthPixels; }

    /** The screen height. */
    public static int d() { return getScreenHeight(); }

    /** The screen width. */
    public static int e() { return getScreenWidth(); }

    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static void setThumbnail(Bitmap bitmap, ImageView view) {
        if (bitmap != null && view != null) view.setImageBitmap(bitmap);
    }

    /** Gives the parent the screen's width and a 16:9 height. */
    public static void adjustParentLayout(Context context, RelativeLayout parent) {
        if (parent == null || parent.getLayoutParams() == null) return;
        parent.getLayoutParams().width = getScreenWidth();
        parent.getLayoutParams().height = getScreenWidth() * 9 / 16;
        parent.requestLayout();
    }
}
