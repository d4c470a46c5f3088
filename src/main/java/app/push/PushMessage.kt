/*
 * Serializable data for one push notification: title and text, string and integer notification
 * ids, channel, icon ids, optional deep link, style and custom parameters, and its list of
 * actions.
 */
package app.push

import java.io.Serializable

data class PushMessage (
    val contentTitle: String,
    val contentText: String?,
    val notificationId: String,
    val notificationIdInt: Int,
    val channelId: String,
    val channelName: String?,
    val smallIconId: Int,
    val largeIconId: Int?,
    val deepLink: String?,
    val projectId: String,
    val actions: List<PushAction>,
    val style: PushStyle?,
    val isTimeBound: Boolean,
    val customParams: Map<String, Any>?
) : Serializable
