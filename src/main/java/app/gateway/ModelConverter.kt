/*
 * Converts bytes to a SeldeLixUserProfile builder and a profile back to bytes.
 */
package app.gateway

import com.seldelix.entity.tracker.SeldeLixUserProfile

interface ModelConverter {

    fun decode(eventBytes: ByteArray): SeldeLixUserProfile.Builder

    fun encode(event: SeldeLixUserProfile): ByteArray
}
