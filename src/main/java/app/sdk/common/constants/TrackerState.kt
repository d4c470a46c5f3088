/*
 * A plain two-value enum with no fields or behavior.
 */
package app.sdk.common.constants

/**
 * State of a tracker, published through TrackerStateSubject.
 */
enum class TrackerState {
    STARTED,
    STOPPED
}
