/*
 * Decides whether to post a local notification whose text comes from the feed config's
 * translation, then posts it. Construction starts the master feed load at once. The loaded config
 * gates display by an enable flag, a per-day display cap, days since the stored last open time,
 * and a click silence rule, each read from shared preferences. When every gate passes, the text is
 * stored in contentId and showNotification posts the notification and updates the daily display
 * counter. The Callback fires when the flow ends, and release detaches the service and listener so
 * later feed results do nothing.
 */
package com.ixvevel.np.shared.notification2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.android.volley.VolleyError;
import com.ixvevel.np.data.model.config.AppConfig;
import com.ixvevel.np.data.model.config.PubSpecificConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.MasterFeedManager;
import com.ixvevel.np.shared.application.NewsApplication;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.rootfeed.AdConfigListener;
import com.ixvevel.np.shared.push.receiver.OnWifiNetworkNotificationClickReceiver;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserOnWifiNotificationHelper {

    /**
     * Set to null by release, so every completion path checks it before calling onComplete.
     */
    private Callback listener;
    private Service service;
    /**
     * Body text of the notification, filled from the feed translation just before showNotification
     * runs.
     */
    private String contentId;



    public interface Callback {
        void onComplete();
    }

    public UserOnWifiNotificationHelper(Callback listener, Service service){
        this.listener = listener;
        this.service = service;
        // The feed load starts here, so no further call is needed to get onComplete.
        fetchNotificationConfig();
    }

    /**
     * Requires contentId to be set, and returns without onComplete when the service is null. It
     * skips posting outside the stored push time window or when persona is disabled. Whenever the
     * service is attached, it still updates the display counter and then signals onComplete.
     */
    private void showNotification(Context context) {
        if(service==null)return;
        final NewsApplication newsApplication = ((NewsApplication) service.getApplication());
        String startTime= PrefsHelper.getString(context,"pushStartTime",null);
        String endTime= PrefsHelper.getString(context,"pushEndTime",null);
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("HH:mm");
        String date= simpleDateFormat.format(now);
        // Posting is allowed when either window bound is missing from preferences. Any exception
        // while evaluating the window blocks the post.
        boolean alreadyOnStartTime = true;
        if(startTime!=null && endTime!=null) {
            try {
                alreadyOnStartTime = AppUtils.isTimeInWindow( startTime,endTime, date);
            } catch (ParseException e) {
                AppLogger.error("UserOnWifiNotificationHelper", e.toString());
                alreadyOnStartTime = false;
            }catch (Exception e){
                AppLogger.error("UserOnWifiNotificationHelper", e.toString());
                alreadyOnStartTime = false;
            }
        }
        try {
            if (service != null) {
                if (newsApplication.isPersonaEnabled() && alreadyOnStartTime) {
                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The same id is used on every post, so a new notification replaces one still
                    // shown instead of stacking.
                    final int notificationId = 1006;
                    int smallIconId = R.drawable.icon_statusbar;
                    String applicationName = service.getResources().getString(R.string.app_name);
                    com.ixvevel.np.core.base.AppLogger.logMessage("NotificationType: non-stack, Title: App Update , Module: App Update"+", Languages:"+ AppUtils.getSelectedLanguageNames(context)+", Category: App generated" );
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.app_icon);
                    // A null intent means the service was detached, and then nothing is posted.
                    PendingIntent pi = createPendingIntent();
                    if (pi != null) {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                                SeldeLixManager.channelId);
                        builder.setContentIntent(pi);
                        builder.setStyle(
                                new NotificationCompat.BigTextStyle().bigText(contentId).setBigContentTitle(applicationName))
                                .setSmallIcon(smallIconId).setContentIntent(pi)
                                .setContentText(contentId)
                                .setContentTitle(applicationName).setAutoCancel(true).setLargeIcon(bitmap)
                                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                                .setWhen(System.currentTimeMillis());
                        Notification n = builder.build();


                        if (nm != null) {
                            nm.notify(notificationId, n);
                        }
                    }
                    //counts logic
                }
                // The counter is per day. If AppUtils.daysBetween reports a positive day
                // difference since the last display, the counter restarts. For example, a stored
                // count of 4 from yesterday becomes 1 now, while a second display today turns 1
                // into 2.
                int count = PrefsHelper.getInt(service, "user_on_wifi_notification_display_count" ,0);
                long lastDisplayTime = PrefsHelper.getPreferences(service).getLong("userLastOnWifiNotificationDisplay",0);

                int dayDiff = AppUtils.daysBetween(System.currentTimeMillis(),lastDisplayTime);
                if(dayDiff>0){
                    count=0;
                }
                count++;
                PrefsHelper.getPreferences(service).edit().putInt("user_on_wifi_notification_display_count",count).apply();
                PrefsHelper.getPreferences(service).edit().putLong("userLastOnWifiNotificationDisplay",System.currentTimeMillis()).apply();
            }
        }catch (Exception e){
            AppLogger.error("UserOnWifiNotificationHelper", "Issue in displaying notification "+e.toString());
        }
        if (listener != null) {
            listener.onComplete();
        }
    }
    /**
     * Broadcasts to the click receiver. The fixed request code with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent across posts.
     */
    private PendingIntent createPendingIntent(){
        if(service != null) {
            Intent intent = new Intent(service, OnWifiNetworkNotificationClickReceiver.class);
            int requestCode = 1006;
            return PendingIntent.getBroadcast(service, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return null;
    }


    /**
     * An interval of 0 passes unconditionally. Otherwise the check needs at least interval days
     * since the stored last open time, which reads as 0 when unset.
     */
    private boolean isOpenIntervalElapsed(int interval) {
        if(service==null)return false;
        long lasttime = PrefsHelper.getPreferences(service).getLong("userLastOpentime",0);
        int dayDiff = AppUtils.daysBetween(System.currentTimeMillis(),lasttime);
        return interval==0 || dayDiff>=interval;
    }

    /**
     * Display is allowed within interval days of the last click. After that, a silent period of
     * silientinterval days blocks it and then allows it again, and 0 skips the silence. Example
     * with interval 3 and silientinterval 2: a day difference of 1 passes, 4 is blocked and 5
     * passes.
     */
    private boolean isClickIntervalElapsed(int interval,int silientinterval) {
        if(service==null)return false;
        long lastClick = PrefsHelper.getPreferences(service).getLong("userLastOnWifiNotificationClick",0);
        int dayDiff = AppUtils.daysBetween(System.currentTimeMillis(),lastClick);
        if(dayDiff>=interval){
            AppLogger.error("UserOnWifiNotificationHelper"," noClickSilentDaysCheck make Silent ");
            return dayDiff>=interval + silientinterval || silientinterval==0;
        }else{
            AppLogger.error("UserOnWifiNotificationHelper","noClickSilentDaysCheck display notifciation");
            return true;
        }
    }

    /**
     * A cap of 0 means no cap. The count is compared with <=, so with a cap of 3 a stored count of
     * 3 still passes.
     */
    private boolean isDisplayCountBelow(int maxDisplayCount) {
        if(service==null)return false;
        int count = PrefsHelper.getInt(service,"user_on_wifi_notification_display_count",0);
        return maxDisplayCount==0 || count<=maxDisplayCount;
    }

    /**
     * After this, fetchNotificationConfig returns at once. A pending feed result fails the gates
     * against the null service and skips the null listener.
     */
    public void release(){
        service = null;
                listener = null;
    }

    public void fetchNotificationConfig(){
        if(service==null)return;
        MasterFeedManager.getMasterManager(service).loadFeed(new AdConfigListener(){

            @Override
            public void onRootFeedError(VolleyError error) {
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onRootFeedLoaded(AppConfig appConfig) {
                PubSpecificConfig pubSpecific = appConfig.getPubSpecific();
                boolean onWifiNetworkPushEnabled = pubSpecific.getOnWifiNetworkPushEnabled();
                int onWifiNetworkNotificationCap = pubSpecific.getOnWifiNetworkNotificationCap();
                int openInterval = pubSpecific.getOnWifiNetworkNotificationNoActivityDayCount();
                int clickInterval = pubSpecific.getOnWifiNetworkNoClickSilentDays();
                int silientIntervalAfterClick = pubSpecific.getOnWifiNetworkDaysToSkip();
                // The checks short-circuit in order, so later preference reads happen only if the
                // earlier checks pass.
                if(onWifiNetworkPushEnabled
                        && isDisplayCountBelow(onWifiNetworkNotificationCap)
                        && isOpenIntervalElapsed(openInterval)
                        && isClickIntervalElapsed(clickInterval,silientIntervalAfterClick)) {
                    // This must be set before showNotification, which builds both the big text and
                    // the content text from this field.
                    contentId=appConfig.getTranslation().getLanguageOnWifiNetworkNotificationText();

                    showNotification(service);
                }else {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
            }

        });
    }


}
