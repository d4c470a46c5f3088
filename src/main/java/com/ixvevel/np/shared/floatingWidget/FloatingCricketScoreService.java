/*
 * Runs a foreground service that keeps three overlay windows in step with live match updates: a
 * small draggable score bubble, a full-screen score card and a remove target. onCreate creates the
 * notification channel and goes foreground. onStartCommand adds the windows once and registers
 * with LiveNotificationManager, whose onMatchInfoChanged callback pushes each update to both views
 * and to the notification text. The touch listener shares the position fields and screen size kept
 * here and calls setExpanded and stopService. Clicks on the card switch back to the bubble and may
 * open a deeplink stored on the tapped view, and onDestroy unregisters and removes every window.
 */
package com.ixvevel.np.shared.floatingWidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.core.di.ActivityRouter;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.notification.live.LiveMatchInfo;
import com.ixvevel.np.shared.notification.live.LiveNotificationManager;
import com.ixvevel.np.shared.ui.activity.DeeplinkTransitionActivity;
import com.ixvevel.np.shared.utils.AnalyticsTracker;

public class FloatingCricketScoreService extends Service implements View.OnClickListener, LiveNotificationManager.Listener {

    private final int notificationId = 700;
    private String channelId;
    /**
     * Holds the text last posted in the notification, which updateNotificationText compares
     * against to skip repeats.
     */
    private String scoreText;
    private BigScoreView bigView;
    SmallScoreView smallView;
    RemoveDropView removeView;
    WindowManager windowManager;

