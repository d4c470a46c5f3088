package app.gateway

import app.sdk.common.tracker.SeldeLixUserProfile

interface ModelConverter {

    /**
     * The builder returned here can be changed before it is encoded again.
     */
    fun decode(eventBytes: ByteArray): SeldeLixUserProfile.Builder

    fun encode(event: SeldeLixUserProfile): ByteArray
}
