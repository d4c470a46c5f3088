/*
 * BaseEventProcessor builds the dedupe model for DEDUPE and the event model otherwise.
 */
package app.sdk.common.constants

/**
 * Kind of a queued item; key is the value sent to the endpoint.
 */
enum class SeldeLixEventType(val key: String) {
    EVENT("event"),
    PROFILE("profile"),
    DEDUPE("dedupe")
}
