/*
 * Supplies the rows of the widget's collection view from the list in WidgetDataStore, which
 * WidgetDataFetchService fills. The list is taken at construction and refreshed in
 * onDataSetChanged. getViewAt builds each row from a title, a thumbnail fetched synchronously, and
 * a fill-in intent with a deep link, ids, domain, section name and publication. At most ten rows
 * are shown.
 */
package com.ixvevel.np.shared.appwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixvevel.np.android.volley.toolbox.ImageRequest;
import com.ixvevel.np.android.volley.toolbox.RequestFuture;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.android.volley.ImageInfo;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.movie.MovieItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.networking.NetworkRequest;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.ui.PrefsHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    /**
     * Reset on each loadBitmap call; only the value returned for a row is used.
     */
    private Bitmap bitmap;
    private ArrayList<NewsItem2> items;

    public WidgetRemoteViewsFactory(Context context) {
        this.context = context;
        items = WidgetDataStore.getSharedInstance().getItems();

    }

    /**
     * Blocks until the image request completes. The widget framework calls getViewAt off the main
     * thread, so waiting here is allowed. On interruption or failure null is returned.
     */
    private Bitmap loadBitmap(String imageUrl) {
        NetworkRequest requestManager = NetworkComponent.getNetworkManager(context).newRequest("WidgetDataBitmap");
        RequestFuture<Bitmap> future = RequestFuture.newFuture();

        // Asks for an image of at most 90 by 60, decoded as RGB_565 at two bytes per pixel. The
        // future is passed in both listener positions, so either success or failure completes it.
        ImageRequest imageReq = new ImageRequest(imageUrl, future, 90, 60, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, future, true, Color.BLACK);
        future.setRequest(imageReq);
        bitmap = null;
        try {
            requestManager.addWithRetryPolicy(imageReq);
            bitmap = future.get().result;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            AppLogger.printException(e);
        } catch (ExecutionException e) {
            AppLogger.printException(e);
        }
        return bitmap;
    }

    @Override
    public int getCount() {
        // Caps the row count at ten: 15 stored items give 10, 4 give 4, and no list gives 0.
        return items != null ? Math.min(items.size(), 10) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the framework use its default loading row.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rowView = new RemoteViews(context.getPackageName(), R.layout.list_row_new);

        // A missing list or an out-of-range position yields the bare layout instead of an
        // exception.
        if (items == null || position >= items.size()) {
            return rowView;
        }
        NewsItem2 item = items.get(position);
        CharSequence title = item.getTitle();
        String uid = item.getUID();
        String imageUrl = null;
        // Rows of the list item family name their image and story id; feed and gallery rows give
        // their image object and their id.
        com.ixvevel.np.data.model.item.NewsItem2 listItem = item instanceof com.ixvevel.np.data.model.item.NewsItem2 ? (com.ixvevel.np.data.model.item.NewsItem2) item : null;
        ImageInfo image = listItem != null ? listItem.getRequest() : item.getImageObject();
        if (image != null) {
            imageUrl = image.url;
        }
        // The story id is also sent as the photo and video URL extras.
        String storyId = listItem != null ? listItem.getStoryId() : item.getUID();
        String photoUrl = storyId;
        String videoUrl = storyId;
        String domain = null;
        String section = null;
        int itemType = item.getType();
        String deepLink = null;
        String type;
        try {
            // Domain and section come from the concrete row class; movie rows fix the section to
            // movie reviews.
            if (item instanceof FeedItem) {
                section = ((FeedItem) item).getSection();
                domain = ((FeedItem) item).getDomain();
            } else if (item instanceof Article) {
                domain = ((Article) item).getDomain();
            } else if (item instanceof VideoStoryItem) {
                domain = ((VideoStoryItem) item).getDomain();
            } else if (item instanceof MovieItem) {
                domain = ((MovieItem) item).getDomain();
                section = "movie reviews";
            }

            // Maps the type to the label used in a built deep link: 7 gives movie reviews, 8
            // photo, 6 or 18 photostory, 4 or 25 video, 3 html, 11 lb, and anything else news.
            // Type 3 also switches the id to the story id.
            if (itemType == 7) {
                type = "movie reviews";
            } else if (itemType == 8) {
                type = "photo";
            } else if (itemType == 6 || itemType == 18) {
                type = "photostory";
            } else if (itemType == 4 || itemType == 25) {
                type = "video";
            } else if (itemType == 3) {
                section = "html";
                uid = storyId;
                type = "html";
            } else {
                type = itemType == 11 ? "lb" : "news";
            }

        } catch (Exception e) {
            // If any branch throws, the section, possibly null, is used as the type.
            type = section;
        }
        if (!TextUtils.isEmpty(title)) {
            rowView.setTextViewText(R.id.heading, title);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            rowView.setViewVisibility(R.id.imageView, View.VISIBLE);
            // Blocks on the network for each row that has an image; a failed load passes a null
            // bitmap.
            Bitmap imgBitmap = loadBitmap(imageUrl);
            rowView.setImageViewBitmap(R.id.imageView, imgBitmap);
        } else {
            rowView.setViewVisibility(R.id.imageView, View.GONE);
        }

        String plid = PublicationId.fromContext(context).plid;
        String scheme = context.getResources().getString(R.string.scheme);
        // Items without a deep link of their own get one built from the publication and item id
        if (!TextUtils.isEmpty(item.getDeepLink())) {
            deepLink = item.getDeepLink();
        } else {
            deepLink = scheme + "://open-$|$-pub=" + plid + "-$|$-type=" + type + "-$|$-domain=t-$|$-id=" + uid;
        }

        String sectionName = PrefsHelper.getString(context, "WIDGET_SECTION");
        Intent fillIntent = new Intent();
        fillIntent.putExtra("deepLink", deepLink);
        fillIntent.putExtra(".widget.newsphotoUrl", photoUrl);
        fillIntent.putExtra(".widget.newsVideoUrl", videoUrl);
        fillIntent.putExtra(".widget.domain", domain);
        fillIntent.putExtra("sectionname", sectionName);
        fillIntent.putExtra("pubID", plid);
        // The language id is the part of plid before the first colon, parsed as an integer: plid
        // 3:12 gives 3. A non-numeric prefix throws NumberFormatException.
        fillIntent.putExtra("langID", Integer.parseInt(plid.split(":")[0]));
        // The fill-in intent is merged into the collection view's pending intent template when the
        // row is clicked.
        rowView.setOnClickFillInIntent(R.id.rl_widget_container, fillIntent);
        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // Row ids are positions and are declared stable.
        return true;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // An empty or missing store result keeps the previous rows, so a refresh that produced
        // nothing does not blank the widget.
        ArrayList<NewsItem2> newItems = WidgetDataStore.getSharedInstance().getItems();
        if (newItems != null && newItems.size() > 0) {
            this.items = newItems;
        }
    }

    @Override
    public void onDestroy() {

    }

}
