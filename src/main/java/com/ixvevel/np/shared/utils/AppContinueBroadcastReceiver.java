/*
 * Posts a one-time notification inviting the user back into the app when a matching broadcast
 * arrives and no languages are selected. onReceive checks the action and a stored flag.
 * showNotification builds the notification with a launch PendingIntent from buildContentIntent,
 * posts it, and then stores the flag in shared preferences so later broadcasts post nothing.
 */
package com.ixvevel.np.shared.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.ixvevel.np.core.base.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.seldeLix.SeldeLixManager;
import com.ixvevel.np.shared.ui.PrefsHelper;
import com.ixvevel.np.shared.ui.activity.MainActivity;

public class AppContinueBroadcastReceiver extends BroadcastReceiver {

    /**
     * A null context counts as already shown, so onReceive posts nothing.
     */
    private boolean isNotificationShown(Context context) {
        if (context == null)
            return true;
        SharedPreferences preferences = PrefsHelper.getPrefs(context);
        return preferences.getBoolean("appContNoti", false);
    }

    /**
     * Uses the package's launcher intent, falls back to MainActivity, and tags the intent with a
     * source extra. Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one
     * PendingIntent and replaces its extras.
     */
    private PendingIntent buildContentIntent(Context context) {

        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().
                getLaunchIntentForPackage(packageName);

        if (launchIntent == null) {
            launchIntent = new Intent(context, MainActivity.class);
        }

        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.putExtra("notification_source", "app_continue_notification");

        return PendingIntent.getActivity(context.getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void markNotificationShown(Context context) {
        if (context == null)
            return;
        PrefsHelper.getPrefs(context).edit().putBoolean("appContNoti", true).apply();
    }

    private void showNotification(Context context) {
        if (context == null)
            return;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Failures while building or posting are logged and swallowed, so onReceive returns
        // normally.
        try {
            AppLogger.logMessage("NotificationType: non-stack, Title: Welcome to NewsPoint , Module: UserOnWifiNotificationHelper, Languages:" + AppUtils.getSelectedLanguageNames(context) + ", Category: App generated");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                    SeldeLixManager.channelId)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getResources().getString(R.string.app_continue_notification_message)).setBigContentTitle(context.getResources().getString(R.string.app_name)))
                    .setSmallIcon(R.drawable.icon_statusbar)
                    .setContentIntent(buildContentIntent(context))
                    .setContentText(context.getResources().getString(R.string.app_continue_notification_message))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setWhen(System.currentTimeMillis());

            // The id is fixed at 1007, so a second post would replace the shown notification
            // rather than add one.
            if (notificationManager != null) {
                notificationManager.notify(1007, builder.build());
            }
        } catch (Exception e) {
            com.ixvevel.np.nplogger.AppLogger.printException(e);
        }

        // Runs after the try block, so the flag is set even when posting failed or no
        // NotificationManager was available, and the notification is then never tried again.
        markNotificationShown(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The action comparison ignores case.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.ixvevel.calvebex.ACTION_APP_CONTINUE_NOTIFICATION")) {
                // Show the notification once, and only while no languages are selected
                boolean isNotificationShown = isNotificationShown(context);

                if (!isNotificationShown && AppUtils.getSelectedLangs(context, null) == null)
                    showNotification(context);
            }
        }
    }
}
