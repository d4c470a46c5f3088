/*
 * Drives a single flash-news notification for FlashNewsService. Two RemoteViews layouts, compact
 * and expanded, carry a title, a video badge, a progress indicator and refresh, content, dismiss
 * and settings buttons. Changes are pushed by re-posting the stored Notification under one fixed
 * id. Most public entry points schedule their work on the main looper after a short delay, so
 * builds, progress toggles and title updates run in post order on one thread. The views, the built
 * Notification and the last message, deep link, analytics label and video flag are shared state
 * from which click intents are rebuilt. On Android O and later the constructor also creates two
 * channels and puts the service in the foreground with a separate plain notification.
 */
package com.ixvevel.np.shared.flashNews;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.article.parser.ContentUtils;

import com.ixvevel.np.data.model.config.LocalizedStrings;
import com.ixvevel.np.data.model.news.NewsItem2;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.notification.NotificationHelper;
import com.ixvevel.np.shared.utils.DeeplinkUrls;

import java.util.Arrays;
import java.util.List;

/**
 * The NewApi lint check is silenced for the whole class. Channel creation is guarded by a runtime
 * SDK check in createChannels, and the ongoing flag and attachNotificationForOreo branch on the
 * same check.
 */
@SuppressLint("NewApi")
public class FlashNewsNotifier {

    /**
     * Appended to the package name to form the id of the high-importance flash channel.
     */
    private final static String CHANNEL_PREFIX = "_Flash";

    /**
     * Appended to the package name for the low-importance channel that carries the foreground
     * notification. Also appended to NOTIFICATION_GROUP_KEY to form the group used by both
     * channels and every notification built here.
     */
    private final static String STICKY_SUFFIX = "_Sticky";

    private final static String NOTIFICATION_GROUP_KEY = "com.ixvevel.calvebex";

    /**
     * Id under which the custom flash notification is posted, updated and cancelled. The
     * foreground notification uses 1010 instead, so cancelling this one leaves the foreground
     * entry in place.
     */
    private final static int NOTIFICATION_ID = 1005;

    private final String flashChannelId;

    private final String stickyChannelId;

    private final NotificationManager notificationManager;

    /**
     * Bound to the main looper, so all delayed work queues on one thread; with equal delays, an
     * earlier post runs first.
     */
    private final Handler mainHandler;

    private final FlashNewsService service;

    /**
     * Last built flash notification. It stays null until buildNotification or showNotification
     * succeeds, and refreshNotification checks for that before re-posting.
     */
    private Notification notification = null;

    /**
     * message, deepLink, gaLabel and isVideo hold the story currently shown. createActionIntent
     * reads them each time click intents are rebuilt, so they must be set before setClickIntents
     * runs.
     */
    private String message;

    private String deepLink;

    private String gaLabel;

    private boolean isVideo;

    /**
     * Always assigned together, so methods test only compactView != null as the sign that a
     * template exists and then use expandedView freely.
     */
    private RemoteViews compactView, expandedView;


    /**
     * Order matters here. The manager and both channel ids are assigned before createChannels,
     * which reads them and, on O and later, starts the foreground notification during
     * construction.
     */
    public FlashNewsNotifier( FlashNewsService service ) {
        this.service = service;
        this.notificationManager = ( NotificationManager ) service.getSystemService(
                Context.NOTIFICATION_SERVICE );

        this.flashChannelId = service.getPackageName() + CHANNEL_PREFIX;
        this.stickyChannelId = service.getPackageName() + STICKY_SUFFIX;

        createChannels();

        mainHandler = new Handler( Looper.getMainLooper() );
    }

    /**
     * Wraps startForegroundNotification so a failure is logged rather than thrown out of a
     * main-looper callback.
     */
    private void startForegroundSafely( String message ) {
        try {
            startForegroundNotification( message );
        } catch ( Exception e ) {
            AppLogger.printException( e );
        }
    }

