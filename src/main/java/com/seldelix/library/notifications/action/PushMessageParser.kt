/*
 * Inverse of the JSON written into push intents, with every failure collapsed into null.
 */
package com.seldelix.library.notifications.action

import app.push.PushMessage
import com.google.gson.Gson

/**
 * Reads back the "message" extra written by PushIntentFactory; null when absent or unreadable.
 */
class PushMessageParser {

    fun parse(message: String?): PushMessage? {
        if (message.isNullOrEmpty()) return null
        return try {
            // Malformed JSON makes Gson throw, which is caught below; the JSON literal null also
            // yields null.
            Gson().fromJson(message, PushMessage::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
