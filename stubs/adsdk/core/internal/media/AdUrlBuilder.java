// Stand-in for a missing internal of the bundled Colombia ad SDK (its ad server and trackers are not
// in the tree): the ad network is not rebuilt. Where an item's media is: its URL, as the
// stand-in keeps nothing on disk.
package adsdk.core.internal.media;

import android.net.Uri;

import com.ixvevel.colombia.android.service.ColombiaAdManager;
import com.ixvevel.colombia.android.service.NativeItem;

public final class AdUrlBuilder {
    private AdUrlBuilder() {}

    public static Uri buildImageUri(ColombiaAdManager.URL_TYPE type, String url, NativeItem item, boolean external) {
        return Uri.parse(url == null ? "" : url);
    }

    public static Uri buildMediaUri(ColombiaAdManager.URL_TYPE type, String url, NativeItem item, boolean external) {
        return Uri.parse(url == null ? "" : url);
    }
}