    /**
     * On O and later the views and notification are rebuilt on every call. Below O they are built
     * only the first time, while compactView is still null, and later calls do nothing. The
     * notification is marked ongoing only below O.
     */
    private void buildNotification() {
        try {
            boolean isNotificationCompatible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            if ( isNotificationCompatible || compactView == null ) {
                compactView = new RemoteViews( service.getPackageName(), R.layout.notification_template_flash_news );
                expandedView = new RemoteViews( service.getPackageName(), R.layout.notification_template_flash_news_expanded );
                bindImages( compactView, expandedView );

                // Posted on the high-importance flash channel with a custom layout in both sizes.
                // setOnlyAlertOnce keeps later re-posts under the same id from alerting again.
                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( service, flashChannelId )
                        .setSmallIcon( R.drawable.icon_statusbar )
                        .setContentIntent( getLaunchPendingIntent() )
                        .setPriority( NotificationCompat.PRIORITY_MAX )
                        .setCustomContentView( compactView )
                        .setCustomBigContentView( expandedView )
                        .setDefaults( NotificationCompat.DEFAULT_LIGHTS )
                        .setOnlyAlertOnce( true )
                        .setGroup( NOTIFICATION_GROUP_KEY + STICKY_SUFFIX )
                        .setOngoing( !isNotificationCompatible );
                notification = mBuilder.build();

                // Passing -1 leaves the display index extra out of the refresh and content
                // intents.
                setClickIntents( -1 );
                notificationManager.notify( NOTIFICATION_ID, notification );
            }
        } catch ( Exception e ) {
            AppLogger.debug( "Flash", "buildNotification falied: " );
            AppLogger.printException( e );
        }
    }

    /*Called from UI Tread*/

    private void dismissNotification() {
        // Cancels only the flash notification id and keeps the views and the stored notification.
        // A later updateContent therefore posts the card again.
        AppLogger.debug( "Flash", "dismissNotification : isTemplateThere " + ( compactView != null ) );
        try {
            if ( notificationManager != null ) {
                notificationManager.cancel( NOTIFICATION_ID );
            }
        } catch ( Exception e ) {
            AppLogger.printException( e );
        }

    }

    public void dismissDelayed() {
        // Uses 100 ms instead of the 500 ms used elsewhere. A dismiss can therefore run before
        // content updates queued just before it, and those updates would then post the
        // notification again.
        mainHandler.postDelayed( this::dismissNotification, 100 );
    }

    public void showProgressDelayed() {
        mainHandler.postDelayed( this::showProgress, 500 );
    }

    /**
     * Puts both views in the loading state. Refresh and content clicks are removed so taps during
     * loading do nothing, and progress is shown. Refresh becomes GONE, while textChange becomes
     * INVISIBLE so it keeps its space in the layout. Does nothing before a template exists.
     */
    private void showProgress() {
        AppLogger.debug( "Flash", "showProgress : isTemplateThere " + ( compactView != null ) );
        if ( compactView != null ) {
            try {
                compactView.setOnClickPendingIntent( R.id.refresh, null );
                compactView.setOnClickPendingIntent( R.id.content_parent, null );

                expandedView.setOnClickPendingIntent( R.id.refresh, null );
                expandedView.setOnClickPendingIntent( R.id.content_parent, null );

                compactView.setViewVisibility( R.id.progress, View.VISIBLE );
                expandedView.setViewVisibility( R.id.progress, View.VISIBLE );

                compactView.setViewVisibility( R.id.refresh, View.GONE );
                expandedView.setViewVisibility( R.id.refresh, View.GONE );

                compactView.setViewVisibility( R.id.textChange, View.INVISIBLE );
                expandedView.setViewVisibility( R.id.textChange, View.INVISIBLE );

                try {
                    // Re-posts the stored notification after the view edits. A failure here is
                    // logged separately from failures while editing the views.
                    notificationManager.notify( NOTIFICATION_ID, notification );
                } catch ( Exception e ) {
                    AppLogger.printException( e );
                }

            } catch ( Exception e ) {
                AppLogger.printException( e );
            }
        }
    }

    /**
     * Reverse of showProgress: restores click intents for the given index and shows refresh and
     * textChange again. It does not post the notification itself; its only caller, updateContent,
     * notifies afterwards.
     */
    private void hideProgress( int currentDisplayIndex ) {
        AppLogger.debug( "Flash", "hideProgress : isTemplateThere " + ( compactView != null ) );
        if ( compactView != null ) {
            try {
                setClickIntents( currentDisplayIndex );
                compactView.setViewVisibility( R.id.progress, View.GONE );
                expandedView.setViewVisibility( R.id.progress, View.GONE );

                compactView.setViewVisibility( R.id.textChange, View.VISIBLE );
                expandedView.setViewVisibility( R.id.textChange, View.VISIBLE );

                compactView.setViewVisibility( R.id.refresh, View.VISIBLE );
                expandedView.setViewVisibility( R.id.refresh, View.VISIBLE );

            } catch ( Exception e ) {
                AppLogger.printException( e );
            }
        }
    }

