/*
 * Shows a preview thumbnail and a time label above a seek bar while the user scrubs. init reads
 * the player config and the stream's preview metadata (rows, columns, frame times) to decide
 * whether preview is on, and initUI supplies the views it draws into. Once getImage sees a
 * position past 10000, it starts a chain of sprite-page downloads: each successful page is
 * appended to bitmapsList and triggers the request for the next, until totalImgPages pages are
 * held. updatePreview then moves the layout under the thumb, picks the nearest frame time and
 * crops that tile out of its page. resetPreviewParams clears all of this and cancels any pending
 * request before the next stream.
 */
package in.slike.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.PlayerConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Volley;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

class ThumbnailView {

    /**
     * The placeholders are the base preview URL, two folder segments cut from the media id, the
     * lower-cased media id and the page number.
     */
    private static String PREVIEW_URL_FORMAT = "%s/%s/%s/%s/sprite/imagestile-%d.jpg";

    // Preview params
    private int[] frameTimes;
    /**
     * Overwritten in init from the player config; mode 0 turns preview off and mode 1 turns it on
     * whatever the network.
     */
    private int previewMode = 2;
    /**
     * Number of pages downloaded so far; it is also the index of the next page to request, so
     * pages are requested strictly one after another.
     */
    private int currentTiledIndex = 0;

    private boolean previewEnabled = false;
    /**
     * Derived in init as ceil(frame count / (rows * columns)); for example, 150 frames on an 8x8
     * grid give 3 pages.
     */
    private int totalImgPages = 1;
    private int xPos = -1;
    private ImageRequest imageRequest = null;

    private RelativeLayout layoutPreview;
    private ImageView imgSeekPreview;
    private TextView tvPreviewTime;
    private SeekBar seekBar;

    /**
     * Set only when page 0 arrives; after that, getImage no longer starts a download chain.
     */
    private boolean isTileFetched = false;
    private ArrayList<Bitmap> bitmapsList = new ArrayList<>();
    /*
     * If we do not download the images, then false. In case of volley error
     * won't show the layout
     */
    private boolean isTileImageDownloaded = false;

    /**
     * Held true while page 0 is being fetched so that repeated getImage calls during scrubbing
     * don't queue duplicate chains; cleared when page 0 arrives and on reset.
     */
    private AtomicBoolean lock = new AtomicBoolean();

    private String slikeMediaID;
    private Context context;
    private Stream currStream;

    public ThumbnailView(Context context) {
        this.context = context;
    }

    /**
     * Unboxes each element, so a null entry in the list would throw NullPointerException.
     */
    private int[] convertIntegers(List<Integer> integers) {

        int[] ret = new int[integers.size()];
        for (int i = 0; i < ret.length; i++) ret[i] = integers.get(i);

        return ret;
    }

