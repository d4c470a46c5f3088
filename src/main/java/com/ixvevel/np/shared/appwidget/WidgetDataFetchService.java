/*
 * Short-lived service that refreshes the rows the widget displays. Each start empties the row list
 * and loads the root feed. It then reads the widget id, the first-time flag, and the section URL
 * and type saved by the settings screen or ThemeResolver.updateWidgetSection. If either value is
 * missing it finishes at once; otherwise it schedules the next update and requests the section
 * feed. onResponse appends whichever list type was parsed, and finishUpdate filters the rows into
 * WidgetDataStore, broadcasts DATA_FETCHED to NPWidgetProvider and stops. On Android O and later
 * it runs in the foreground with a low-importance notification.
 */
package com.ixvevel.np.shared.appwidget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.core.base.NetworkComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.UrlConfig;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.feed.FeedResponse;
import com.ixvevel.np.data.model.gallery.Article;
import com.ixvevel.np.data.model.gallery.GalleryResponse;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.movie.MovieItem;
import com.ixvevel.np.data.model.movie.MovieListResponse;
import com.ixvevel.np.data.model.video.VideoListResponse;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;

import app.request.JsonBodyModelRequest;

import java.util.ArrayList;
import java.util.List;

public class WidgetDataFetchService extends Service implements NetworkResponse.ResponseListener, NetworkResponse.ErrorListener {

    private MasterFeedManager masterFeedManager;
    private UrlConfig urlConfig;
    private String sectionUrl;
    /**
     * Rows for the current start: emptied in onStartCommand and filled by onResponse.
     */
    private ArrayList<NewsItem2> items;
    /**
     * Copied from the start intent's isFirstTime extra and passed back to the provider unchanged.
     */
    private boolean firstTime;
    /**
     * Stays 0 unless the start intent carries a widget id. It goes into both the alarm's update
     * intent and the finish broadcast.
     */
    private int widgetId = 0;

    /**
     * Set only on Android O and later, where the channel and the notification use it.
     */
    private String channelId;

    /**
     * The channel id must already be set, since the builder is tied to that channel.
     */
    private Notification buildNotification() {
        int smallIconRes = R.drawable.icon_statusbar;
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);

