/*
 * Wraps the payload parser for incoming FCM messages. It also sends an FCM token to every given
 * tracker as a user profile with push enabled.
 */
package com.seldelix.library.notifications.processors

import com.google.firebase.messaging.RemoteMessage
import com.seldelix.entity.notifications.response.GrxPayLoadResponse
import com.seldelix.library.push.PayloadParser
import app.common.OperationResult
import com.seldelix.entity.tracker.SeldeLixUserProfile
import app.tracker.EventTracker

class FirebasePushProcessor constructor(private val payloadParser: PayloadParser) {

    fun parsePayload(remoteMessage: RemoteMessage): OperationResult<GrxPayLoadResponse> {
        return payloadParser.parseRemoteMessage(remoteMessage)
    }

    private fun buildProfile(fcmToken: String): SeldeLixUserProfile {
        return SeldeLixUserProfile.builder().setFcmId(fcmToken).setPushDisabled(false).build()
    }

    fun updateProfile(token: String, trackers: List<EventTracker>) {
        // A new profile object is built for each tracker, and an empty list sends nothing.
        trackers.forEach { it.trackProfile(buildProfile(token)) }
    }

}
