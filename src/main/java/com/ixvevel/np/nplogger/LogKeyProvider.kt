/*
 * Picks a logger key string for the running app by mapping the integer resource app_id to a
 * LogServer value, and then mapping that value to its key.
 */
package com.ixvevel.np.nplogger

import android.content.Context
import com.ixvevel.np.shared.R

/**
 * Resolves the logger API key based on the current app integer resource ([R.integer.app_id]).
 */
object LogKeyProvider {
    private fun resolveAppId(context: Context): LogServer{
        val appId = context.resources.getInteger(R.integer.app_id)
        // Each listed id maps to one server, so 301 gives MT. Any other id falls back to NBT, the
        // same result as 201.
        return when(appId){
            201 -> LogServer.NBT
            301 -> LogServer.MT
            401 -> LogServer.EIS
            501 -> LogServer.VK
            601 -> LogServer.IAG
            701 -> LogServer.MLY
            801 -> LogServer.TML
            901-> LogServer.TLG
            else -> LogServer.NBT
        }
    }


    fun getLoggerKey(context: Context): String {
        // The when covers every LogServer constant, so it needs no else branch and every server
        // gets a key.
        return when (resolveAppId(context)) {
            LogServer.MT -> "YOUR_MT_LOGGER_KEY"
            LogServer.NBT -> "YOUR_NBT_LOGGER_KEY"
            LogServer.EIS -> "YOUR_EIS_LOGGER_KEY"
            LogServer.VK -> "YOUR_VK_LOGGER_KEY"
            LogServer.IAG -> "YOUR_IAG_LOGGER_KEY"
            LogServer.MLY -> "YOUR_MLY_LOGGER_KEY"
            LogServer.TML -> "YOUR_TML_LOGGER_KEY"
            LogServer.TLG -> "YOUR_TLG_LOGGER_KEY"
        }
    }
}
