/*
 * Turns a SeldeLixProjectEvent into a SeldeLixEventDetailModel. Each public entry point starts a
 * fresh builder and sets the session id on it. It then stamps the shared fields (platform, SDK
 * version, project and user ids, event identity, time and a unique id) and attaches properties.
 * Dedupe events get only the FCM id; other events get a copy of the common properties merged with
 * their own. When the stored preference marks an EU user, the built model finally passes through
 * the GDPR filter that matches its path.
 */
package app.interactor

import com.seldelix.entity.keys.EventProperties
import app.sdk.common.constants.SeldeLixEventType
import com.seldelix.entity.keys.ProfileProperties
import com.seldelix.entity.tracker.SeldeLixBaseEvent
import app.sdk.common.tracker.SeldeLixDedupe
import app.sdk.common.tracker.SeldeLixEventDetailModel
import app.sdk.common.tracker.SeldeLixProjectEvent
import app.sdk.common.tracker.SeldeLixEvent
import app.gateway.PlatformInformationGateway
import app.gateway.PreferenceGateway
import app.gateway.UniqueIdGateway
import app.sdk.interactor.SessionIdInteractor
import app.sdk.interactor.UserIdInteractor
import gdpr.filter.GdprEventFilter
import gdpr.filter.GdprEventModelFilter

