/*
 * Loads an SVG map into an ImageView that PhotoViewAttacher makes zoomable, colours its shapes
 * through a MapCallback and turns taps into region ids. loadSvg reads a file from the app cache
 * directory, or has SvgLoadTask download it into that file, then renderDocument attaches the
 * renderer and the loaded listener to the SvgDocument. The renderer records each path that has an
 * id, along with its bounds, paints and the view box. It sets fill colours from the callback and
 * stroke colours from the theme. onPhotoTap scales a tap into view-box coordinates and searches
 * those recorded paths. The loading flag blocks overlapping loads and lets a 10-second timeout
 * report failure.
 */
package com.ixvevel.np.shared.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvevel.np.nplogger.AppLogger;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.ixvevel.np.shared.utils.AppUtils;
import com.ixvevel.np.shared.sharp.PictureRenderer;
import com.ixvevel.np.shared.sharp.SvgDocument;
import com.ixvevel.np.shared.sharp.SvgDrawableBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class SvgMapView {

    // every path with an id, first one seen per id
    private final Map<String, PathData> cachedPaths = new HashMap<>(1024);
    // paths whose id contains no underscore
    private final Map<String, PathData> shapePaths = new HashMap<>(1024);
    // paths whose id contains an underscore
    private final Map<String, PathData> labelPaths = new HashMap<>(64);
    private final Context context;
    private final String url;
    private final ImageView imageView;
    private final MapCallback callback;
    /**
     * Used as the cache file name only when the url is empty; init always appends ".svg".
     */
    private String svgFileName = "languageSVGFileName";
    /**
     * Taken from the first rendered element and kept afterwards; it stays null until something has
     * been rendered.
     */
    private RectF viewBox;
    private SvgDocument svgDocument;
    private PhotoViewAttacher mapView;
    private final PictureRenderer renderCallback = new PictureRenderer() {
        @Override
        public void beginRender(Canvas canvas, RectF r) {
        }

        @Override
        public <T> T renderElement(String id, T elementRef, RectF bounds, Canvas canvas, RectF viewbox, Paint paint) {
            // Only the first view box passed in is kept, so every PathData built later gets a copy
            // of that same box.
            if (viewBox == null) viewBox = viewbox;
            PathData pathData = null;
            if (elementRef instanceof Path) {
                if (!TextUtils.isEmpty(id)) {
                    // An underscore in the id decides whether the path is treated as a label or as
                    // a shape, and this choice decides which map a tap search uses.
                    if (id.contains("_")) {
                        pathData = labelPaths.get(id);
                        if (pathData == null) {
                            // The RectF copies keep the stored bounds independent of the objects
                            // the renderer passes in.
                            pathData = new PathData(id, (Path) elementRef, new RectF(bounds), new RectF(viewBox), null, null, canvas);
                            labelPaths.put(id, pathData);
                        }
                    } else {
                        pathData = shapePaths.get(id);
                        if (pathData == null) {
                            pathData = new PathData(id, (Path) elementRef, new RectF(bounds), new RectF(viewBox), null, null, canvas);
                            shapePaths.put(id, pathData);
                        }
                    }
                    // The shape and label maps already keep the first entry per id, so this map
                    // ends up holding the same PathData objects.
                    if ((cachedPaths.get(id)) == null) cachedPaths.put(id, pathData);
                }
                if (paint != null) {
                    // Every filled path takes its colour from the callback, whether or not it has
                    // an id and whichever map it went into.
                    if (paint.getStyle() == Paint.Style.FILL) {
                        if (!TextUtils.isEmpty(id) && !id.contains("_")) {
                            paint.setColor(callback.getColorForId(id));
                        } else {
                            paint.setColor(callback.getColorForId(id));
                        }
                    }
                }
                if (paint != null) {
                    // View type 11 keeps the stroke colour from the SVG; every other type gets
                    // white strokes when the theme selection is 1 and black strokes otherwise.
                    if (paint.getStyle() == Paint.Style.STROKE && viewType != 11) {
                        boolean night = AppUtils.getThemeSelection(context) == 1;
                        if (night) {
                            paint.setColor(Color.WHITE);
                        } else {
                            paint.setColor(Color.BLACK);
                        }
                    }
                }
                // The paint object itself is stored, so its colour is the one set just above; a
                // later paint of the same style for the same id replaces it.
                if (pathData != null && paint != null) {
                    if (paint.getStyle() == Paint.Style.FILL) {
                        pathData.fillPaint = paint;
                    }
                    if (paint.getStyle() == Paint.Style.STROKE) {
                        pathData.strokePaint = paint;
                    }
                }
            }
            // The element is returned unchanged; the renderer only records it and recolours its
            // paint.
            return elementRef;
        }

        @Override
        public <T> void drawElement(String id, T element, Canvas canvas, Paint paint) {
        }

        @Override
        public void endRender(Canvas canvas, RectF r) {
        }
    };

    private final SvgDocument.OnSvgLoadedListener svgLoadListener = new SvgDocument.OnSvgLoadedListener() {
        @Override
        public void onSvgLoaded(SvgDrawableBuilder svgDrawableBuilders) {
            // Clearing the flag here keeps the pending timeout from reporting failure after a
            // successful load.
            loading = false;
            if (callback != null)
                callback.onMapSized(viewBox.width(), viewBox.height());
            imageView.setImageDrawable(svgDrawableBuilders.build());
            // Lets the attacher recompute its zoom for the new drawable.
            mapView.update();
        }
    };
    private final SvgDocument.OnSvgErrorListener svgErrorListener = new SvgDocument.OnSvgErrorListener() {
    };

    private Handler handler;
    private boolean loading;

    private int viewType;

    /**
     * The constructor sets up zooming and tap handling at once, but nothing loads until loadSvg is
     * called.
     */
    public SvgMapView(Context context, String svgUrl, int viewType, ImageView imageView, MapCallback callback) {
        this.context = context;
        this.url = svgUrl;
        this.viewType = viewType;
        this.imageView = imageView;
        this.callback = callback;
        init();
    }

    private void renderDocument() {
        // If loading was already cleared, for example by the timeout, the document is not attached
        // and failure is reported instead.
        if (loading) {
            svgDocument.setRenderer(renderCallback);
            svgDocument.setOnSvgLoadedListener(svgLoadListener);
        } else if (callback != null) {
            callback.onSvgLoadFailed();
        }
    }

    /**
     * Always looks up the single name in svgFileName, not the url argument, and returns the File
     * even when it does not exist; a missing file has length 0.
     */
    private File getSvgFileFromCache(String url) {
        File file = null;
        try {
            File file_directory = context.getCacheDir();
            file = new File(file_directory, svgFileName);
            AppLogger.debug("map_svg", "getSvgFileFromCache, directory : " + file_directory.getPath()
                    + ", file : " + file.getPath() + ", file exists: " + file.exists());

            if (file.exists()) {
                return file;
            }
        } catch (Exception e) {
            AppLogger.debug("map_svg", "getSvgFileFromCache : " + e);
        }
        return file;
    }

    private void init() {
        // A Handler created without a Looper binds to the calling thread's looper, so the
        // constructor must run on a thread that has one, such as the main thread.
        handler = new Handler();
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mapView = new PhotoViewAttacher(imageView);
        mapView.setMaximumScale(5F);
        if (!TextUtils.isEmpty(url)) {
            // Every dot becomes "j", so a last path segment of "state.v2" becomes "statejv2" and
            // then "statejv2.svg".
            svgFileName = Uri.parse(url).getLastPathSegment();
            svgFileName = svgFileName.replace(".", "j");
        }
        svgFileName = svgFileName + ".svg";
        AppLogger.debug("map_svg", "init: fileName : " + svgFileName);

        // PhotoView reports the tap as fractions of the drawable's width and height, which
        // mapTouchToViewBox scales up.
        mapView.setOnPhotoTapListener((view, x, y) -> onPhotoTap((ImageView) view, x, y));
    }

    // true when the small square around the point lies entirely inside the path
    private boolean hitTest(float x, float y, Path path) {
        Path target = new Path();
        target.moveTo(x, y);
        target.addRect(new RectF(x - 0.5f, y - 0.5f, x + 0.5f, y + 0.5f), Path.Direction.CW);
        // DIFFERENCE leaves the part of the 1×1 square that lies outside the path; a point on a
        // path's edge leaves about half the square, so the test fails there.
        target.op(path, Path.Op.DIFFERENCE);
        return target.isEmpty();
    }

    private void onPhotoTap(ImageView view, float x, float y) {
        // Any exception during the search, such as a null viewBox before rendering, is caught
        // below, and the tap then does nothing.
        try {
            PointF touchEvent = mapTouchToViewBox(x, y);
            String selectedId = "";
            boolean canHandleClick = false;
            // View type 11 searches only label paths, whose ids contain an underscore; all other
            // types search only shape paths.
            if (viewType == 11) {
                // HashMap order is not defined, so when several regions match the tap, which one
                // wins is not fixed.
                for (String id : labelPaths.keySet()) {
                    PathData pathData = labelPaths.get(id);
                    // Ids containing "AN" match on their bounding rectangle, ids containing "LD"
                    // match on bounds grown on each side, and any other id needs a true path hit;
                    // an id with both markers is handled as "AN".
                    if (id.contains("AN")) {
                        if (pathData.bounds.contains(touchEvent.x, touchEvent.y)) {
                            selectedId = id;
                            canHandleClick = true;
                            AppLogger.debug("map_svg", "onPhotoTap, touch is in : " + selectedId + ", dataHubViewType : " + viewType);
                            break;
                        }
                    } else if (id.contains("LD")) {
                        RectF rectF = pathData.bounds;
                        // The bounds grow by 20 view-box units on each side; for example, left 100
                        // and right 110 become 80 and 130.
                        RectF rectF1 = new RectF(rectF.left - 20f, rectF.top - 20f, rectF.right + 20f, rectF.bottom + 20f);
                        if (rectF1.contains(touchEvent.x, touchEvent.y)) {
                            selectedId = id;
                            canHandleClick = true;
                            AppLogger.debug("map_svg", "onPhotoTap, touch is in : " + selectedId + ", dataHubViewType : " + viewType);
                            break;
                        }
                    } else {
                        if (hitTest(touchEvent.x, touchEvent.y, pathData.path)) {
                            selectedId = id;
                            canHandleClick = true;
                            break;
                        }
                    }
                }
            } else {
                for (String id : shapePaths.keySet()) {
                    PathData pathData = shapePaths.get(id);
                    if (id.contains("AN")) {
                        // view type 13 takes the first such id without checking the touch position
                        if (viewType == 13) {
                            selectedId = id;
                            canHandleClick = true;
                            AppLogger.debug("map_svg", "onPhotoTap, touch is in : " + selectedId + ", dataHubViewType : " + viewType);
                            break;
                        } else {
                            if (pathData.bounds.contains(touchEvent.x, touchEvent.y)) {
                                selectedId = id;
                                canHandleClick = true;
                                AppLogger.debug("map_svg", "onPhotoTap, touch is in : " + selectedId + ", dataHubViewType : " + viewType);
                                break;
                            }
                        }
                    } else if (id.contains("LD")) {
                        // As with the "AN" case, view type 13 takes the first "LD" id it meets
                        // without looking at the tap.
                        if (viewType == 13) {
                            selectedId = id;
                            canHandleClick = true;
                            AppLogger.debug("map_svg", "onPhotoTap, touch is in : " + selectedId + ", dataHubViewType : " + viewType);
                            break;
                        } else {
                            RectF rectF = pathData.bounds;
                            RectF rectF1 = new RectF(rectF.left - 20f, rectF.top - 20f, rectF.right + 20f, rectF.bottom + 20f);
                            if (rectF1.contains(touchEvent.x, touchEvent.y)) {
                                selectedId = id;
                                canHandleClick = true;
                                AppLogger.debug("map_svg", "onPhotoTap, touch is in : " + selectedId + ", dataHubViewType : " + viewType);
                                break;
                            }
                        }

                    } else {
                        if (hitTest(touchEvent.x, touchEvent.y, pathData.path)) {
                            selectedId = id;
                            canHandleClick = true;
                            break;
                        }
                    }
                }
            }
            AppLogger.debug("map_svg", "onPhotoTap: canHandleClick : " + canHandleClick + ", selectedId : " + selectedId);
            // The callback runs only when one of the branches matched an id.
            if (canHandleClick && callback != null) {
                callback.onRegionSelected(context, selectedId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs 10 seconds after loadSvg; if a load listener or failure path has already cleared the
     * flag, it does nothing.
     */
    private void onLoadTimeout() {
        if (loading) {
            loading = false;
            if (callback != null) callback.onSvgLoadFailed();
        }
    }

    // scales the tap position to view box coordinates
    private PointF mapTouchToViewBox(float x, float y) {
        // Right and bottom serve as the width and height; with a view box of 0,0,800,600, a tap at
        // (0.5, 0.25) maps to (400, 150).
        RectF r = viewBox;
        return new PointF(x * r.right, y * r.bottom);
    }

    /**
     * Raises the scale by whole steps up to the maximum of 5 set in init; it returns true only
     * when a full step was applied. For example, 4.5 clamps to 5 and returns false.
     */
    public boolean zoomIn() {
        AppLogger.debug("map_svg", "zoomIn");
        float currentScale = mapView.getScale();
        if (currentScale >= mapView.getMaximumScale()) return false;
        float targetScale = currentScale + 1f;
        if (targetScale > mapView.getMaximumScale()) {
            mapView.setScale(mapView.getMaximumScale(), false);
            return false;
        }
        mapView.setScale(targetScale, false);
        return true;
    }

    /**
     * Works like zoomIn in the other direction: it clamps to the minimum scale and returns false
     * when it is already there or when it clamps.
     */
    public boolean zoomOut() {
        AppLogger.debug("map_svg", "zoomOut");
        float currentScale = mapView.getScale();

        if (currentScale <= mapView.getMinimumScale()) return false;
        float targetScale = currentScale - 1f;
        if (targetScale < mapView.getMinimumScale()) {
            mapView.setScale(mapView.getMinimumScale(), false);
            return false;
        }
        mapView.setScale(targetScale, false);
        return true;
    }

    public void loadSvg(String urlStr) {
        // A second call while a load is in progress is dropped and does not queue.
        if (loading) {
            return;
        }
        loading = true;
        handler.postDelayed(this::onLoadTimeout, 10000L);
        // An empty argument falls back to the url given to the constructor.
        if (TextUtils.isEmpty(urlStr)) urlStr = url;
        File cachedSvgFile = getSvgFileFromCache(urlStr);
        // an empty or missing cache file means the svg has to be downloaded
        AppLogger.debug("map_svg", "loadSvg: file : " + cachedSvgFile + ", file size : " + cachedSvgFile.length());
        // Files that are present but empty also trigger a download.
        if (cachedSvgFile.length() <= 0) {
            new SvgLoadTask(this).execute(urlStr);
        } else {
            // A cached file is loaded on the calling thread, while a download runs in the
            // background task.
            svgDocument = SvgDocument.load(cachedSvgFile);
            renderDocument();
        }
    }

    /**
     * All three arguments are ignored; it reloads from the constructor url into the same cache
     * file name, so an existing cache file is reused.
     */
    public void reloadSvg(int viewType, String language, String svgUrl) {
        loadSvg("");
    }

    /**
     * onSvgLoadFailed covers timeouts, download or load failures, and rendering after loading was
     * cleared. getColorForId is asked for each filled path's colour. onRegionSelected receives the
     * matched id, and onMapSized receives the view box size once loading finishes.
     */
    public interface MapCallback {

        void onSvgLoadFailed();

        int getColorForId(String id);

        void onRegionSelected(Context context, String id);

        void onMapSized(float w, float h);
    }

    /**
     * Holds the map view only weakly, so a pending download does not keep it alive; when it is
     * gone, the task skips the download and skips reporting.
     */
    static class SvgLoadTask extends AsyncTask<String, Void, SvgDocument> {

        private final WeakReference<SvgMapView> svgMapViewRef;

        SvgLoadTask(SvgMapView svgMapView) {
            this.svgMapViewRef = new WeakReference<>(svgMapView);
        }

        @Override
        protected SvgDocument doInBackground(String... strings) {
            String s_url = strings[0];
            AppLogger.debug("map_svg", "doInBackground, s_url : " + s_url);
            try {
                URL url = new URL(s_url);
                ((URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection())).connect();
                // The data is read through openStream, apart from the connection connected above;
                // a connection failure throws before any file is created.
                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192);

                String fileName = null;
                SvgMapView svgMapView = svgMapViewRef.get();
                if (svgMapView == null) return null;
                fileName = svgMapView.svgFileName;
                File file = new File(svgMapView.context.getCacheDir(), fileName);
                // createNewFile does nothing for an existing file, and FileOutputStream then
                // truncates it, so an old cached copy is overwritten.
                file.createNewFile();

                OutputStream output = new FileOutputStream(file);
                byte data[] = new byte[1024];
                int count;
                try {
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                    output.flush();
                } catch (Exception e) {
                    // A partial file is deleted so the next loadSvg sees no cache and downloads
                    // again.
                    file.delete();
                    output.close();
                    throw e;
                }
                output.close();
                input.close();
                return SvgDocument.load(file);
            } catch (Exception e) {
                // Every failure ends here and yields null, which onPostExecute reports as a load
                // failure.
                AppLogger.error("map_svg", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(SvgDocument svgDocument) {
            super.onPostExecute(svgDocument);
            SvgMapView svgMapView = svgMapViewRef.get();
            if (svgMapView == null) return;
            svgMapView.svgDocument = svgDocument;
            if (svgMapView.svgDocument == null) {
                svgMapView.loading = false;
                if (svgMapView.callback != null)
                    svgMapView.callback.onSvgLoadFailed();
                return;
            }
            svgMapView.renderDocument();
        }
    }

    /**
     * Holds one recorded SVG path: its bounds, a copy of the view box, the paints captured at
     * render time and the canvas it was drawn on.
     */
    public static class PathData {
        public String id;
        public Path path;
        public RectF bounds;
        public RectF viewBounds;
        public Paint fillPaint;
        public Paint strokePaint;
        public Canvas canvas;

        public PathData(String id, Path path, RectF bounds, RectF viewBounds, Paint fillPaint, Paint strokePaint, Canvas canvas) {
            this.id = id;
            this.path = path;
            this.bounds = bounds;
            this.viewBounds = viewBounds;
            this.fillPaint = fillPaint;
            this.strokePaint = strokePaint;
            this.canvas = canvas;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || PathData.class != obj.getClass()) return false;
            PathData pathData = (PathData) obj;
            // Equality and hashCode depend only on id, so two PathData objects with the same id
            // are equal whatever their path or paints.
            return (id != null) ? id.equals(pathData.id) : pathData.id == null;
        }

        @Override
        public int hashCode() {
            return (id != null) ? id.hashCode() : 0;
        }
    }
}
