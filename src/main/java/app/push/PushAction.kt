/*
 * Serializable notification action: its type plus optional share link and message text.
 */
package app.push

import java.io.Serializable

data class PushAction(
    val type: PushActionType,
    val shareUrl: String?,
    val shareMessage: String?
) : Serializable