        NotificationCompat.Builder noti = new NotificationCompat.Builder(WidgetDataFetchService.this, channelId)
                .setSmallIcon(smallIconRes)
                .setContentTitle(getString(R.string.app_name) + " Widget")
                .setContentText("Please wait while the content is fetched.")
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis());

        return noti.build();
    }

    /**
     * Creating a channel whose id already exists does not recreate it, so this can run on every
     * service creation.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Widget",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void fetchSectionData() {
        // Defaults to index 2, one hour. The stored value must lie in 0 to 4, or the array lookup
        // throws.
        int widgetUpdateInterval = PrefsHelper.getInt(getApplicationContext(), "WIDGET_REFRESH_TIME", 2);
        // The stored spinner position names the wait before the provider's next update, as its
        // labels read: never (manual), 30 minutes, 1 hour, 4 hours, 12 hours.
        long refreshMinutes = new long[]{0, 30, 60, 4 * 60, 12 * 60}[widgetUpdateInterval];
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, this, NPWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
        // Request code 0 with FLAG_UPDATE_CURRENT makes every start reuse the same pending intent.
        // set therefore replaces the previously scheduled update, and cancel removes it.
        PendingIntent nextRefresh = PendingIntent.getBroadcast(this, 0, update, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (refreshMinutes == 0) {
            alarmManager.cancel(nextRefresh);
        } else {
            // For index 2 the alarm fires 60 * 60 * 1000 = 3,600,000 ms from now. RTC does not
            // wake the device, so a due update waits until the device is awake.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + refreshMinutes * 60 * 1000L, nextRefresh);
        }
        // The new FeedResponse takes the root feed's URL config as its data source. urlConfig is
        // assigned in onRootFeedLoaded before this method runs.
        JsonBodyModelRequest<FeedResponse> request = new JsonBodyModelRequest<FeedResponse>(FeedResponse.class, sectionUrl, WidgetDataFetchService.this, WidgetDataFetchService.this) {
            @Override
            protected FeedResponse newModelInstance() throws IllegalAccessException, InstantiationException {
                FeedResponse feedResponse = super.newModelInstance();
                feedResponse.setDataSource(urlConfig);
                return feedResponse;
            }
        };
        // Results arrive at this service's onResponse or onError, and each of them ends the
        // update.
        NetworkComponent.getNetworkManager(getApplicationContext()).newRequest("WidgetDataRequest")
                .addWithRetryPolicy(request);
    }

    /**
     * Broadcasts and stops whatever the outcome. Only a successful fetch with at least one row
     * replaces the stored list, with just the rows isWidgetSupported accepts, which may be none. A
     * cancelled or empty fetch keeps the previous rows.
     */
    private void finishUpdate(boolean cancelled) {

        Intent finishIntent = new Intent(WidgetDataFetchService.this, NPWidgetProvider.class);
        finishIntent.setAction(getPackageName() + ".widget.DATA_FETCHED");
        finishIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        finishIntent.putExtra("isFirstTime", firstTime);

        if (!cancelled) {
            if (items != null && items.size() > 0) {
                ArrayList<NewsItem2> toStoreItems = new ArrayList<NewsItem2>();
                for (NewsItem2 item : items) {
                    if (ThemeResolver.isWidgetSupported(item)) {
                        toStoreItems.add(item);
                    }
                }
                WidgetDataStore.getSharedInstance().setItems(toStoreItems);
            }
        }

        sendBroadcast(finishIntent);
        stopSelf();
    }

    @Override
    public void onError(VolleyError error) {
        // A failed section request counts as cancelled, so the stored rows stay as they were.
        finishUpdate(true);
    }

    @Override
    public void onResponse(NetworkResponse response, Object parsedData) {
        // Each known response type adds its list. A null list or unknown type adds nothing, and
        // finishUpdate then runs with what was gathered.
        if (parsedData instanceof FeedResponse) {
            List<FeedItem> feedItems = (((FeedResponse) parsedData).getFeedItems());
            if (feedItems != null) items.addAll(feedItems);
        } else if (parsedData instanceof GalleryResponse) {
            GalleryResponse sectionResponse = (GalleryResponse) parsedData;
            List<Article> articles = sectionResponse.getItemList();
            if (articles != null) items.addAll(articles);
        } else if (parsedData instanceof VideoListResponse) {
            List<VideoStoryItem> videos = (((VideoListResponse) parsedData).getItemList());
            if (videos != null) items.addAll(videos);
        } else if (parsedData instanceof MovieListResponse) {
            List<MovieItem> movies = (((MovieListResponse) parsedData).getMovieItems());
            if (movies != null) items.addAll(movies);
        }
        finishUpdate(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later a started service must enter the foreground promptly, so the
        // channel and notification are prepared here first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = getPackageName() + "_Widget";
            createNotificationChannel();
            startForeground(1008, buildNotification());
        }
        // Without a service locator, or if getting one throws, the service asks to stop and
        // masterFeedManager stays null.
        try {
            ServiceLocator serviceLocator = ServiceLocator.getInstance(getApplicationContext());
            if (serviceLocator != null) {
                masterFeedManager = MasterFeedManager.getMasterManager(getApplicationContext());
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        ServiceLocator serviceLocator = ServiceLocator.getInstance(getApplicationContext());
        if (serviceLocator != null) {
            items = new ArrayList<NewsItem2>();
            try {
                masterFeedManager.loadFeed(new AdConfigListener() {

                    @Override
                    public void onRootFeedLoaded(AppConfig body) {
                        urlConfig = body.getUrls();
                        // With a null start intent, nothing happens after the URL config is
                        // stored.
                        if (intent == null) return;
                        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                            widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                        }
                        firstTime = intent.getBooleanExtra("isFirstTime", false);
                        sectionUrl = PrefsHelper.getString(getApplicationContext(), "WIDGET_SELECT_SECTION_URL");
                        int pageId = PrefsHelper.getInt(getApplicationContext(), "SELECT_SECTION_TYPE");
                        // A missing URL or a section type of 0 finishes at once without a fetch.
                        // No rows were added, so the stored rows are kept.
                        if (TextUtils.isEmpty(sectionUrl) || pageId == 0) {
                            finishUpdate(false);
                        } else {
                            fetchSectionData();
                        }
                    }

                    @Override
                    public void onRootFeedError(VolleyError error) {
                        finishUpdate(true);
                    }

                });
            } catch (Exception e) {
                AppLogger.printException(e);
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(launchIntent);
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