    /**
     * Filled by initWindowManager and read again on configuration changes. The touch listener uses
     * it both to clamp the bubble and to place the drop area.
     */
    final Point screenSize = new Point();
    /**
     * These fields hold the raw touch point and window position captured on ACTION_DOWN. Each move
     * adds the finger's offset from the touch point to the window's start position.
     */
    int touchDownX;
    int touchDownY;
    int viewStartX;
    int viewStartY;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        // Passing forceUpdate as true makes this first post a startForeground call, so the service
        // is in the foreground from creation.
        updateNotificationText("Live Sports Score", true);
    }

    @Override
    public void onDestroy() {
        removeAllViews();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Repeated starts all reach startWidget, which returns at once once the small view exists.
        // START_STICKY asks the system to recreate the service if it is killed.
        startWidget();
        return START_STICKY;
    }

    private void startWidget() {
        if (smallView != null) {
            return;
        }
        initWindowManager();
        setupViews();
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getSize(screenSize);
    }

    /**
     * setExpanded(true) shows the bubble and hides the card. The listener is registered only after
     * all three views exist, because onMatchInfoChanged writes into them.
     */
    private void setupViews() {
        addRemoveView();
        addSmallView();
        addBigView();
        setExpanded(true);

        registerListener();
    }

    private void setupTouchListener() {
        View defaultView = smallView.findViewById(R.id.defaultRootContainer);
        // The touch listener is attached to the inner root container, but it moves the whole
        // smallView window.
        defaultView.setOnTouchListener(new FloatingCricketScoreService$TouchListener(this));
    }

    private void addSmallView() {
        smallView = new SmallScoreView(this);
        smallView.showLoading();
        smallView.setVisibility(View.VISIBLE);

        final WindowManager.LayoutParams params = createWindowParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // The bubble starts at the left edge, 150 px from the top.
        params.y = 150;

        windowManager.addView(smallView, params);
        setupTouchListener();
    }

    private void setBigViewClickListeners() {
        bigView.setOnClickListener(this);
        bigView.findViewById(R.id.expandRootContainer).setOnClickListener(this);
        bigView.findViewById(R.id.scoreDataView).setOnClickListener(this);
        bigView.findViewById(R.id.statDetailText).setOnClickListener(this);
    }

    private void addBigView() {
        bigView = new BigScoreView(this);
        bigView.showLoadingState();
        // The card starts hidden and sized to the whole screen. FLAG_NOT_FOCUSABLE keeps key input
        // with the windows behind it.
        bigView.setVisibility(View.GONE);

        final WindowManager.LayoutParams params = createFullScreenParams();
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;

        windowManager.addView(bigView, params);
        setBigViewClickListeners();
    }

    private void addRemoveView() {
        removeView = new RemoveDropView(this);
        removeView.setVisibility(View.GONE);

        final WindowManager.LayoutParams params = createWindowParams();
        // The touch listener computes its drop area from the screen size and this view's measured
        // size, not from these offsets.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        params.x = 10;
        params.y = 150;

        windowManager.addView(removeView, params);
    }

    private void removeAllViews() {
        // Unregistering comes first so that no update arrives while the views are being removed.
        // Each removal checks for null, since the views stay null when startWidget never ran.
        unregisterListener();
        removeViewSafely(smallView);
        removeViewSafely(bigView);
        removeViewSafely(removeView);
    }

    private void removeViewSafely(View view) {
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (Exception exception) {
                AppLogger.printException(exception);
            }
        }
    }

    private WindowManager.LayoutParams createWindowParams() {
        final int type = getOverlayWindowType();
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, flags, PixelFormat.TRANSLUCENT);
    }

    private WindowManager.LayoutParams createFullScreenParams() {
        final int type = getOverlayWindowType();
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                type, flags, PixelFormat.TRANSLUCENT);
    }

    /**
     * TYPE_APPLICATION_OVERLAY is required for overlay windows from Android O onward, and older
     * releases use TYPE_PHONE.
     */
    private int getOverlayWindowType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    private NotificationCompat.Builder buildNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        // The notification is ongoing, so it cannot be swiped away, and alert-once, so each score
        // change replaces its text without alerting again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setSmallIcon(R.drawable.icon_statusbar);
        builder.setContentTitle("Pinned Live Score");
        builder.setContentText(scoreText);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setWhen(System.currentTimeMillis());
        return builder;
    }

    private void createNotificationChannel() {
        // The channel id is built from the package name. Before Android O no channel is created,
        // but the id is still passed to the builder.
        channelId = getPackageName() + "_Floating Live Score";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Floating Live Score", NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    // Only posts again when the text differs from the one last shown
    private void updateNotificationText(String notificationText, boolean forceUpdate) {
        // The comparison ignores case, and an empty old or new text always causes a post. Example:
        // a last text of "IND 120/3" and a new "ind 120/3" posts nothing, while "IND 124/3" posts.
        // Non-forced posts reuse the foreground notification's id, so they replace it.
        if (TextUtils.isEmpty(scoreText) || TextUtils.isEmpty(notificationText) ||
                !notificationText.equalsIgnoreCase(scoreText)) {
            scoreText = notificationText;
            if (forceUpdate) {
                showForegroundNotification();
            } else {
                NotificationCompat.Builder builder = buildNotification();
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.notify(notificationId, builder.build());
            }
        }
    }

    private void showForegroundNotification() {
        NotificationCompat.Builder builder = buildNotification();
        startForeground(notificationId, builder.build());
    }

    @Override
    public void onMatchInfoChanged(LiveMatchInfo info) {
        try {
            if (smallView != null) {
                smallView.setLiveCricketModel(info);
            }
            if (bigView != null) {
                bigView.setLiveCricketModel(info);
            }
            if (info != null) {
                updateNotificationText(info.getLiveText(), false);
            }
        } catch (Exception exception) {
            AppLogger.printException(exception);
        }
    }

    /**
     * Converts a 25 dp margin to pixels, rounding up. At density 2.75 that is 68.75, which becomes
     * 69 px.
     */
    final int getBottomOffsetPx() {
        final Resources resources = getApplicationContext().getResources();
        final float density = resources.getDisplayMetrics().density;
        int dp = 25;
        return (int) Math.ceil(dp * density);
    }

    final void stopService() {
        stopSelf();
    }

    /**
     * true shows the bubble and hides the card, and false hides the bubble and shows the card. The
     * bubble changes at once, while the card animates when it is attached.
     */
    final void setExpanded(boolean expand) {
        if (expand) {
            smallView.setVisibility(View.VISIBLE);
            bigView.setVisibilityWithAnimation(View.GONE);
        } else {
            smallView.setVisibility(View.GONE);
            bigView.setVisibilityWithAnimation(View.VISIBLE);
        }
    }

    private void unregisterListener() {
        try {
            LiveNotificationManager.getInstance(this).removeListener(this);
        } catch (Exception exception) {
            AppLogger.printException(exception);
        }
    }

    private void trackTap(Context context) {
        try {
            PublicationId.fromContext(context);
            AnalyticsTracker.trackEventWithCategory(context, "FloatingScore",
                    "Tap", "Details");
        } catch (Exception exception) {
            AppLogger.printException(exception);
        }
    }

    private void openDeeplink(Object obj) {
        try {
            // A tag that is not a String makes this cast throw, and the exception is logged below.
            String url = (String) obj;
            if (!TextUtils.isEmpty(url)) {
                Intent deeplink = new Intent(getApplicationContext(),
                        ActivityRouter.getInstance(getApplicationContext()).getActivityClass());
                deeplink.setAction(DeeplinkTransitionActivity.class.getName());
                // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK
                // clears any existing task before the activity starts.
                deeplink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                deeplink.setData(Uri.parse(url));
                getApplicationContext().startActivity(deeplink);
            }
        } catch (Exception exception) {
            AppLogger.printException(exception);
        }
    }

    private void registerListener() {
        LiveNotificationManager.getInstance(this).addListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the card's background or root container only returns to the bubble. A tap on
        // the score block or the stats line also logs an analytics event and opens the deeplink
        // held in that view's tag.
        if (v == bigView || id == R.id.expandRootContainer) {
            setExpanded(true);
        } else if (id == R.id.statDetailText || id == R.id.scoreDataView) {
            setExpanded(true);
            trackTap(v.getContext());
            openDeeplink(v.getTag());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the screen size is read again. In landscape, the bubble moves up when
        // its bottom plus the 25 dp margin would pass the new screen height. Both orientations end
        // by switching back to the bubble.
        updateScreenSize();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) smallView.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Keep the small widget inside the rotated screen
            if (params.y + (smallView.getHeight() + getBottomOffsetPx()) > screenSize.y) {
                params.y = screenSize.y - (smallView.getHeight() + getBottomOffsetPx());
                windowManager.updateViewLayout(smallView, params);
            }
        }
        setExpanded(true);
    }

    private void updateScreenSize() {
        windowManager.getDefaultDisplay().getSize(screenSize);
    }
}
