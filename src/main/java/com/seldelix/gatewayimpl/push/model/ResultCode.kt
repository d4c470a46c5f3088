/*
 * Two-value outcome that a NotificationResult carries beside its builder.
 */
package com.seldelix.gatewayimpl.push.model

/**
 * What a NotificationProvider decided: show the notification, or drop it.
 */
enum class ResultCode {
    RESULT_OK,
    RESULT_CANCEL
}
