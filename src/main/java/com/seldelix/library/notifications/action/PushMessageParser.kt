package com.seldelix.library.notifications.action

import app.push.GrxPushMessage
import com.google.gson.Gson

/**
 * Reads back the "message" extra written by PushIntentFactory; null when absent or unreadable.
 */
class PushMessageParser {

    fun parse(message: String?): GrxPushMessage? {
        if (message.isNullOrEmpty()) return null
        return try {
            Gson().fromJson(message, GrxPushMessage::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
