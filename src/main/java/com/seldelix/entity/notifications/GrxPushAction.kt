/*
 * Serializable push action button with a required type and optional share, icon and title text.
 */
package com.seldelix.entity.notifications

import java.io.Serializable

data class GrxPushAction(
    val type: GrxPushActionButtonType,
    val shareUrl: String?,
    val shareMessage: String?,
    val iconUrl: String?,
    val actionTitle: String?,
) : Serializable