    /**
     * Fills in a loaded story: rebuilds click intents, leaves the loading state, sets the title on
     * both views, toggles the video badge and re-posts. If no template exists yet, the update is
     * only logged and dropped, even though setContentDelayed has already stored the story fields.
     */
    private void updateContent( final String title, final int displayIndex, final boolean videoIconRequired ) {
        AppLogger.debug( "Flash", "updateContent : isTemplateThere " + ( compactView != null ) + " title: " + title );
        if ( compactView != null ) {
            try {
                setClickIntents( displayIndex );
                hideProgress( displayIndex );
                compactView.setTextViewText( R.id.title, title );
                expandedView.setTextViewText( R.id.title, title );
                if ( videoIconRequired ) {
                    compactView.setViewVisibility( R.id.video_icon, View.VISIBLE );
                    expandedView.setViewVisibility( R.id.video_icon, View.VISIBLE );
                } else {
                    compactView.setViewVisibility( R.id.video_icon, View.GONE );
                    expandedView.setViewVisibility( R.id.video_icon, View.GONE );
                }
                notificationManager.notify( NOTIFICATION_ID, notification );
            } catch ( Exception e ) {
                AppLogger.printException( e );
                AppLogger.debug( "Flash", "updateContent exception: isTemplateThere " + ( compactView != null ) + " title: " + title );
            }
        } else {
            AppLogger.debug( "Flash", "updateContent null: isTemplateThere " + ( compactView != null ) + " title: " + title );
        }
    }

    /**
     * Below O this returns at once, so no channels are created and no foreground start happens. On
     * O and later it creates the high-importance flash channel and the low-importance sticky
     * channel, both public on the lock screen. It then starts the foreground notification with an
     * empty message, so the text comes from the fallback passed to firstNonEmpty.
     */
    private void createChannels() {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) return;
        final NotificationChannel channel = new NotificationChannel( flashChannelId,
                "Flash News", NotificationManager.IMPORTANCE_HIGH );
        channel.setLockscreenVisibility( Notification.VISIBILITY_PUBLIC );
        channel.setGroup( NOTIFICATION_GROUP_KEY + STICKY_SUFFIX );

        NotificationChannel stickyChannel = new NotificationChannel( stickyChannelId,
                "Sticky News", NotificationManager.IMPORTANCE_LOW );
        stickyChannel.setLockscreenVisibility( Notification.VISIBILITY_PUBLIC );
        stickyChannel.setGroup( NOTIFICATION_GROUP_KEY + STICKY_SUFFIX );