class EventBuilder(
  private val seldeLixUserIdInteractor: UserIdInteractor,
  private val sessionIdInteractor: SessionIdInteractor,
  platformInformationGateway: PlatformInformationGateway,
  private val randomUniqueIDGateway: UniqueIdGateway,
  private val eventCommonPropertiesInteractor: CommonPropertiesCollector,
  private val gdprEventDataFilterInteractor: GdprEventModelFilter,
  private val gdprDedupeDataFilterInteractor: GdprEventFilter,
  private val preferenceGateway: PreferenceGateway
) {

  private val platform: String
  private val sdkVersionCode: Int
  private val sdkVersion: String

  /**
   * SDK platform and version are read once at construction and reused for every event built
   * afterwards.
   */
  init {
    platform = platformInformationGateway.platformInformation.sdkDetailModel.platform
    sdkVersionCode =
      platformInformationGateway.platformInformation.sdkDetailModel.getSDKBuild()
    sdkVersion = platformInformationGateway.platformInformation.sdkDetailModel.getSDKVersion()
  }

  /**
   * Adds to the same builder that addSessionId already touched. The user id is looked up per
   * project id on each call, and currentTime and uniqueId are fetched afresh, so two models built
   * from one event get separate calls for each.
   */
  private fun addCommonData(
    seldeLixEventDetailModel: SeldeLixEventDetailModel.Builder,
    seldeLixProjectEvent: SeldeLixProjectEvent,
    baseEvent: SeldeLixBaseEvent
  ): SeldeLixEventDetailModel.Builder {

    // add event common properties
    return seldeLixEventDetailModel.setPlatform(platform)
        .setSdkVersionCode(sdkVersionCode)
        .setSdkVersion(sdkVersion)
        .setProjectId(seldeLixProjectEvent.projectID)
        .setUserId(seldeLixUserIdInteractor.getUserId(seldeLixProjectEvent.projectID))
        .setEventId(baseEvent.eventId)
        .setEventType(seldeLixProjectEvent.eventType.key)
        .setSessionIgnored(baseEvent.isSessionIgnored)
        .setEventName(baseEvent.eventName)
        .setCurrentTime(randomUniqueIDGateway.currentTime)
        .setUniqueId(randomUniqueIDGateway.generateUniqueID())
  }

  private fun addEuUser(
    properties: HashMap<String, Any>
  ) {
    properties[EventProperties.EU_USER.key] = preferenceGateway.isEuUser
  }

  /**
   * Mutates the passed builder in place; for example, an EVENT whose isSessionIgnored is false
   * gets the session id that sessionIdInteractor returns for its project.
   */
  private fun addSessionId(
    seldeLixProjectEvent: SeldeLixProjectEvent,
    seldeLixEventDetailModel: SeldeLixEventDetailModel.Builder
  ) {
    val baseEvent = seldeLixProjectEvent.seldeLixBaseEvent
    // profile events and events that ignore the session carry an empty session id
    if (baseEvent.isSessionIgnored || seldeLixProjectEvent.eventType == SeldeLixEventType.PROFILE) {
      seldeLixEventDetailModel.setSessionId("")
    } else {
      seldeLixEventDetailModel.setSessionId(sessionIdInteractor.getSessionId(
          seldeLixProjectEvent.projectID))
    }
  }

  private fun buildFcmProperties(seldeLixDedupe: SeldeLixDedupe): Map<String, Any> {
    val properties = HashMap<String, Any>()
    properties[ProfileProperties.FCM_ID.key] = seldeLixDedupe.fcmId
    return properties
  }

  private fun buildEventProperties(
    baseEvent: SeldeLixBaseEvent,
    eventType: SeldeLixEventType
  ): HashMap<String, Any> {
    // Copies the snapshot so per-event keys never land in the map that CommonPropertiesCollector
    // shares.
    val properties = HashMap(eventCommonPropertiesInteractor.getCommonProperties())

    // Only SeldeLixEvent instances contribute custom properties, and their keys overwrite common
    // keys of the same name; a caller-supplied NETWORK value replaces the collected one.
    if (baseEvent is SeldeLixEvent) {
      baseEvent.properties?.let {
        properties.putAll(it)
      }
    }
    // Removal follows the merge, so profiles lose timezone and network even when the event itself
    // supplied them.
    if (eventType === SeldeLixEventType.PROFILE) {
      properties.remove(EventProperties.DEVICE_TIMEZONE.key)
      properties.remove(EventProperties.NETWORK.key)
    }
    // EU_USER is written last, so it overrides any same-named key the event supplied.
    addEuUser(properties)
    return properties
  }

  private fun buildDedupeModel(
    seldeLixEventDetailModel: SeldeLixEventDetailModel.Builder,
    seldeLixProjectEvent: SeldeLixProjectEvent,
    baseEvent: SeldeLixBaseEvent
  ): SeldeLixEventDetailModel {
    val eventDetailModel = addCommonData(seldeLixEventDetailModel, seldeLixProjectEvent, baseEvent)
    // Throws ClassCastException if the event is not a SeldeLixDedupe. Dedupe models carry only the
    // FCM id as properties.
    val properties = buildFcmProperties(baseEvent as SeldeLixDedupe)
    return eventDetailModel.setProperties(properties).build()
  }

  private fun buildEventModel(
    seldeLixEventDetailModel: SeldeLixEventDetailModel.Builder,
    seldeLixProjectEvent: SeldeLixProjectEvent,
    baseEvent: SeldeLixBaseEvent
  ): SeldeLixEventDetailModel {
    val eventDetailModel = addCommonData(seldeLixEventDetailModel, seldeLixProjectEvent, baseEvent)

    return eventDetailModel.setProperties(
        buildEventProperties(baseEvent, seldeLixProjectEvent.eventType)
    ).build()
  }

  /**
   * Used for dedupe events, which get GdprEventFilter for EU users, while createEventModel uses
   * GdprEventModelFilter.
   */
  fun createDedupeModel(seldeLixProjectEvent: SeldeLixProjectEvent): SeldeLixEventDetailModel {
    val seldeLixEventDetailModel = SeldeLixEventDetailModel.builder()
    val seldeLixBaseEvent = seldeLixProjectEvent.seldeLixBaseEvent

    addSessionId(seldeLixProjectEvent, seldeLixEventDetailModel)

    val eventDetailModel =
      buildDedupeModel(seldeLixEventDetailModel, seldeLixProjectEvent, seldeLixBaseEvent)

    // EU status is read when the model is built, so the filtering decision follows the preference
    // at that moment.
    return if (preferenceGateway.isEuUser) {
      gdprDedupeDataFilterInteractor.filterEvent(eventDetailModel)
    } else {
      eventDetailModel
    }
  }

  /**
   * Used for regular and profile events. A PROFILE event gets an empty session id, loses
   * DEVICE_TIMEZONE and NETWORK, and still gets EU_USER.
   */
  fun createEventModel(seldeLixProjectEvent: SeldeLixProjectEvent): SeldeLixEventDetailModel {
    val seldeLixEventDetailModel = SeldeLixEventDetailModel.builder()
    val seldeLixBaseEvent = seldeLixProjectEvent.seldeLixBaseEvent

    addSessionId(seldeLixProjectEvent, seldeLixEventDetailModel)

    val eventDetailModel =
      buildEventModel(seldeLixEventDetailModel, seldeLixProjectEvent, seldeLixBaseEvent)

    return if (preferenceGateway.isEuUser) {
      gdprEventDataFilterInteractor.filterEvent(eventDetailModel)
    } else {
      eventDetailModel
    }
  }
}
