/*
 * Log levels; the Logger.log extension maps each one to Log.d, Log.i or Log.e.
 */
package com.melnoto.andbeyondmedia.sdk

enum class Logger {
    DEBUG,
    INFO,
    ERROR
}
