package com.seldelix.gatewayimpl.push.model

import androidx.core.app.NotificationCompat

/**
 * A provider's decision with the builder that NotificationDisplayer posts when it is RESULT_OK.
 */
data class NotificationResult(
    val resultCode: ResultCode,
    val builder: NotificationCompat.Builder
)
