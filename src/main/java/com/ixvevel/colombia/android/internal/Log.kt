/*
 * Level-gated logging over android.util.Log, with an optional RemoteLogger that receives
 * throwables. A single process-wide level, set through setInternalLogLevel, decides what is
 * printed. Until a level is set nothing is printed, because NOT_SET and NONE both have value 0.
 */
package com.ixvevel.colombia.android.internal

object Log {

    enum class INTERNAL_LOG_LEVEL(val value: Int) {
        NOT_SET(0),
        NONE(0),
        DEBUG(1),
        INTERNAL(2)
    }

    private var remoteLogger: RemoteLogger? = null
    private var logLevel = INTERNAL_LOG_LEVEL.NOT_SET

    @JvmStatic
    fun internal(msg: String) {
        internal("com.ixvevel.colombia.android.internal.Log", msg)
    }

    @JvmStatic
    fun internal(tag: String?, msg: String) {

        if (logLevel.value >= INTERNAL_LOG_LEVEL.INTERNAL.value) {

            // Index 0 is this method's own frame, so index 1 is its caller, whose file and method
            // name prefix the message.
            val trace = Throwable().stackTrace[1]
            android.util.Log.v(tag, trace.fileName + ": " + trace.methodName
                    + " " + msg)
        }
    }

    @JvmStatic
    fun internal(tag: String?, msg: String, e: Throwable?) {

        if (logLevel.value >= INTERNAL_LOG_LEVEL.INTERNAL.value) {
            val trace = Throwable().stackTrace[1]
            android.util.Log.e(tag, trace.fileName + ": " + trace.methodName
                    + " " + msg, e)
        }

        // Forwarding to the remote logger does not depend on the level, so throwables passed here
        // are reported even when nothing is printed.
        if (e != null) {
            remoteLogger?.logException(e)
        }
    }

    @JvmStatic
    fun debug(tag: String?, msg: String) {

        if (logLevel.value >= INTERNAL_LOG_LEVEL.DEBUG.value) {
            android.util.Log.d(tag, msg)
        }
    }

    @JvmStatic
    fun debug(tag: String?, msg: String, e: Throwable?) {
        when(logLevel) {
            // At DEBUG the throwable is dropped; only INTERNAL passes it on, which also forwards
            // it to the remote logger.
            INTERNAL_LOG_LEVEL.DEBUG -> debug(tag, msg)
            // In case of log level INTERNAL show internal with throwable
            INTERNAL_LOG_LEVEL.INTERNAL -> internal(tag, msg, e)
            else -> {} //Do nothing when log level is set to NONE or not set or otherwise
        }

    }

    @JvmStatic
    fun setInternalLogLevel(ill: INTERNAL_LOG_LEVEL) {
        logLevel = ill
    }

    @JvmStatic
    fun setRemoteLogger(remoteLogger: RemoteLogger?) {
        this.remoteLogger = remoteLogger
    }
}
