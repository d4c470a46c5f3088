/*
 * Public entry point of the tracker, bound to one project id. Each call logs, then forwards to the
 * interactor for its kind with the type EVENT, PROFILE or DEDUPE. Building an instance has side
 * effects: it calls start on the network interactor and submits the project id to the install
 * tracker. start itself only publishes STARTED on the shared state subject.
 */
package app.tracker

import app.sdk.common.constants.SeldeLixEventType
import app.sdk.common.constants.TrackerState
import app.sdk.common.tracker.SeldeLixDedupe
import com.seldelix.entity.tracker.SeldeLixUserProfile
import app.sdk.common.tracker.SeldeLixEvent
import app.sdk.interactor.profile.QueueProfileInteractor
import app.install.AppInstallEventTracker
import app.interactor.AddEventInteractor
import app.sdk.interactor.NetworkInteractor
import app.sdk.interactor.SessionIdInteractor
import app.sdk.interactor.UserIdInteractor
import app.log.Logger
import event.processing.ProjectEventDispatcher
import session.tracking.TrackerStateSubject

class EventTracker(
  private val requestAddEventInteractor: AddEventInteractor,
  private val queueProfileInteractor: QueueProfileInteractor,
  private val dedupeEventInteractor: ProjectEventDispatcher,
  private val networkInteractor: NetworkInteractor,
  private val appInstallationEventInteractor: AppInstallEventTracker,
  private val userIdInteractor: UserIdInteractor,
  private val sessionIdInteractor: SessionIdInteractor,
  private val configuration: TrackerStateSubject,
  private val projectId: String
) {

  /**
   * These calls run on construction, before start is ever called.
   */
  init {
    networkInteractor.start()
    appInstallationEventInteractor.submitProjectCode(projectId)
  }

  /**
   * Dedupe requests go through ProjectEventDispatcher rather than AddEventInteractor.
   */
  fun dedupeUser(seldeLixDedupe: SeldeLixDedupe) {
    val seldeLixEventType = SeldeLixEventType.DEDUPE
    Logger.debug(
        "SeldeLixEvent", "Tracker deDedupeUser: " + seldeLixEventType.name + " projectID: " + projectId)
    dedupeEventInteractor.dedupeEvent(projectId, seldeLixDedupe, seldeLixEventType)
  }

  /**
   * The user id is resolved per project on each call, the same lookup EventBuilder uses when
   * stamping events.
   */
  fun getUserId(): String {
    Logger.debug("SeldeLix", "GetUserId")
    return userIdInteractor.getUserId(projectId)
  }

  fun start() {
    configuration.trackerStateSubject.onNext(TrackerState.STARTED)
  }

  fun trackEvent(
    seldeLixEvent: SeldeLixEvent
  ) {
    Logger.debug(
        "SeldeLixEvent", "Tracker event: " + seldeLixEvent.eventName + " projectID: " + projectId)
    requestAddEventInteractor.addEvent(projectId, seldeLixEvent, SeldeLixEventType.EVENT)
  }

  /**
   * Profiles go through QueueProfileInteractor rather than AddEventInteractor, and the log line
   * includes the profile's user id.
   */
  fun trackProfile(seldeLixUserProfile: SeldeLixUserProfile) {
    Logger.debug(
        "SeldeLixEvent", "Tracker profile: " + seldeLixUserProfile.userId + " projectID: " + projectId)
    queueProfileInteractor.queueProfile(projectId, seldeLixUserProfile, SeldeLixEventType.PROFILE)
  }

}
