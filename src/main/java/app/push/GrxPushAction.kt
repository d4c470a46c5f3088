package app.push

import java.io.Serializable

/**
 * Serializable so that it can travel inside an Intent or a Bundle.
 */
data class GrxPushAction(
    val type: PushActionType,
    val shareUrl: String?,
    val shareMessage: String?
) : Serializable
