/*
 * Decides for each incoming push whether the push library should post a notification, and supplies
 * the builder it posts. createNotification first tries to open the deep link directly and cancels
 * the push if that works. Otherwise it builds the notification with buildNotificationCompat and
 * then runs showLiveNotification, whose non-null result is the only thing that lets the builder
 * through. showLiveNotification filters live pushes by sequence id and, for other pushes, records
 * receive time, the latest push and delivery tracking. An exception caught in these helpers ends
 * in a cancelled result.
 */
package com.ixvevel.np.shared.seldeLix

import android.app.Notification
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.seldelix.gatewayimpl.push.model.NotificationResult
import com.seldelix.gatewayimpl.push.model.ResultCode
import com.seldelix.library.notifications.NotificationProvider
import app.push.PushMessage
import com.ixvevel.np.core.base.AppLogger as EventLogger
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.AdRequestHelper
import com.ixvevel.np.shared.utils.NavigationHelper
import com.ixvevel.np.shared.adcontrol.PushNotificationStore
import com.ixvevel.np.shared.notification.NotificationHelper
import com.ixvevel.np.shared.ui.PrefsHelper
import com.ixvevel.np.shared.utils.AppUtils

class PushNotificationHandler(private val context: Context) : NotificationProvider {

    override fun createNotification(grxPushMessage: PushMessage): NotificationResult {
        // Cancel the notification when the deep link could be opened directly
        if (openDeepLink(grxPushMessage.deepLink, context)) {
            // The library still takes a builder when cancelling, so an empty one on the push's
            // channel is passed.
            return NotificationResult(
                ResultCode.RESULT_CANCEL,
                NotificationCompat.Builder(context, grxPushMessage.channelId)
            )
        }

        // Null here means no payload, a failure while building, or a push the bookkeeping pass
        // did not let through, and the push is then cancelled rather than shown.
        val notificationBuilder = buildNotificationCompat(grxPushMessage).takeIf { showLiveNotification(grxPushMessage) != null }
        return if (notificationBuilder != null) {
            NotificationResult(ResultCode.RESULT_OK, notificationBuilder)
        } else {
            NotificationResult(
                ResultCode.RESULT_CANCEL,
                NotificationCompat.Builder(context, grxPushMessage.channelId)
            )
        }
    }

    /**
     * Builds the builder the library will post; the live-sequence and bookkeeping pass runs after
     * it, so the push that pass stores is not counted again as an unread one. When that pass
     * returns no Notification, the push is cancelled.
     */
    private fun buildNotificationCompat(pushMessage: PushMessage): NotificationCompat.Builder? {
        // Built outside both try blocks, so an exception from toBundle is not caught here.
        val extras: Bundle = NotificationHelper.toBundle(pushMessage)
        try {
            val payload = NotificationHelper.buildPushPayload(
                context,
                pushMessage,
                pushMessage.notificationIdInt
            )

            if (payload != null) {
                try {
                    // Blocks for the store's items, passing 3000 to awaitItems. A failure here or
                    // in createNotification returns null, which cancels the push.
                    val items = PushNotificationStore.getInstance(context).awaitItems(
                        3000
                    )
                    return NotificationHelper.createNotification(
                        context,
                        payload,
                        items,
                        extras,
                        pushMessage.notificationIdInt
                    )
                } catch (e: java.lang.Exception) {
                    AppLogger.printException(e)
                    return null
                }
            }
        } catch (e: java.lang.Exception) {
            AppLogger.printException(e)
        }
        // Reached when the payload is null or when building it throws.
        return null
    }

    private fun openDeepLink(deeplink: String?, context: Context?): Boolean {
        var opened = false
        try {
            // A null or empty link never opens anything and leaves the push on the normal
            // notification path.
            if (TextUtils.isEmpty(deeplink)) return false

            val item = AdRequestHelper.resolveItem(context, deeplink)
            // Only kinds 127 and 128 count as opened. Any other kind, or an exception while
            // resolving or navigating, returns false, so the push goes on to be built normally.
            when (item.kind) {
                127 -> {
                    NavigationHelper.openWebPage(context, item.landingUrl, null)
                    opened = true
                }

                128 -> {
                    NavigationHelper.openExternalUrl(context, item.landingUrl)
                    opened = true
                }
            }
        } catch (ignored: java.lang.Exception) {
        }
        return opened
    }