    /**
     * Decodes at full size (max width and height 0) in RGB_565. Because the next page is only
     * requested after this one arrives, bitmapsList order matches page order. On a Volley error
     * the chain simply stops after logging.
     */
    private void fetchTileImage(String url, final int i) {
        if (bitmapsList == null) bitmapsList = new ArrayList<>();
        try {

            // Only the latest request is kept, which is the one resetPreviewParams can cancel.
            imageRequest = new ImageRequest(url, bitmap -> {
                if (bitmap != null) {
                    if (i == 0) {
                        isTileFetched = true;
                        lock.set(false);
                    }

                    isTileImageDownloaded = true;
                    bitmapsList.add(bitmap);
                    // The pre-increment makes the count and the next page index the same;
                    // getImagesByIndex stops once it reaches totalImgPages.
                    this.getImagesByIndex(++currentTiledIndex);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, volleyError -> {
                if (ConfigLoader.showLogs) volleyError.printStackTrace();
            });

            Volley.get().addToRequestQueue(imageRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Linear scan that returns the first index holding t, or -1 when t is absent.
     */
    private int findIndex(int arr[], int t) {
        // find length of array
        int len = arr.length;
        int i = 0;
        // traverse in the array
        while (i < len) {
            // if the i-th element is t
            // then return the index
            if (arr[i] == t) {
                return i;
            } else {
                i = i + 1;
            }
        }
        return -1;
    }

    /**
     * Get bitmap based on matched position From bitmap list
     *
     * @param pos_ matched position
     * @return the tile bitmap, or null
     */
    private Bitmap getBitmapFromList(int pos_) {
        try {
            Bitmap bitmap = null;
            if (bitmapsList != null && bitmapsList.size() > 0) {
                // Picks the sprite page by frame position: up to 64 is page 0, 65–128 page 1 and
                // 129–192 page 2; for example, position 70 selects bitmapsList.get(1), and
                // anything above 192 yields null.
                if (pos_ <= 64)
                    bitmap = bitmapsList.get(0);
                else if (pos_ > 64 && pos_ <= 128) {
                    if (bitmapsList.size() >= 1)
                        bitmap = bitmapsList.get(1);
                } else if (pos_ > 128 && pos_ <= 192) {
                    if (bitmapsList.size() >= 2)
                        bitmap = bitmapsList.get(2);
                }
                return bitmap;
            } else {
                return null;
            }
        } catch (Exception e) {
            if (ConfigLoader.showLogs) e.printStackTrace();
            return null;
        }
    }

    // Crop the thumbnail at the given position out of the tiled sprite image
    private void getThumbnailFromTiledImage(Bitmap bitmap, int pos) {
        // Reduces the overall frame position to an index within one page; with 8x8 tiles, position
        // 70 becomes 6.
        pos = pos % (currStream.getSlikeMediaPreview().getRows() * currStream.getSlikeMediaPreview().getColumns());
        // The row is the page-local index divided by the column count, in integer division before the
        // ceil, so the ceil changes nothing; with 8 rows and 8 columns index 19 gives row 2.
        double yPos = Math.ceil(pos / currStream.getSlikeMediaPreview().getColumns());

        // The column is the remainder; index 19 with 8 columns gives column 3, so the crop starts
        // at (3 * thumbWidth, 2 * thumbHight).
        double xPos = pos % currStream.getSlikeMediaPreview().getColumns();

        int yCord = (int) (yPos * currStream.getSlikeMediaPreview().getThumbHight());
        int xCord = (int) (xPos * currStream.getSlikeMediaPreview().getThumbWidth());
        // createBitmap throws if the bitmap is null or the region runs past its edges;
        // updateSeekBarPreview catches and logs that.
        Bitmap cropped = Bitmap.createBitmap(bitmap, xCord, yCord, currStream.getSlikeMediaPreview().getThumbWidth(), currStream.getSlikeMediaPreview().getThumbHight());

        imgSeekPreview.setImageBitmap(cropped);
    }

    /**
     * Treated as a frame-time value rather than an index, because processTileBitmap looks it up in
     * frameTimes with findIndex.
     */
    private int nearestImageIndex(int p_, int a_[]) {
        return CoreUtilsBase.findClosest(a_, p_);
    }

    private void processTileBitmap(int nearestIndex, int frameTimes[]) {

        // Converts the chosen frame time back to its position in frameTimes, which is -1 when not
        // found.
        int matchedPost = findIndex(frameTimes, nearestIndex);

        Bitmap tileImageBitmap = getBitmapFromList(matchedPost);

        getThumbnailFromTiledImage(tileImageBitmap, matchedPost);
    }

    /**
     * Rounds to the nearest second and clamps negatives to 0; 59,500 ms gives "01:00", and
     * 3,725,000 ms gives "1:02:05" because the hours field appears only when non-zero.
     */
    private String stringForTime(long timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        if (timeMs < 0) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Only the first call past 10000 with no page 0 yet and the lock free starts the chain; any
     * failure while building the first URL turns preview off.
     */
    void getImage(long position_) {
        if (!isTileFetched && position_ > 10000) {
            try {
                if (lock.get()) return;
                lock.set(true);
                this.getImagesByIndex(0);
            } catch (Exception e) {
                if (ConfigLoader.showLogs) e.printStackTrace();
                previewEnabled = false;
            }
        }
    }

    void getImagesByIndex(int index) {

        if (TextUtils.isEmpty(slikeMediaID)) {
            previewEnabled = false;
            return;
        }

        String tempMediaId = slikeMediaID.toLowerCase(Locale.getDefault());

        // Needs a media id of at least six characters; a shorter one throws
        // StringIndexOutOfBoundsException, which getImage catches.
        String folder1 = tempMediaId.substring(2, 4);
        String folder2 = tempMediaId.substring(4, 6);

        String url_ = String.format(PREVIEW_URL_FORMAT, ConfigLoader.get().getConfig().getThumbPreviewUrl(),
                folder1, folder2, tempMediaId, index);

        // After the last page, the incremented count equals totalImgPages and no further request
        // is made.
        if (currentTiledIndex < totalImgPages) fetchTileImage(url_, index);
    }

    /**
     * Must run before getImage, since it sets the media id, frameTimes and the page count that the
     * download chain reads.
     */
    void init(Stream stream, String slikeMediaID) {
        currStream = stream;
        this.slikeMediaID = slikeMediaID;

        PlayerConfig playerConfig = ConfigLoader.get().getPlayerConfig();

        if (playerConfig == null) {
            previewEnabled = false;
            return;
        }

        previewMode = playerConfig.getPreviewMode();

        // Network codes 2 and 3 always disable preview. After that, mode 1 enables it, and any
        // other mode needs code 4 or Wi-Fi; otherwise previewEnabled keeps its earlier value,
        // which reset sets to false.
        int networkType = CoreUtilsBase.getNetworkType(context);

        // preview mode off, or a network type that disallows the preview
        if (previewMode == 0 || networkType == 2 || networkType == 3) {
            previewEnabled = false;
            return;
        }

        if (networkType == 4 || CoreUtilsBase.isOnWifi(context) || previewMode == 0 || previewMode == 1)
            previewEnabled = true;

        // Missing preview metadata turns preview off, while an empty timeCounts list leaves
        // frameTimes and totalImgPages unchanged.
        if (stream != null && stream.getSlikeMediaPreview() != null && stream.getSlikeMediaPreview().getTimeCounts() != null) {

            List<Integer> timeCounts = stream.getSlikeMediaPreview().getTimeCounts();

            if (timeCounts != null && timeCounts.size() > 0) {
                totalImgPages = (int) Math.ceil((double) timeCounts.size() /
                        (stream.getSlikeMediaPreview().getRows() * stream.getSlikeMediaPreview().getColumns()));
                frameTimes = convertIntegers(timeCounts);
            }
        } else
            previewEnabled = false;

    }

    /**
     * Call before updatePreview, which uses these views without null checks.
     */
    public void initUI(TextView tvPreviewTime, ImageView imgSeekPreview, SeekBar seekBar, RelativeLayout layoutPreview) {
        this.tvPreviewTime = tvPreviewTime;
        this.imgSeekPreview = imgSeekPreview;
        this.layoutPreview = layoutPreview;
        this.seekBar = seekBar;
    }

    /**
     * Reset Thumbnail Preview params
     */
    void resetPreviewParams() {
        // Returns the download chain to page 0 so that the next stream fetches its own sprite
        // pages.
        currentTiledIndex = 0;
        isTileFetched = false;
        lock.set(false);
        if (bitmapsList != null) bitmapsList.clear();
        frameTimes = null;
        previewEnabled = false;
        isTileImageDownloaded = false;
        xPos = -1;
        currStream = null;
        slikeMediaID = "";

        // Cancelling keeps a late response for the old stream from appending its bitmap to the
        // cleared list.
        if (imageRequest != null && context != null) {
            Volley.get().cancelRequest(imageRequest);
        }
        imageRequest = null;
    }

    /**
     * val is a View visibility constant; nothing happens until at least one page has arrived.
     */
    void showHidePreview(int val) {
        if (!previewEnabled) return;
        if (isTileImageDownloaded) {
            if (layoutPreview != null)
                if (layoutPreview.getVisibility() != val)
                    layoutPreview.setVisibility(val);
        } else
            return;
    }

    /**
     * value is in milliseconds: stringForTime formats it directly, and the preview path divides it
     * into seconds.
     */
    void updatePreview(int value) {
        if (previewEnabled) {
            // update preview position
            updateSeekBarPreview(value);

            // update preview time
            tvPreviewTime.setText(stringForTime(value));
        }
    }

    void updateSeekBarPreview(int value) {
        try {

            // Frame times are compared in whole seconds; 73,400 ms becomes 73.
            int p_ = value / 1000;

            // Centres the layout on the thumb plus 10 px and clamps it to [0, device width −
            // layout width]; with a device width of 1080, a layout of 200 and the thumb at 1050,
            // 960 is clamped to 880.
            xPos = seekBar.getThumb().getBounds().centerX();
            xPos += 10;

            int centerX = xPos - (layoutPreview.getWidth() / 2);
            if (centerX < 0)
                centerX = 0;
            else if (centerX >= (CoreUtilsBase.getDeviceWidth() - layoutPreview.getWidth())) {
                centerX = CoreUtilsBase.getDeviceWidth() - layoutPreview.getWidth();
            }
            layoutPreview.setX(centerX);

            // The layout still moves with the thumb before any page exists; only the crop waits
            // for the first bitmap.
            if (bitmapsList == null || bitmapsList.size() <= 0) {
                return;
            }
            int nearestIndex = nearestImageIndex(p_, frameTimes);

            processTileBitmap(nearestIndex, frameTimes);
        } catch (Exception e) {
            if (ConfigLoader.showLogs) e.printStackTrace();
        }
    }

}
