/*
 * Logging helpers. The Logger extension writes at the receiver's level only while
 * AndBeyondMedia.logEnabled is set. The two log functions write at info level under
 * AndBeyondMedia.specialTag only when that tag is non-empty.
 */
package com.melnoto.andbeyondmedia.sdk

import android.util.Log
import android.view.View

internal fun Logger.log(tag: String = "Ads", msg: String) {
    if(AndBeyondMedia.logEnabled){
        when(this){
            Logger.INFO -> {
                Log.i(tag, msg)
            }
            Logger.DEBUG -> {
                Log.d(tag, msg)
            }
            Logger.ERROR -> {
                Log.e(tag, msg)
            }
        }
    }
}

/**
 * The lambda runs only when the tag is set, so building the message costs nothing otherwise. Any
 * throw from it or from Log is caught and printed.
 */
fun log(getMessage: () -> String) {
    if (AndBeyondMedia.specialTag.isNullOrEmpty().not()) {
        try {
            Log.i(AndBeyondMedia.specialTag, getMessage())
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

fun log(view: View?, getMessage: () -> String) {
    if (AndBeyondMedia.specialTag.isNullOrEmpty().not()) {
        try {
            Log.i(
                AndBeyondMedia.specialTag,
                String.format("%d-%s", view?.id ?: -1, getMessage())
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
