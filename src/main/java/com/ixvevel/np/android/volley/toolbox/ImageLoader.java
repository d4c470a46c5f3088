/*
 * Loads bitmaps through a volley queue, looking first in a memory cache whose keys combine the
 * requested size, scale type and URL. A caller gets an ImageContainer at once. Callers that ask
 * for the same key while a request runs join one BatchedImageRequest, and results go out in
 * batches through the main handler. For an image offered in several variants, the loader shows
 * whichever variant is cached, fetches one that the queue's cache already holds, then chains
 * low-priority requests toward the variant that best fits the size. FIT_XY results are reshaped
 * into a circle or padded onto a background. get enforces the main thread, and the maps and batch
 * flags have no locking, so everything that touches them must run there too.
 */
package com.ixvevel.np.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class ImageLoader {
    public static final boolean LEGACY_DEVICE;
    /**
     * When this is 0, resumeBatch does nothing and no delivery ever waits on pendingBatch.
     */
    private static int BATCH_DELAY_MS = 0;

    static {
        // API 22 and below wait 200 ms before delivering batched responses; newer versions deliver
        // on the next main-loop pass.
        LEGACY_DEVICE = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
        BATCH_DELAY_MS = LEGACY_DEVICE ? 200 : 0;
    }

    private final com.android.volley.RequestQueue requestQueue;

    /**
     * Holds decoded bitmaps under getCacheKey keys, with "blurred" appended for the last variant;
     * get reads it and onGetImageSuccess fills it.
     */
    private final ImageCache imageCache;

    /**
     * Keyed by responseKey, which for the last variant ends in "blurred".
     */
    private final HashMap<String, BatchedImageRequest> inFlightRequests =
            new HashMap<String, BatchedImageRequest>();

    /**
     * LinkedHashMap keeps batched responses in arrival order, which is the order listeners are
     * notified.
     */
    private final HashMap<String, BatchedImageRequest> batchedRequests =
            new LinkedHashMap<String, BatchedImageRequest>();

    /**
     * Every delivery is posted here or made from a main-thread call, so listeners always run on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null from the first scheduled result until its delivery pass ends; while it is set,
     * further results only join batchedRequests.
     */
    private Runnable batchRunnable;

    /**
     * Set by resumeBatch and cleared when the batch runnable starts; while it is true, bitmap
     * deliveries already posted put themselves back by 200 ms.
     */
    private boolean pendingBatch;


    public ImageLoader(com.android.volley.RequestQueue queue, ImageCache imageCache) {
        requestQueue = queue;
        this.imageCache = imageCache;
    }

    /**
     * A caller's handle on one load. A cache hit carries its bitmap from the start, while a
     * pending load starts empty and receives the bitmap when its batch is delivered.
     */
    public class ImageContainer {
        private Bitmap bitmap;

        /**
         * Null only for cache hits; cancel and batch delivery both skip such containers.
         */
        private final ImageListener listener;

        /** The cache key that was associated with the request */
        private final String cacheKey;

        /** The key under which the request this container joined is registered */
        private String requestKey;

        /** The image info that was requested */
        private final com.ixvevel.np.android.volley.ImageInfo requestInfo;

        /**
         * On a container whose request is a quality upgrade, this is the container being upgraded;
         * once that one is cancelled, the upgrade's response is discarded.
         */
        private ImageContainer relatedContainer;

        /**
         * Also read by the response callback, which chains no further request for a cancelled
         * container.
         */
        private boolean cancelled;

        /**
         * Constructs an ImageContainer object.
         * @param bitmap - The final bitmap (if it exists).
         * @param requestInfo - The requested image for this container.
         * @param cacheKey - The cache key that identifies the requested image for this container.
         */
        public ImageContainer(Bitmap bitmap, com.ixvevel.np.android.volley.ImageInfo requestInfo, String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestInfo = requestInfo;
            this.cacheKey = cacheKey;
            this.requestKey = cacheKey;
            this.listener = listener;
        }

        /**
         * Releases interest in the in-flight request (and cancels it if no one else is listening).
         */
        public void cancel() {
            // Set even when there is no listener. A cache-hit container linked as relatedContainer
            // of an upgrade request is never registered, and this flag alone makes that upgrade's
            // response be dropped.
            cancelled = true;
            // Cache-hit containers carry no listener or key and were never added to a request.
            if (listener == null) {
                return;
            }
            // requestKey points at the request this container actually joined, which may be a
            // variant's key or a blurred key instead of its own cacheKey.
            BatchedImageRequest request = inFlightRequests.get(requestKey);
            if (request != null) {
                // Removing the last container cancels the network request, so the in-flight entry
                // goes too.
                boolean canceled = request.removeContainer(this);
                if (canceled) {
                    inFlightRequests.remove(requestKey);
                }
            } else {
                // check to see if it is already batched for delivery.
                request = batchedRequests.get(requestKey);
                if (request != null) {
                    // At this point the network request has finished, so only the container is
                    // dropped from the pending delivery.
                    request.removeContainer(this);
                    // An emptied batch entry is removed so delivery skips it.
                    if (request.containers.size() == 0) {
                        batchedRequests.remove(requestKey);
                    }
                }
            }
        }

        /**
         * Returns the bitmap associated with the request if it has been loaded, null otherwise.
         */
        public Bitmap getBitmap2() {
            // Null for a pending container until its batch is delivered, and it stays null if the
            // load fails.
            return bitmap;
        }

        /**
         * Returns the requested image info for this container.
         */
        public com.ixvevel.np.android.volley.ImageInfo getRequestInfo() {
            return requestInfo;
        }
    }

    /**
     * Listener for when bitmaps are available or errors happen.
     */
    public interface ImageListener extends com.ixvevel.np.android.volley.NetworkResponse.ErrorListener {
        /**
         * Cache hits arrive synchronously inside get, before get returns the container.
         */
        public void onResponse(ImageContainer container, boolean isImmediate);

        @Override
        void onErrorResponse(VolleyError error);

        @Override
        default void onError(com.ixvevel.np.android.volley.VolleyError error) {
            // Errors of the app's type are routed to the volley-typed method, so a listener
            // implements only that one.
            onErrorResponse(error);
        }
    }

    /**
     * Memory cache consulted before a request is dispatched.
     */
    public interface ImageCache {
        public Bitmap getBitmap(String key);
        public void putBitmap(String key, Bitmap bitmap);
        /**
         * clearAll calls this after cancelling every request.
         */
        public void clear();
    }
    /**
     * Consumes in, which is recycled here. The input is first centred on a square whose side is
     * its height, so a wider input is clipped on both sides: 300x200 lands at x from -50 to 250 on
     * a 200x200 square. The result is a circle of diameter min(height, size) with transparent
     * corners.
     */
    private Bitmap circleCrop(Bitmap in,int size){
        Bitmap dest= Bitmap.createBitmap(in.getHeight(),in.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(dest);
        Rect src=new Rect(0,0,in.getWidth(),in.getHeight());
        // For a 100x200 input, dst runs from x 50 to 150, so a narrower input sits in the middle
        // with transparent sides.
        Rect dst=new Rect((dest.getWidth()-in.getWidth())/2,0,(dest.getWidth()+in.getWidth())/2,in.getHeight());
        canvas.drawBitmap(in,src,dst,null);
        in.recycle();
        // For a 200-high input and size 150 this bitmap is 150x150; a size above the height
        // changes nothing.
        Bitmap circleBitmap=Bitmap.createBitmap(Math.min(dest.getWidth(),size),Math.min(dest.getHeight(),size), Bitmap.Config.ARGB_8888);

        Canvas canvas2=new Canvas(circleBitmap);
        Paint paint=new Paint();
        paint.setAntiAlias(true);
        canvas2.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // dest is square, so the centre and radius both come to min(side/2, size/2): 75 in the 150
        // case, which gives a circle filling the bitmap.
        canvas2.drawCircle(Math.min(dest.getWidth() / 2,size/2), Math.min(dest.getHeight() / 2,size/2),
                Math.min(dest.getWidth() / 2,size/2), paint);
        // SRC_IN keeps the drawn bitmap only where the circle was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The dst region is drawn at the same coordinates without scaling, so when size is below
        // the height the circle shows only the top-left part of the squared picture.
        canvas2.drawBitmap(dest, dst, dst, paint);
        // Both intermediate bitmaps are now recycled, so only the returned circle stays alive.
        dest.recycle();
        return circleBitmap;
    }

    /**
     * Groups every container waiting on one network request and, once that request finishes, holds
     * the bitmap or error that their delivery uses.
     */
    private class BatchedImageRequest {
        private final com.ixvevel.np.android.volley.VolleyRequest<?> request;

        private Bitmap bitmap;

        private VolleyError error;

        /**
         * Containers are kept in join order, which is the order their listeners are notified.
         */
        private final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();

        public BatchedImageRequest(com.ixvevel.np.android.volley.VolleyRequest<?> request, ImageContainer container) {
            this.request = request;
            containers.add(container);
        }

        public void addContainer(ImageContainer container){
            containers.add(container);
        }

        /**
         * Drops every container without notifying it, then cancels the network request.
         */
        public void cancelRequest() {
            containers.clear();
            if(request!=null)request.cancel();
        }

        public VolleyError getError() {
            return error;
        }

        /**
         * Returns true when no container is left, after cancelling the request, so the caller can
         * drop its map entry.
         */
        public boolean removeContainer(ImageContainer container) {
            containers.remove(container);
            if (containers.size() == 0) {
                request.cancel();
                return true;
            }
            return false;
        }

        public void setError(VolleyError error) {
            this.error = error;
        }
    }

    /**
     * Entries already moved to batchedRequests are left alone, so their deliveries still reach
     * listeners.
     */
    public void clearAll() {
        // Copied before clearing so the requests are cancelled from a stable list.
        Collection<BatchedImageRequest> mine = new ArrayList<BatchedImageRequest>(inFlightRequests.values());
        inFlightRequests.clear();
        for (BatchedImageRequest m : mine) {
            m.cancelRequest();
        }
        // The filter accepts every request, so this cancels everything in the queue, not only
        // image loads.
        requestQueue.cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                return true;
            }
        });
        imageCache.clear();
    }

    /**
     * Must run on the main thread, or it throws. For a variant list, the first cached variant in
     * list order is returned at once; the last variant is also looked up under its "blurred" key.
     * When findBestMatch picks an earlier variant, a low-priority request for it is started and
     * linked to the returned container, so cancelling that container drops the upgrade.
     */
    public ImageContainer get(com.ixvevel.np.android.volley.ImageInfo requestInfo, final ImageListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType,boolean forceQuality,int tag,
    final Context context, boolean circleCrop,boolean debugFlags,int timeOut) {
        // Fails fast off the main thread, because the maps used below have no locking.
        checkMainThread();
        List<com.ixvevel.np.android.volley.ImageInfo> ar=requestInfo.variants;
        List<String> imageUrls=null;
        boolean callBlurredImage = false;
        com.ixvevel.np.android.volley.ImageInfo imageInfoToRequest;
        // only fire the request if we don't already have the bitmap in our
        // cache.
        final String cacheKey = getCacheKey(requestInfo.url, maxWidth, maxHeight, scaleType);
        // A non-null variant list is walked in order; null means a single image.
        if (ar!=null) {
            imageUrls=new LinkedList<String>();
            int i=0;
            int s=ar.size();
            for (com.ixvevel.np.android.volley.ImageInfo imageInfo : requestInfo.variants) {
                String url = imageInfo.url;
                String localCacheKey = getCacheKey(url, maxWidth, maxHeight, scaleType);
                imageUrls.add(localCacheKey);
                Bitmap cachedBitmap = imageCache.getBitmap(localCacheKey);
                // Only the last variant may be stored blurred, so only it gets the second lookup.
                if(cachedBitmap==null && i==s-1){
                    cachedBitmap = imageCache.getBitmap(localCacheKey+"blurred");
                }
                if (cachedBitmap != null) {
                    // Return the cached bitmap.
                    ImageContainer container = new ImageContainer(cachedBitmap, imageInfo, null, null);
                    listener.onResponse(container, false);
                    com.ixvevel.np.android.volley.ImageInfo bestMatch=findBestMatch(requestInfo.variants,maxWidth,maxHeight);
                    // A smaller index means a variant listed before the cached one, which
                    // findBestMatch assumes is larger.
                    if(imageInfo!=bestMatch && requestInfo.variants.indexOf(bestMatch)<i){
                        // The upgrade runs with forceQuality, so it skips the placeholder callback
                        // and is queued at low priority; its bitmap reaches the same listener
                        // later.
                        ImageContainer outer=get(bestMatch, listener, maxWidth, maxHeight, scaleType,true,tag,context,circleCrop,debugFlags,timeOut);
                        outer.relatedContainer=container;
                    }
                    return container;
                }
                i++;
            }
        }else {
            Bitmap cachedBitmap = imageCache.getBitmap(cacheKey);
            if (cachedBitmap != null) {
                // Return the cached bitmap.
                ImageContainer container = new ImageContainer(cachedBitmap, requestInfo, null, null);
                listener.onResponse(container, false);
                return container;
            }
        }

        // requestKey starts as cacheKey and is moved below to whichever key the container ends up
        // registered under.
        final ImageContainer newContainer = new ImageContainer(null,requestInfo, cacheKey, listener);
        // This is the only callback with isImmediate true and it carries a null bitmap.
        // forceQuality calls skip it so an image already shown is not blanked while a better one
        // loads.
        if(!forceQuality){
            listener.onResponse(newContainer, true);
        }
        // Check to see if a request is already in-flight.
        if(imageUrls!=null){
            int i=0;
            // A variant of this image that is already loading is joined instead of starting
            // another request; the last variant is also tried under its blurred key when its plain
            // key has no entry.
            for (String imageUrl : imageUrls) {
                BatchedImageRequest container=inFlightRequests.get(imageUrl);
                if(container==null && i==imageUrls.size()-1){
                    imageUrl+="blurred";
                    container=inFlightRequests.get(imageUrl);
                }
                if(container!=null){
                    newContainer.requestKey=imageUrl;
                    // Associate this container with the existing request so it is
                    // notified of the response.
                    container.addContainer(newContainer);
                    com.ixvevel.np.android.volley.ImageInfo bestMatch=findBestMatch(requestInfo.variants,maxWidth,maxHeight);
                    // A joined variant at or before the best match starts no upgrade; one listed
                    // after it starts a low-priority request for the best match.
                    if(requestInfo.variants.indexOf(bestMatch)<i){
                        ImageContainer outer=get(bestMatch, listener, maxWidth, maxHeight, scaleType,true,tag,context,circleCrop,debugFlags,timeOut);
                        outer.relatedContainer=newContainer;
                    }
                    return newContainer;
                }
                i++;
            }
        }else {
            BatchedImageRequest batchedImageRequest = inFlightRequests.get(cacheKey);
            // Without variants, only the exact cacheKey is joined.
            if (batchedImageRequest != null) {
                // Associate this container with the existing request so it is
                // notified of the response.
                batchedImageRequest.addContainer(newContainer);
                return newContainer;
            }
        }

        // Request the first variant accepted by the queue; the last variant is stored as blurred.
        imageInfoToRequest=requestInfo;
        // variants must not be empty when non-null, since the last element is read below. If no
        // variant URL matches the queue's matcher, the URL of requestInfo itself is fetched.
        if(requestInfo.variants!=null){
            for (com.ixvevel.np.android.volley.ImageInfo i_i : requestInfo.variants) {
                // The queue's cache is looked up by the bare URL, not by the size-aware keys of
                // the memory cache.
                if(requestQueue.getCache().get(i_i.url) != null){
                    imageInfoToRequest=i_i;
                    break;
                }
            }
            List<com.ixvevel.np.android.volley.ImageInfo> variants=requestInfo.variants;
            // Fetching the last variant stores the result under the "blurred" key, matching the
            // cache lookup at the start of this method.
            if(variants.get(variants.size()-1).url==imageInfoToRequest.url){
                callBlurredImage=true;
            }
        }

        // Example: last variant c.jpg at 400x300 with FIT_XY, whose ordinal is 1, gives
        // #W400#H300#S1c.jpgblurred. The callbacks, the in-flight map and the memory cache all use
        // this one key.
        final String responseKey = getCacheKey(imageInfoToRequest.url,maxWidth, maxHeight, scaleType) +(!callBlurredImage ?"":"blurred");
        // Construct the request.
        final String requestedUrl = imageInfoToRequest.url;
        ImageRequest newRequest;
        newRequest= new ImageRequest(imageInfoToRequest.url,
                new com.ixvevel.np.android.volley.NetworkResponse.ResponseListener<Bitmap>() {
                    @Override
                    public void onResponse(com.ixvevel.np.android.volley.NetworkResponse<Bitmap> response, Bitmap data) {
                        // An upgrade whose linked container was cancelled is discarded: it is not
                        // cached and no listener is notified.
                        if(newContainer.relatedContainer!=null && newContainer.relatedContainer.cancelled){
                            // The entry is still removed, so a later get for this key starts a
                            // fresh request.
                            inFlightRequests.remove(responseKey);
                            return;
                        }
                        // Caches the bitmap under responseKey and schedules delivery to every
                        // container joined to this request.
                        onGetImageSuccess(responseKey,data);
                        List<com.ixvevel.np.android.volley.ImageInfo> imageUrl=requestInfo.variants;
                        // Single images, and original containers that were cancelled, start no
                        // follow-up request.
                        if(!newContainer.cancelled && imageUrl!=null) {

                            // After a variant arrives, a further request is chained when the best
                            // match differs from the URL fetched. It runs with forceQuality, so at
                            // low priority and without a placeholder callback. Negative sizes skip
                            // it.
                            if (maxWidth >= 0 && maxHeight >= 0) {
                                final com.ixvevel.np.android.volley.ImageInfo imageInfo = findBestMatch(imageUrl, maxWidth, maxHeight);
                                // The follow-up's container is discarded rather than linked as
                                // relatedContainer, so cancelling newContainer does not stop it.
                                if (!imageInfo.url.equals(requestedUrl)) {
                                    get(imageInfo, listener, maxWidth, maxHeight, scaleType, true, tag, context, circleCrop, debugFlags, timeOut);
                                }
                            }
                        }
                    }
                },
                maxWidth, maxHeight,
                scaleType, Bitmap.Config.RGB_565, new com.ixvevel.np.android.volley.NetworkResponse.ErrorListener() {
            @Override
            public void onError(com.ixvevel.np.android.volley.VolleyError error) {
                // Removes the in-flight entry and schedules the error for every joined container;
                // no follow-up request is chained after a failure.
                onGetImageError(responseKey, error);
            }
        }, debugFlags,timeOut) {

            @Override
            protected Bitmap processBitmap(Bitmap bitmap, int maxWidth, int maxHeight, String requestUrl) {

                // Only FIT_XY results are reshaped: either circle-cropped to maxHeight or padded
                // onto a background to the target aspect ratio.
                if(scaleType == ImageView.ScaleType.FIT_XY && bitmap!=null) {

                    long t=System.currentTimeMillis();
                    if(circleCrop){
                        // The circle's side follows maxHeight only; maxWidth plays no part on this
                        // path.
                        bitmap=circleCrop(bitmap,maxHeight);
                    }else {
                        bitmap=drawWithBackground(context, bitmap, maxWidth, maxHeight, requestUrl);
                    }
                    // Logs the reshaping time in milliseconds under the TimeDiff tag on every
                    // FIT_XY load.
                    Log.d("TimeDiff",""+(System.currentTimeMillis()-t));
                }
                return super.processBitmap(bitmap, maxWidth, maxHeight, requestUrl);
            }

        };
        // The tag lets callers cancel these requests through the queue by tag.
        newRequest.setTag(tag);
        // Low priority keeps quality upgrades behind first loads in the queue.
        if(forceQuality) {
            // Otherwise the priority stays NORMAL, the VolleyRequest default.
            newRequest.setPriority(com.ixvevel.np.android.volley.VolleyRequest.Priority.LOW);
        }
        // The request enters the queue before its entry is registered below; both steps run within
        // this one main-thread call.
        requestQueue.add(newRequest);


        // Registered under responseKey, the same key the success and error callbacks remove.
        newContainer.requestKey=responseKey;
        inFlightRequests.put(responseKey,
                new BatchedImageRequest(newRequest, newContainer));
        return newContainer;
    }

    /**
     * Assumes variants are ordered largest first. Landscape entries (width > height) are measured
     * against maxWidth, others against maxHeight. The walk stops at the first entry smaller than
     * the target and returns whichever of it and the previous entry is nearer, with the larger one
     * winning ties. Example with maxWidth 400 and widths 800, 500, 300: 500 overshoots by 100 and
     * 300 undershoots by 100, so 500 is returned; with 380 in place of 300, 380 is returned. If no
     * entry is smaller, the last is returned. An entry with a zero dimension is returned as soon
     * as it is reached, and an empty list returns null.
     */
    com.ixvevel.np.android.volley.ImageInfo findBestMatch(List<com.ixvevel.np.android.volley.ImageInfo> imageUrls, int maxWidth, int maxHeight){
        com.ixvevel.np.android.volley.ImageInfo imageInfo=null;
        com.ixvevel.np.android.volley.ImageInfo choosen=null;
        for (int i = 0; i < imageUrls.size(); i++) {
            imageInfo = imageUrls.get(i);
            if(imageInfo.width==0 || imageInfo.height==0){
                break;
            }
            if(imageInfo.width>imageInfo.height){
                if(imageInfo.width<maxWidth){
                    if(choosen!=null){
                        // How far the previous, larger entry overshoots the target; loopDiff is
                        // how far this entry falls short of it.
                        int choosenDiff=choosen.width-maxWidth;
                        int loopDiff=maxWidth-imageInfo.width;
                        if(loopDiff>=choosenDiff){
                            return choosen;
                        }
                    }
                    // Also reached when the very first entry already falls short, and that entry
                    // is then returned.
                    break;
                }
            }else{
                if(imageInfo.height<maxHeight){
                    if(choosen!=null){
                        int choosenDiff=choosen.height-maxHeight;
                        int loopDiff=maxHeight-imageInfo.height;
                        if(loopDiff>=choosenDiff){
                            return choosen;
                        }
                    }
                    break;
                }
            }
            choosen=imageInfo;
        }
        // imageInfo is the entry where the walk stopped, or the last entry when it never stopped.
        return imageInfo;
    }

    public com.android.volley.RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Example: url "a.jpg" at 400x300 with a null scaleType gives "#W400#H300#Sa.jpg"; otherwise
     * the ScaleType ordinal follows "#S". Size and scale type are part of the key, so one URL at
     * different sizes is cached separately.
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        // The capacity is only a starting size for the builder.
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append("#S")
                .append(scaleType != null ? scaleType.ordinal() : "").append(url)
                .toString();
    }

    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
        }
    }

    /**
     * cacheKey here is the responseKey that the request was registered under.
     */
    protected void onGetImageSuccess(String cacheKey, Bitmap response) {
        // Cached before the waiting entry is looked up, so later gets hit memory even if nobody
        // was waiting.
        imageCache.putBitmap(cacheKey, response);

        // Get the batched request waiting for this key.
        BatchedImageRequest request = inFlightRequests.remove(cacheKey);

        if (request != null) {
            // Update the batched request with the response.
            request.bitmap=response;

            // Notify listeners.
            scheduleBatch(cacheKey, request);
        }
    }

    /**
     * Nothing is put in the memory cache on failure, so the next get for this key sends a new
     * request.
     */
    protected void onGetImageError(String cacheKey, VolleyError error) {
        // Notify the containers of the error.
        BatchedImageRequest request = inFlightRequests.remove(cacheKey);
        if (request != null) {
            // Set the error for this batched request.
            request.setError(error);

            // Notify the containers.
            scheduleBatch(cacheKey, request);
        }
    }

    private void scheduleBatch(final String responseKey,BatchedImageRequest request){
        // A second result for the same key before the pass runs replaces the first in the map but
        // keeps the key's original position.
        batchedRequests.put(responseKey,request);

        // Only one delivery runnable is pending at a time. Responses that arrive before it runs
        // join batchedRequests and go out together, in arrival order.
        if(batchRunnable==null) {
            // Post a runnable to deliver the response to all ImageContainer listeners.
            batchRunnable = new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag lets the per-container posts below deliver. If resumeBatch
                    // postpones a later batch, those posts keep retrying every 200 ms until it
                    // runs.
                    pendingBatch=false;
                    for (BatchedImageRequest batchResponse : batchedRequests.values()) {
                        for (final ImageContainer container : batchResponse.containers) {
                            // Containers without a listener need no delivery.
                            if (container.listener == null) {
                                continue;
                            }
                            // Each success is posted on its own and reads batchResponse.bitmap
                            // only when that post runs.
                            if (batchResponse.getError() == null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // pendingBatch is read when each post runs, not when it
                                        // was made; the 200 ms retry is fixed and does not follow
                                        // BATCH_DELAY_MS.
                                        if(pendingBatch){
                                            mainHandler.postDelayed(this, 200);
                                        }else {
                                            // Set just before the callback, so getBitmap2 is
                                            // non-null inside onResponse.
                                            container.bitmap = batchResponse.bitmap;
                                            container.listener.onResponse(container, false);
                                        }
                                    }
                                });
                            } else {
                                // Errors are delivered within this pass, but bitmaps go out in
                                // separate posts, so an error can reach its listener before a
                                // success from the same batch.
                                container.listener.onErrorResponse(batchResponse.getError());
                            }
                        }
                    }
                    // Cleared after dispatch; the posted successes keep their own references to
                    // the batch entries.
                    batchedRequests.clear();
                    // From here the next result schedules a new pass.
                    batchRunnable = null;
                }
            };

            if (BATCH_DELAY_MS>0) {
                mainHandler.removeCallbacks(batchRunnable);
                // On legacy devices, results that arrive within 200 ms of the first share one
                // pass.
                mainHandler.postDelayed(batchRunnable, BATCH_DELAY_MS);
            }else {
                mainHandler.removeCallbacks(batchRunnable);
                mainHandler.post(batchRunnable);
            }
        }

    }

    public void resumeBatch() {
        // Has an effect only on devices with a batch delay and while a batch is pending. It pushes
        // that batch back by BATCH_DELAY_MS and makes deliveries already posted wait until it
        // runs.
        if(batchRunnable!=null && BATCH_DELAY_MS>0){
            pendingBatch=true;
            mainHandler.removeCallbacks(batchRunnable);
            mainHandler.postDelayed(batchRunnable, BATCH_DELAY_MS);
        }
    }

    /**
     * Shared by every FIT_XY load of this loader; backgroundWidth and backgroundHeight are the
     * asset's pixel size from the bounds-only decode.
     */
    private byte[] backgroundBytes;
    private int backgroundWidth;
    private int backgroundHeight;
    /**
     * Once this is true, later calls go straight to the Palette fill.
     */
    private boolean backgroundLoadFailed;
    /**
     * Consumes src: on the padding path it is recycled and a new bitmap returned.
     * Integer.MAX_VALUE marks an unbounded side, which is derived from the other side and the
     * source ratio; 800x600 with maxHeight 300 gives maxWidth 400.
     */
    private Bitmap drawWithBackground(Context context,Bitmap src,int maxWidth,int maxHeight,final String key) {
        float ratio = src.getWidth() * 1f / src.getHeight();

        // With both sides unbounded the target is the source's own size, so the ratios match and
        // src comes back unchanged.
        if(maxWidth==Integer.MAX_VALUE && maxHeight==Integer.MAX_VALUE){
            maxHeight=src.getHeight();
            maxWidth=src.getWidth();
        }else if(maxWidth==Integer.MAX_VALUE){
            maxWidth = (int) (maxHeight * ratio);
        }else if(maxHeight==Integer.MAX_VALUE){
            // The reverse case: 800x600 with maxWidth 400 gives maxHeight 300.
            maxHeight = (int) (maxWidth / ratio);
        }
        // Example: a 300x300 target gives 1.0, against a source ratio of 2.0 for 800x400.
        float requiredRatio= (float) maxWidth * 1 / maxHeight;

        // Exact float match only. Mismatches up to the threshold of 10 in getRatioDifference also
        // return src unchanged.
        if(requiredRatio== ratio) return src;
        if(ImageRequest.getRatioDifference(ratio,requiredRatio)>10){
            InputStream inputStream=null;
            // The asset is read into memory once, and only its bounds are decoded here. A failed
            // read is remembered and not retried.
            if(backgroundBytes==null && !backgroundLoadFailed){
                try {
                    // Read through the Context of the first get call that needs it.
                    inputStream=context.getAssets().open("extras/background2.jpg");
                    byte[] b=new byte[1024];
                    ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
                    int c;
                    while ((c=inputStream.read(b))!=-1){
                        outputStream.write(b,0,c);
                    }
                    outputStream.flush();


                    BitmapFactory.Options opts=new BitmapFactory.Options();
                    opts.inPreferredConfig = Bitmap.Config.RGB_565;
                    opts.inDither = false;
                    opts.inJustDecodeBounds = true;
                    byte[] inputData = outputStream.toByteArray();
                    backgroundBytes=inputData;
                    // With inJustDecodeBounds set, no pixels are allocated; only outWidth and
                    // outHeight are filled.
                    BitmapFactory.decodeByteArray(inputData, 0, inputData.length,opts);
                    backgroundWidth=opts.outWidth;
                    backgroundHeight=opts.outHeight;
                } catch (IOException e) {
                    com.ixvevel.np.nplogger.AppLogger.printException(e);
                    backgroundBytes=null;
                    backgroundLoadFailed=true;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            com.ixvevel.np.nplogger.AppLogger.printException(e);
                        }
                    }
                }
            }

            Rect r0 = new Rect(0, 0, src.getWidth(), src.getHeight());

            // The returned bitmap is always exactly maxWidth by maxHeight, in ARGB_4444.
            Bitmap output = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(output);

            if(backgroundBytes!=null){
                BitmapFactory.Options opts=new BitmapFactory.Options();
                opts.inPreferredConfig =Bitmap.Config.ARGB_8888;
                opts.inDither = false;
                // The background is decoded on every call, subsampled near the target size,
                // stretched to fill, then recycled.
                opts.inSampleSize = ImageRequest.findBestSampleSize(backgroundWidth,backgroundHeight,maxWidth,maxHeight);
                opts.inJustDecodeBounds = false;
                Bitmap bitmapBackground = BitmapFactory.decodeByteArray(backgroundBytes, 0, backgroundBytes.length,opts);
                Rect r1 = new Rect(0, 0, bitmapBackground.getWidth(), bitmapBackground.getHeight());

                canvas.drawBitmap(bitmapBackground, r1, new Rect(0, 0,maxWidth, maxHeight), null);
                bitmapBackground.recycle();
            }else {
                // Without the asset, the fill colour comes from the Palette swatch, or white when
                // there is none.
                androidx.palette.graphics.Palette.Swatch s=androidx.palette.graphics.Palette.from(src).generate().getDominantSwatch();
                if(s!=null){
                    canvas.drawColor(s.getRgb());
                }else {
                    canvas.drawColor(Color.WHITE);
                }
            }


            // Scale the source to fit and centre it on the background.
            int w,h,left,top;
            // When the source is wider than the target, fit the width and centre vertically;
            // 800x400 into 300x300 gives 300x150 at top 75. Otherwise fit the height and centre
            // horizontally.
            if (requiredRatio < ratio) {
                w=maxWidth;
                h = (int) (maxWidth / ratio);
                top = (maxHeight - h) / 2;
                left = 0;
            } else {
                // Example of this branch: 400x800 into 300x300 gives 150x300 at left 75.
                h=maxHeight;
                w = (int) (maxHeight * ratio);
                left = (maxWidth - w) / 2;
                top = 0;
            }

            Bitmap t=Bitmap.createScaledBitmap(src,w,h,true);
            // createScaledBitmap may return the same bitmap when no scaling is needed, so only a
            // distinct original is recycled here.
            if(t!=src){
                src.recycle();
                src = t;
            }


            // The whole scaled source lands in the centred rectangle, and the background shows in
            // the bands around it.
            canvas.drawBitmap(src, new Rect(0, 0, w, h), new Rect(left, top,w+left, h+top), null);

            // src is now the scaled copy, or the original when no scaling was needed; either way
            // it is recycled, so only output survives.
            src.recycle();

            return output;
        }else {
            return src;
        }

    }

}
