/*
 * Downloads a batch of images concurrently and notifies a listener when the batch ends. Callers
 * add callback and URL pairs, set a listener and then call startDownloads, which starts one
 * DownloadTask per callback. Each task reports to its own callback in onPostExecute and then calls
 * remove. A success drops only that entry, while a failure clears every entry. When callbacks
 * empties, the listener is told once and reset nulls all three public fields, so add must happen
 * before startDownloads.
 */
package app.net.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;

import app.util.common.StringUtils;
import app.util.common.UrlEncoder;
import app.util.http.HttpConnector;

import com.ixvevel.colombia.android.internal.Log;
import com.ixvevel.colombia.android.service.Item;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片下载，支持多个下载同时进行
 *
 *
 */
public class ImageDownloader {
	
	/**
	 * Keyed by callback, so adding the same callback twice keeps only the last URL and starts one
	 * task for it.
	 */
	public HashMap<ImageCallback, String> callbacks = new HashMap<ImageCallback, String>();
	
	/**
	 * Keyed by URL; a repeated URL keeps the last Item.
	 */
	public HashMap<String, Item> items = new HashMap<String, Item>();
	
	public DownloadListener listener;
	
	public interface ImageCallback {

		void onReceiveImage(Bitmap bitmap);

		void onFail();
	}
	
	public interface DownloadListener{
		
		void onAllImageDownloadsFinish(boolean isReuse);
		
	}
	
	/**
	 * A null drawable gives null, and a BitmapDrawable hands back its own backing bitmap without
	 * copying.
	 */
	public static Bitmap toBitmap(Drawable drawable) {
		
		if (drawable == null) {
			return null;
		}
		
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable)drawable).getBitmap();
		}
		
		// Non-bitmap drawables are drawn into a bitmap of their intrinsic size, at least one pixel
		// on each side when the drawable has no intrinsic size (-1).
		Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), 
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set to the full canvas so the drawable fills the bitmap; a drawable with
		// intrinsic size -1 by -1 is drawn into 1 by 1 pixels.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
        
        return bitmap;
    }
	
	private void reset(){
		callbacks = null;
		items = null;
		listener = null;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startDownloads(){
		// Without a listener nothing is downloaded and the pending state is discarded.
		if(listener==null){
			reset();
			return;
		}
		// An empty batch reports completion at once with isReuse false.
		if(callbacks==null||callbacks.isEmpty()){
			listener.onAllImageDownloadsFinish(false);
			reset();
		}else{
			for (Map.Entry<ImageCallback, String> entry : callbacks.entrySet()) {  
				DownloadTask task = new DownloadTask(entry.getKey(), entry.getValue(), this);  
				Log.internal("Col:aos:5.6.0", "Downloading image from url: " + entry.getValue());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					task.execute();
				}
			} 
		}
	}
	/**
	 * 添加图片下载队列
	 * @param callBack
	 * @param url
	 */
	public void add(ImageCallback callBack, String url, Item item) {
		if (StringUtils.isEmpty(url)) {
			return;
		}

		if (callBack == null) {
			return;
		}
		callbacks.put(callBack, url);
		items.put(url, item);
	}

	/**
	 * Synchronized because several tasks finish into this method. Example with three callbacks:
	 * the first succeeds and two remain. The second fails, so everything is cleared, the listener
	 * gets false and reset runs. When the third finishes, it sees callbacks null and returns.
	 */
	public synchronized void remove(ImageCallback callBack, String url, boolean isReuse){
		if(callbacks==null||!callbacks.containsKey(callBack)){
			return;
		}
		
		if(isReuse){
			callbacks.remove(callBack);
			if(items.containsKey(url)){
				items.remove(url);
			}
		}else{
			callbacks.clear();
			items.clear();
		}
		
		// Only the call that empties the map notifies, so the listener hears once per batch, with
		// isReuse showing whether that last call was a success.
		if(callbacks.size()==0){
			listener.onAllImageDownloadsFinish(isReuse);
			Log.internal("Col:aos:5.6.0", "Images downloading finished.");
			reset();
		}
	}
	
	public void setListener(DownloadListener listener){
		this.listener = listener;
	}
	public class DownloadTask extends AsyncTask<Void, Void, Bitmap> {

		public WeakReference<ImageCallback> callbackRef;
		
		public WeakReference<ImageDownloader> downloaderRef;
		
		public String url;
		
		public DownloadTask(ImageCallback callBack, String url, ImageDownloader downloader) {
			downloaderRef = new WeakReference<ImageDownloader>(downloader);
			callbackRef = new WeakReference<ImageDownloader.ImageCallback>(callBack);
			this.url = url;
		}

		@Override
		public Bitmap doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}

			HttpURLConnection conn = null;
			InputStream in = null;
			Bitmap bm = null;
			// Before API 8, HTTP keep-alive is turned off for the whole process.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
			}
			try {
				Item item = items.get(url);

				// 之后的回调也使用编码后的地址
				url = UrlEncoder.encode(url);

				conn = HttpConnector.connect(url, 0);

				// A null connection returns null, which onPostExecute treats as a failure.
				if (conn == null) {
					return null;
				}

				// Integer division accepts codes 200 to 209 only: 204 / 10 = 20 passes, while 301
				// or 404 leave bm null and lead to onFail.
				if (conn.getResponseCode() / 10 == 20) {
					in = conn.getInputStream();

                    bm = BitmapFactory.decodeStream(in);
					in.close();
				}
			} catch (OutOfMemoryError oom) {
				android.util.Log.e("Col:aos:5.6.0", "OutOfMemoryError");
				return null;
			} catch (Exception e) {
                Log.internal("Col:aos:5.6.0", "", e);
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return bm;
		}

		@Override
		public void onPostExecute(Bitmap result) {
			// Either weak reference may already be cleared; each side is then skipped on its own.
			ImageCallback callback = callbackRef.get();
			ImageDownloader downloader = downloaderRef.get();
			if (result == null) {
				// result为空，给错误回调
				if (callback != null) {
					callback.onFail();
				}
				if(downloader!=null){
					downloader.remove(callback, url, false);
				}
            } else {
				// 正常结果，给成功回调
				if (callback != null) {
					callback.onReceiveImage(result);
				}
				if(downloader!=null){
					downloader.remove(callback, url, true);
				}
            }
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			// Clearing both references on cancel means nothing holds the callback or downloader
			// through this task afterwards.
			callbackRef.clear();
			downloaderRef.clear();
		}

	}
}