        notificationManager.createNotificationChannels( Arrays.asList( channel, stickyChannel ) );
        startForegroundNotification( "" );
    }

    /**
     * Launcher intent used as the notification's own content intent, with request code 0. Returns
     * null on failure, and the builder then gets a null content intent.
     */
    private PendingIntent getLaunchPendingIntent() {
        try {
            final Intent notificationIntent = NotificationHelper.newDeeplinkIntent( service );
            notificationIntent.setAction( Intent.ACTION_MAIN );
            notificationIntent.addCategory( Intent.CATEGORY_LAUNCHER );
            return PendingIntent.getActivity( service.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        } catch ( Exception e ) {
            AppLogger.printException( e );
        }
        return null;
    }

    private static void log( String msg ) {
        AppLogger.debug( "FlashNews_H", msg );
    }

    /**
     * Applies localized button labels 500 ms later on the main thread.
     */
    public void refreshDelayed( final LocalizedStrings strings ) {
        mainHandler.postDelayed( () -> refreshNotification( strings ), 500 );
    }

    /**
     * Null strings are ignored. OutOfMemoryError is caught along with exceptions, and the
     * notification is re-posted only once one has been built.
     */
    private void refreshNotification( LocalizedStrings localizedStrings ) {
        if ( localizedStrings == null ) {
            return;
        }
        try {
            updateButtonTexts( localizedStrings );
            if ( notification != null && notificationManager != null )
                notificationManager.notify( NOTIFICATION_ID, notification );
        } catch ( Exception | OutOfMemoryError e ) {
            AppLogger.printThrowable( e );
        }
    }

    /**
     * Labels fall back to Change, Dismiss and Settings when the localized value is empty or
     * missing. The dismiss and settings labels exist only on the expanded layout.
     */
    private void updateButtonTexts( LocalizedStrings strings ) {
        if ( strings == null ) return;
        try {
            if ( compactView != null ) {
                compactView.setTextViewText( R.id.textChange, ContentUtils.firstNonEmpty( strings.getNextStory(), "Change" ) );
                expandedView.setTextViewText( R.id.textChange, ContentUtils.firstNonEmpty( strings.getNextStory(), "Change" ) );

                expandedView.setTextViewText( R.id.dismiss_text, ContentUtils.firstNonEmpty( strings.getFlashTextDismiss(), "Dismiss" ) );
                expandedView.setTextViewText( R.id.settings_text, ContentUtils.firstNonEmpty( strings.getSettingsTitle(), "Settings" ) );
            }


        } catch ( Exception e ) {
            AppLogger.printException( e );
        }
    }

    /**
     * Runs only on O and later. Posts the foreground start to the main thread, re-issuing the
     * id-1010 notification with message as its text.
     */
    void attachNotificationForOreo( final String message ) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            mainHandler.post( () -> {
                startForegroundSafely( message );
            } );
        }
    }

    /**
     * flag selects the action: 1 (refresh) and 2 (dismiss) target FlashNewsService, while 3
     * (content) and 4 (settings) open an activity. Any other value returns null, which clears that
     * button's click. flag is also the request code, so the four PendingIntents stay apart, and
     * FLAG_UPDATE_CURRENT makes a rebuild replace the extras of an earlier intent with the same
     * code.
     */
    private PendingIntent createActionIntent( int flag, int currentDisplayIndex ) {
        switch ( flag ) {
            case 1://refresh
                final Intent refreshIntent = new Intent( service, FlashNewsService.class );
                // The refresh command carries the current story fields along with it.
                refreshIntent.putExtra( "flash_news_command_key", 1 );
                refreshIntent.putExtra( "do_not_send_ga", false );
                refreshIntent.putExtra( "isForceRefresh", true );
                refreshIntent.putExtra( "flash_news_type", isVideo );
                refreshIntent.putExtra( "deepLink", deepLink );
                refreshIntent.putExtra( "message", message );
                refreshIntent.putExtra( "flash_news_ga_label", gaLabel );

                // -1 means no index is known, as in buildNotification, so the extra is omitted.
                if ( currentDisplayIndex != -1 ) {
                    refreshIntent.putExtra( "flash_news_current_display_index", currentDisplayIndex );
                }
                return PendingIntent.getService( service, flag, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            case 2://dismiss
                final Intent dismissIntent = new Intent( service, FlashNewsService.class );
                dismissIntent.putExtra( "flash_news_command_key", 2 );
                dismissIntent.putExtra( "do_not_send_ga", false );
                dismissIntent.putExtra( "isForceRefresh", true );
                dismissIntent.putExtra( "flash_news_ga_label", gaLabel );
                return PendingIntent.getService( service, flag, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            case 3: //content
                final Intent contentIntent = NotificationHelper.newDeeplinkIntent( service );
                contentIntent.addCategory( Intent.CATEGORY_LAUNCHER );
                if ( !TextUtils.isEmpty( this.deepLink ) ) {
                    contentIntent.putExtra( "deepLink", this.deepLink );
                }
                if ( !TextUtils.isEmpty( message ) ) {
                    contentIntent.putExtra( "message", message );
                }
                if ( !TextUtils.isEmpty( gaLabel ) ) {
                    contentIntent.putExtra( "flash_news_ga_label", gaLabel );
                }
                contentIntent.putExtra( "sectionname", "FlashNews" );
                contentIntent.putExtra( "isStickyNotification", true );
                contentIntent.putExtra( "do_not_send_ga", false );
                // A time-based action makes each content intent distinct under Intent equality.
                // Each rebuild therefore creates a new PendingIntent rather than updating the
                // previous one's extras.
                contentIntent.setAction( Long.toString( System.currentTimeMillis() ) );
                if ( currentDisplayIndex != -1 ) {
                    contentIntent.putExtra( "flash_news_current_display_index", currentDisplayIndex );
                }
                return PendingIntent.getActivity( service.getApplicationContext(), flag, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT );
            case 4: //Settings
                final Intent settingsIntent = NotificationHelper.newDeeplinkIntent( service );
                settingsIntent.setAction( Intent.ACTION_MAIN );
                settingsIntent.addCategory( Intent.CATEGORY_LAUNCHER );
                // Settings opens an alert deep link built by DeeplinkUrls.buildAlertUrl and marks
                // the launch as coming from the sticky notification.
                settingsIntent.putExtra( "deepLink", DeeplinkUrls.buildAlertUrl( service, "mn", 0 ) );
                settingsIntent.putExtra( "stickyNotificationSetting", true );
                settingsIntent.putExtra( "do_not_send_ga", false );

                return PendingIntent.getActivity( service.getApplicationContext(), flag, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        }
        return null;
    }

    /**
     * Also schedules the localized labels from MasterFeedManager.getFeedState for 500 ms later.
     * That delayed step reads the fields, not these parameters, and both callers assign the fields
     * before calling here. Refresh and app icons go on both layouts; settings and cancel icons go
     * only on the expanded one, which alone has those buttons.
     */
    private void bindImages( RemoteViews compactView, RemoteViews expandedView ) {
        try {
            refreshDelayed( MasterFeedManager.getFeedState( service ) );
            Bitmap image = BitmapFactory.decodeResource( service.getResources(), R.drawable.ic_action_refresh );
            expandedView.setImageViewBitmap( R.id.refresh, image );
            compactView.setImageViewBitmap( R.id.refresh, image );

            image = BitmapFactory.decodeResource( service.getResources(), R.drawable.app_icon );
            expandedView.setImageViewBitmap( R.id.image_data, image );
            compactView.setImageViewBitmap( R.id.image_data, image );

            image = BitmapFactory.decodeResource( service.getResources(), R.drawable.ic_action_settings );
            expandedView.setImageViewBitmap( R.id.settings_icon, image );

            image = BitmapFactory.decodeResource( service.getResources(), R.drawable.ic_action_cancel );
            expandedView.setImageViewBitmap( R.id.cancel_icon, image );

            compactView.setImageViewResource( R.id.video_icon, R.drawable.np_sticky_icon );
            expandedView.setImageViewResource( R.id.video_icon, R.drawable.np_sticky_icon );
        } catch ( Exception e ) {
            AppLogger.printException( e );
        }
    }

    /**
     * The compact view gets only the refresh and content clicks, while the expanded view gets all
     * four actions. Each call builds fresh PendingIntents from the stored story fields.
     */
    private void setClickIntents( int currentDisplayIndex ) {
        try {
            if ( compactView != null ) {
                compactView.setOnClickPendingIntent( R.id.refresh, createActionIntent( 1, currentDisplayIndex ) );
                compactView.setOnClickPendingIntent( R.id.content_parent, createActionIntent( 3, currentDisplayIndex ) );

                //Expanded
                expandedView.setOnClickPendingIntent( R.id.refresh, createActionIntent( 1, currentDisplayIndex ) );
                expandedView.setOnClickPendingIntent( R.id.content_parent, createActionIntent( 3, currentDisplayIndex ) );
                expandedView.setOnClickPendingIntent( R.id.dismiss, createActionIntent( 2, currentDisplayIndex ) );
                expandedView.setOnClickPendingIntent( R.id.settings, createActionIntent( 4, currentDisplayIndex ) );
            }
        } catch ( Exception e ) {
            AppLogger.printException( e );
        }
    }

    /**
     * Types 4, 17 and 25 are treated as video and show the badge. getTitle() must be non-null,
     * since toString() is called on it.
     */
    public void displayNewsItem( FeedItem newsItem, String deeplink, int currentDisplayIndex ) {
        final String titleGA = service.buildCardTitle( newsItem );
        final boolean isVideo = newsItem.getType() == 4 || newsItem.getType() == 17 || ( newsItem.getType() == 25 );
        setContentDelayed( newsItem.getTitle().toString(), deeplink, currentDisplayIndex, isVideo, titleGA );
    }

    /**
     * Stores the story fields at once, so any intent built in between uses them. It then applies
     * the views 500 ms later on the main thread.
     */
    private void setContentDelayed( String title, String deeplink, int currentDisplayIndex, boolean videorequired, String titleGA ) {

        message = title;
        deepLink = deeplink;
        gaLabel = titleGA;
        isVideo = videorequired;
        mainHandler.postDelayed( () -> updateContent( title, currentDisplayIndex, videorequired ), 500 );
    }


    /**
     * Posts a plain ongoing notification on the sticky channel and makes the service foreground
     * under id 1010, separate from the flash card's 1005. The text falls back to the wait message
     * when message is empty. Called from createChannels during construction and from
     * attachNotificationForOreo.
     */
    void startForegroundNotification( final String message ) {
        try {
            String text = ContentUtils.firstNonEmpty( message, "Please wait while the content is fetched" );
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( service, stickyChannelId )
                    .setSmallIcon( R.drawable.icon_statusbar )
                    .setPriority( NotificationCompat.PRIORITY_MAX )
                    .setContentTitle( service.getString( R.string.app_name ) )
                    .setContentText( text )
                    .setGroup( NOTIFICATION_GROUP_KEY + STICKY_SUFFIX )
                    .setDefaults( NotificationCompat.DEFAULT_LIGHTS )
                    .setOnlyAlertOnce( true )
                    .setOngoing( true );
            int mNotificationId = 1010;
            service.startForeground( mNotificationId, mBuilder.build() );
            log( "attachNotificationForOreo" );
        } catch ( Exception e ) {
            AppLogger.printException( e );
        }
    }

    public void buildNotificationDelayed() {
        mainHandler.postDelayed( this::buildNotification, 500 );
    }

    /**
     * Unlike buildNotification, always creates fresh views regardless of API level, and posts
     * immediately rather than through the handler. The card starts in the loading state, with
     * progress shown and refresh hidden, but click intents stay attached; only a later
     * updateContent, through hideProgress, leaves that state.
     */
    public void showNotification( String message, String deepLink, int currentDisplayIndex, boolean videoRequired, String titleGA ) {
        try {
            this.message = message;
            this.deepLink = deepLink;
            gaLabel = titleGA;
            isVideo = videoRequired;

            boolean isNotificationCompatible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            compactView = new RemoteViews( service.getPackageName(), R.layout.notification_template_flash_news );
            expandedView = new RemoteViews( service.getPackageName(), R.layout.notification_template_flash_news_expanded );
            bindImages( compactView, expandedView );

            setClickIntents( currentDisplayIndex );
            compactView.setTextViewText( R.id.title, message );
            expandedView.setTextViewText( R.id.title, message );
            if ( videoRequired ) {
                compactView.setViewVisibility( R.id.video_icon, View.VISIBLE );
                expandedView.setViewVisibility( R.id.video_icon, View.VISIBLE );
            } else {
                compactView.setViewVisibility( R.id.video_icon, View.GONE );
                expandedView.setViewVisibility( R.id.video_icon, View.GONE );
            }
            compactView.setViewVisibility( R.id.progress, View.VISIBLE );
            expandedView.setViewVisibility( R.id.progress, View.VISIBLE );

            // INVISIBLE rather than GONE keeps the textChange space reserved while loading,
            // matching showProgress.
            compactView.setViewVisibility( R.id.textChange, View.INVISIBLE );
            expandedView.setViewVisibility( R.id.textChange, View.INVISIBLE );

            compactView.setViewVisibility( R.id.refresh, View.GONE );
            expandedView.setViewVisibility( R.id.refresh, View.GONE );

            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( service, flashChannelId )
                    .setSmallIcon( R.drawable.icon_statusbar )
                    .setContentIntent( getLaunchPendingIntent() )
                    .setPriority( NotificationCompat.PRIORITY_MAX )
                    .setCustomContentView( compactView )
                    .setCustomBigContentView( expandedView )
                    .setGroup( NOTIFICATION_GROUP_KEY + STICKY_SUFFIX )
                    .setDefaults( NotificationCompat.DEFAULT_LIGHTS )
                    .setOnlyAlertOnce( true )
                    .setOngoing( !isNotificationCompatible );
            // Marked ongoing only below O, matching buildNotification; the built notification is
            // kept so later updates can re-post it.
            notification = mBuilder.build();
            if ( notificationManager != null )
                notificationManager.notify( NOTIFICATION_ID, notification );
        } catch ( Exception e ) {
            AppLogger.debug( "Flash", "buildNotification falied: " );
            AppLogger.printException( e );
        }
    }

    public void onNewsListLoaded( List<?> itemsSet, int index ) {
    }
}
