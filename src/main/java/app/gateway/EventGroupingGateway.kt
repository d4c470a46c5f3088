/*
 * Turns serialized events into grouped project events, and encodes a profile with a user id into
 * bytes.
 */
package app.gateway

import app.sdk.common.tracker.SeldeLixProjectEvent
import com.seldelix.entity.tracker.SeldeLixUserProfile

interface EventGroupingGateway {

    fun groupEvents(events: ArrayList<ByteArray>): List<List<SeldeLixProjectEvent>>

    fun encodeProfile(profile: SeldeLixUserProfile, userId: String): ByteArray
}
