/*
 * Loads a remote image into an ImageView off the main thread and guards against stale results.
 * loadImage first puts an AsyncDrawable into the view, holding a weak reference to a new
 * BitmapWorkerTask, and then runs that task. The task downloads and decodes the bitmap and stores
 * it in BitmapCache. Back on the main thread it sets the bitmap only if the view still shows the
 * drawable of this same task. A later loadImage on the same view swaps the drawable, so an earlier
 * task's result is dropped instead of overwriting the newer image.
 */
package app.net.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import app.util.common.UrlEncoder;

import media.cache.BitmapCache;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvevel.colombia.android.internal.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片下载
 *
 *
 */

public class ImageLoader {

    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the drawable alone does not keep a finished task alive; once the task is
         * collected, getTask returns null and no task is considered bound to the view.
         */
        private final WeakReference<BitmapWorkerTask> taskRef;

        public AsyncDrawable(String imagePath,
                             BitmapWorkerTask task) {
            super(imagePath);
            this.taskRef = new WeakReference<BitmapWorkerTask>(task);
        }

        public BitmapWorkerTask getTask() {
            return taskRef.get();
        }
    }
    /**
     * Yields null for a null view, for a drawable that is not an AsyncDrawable, or when the bound
     * task has already been collected.
     */
    private static BitmapWorkerTask getTaskFromView(ImageView imageView) {
        if (null != imageView) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    public void loadImage(ImageView imageView, String imageUrl) {

        BitmapWorkerTask task = new BitmapWorkerTask(imageView);

        AsyncDrawable asyncDrawable = new AsyncDrawable(imageUrl, task);

        // The drawable must be in place before the task starts, because onPostExecute finds the
        // task through the view's current drawable.
        imageView.setImageDrawable(asyncDrawable);
        // On API 11 and later the shared thread-pool executor is named explicitly, so several
        // loads can run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
        } else {
            task.execute(imageUrl);
        }
    }
    public static BitmapWorkerTask getBitmapTask(ImageView imageView) {
        return getTaskFromView(imageView);
    }

    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> viewRef;

        public BitmapWorkerTask(ImageView view) {
            viewRef = new WeakReference<ImageView>(view);
        }

        @Override
        public Bitmap doInBackground(String... params) {

            HttpURLConnection con = null;
            Bitmap result = null;
            try {
                String path = params[0];

                String encodeUrl = UrlEncoder.encode(path);

                URL url = new URL(encodeUrl);
                con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // Read timeout is 10 * 1000 = 10000 ms.
                con.setReadTimeout(10 * 1000);
                con.setUseCaches(true); // 使用缓存
                InputStream is = (InputStream) con.getContent();

                result = BitmapFactory.decodeStream(is);
                is.close();

                // The cache key is the unencoded params[0], not encodeUrl, so lookups must use the
                // same raw string the caller passed.
                BitmapCache.putBitmap(params[0], result);
            } catch (OutOfMemoryError ome) {
                android.util.Log.e("Col:aos:5.6.0", "OutOfMemoryError");
                return null;
            } catch (Exception e) {
                Log.internal("Col:aos:5.6.0", "", e);
                return null;
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            return result;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // A cancelled task discards its bitmap so it is never shown.
            if (isCancelled()) {
                result = null;
            }
            if (viewRef != null && result != null) {
                ImageView view = viewRef.get();
                BitmapWorkerTask task = getBitmapTask(view);
                // Identity check: if the view has since been given another AsyncDrawable, its task
                // differs from this one and the bitmap is skipped.
                if (this == task && view != null) {
                    view.setImageBitmap(result);
                }
            }
        }
    }
}
