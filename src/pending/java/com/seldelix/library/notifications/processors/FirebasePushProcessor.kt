package com.seldelix.library.notifications.processors

import com.google.firebase.messaging.RemoteMessage
import com.seldelix.entity.notifications.response.GrxPayLoadResponse
import com.seldelix.library.interactor.PayloadParser
import app.common.OperationResult
import grx.core.entity.tracking.GrowthRxUserProfile
import grx.core.tracker.Tracker

class FirebasePushProcessor constructor(private val payloadParser: PayloadParser) {

    fun parsePayload(remoteMessage: RemoteMessage): OperationResult<GrxPayLoadResponse> {
        return payloadParser.parse(remoteMessage)
    }

    /**
     * Notifications are always marked enabled whenever a token is pushed to a profile.
     */
    private fun buildProfile(fcmToken: String): GrowthRxUserProfile {
        return GrowthRxUserProfile.builder().setFcmToken(fcmToken).setNotificationEnabled(true).build()
    }

    /**
     * Each tracker receives its own freshly built profile with the same token.
     */
    fun updateProfile(token: String, trackers: List<Tracker>) {
        trackers.forEach { it.updateProfile(buildProfile(token)) }
    }

}
