/*
 * Publishes session project-id models to observers. Calls that come too soon after the last
 * emission are ignored, and lastTrackedTime holds the time of that emission.
 */
package session.tracking

import com.seldelix.entity.sdk.SessionProjectIdModel
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SessionTracker {

    /**
     * Zero means nothing has been emitted yet, so the first call always emits. Example: after an
     * emission at time t, a call at t + 1200000 ms is dropped because the check is strictly
     * greater, and a call at t + 1200001 ms emits.
     */
    private var lastTrackedTime: Long = 0
    private val sessionProjectIdSubject = PublishSubject.create<SessionProjectIdModel>()

    fun observeSessionProjectId(): Observable<SessionProjectIdModel> = sessionProjectIdSubject

    fun recordSession(sessionProjectIdModel: SessionProjectIdModel) {
        // emits at most once every 20 minutes
        if (lastTrackedTime == 0L || System.currentTimeMillis() - lastTrackedTime > 1200000L) {
            // The clock is read again here, so the next interval is measured from this emission.
            lastTrackedTime = System.currentTimeMillis()
            sessionProjectIdSubject.onNext(sessionProjectIdModel)
        }
    }

}
