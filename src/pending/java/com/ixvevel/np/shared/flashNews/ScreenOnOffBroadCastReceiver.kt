package com.ixvevel.np.shared.flashNews

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.utils.AppUtils

class ScreenOnOffBroadCastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Exceptions are logged instead of being thrown out of onReceive, e.g. when starting the
        // service fails.
        try {
            // Only ACTION_USER_PRESENT is handled; other actions do nothing.
            if (intent.action == android.content.Intent.ACTION_USER_PRESENT) {
                val appContext = context.applicationContext
                // Command 3 is sent to FlashNewsService when the user unlocks the device.
                val i = Intent(appContext, FlashNewsService::class.java)
                i.putExtra("flash_news_command_key", 3)
                AppUtils.startServiceCompat(context, i)
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
        }

    }
}
