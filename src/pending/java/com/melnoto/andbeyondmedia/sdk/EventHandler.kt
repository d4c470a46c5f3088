/*
 * Uncaught-exception handler that uses the stack trace text to pick which events value from
 * storeService's config applies. When EventHelper.shouldHandle accepts that value, it passes the
 * throwable to d3_2.f and ends the process with status 0. Otherwise it forwards the exception to
 * defaultHandler, if that is non-null.
 */
package com.melnoto.andbeyondmedia.sdk

import io.sentry.d3_2

internal class EventHandler(private val storeService: StoreService, private val defaultHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        // Checks run in order: traces mentioning the SDK package use events.self, then traces
        // mentioning OutOfMemoryError use events.oom, then all others use events.other. A missing
        // config gives 100, 100 and 0.
        if(exception.stackTraceToString().contains("com.melnoto.andbeyondmedia", ignoreCase = true)
            && EventHelper.shouldHandle(storeService.getConfig()?.events?.self ?: 100)){
            d3_2.f(exception)
            System.exit(0)
        } else if (exception.stackTraceToString().contains("OutOfMemoryError", ignoreCase = true) &&
                    EventHelper.shouldHandle(storeService.getConfig()?.events?.oom ?: 100)) {
            d3_2.f(exception)
            System.exit(0)
        } else if (EventHelper.shouldHandle(storeService.getConfig()?.events?.other ?: 0)){
            d3_2.f(exception)
            System.exit(0)
        }else {
            // Reached only when the matching check declines; with a null defaultHandler the
            // exception is dropped.
            defaultHandler?.uncaughtException(thread, exception)
        }
    }
}
