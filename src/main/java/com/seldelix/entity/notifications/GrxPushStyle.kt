/*
 * Optional display style for a push notification, serializable along with its message.
 */
package com.seldelix.entity.notifications

import java.io.Serializable

data class GrxPushStyle(val type: GrxPushStyleType, val bigPictureUrl: String?, val summaryText: String?) : Serializable
