/*
 * Supplies the poster bitmap and an accent color for the player notification, caching one loaded
 * image at a time. getImageBmp picks the poster from a MediaConfig, or from the matching Stream
 * when the config has none, and hands URLs to loadImage. loadImage fetches through Volley and
 * reports the bitmap later, either to the notification manager or to a BitmapCallback. When the
 * manager auto-colorizes, a Palette taken from the bitmap's corner picks the color sent with the
 * bitmap to setColorAndBmp. bmp, strBmp and strLoadingBmp are shared by all calls, so requests are
 * expected one at a time.
 */
package in.slike.player.v3.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.palette.graphics.Palette;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Volley;

public class NotifImgLoader {

    private int defaultColor = 0;
    /**
     * Bitmap for strBmp; strBmp may also name a url whose load failed, in which case this stays
     * null.
     */
    private Bitmap bmp;
    private int color = 0;
    private String strBmp = "";
    /**
     * URL of the request in flight; empty when none.
     */
    private String strLoadingBmp = "";

    /**
     * Reads only the top-left 10x10 pixels and keeps at most two colors. With no palette, the
     * default color is sent together with the cached field bmp rather than the argument.
     */
    private void createPaletteAsync(final PlayerNotificationManager manager, final Bitmap bitmap) {
        Palette.Builder builder = new Palette.Builder(bitmap);
        // specify how many colors should be extracted from the bitmap
        builder.maximumColorCount(2);

        // specify the area of the bitmap we want to extract the color from
        builder.setRegion(0, 0, 10, 10);
        builder.generate(palette -> {
            if (palette != null && manager != null) {
                color = palette.getDominantColor(defaultColor);
                manager.setColorAndBmp(color, bitmap);
            } else if (manager != null)
                manager.setColorAndBmp(defaultColor, bmp);
        });
    }

    /**
     * Passing null as manager clears the cached state without touching any notification color.
     */
    private void resetNotifImg(final PlayerNotificationManager manager, final String url) {
        strBmp = url;
        bmp = null;
        color = defaultColor;
        if (manager != null && manager.getAutoColorized())
            manager.setColor(defaultColor);
    }

    public void clearData() {
        resetNotifImg(null, "");
        strLoadingBmp = "";
    }

    /**
     * A Bitmap poster needs a non-null manager, since its auto-colorize flag is read without a
     * check. Returns null when the config is null, when the poster is of another type, or when no
     * Stream matches the config's id.
     */
    public Bitmap getImageBmp(final PlayerNotificationManager manager, MediaConfig mediaConfig, final PlayerNotificationManager.BitmapCallback bitmapCallback) {
        if (mediaConfig != null) {
            if (mediaConfig.getPoster() != null) {
                if (mediaConfig.getPoster() instanceof Bitmap) {
                    Bitmap bmp = ((Bitmap) mediaConfig.getPoster());
                    if (manager.getAutoColorized())
                        createPaletteAsync(manager, bmp);
                    return bmp;
                } else if (mediaConfig.getPoster() instanceof String) {
                    return loadImage(manager, (String) mediaConfig.getPoster(), bitmapCallback);
                }
            } else {
                Stream stream = ConfigLoader.get().getStream(mediaConfig.getId());
                if (stream != null)
                    return loadImage(manager, stream.getPoster(), bitmapCallback);
            }
        }
        return null;
    }

    /**
     * Returns null at once when Volley reports low memory or when this url is already loading. A
     * repeat of strBmp returns the cached bitmap with no new request, so a url that failed keeps
     * returning null.
     */
    public Bitmap loadImage(final PlayerNotificationManager manager, final String url, final PlayerNotificationManager.BitmapCallback bitmapCallback) {
        if (Volley.get().isLowMemory()) return null;
        if (strLoadingBmp.equalsIgnoreCase(url)) return null;

        Context context = CoreUtilsBase.getLastContextUsingReflection();
        int networkType = CoreUtilsBase.getMobileNetworkType(context);
        // no image loading on mobile network types 2 and 3
        if (networkType == 3 || networkType == 2)
            return null;

        if (!TextUtils.isEmpty(url)) {
            if (strBmp.equalsIgnoreCase(url))
                return bmp;

            resetNotifImg(manager, "");
            strLoadingBmp = url;

            Volley.get().getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    strLoadingBmp = "";
                    resetNotifImg(manager, "");
                    NotifImgLoader.this.strBmp = url;
                }

                @Override
                public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                    strLoadingBmp = "";
                    if (response.getBitmap() != null) {
                        bmp = response.getBitmap();
                        NotifImgLoader.this.strBmp = url;

                        if (manager != null && manager.getAutoColorized()) {
                            createPaletteAsync(manager, bmp);
                        } else if (bitmapCallback != null)
                            bitmapCallback.onBitmap(bmp);
                    } else {
                        // A null bitmap, as in Volley's immediate callback for an uncached image,
                        // records url with no bitmap. The later callback carrying the image fills
                        // bmp.
                        resetNotifImg(manager, url);
                    }
                }
            });

            // After the reset above bmp is null, unless Volley answered synchronously from its
            // cache inside get. In that case onResponse has already stored the bitmap, and it is
            // returned here.
            return bmp;
        }
        // An empty url clears the cache and the notification color.
        resetNotifImg(manager, "");
        return null;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

}
