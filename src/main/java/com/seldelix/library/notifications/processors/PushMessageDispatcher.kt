/*
 * Routes incoming FCM messages to per-project push components kept in a map keyed by project id.
 * registerProject must run for a project before its messages can be shown. handleRemoteMessage
 * runs parse, config lookup, opt-out check, validation, transform and the component's processPush
 * on a worker thread. The caller waits up to 10 seconds for that work. A failure at any stage
 * stops the chain, either silently or with an error log.
 */
package com.seldelix.library.notifications.processors

import com.google.firebase.messaging.RemoteMessage
import com.seldelix.entity.notifications.response.GrxPayLoadResponse
import com.seldelix.library.component.PushComponent
import com.seldelix.library.push.ConfigValidationInteractor
import com.seldelix.library.push.PayloadResponseTransformer
import com.seldelix.library.notifications.share.GrxPushConfigOptions
import app.common.OperationResult
import app.push.PushMessage
import app.log.Logger
import app.tracker.EventTracker
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class PushMessageDispatcher constructor(private val firebasePushProcessor: FirebasePushProcessor,
                                        private val pushComponentBuilder: PushComponent.PushComponentBuilder,
                                        private val configValidationInteractor: ConfigValidationInteractor,
                                        private val payloadResponseTransformer: PayloadResponseTransformer) {
    /**
     * Calling registerProject again for the same project id replaces that project's component.
     */
    val components: MutableMap<String, PushComponent> = HashMap()

    fun getConfigOptions(projectId: String): GrxPushConfigOptions? {
        return components[projectId]?.pushConfigOptions
    }

    fun updateUserProfile(token: String, trackers: List<EventTracker>) {
        firebasePushProcessor.updateProfile(token, trackers)
    }

    fun handleRemoteMessage(remoteMessage: RemoteMessage) {
        // The calling thread blocks until the work finishes or the 10-second wait ends.
        runWithTimeout {
            firebasePushProcessor
                    .parsePayload(remoteMessage)
                    .also { processPayload(it) }
        }

    }

    private fun processPayload(response: OperationResult<GrxPayLoadResponse>) {
        // A failed parse is dropped without logging.
        if (response.isSuccess) {
            // A successful result is assumed to carry a non-null value.
            val projectId = response.value!!.projectId
            getConfigOptions(projectId)?.let {
                handlePayloadWithConfig(response.value!!, it)
            } ?: logError("Push configuration not provided")
        }
    }

    private fun handlePayloadWithConfig(grxPayLoadResponse: GrxPayLoadResponse, grxPushConfigOptions: GrxPushConfigOptions) {
        // The opt-out check comes before validation, so messages for opted-out users are never
        // validated or shown.
        if (isOptedOut(grxPushConfigOptions)) return
        if (configValidationInteractor.isValid(grxPushConfigOptions)) {
            payloadResponseTransformer
                    .transform(grxPayLoadResponse, grxPushConfigOptions)
                    .also { dispatchPushMessage(it) }
        } else {
            logError("Invalid push configuration")
        }
    }

    private fun isOptedOut(grxPushConfigOptions: GrxPushConfigOptions): Boolean {
        if (grxPushConfigOptions.isUserOptOut) {
            logError("User is opted out")
            return true
        } else {
            return false
        }
    }

    private fun dispatchPushMessage(operationResult: OperationResult<PushMessage>) {
        if (operationResult.isSuccess) {
            val pushMessage = operationResult.value!!
            // The lookup uses the transformed message's projectId. A missing component or payload
            // processor means nothing is shown.
            components[pushMessage.projectId]?.payloadProcessor?.processPush(pushMessage)
        }

    }

    private fun logError(message: String) {
        Logger.error(TAG, message)
    }

    fun registerProject(projectId: String, grxPushConfigOptions: GrxPushConfigOptions) {
        // The same builder instance is reused for every project; each call sets new options on it
        // before building.
        components[projectId] = pushComponentBuilder
                .setPushConfigOptions(grxPushConfigOptions)
                .build()
    }

    /**
     * A new single-thread executor is created per call and shut down once the wait ends.
     */
    private fun runWithTimeout(runnable: Runnable) {
        val executor = Executors.newSingleThreadExecutor()
        val future = executor.submit(runnable)
        try {
            // future[...] is Kotlin's operator form of get(timeout, unit). For example, work that
            // ends at 3 s returns then; work still running at 10 s times out and is interrupted by
            // cancel(true).
            future[10000, TimeUnit.MILLISECONDS]
        } catch (e: TimeoutException) {
            logError("Application took too long to process push")
            future.cancel(true)
        } catch (e: Exception) {
            e.printStackTrace()
            logError("Failed to wait for notification")
            future.cancel(true)
        } finally {
            // shutdown does not stop a running task; it only lets the worker thread end once the
            // task stops.
            executor.shutdown()
        }
    }

    companion object {
        private const val TAG = "SeldeLixPush"
    }

}
