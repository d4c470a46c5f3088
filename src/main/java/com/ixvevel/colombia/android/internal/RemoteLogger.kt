/*
 * Receives the throwables that Log.internal forwards once a logger is set.
 */
package com.ixvevel.colombia.android.internal

interface RemoteLogger {
    fun logException(e: Throwable)
}
