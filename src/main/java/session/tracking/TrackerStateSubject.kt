package session.tracking

import app.sdk.common.constants.TrackerState
import io.reactivex.subjects.BehaviorSubject

/**
 * Holds the tracker state in a BehaviorSubject, which replays the latest state to new subscribers.
 */
class TrackerStateSubject {
    val trackerStateSubject = BehaviorSubject.create<TrackerState>()

}
