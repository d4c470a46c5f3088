/*
 * Caches one tracker per project id and calls newTracker only for an id it has not seen before.
 */
package sdk.core.tracker

import app.tracker.EventTracker

/**
 * Makes the tracker of a project; the same project id gives the same tracker.
 */
class EventTrackerFactory(private val newTracker: (String) -> EventTracker) {

    private val trackers = HashMap<String, EventTracker>()

    /**
     * The lock makes the lookup and the insert one step, so concurrent calls with the same id
     * build a single tracker.
     */
    @Synchronized
    fun create(projectId: String): EventTracker = trackers.getOrPut(projectId) { newTracker(projectId) }
}