    /**
     * For live categories it only records a newer sequence id, and lets only such a push through.
     * For other pushes it saves receive time and latest push, and tracks delivery or non-delivery.
     */
    private fun showLiveNotification(pushMessage: PushMessage): Notification? {
        try {
            var categoryType = ""
            var seqId = 0

            val customParams = pushMessage.customParams
            if (customParams != null && customParams.containsKey("category")) {
                // The cast throws if the category is not a String; the catch below then returns
                // null and the push is cancelled.
                categoryType = customParams.get("category") as String
            }

            // Live Election
            if (categoryType.equals(
                    "live_notification",
                    ignoreCase = true
                )
            ) {
                if (customParams != null && customParams.containsKey("seqId")) {
                    // Without a seqId the id stays 0, which counts as newer only if the stored id
                    // is below 0.
                    seqId = customParams.get("seqId") as Int
                }
                val prevId = isSeqIdNewer(
                    seqId,
                    "key_live_election_seq_id"
                )
                if (prevId) {
                    // Stores the new id so that a repeat or an older sequence is rejected next
                    // time. The empty Notification only signals acceptance, because the builder
                    // that is posted comes from buildNotificationCompat.
                    PrefsHelper.putInt(context, "key_live_election_seq_id", seqId)
                    return NotificationCompat.Builder(context, pushMessage.channelId).build()
                }
            } else if (categoryType.equals(
                    "live_cricket_notification",
                    ignoreCase = true
                )
            ) {
                //live cricket
                if (customParams != null && customParams.containsKey("seqId")) {
                    seqId = customParams.get("seqId") as Int
                }
                val prevId = isSeqIdNewer(
                    seqId,
                    "key_live_cricket_seq_id"
                )
                if (prevId) {
                    PrefsHelper.putInt(context, "key_live_cricket_seq_id", seqId)
                    // The newer match is kept for LiveNotificationManager, which hands it on.
                    PrefsHelper.putString(context, "liveCricketNotificationData", org.json.JSONObject(customParams).toString())
                    return NotificationCompat.Builder(context, pushMessage.channelId).build()
                }
            } else {
                val payload = NotificationHelper.buildPushPayload(
                    context,
                    pushMessage,
                    pushMessage.notificationIdInt
                )

                // Loaded before the payload check, so even a null payload waits on the store.
                val mItems = PushNotificationStore.getInstance(context).awaitItems(3000)

                if (payload != null) {
                    NotificationHelper.saveLastPushReceivedTime(context)

                    val dl = pushMessage.deepLink
                    // A missing override flag counts as true. With override on, a push whose deep
                    // link is absent or does not start with the app's scheme is built and returned
                    // here, skipping unread collection and delivery tracking. Scheme links and
                    // pushes with override off fall through.
                    if (payload.optBoolean("override", true)) {
                        if (dl != null) {
                            val scheme = context.resources.getString(R.string.scheme)
                            // The ignoreCase argument is false, so the link must match the
                            // scheme's case exactly.
                            if (dl.startsWith(scheme, false).not()) {
                                return NotificationHelper.createNotification(
                                    context,
                                    payload,
                                    mItems,
                                    null,
                                    pushMessage.notificationIdInt
                                ).build()
                                    .also { NotificationHelper.saveLatestPush(context, payload) }
                            }
                        } else {
                            return NotificationHelper.createNotification(
                                context,
                                payload,
                                mItems,
                                null,
                                pushMessage.notificationIdInt
                            ).build()
                                .also { NotificationHelper.saveLatestPush(context, payload) }
                        }
                    }

                    val allUnread =
                        NotificationHelper.collectUnreadPushes(context, payload, mItems)

                    // Only the first unread entry decides whether sending is allowed and what gets
                    // tracked.
                    if (allUnread.length() > 0) {
                        val payloadUnread = allUnread.optJSONObject(0)
                        val important = payloadUnread.optBoolean("isImportant", false)
                        val cricket = payloadUnread.optBoolean("isCricket", false)

                        if (NotificationHelper.canSendNotification(
                                context,
                                important,
                                cricket
                            ).not()
                        ) {
                            NotificationHelper.trackNotDelivered(context, payloadUnread)
                            NotificationHelper.saveLatestPush(context, payload)
                            // Returning null cancels the push after it has been recorded as not
                            // delivered.
                            return null
                        }

                        EventLogger.logMessage(
                            "NotificationType: non-stack, Title:" +
                                    payloadUnread.optString(
                                        "message"
                                    ) + ", Deeplink:" +
                                    payloadUnread.optString("dl") + ", Module: Push" +
                                    " ," + "Languages:" + AppUtils.getSelectedLanguageNames(context) + ", Category: Push-Direct from UA"
                        )

                        NotificationHelper.trackDelivered(context, payloadUnread)
                    }
                    // Also reached when there are no unread entries, in which case no delivery
                    // event is tracked.
                    NotificationHelper.saveLatestPush(context, payload)
                    return NotificationHelper.createNotification(
                        context,
                        payload,
                        mItems,
                        null,
                        pushMessage.notificationIdInt
                    ).build()
                }
            }
        } catch (e: java.lang.Exception) {
            AppLogger.printException(e)
        }
        // Reached on a caught exception, for a live push whose sequence id is not newer, or for a
        // null payload; each of these cancels the push.
        return null
    }

    private fun isSeqIdNewer(seqId: Int, seqIdKey: String): Boolean {
        val prevId = PrefsHelper.getInt(context, seqIdKey)
        // Below API 26 (Android O) this is always false, so live pushes are always cancelled
        // there. On API 26 or above, a stored 5 and a seqId of 7 give true, while a seqId of 5
        // gives false.
        return Build.VERSION_CODES.O <= Build.VERSION.SDK_INT && prevId < seqId
    }
}
