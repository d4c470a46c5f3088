/*
 * Project codes passed to submitProjectCode go through a PublishSubject, are handled on the given
 * scheduler, and are dropped unless settings validation passes. The config's status name then
 * picks one of two paths. The install path marks first launch, saves the config projectId as the
 * device token, and sends a predefined INSTALL event. The update path compares the config
 * projectId with the stored SDK version, writes preferences, and sends APP_UPDATED with version
 * properties. Both paths end in sendEvent, which hands the event to AddEventInteractor.
 */
package app.install

import com.seldelix.entity.keys.EventProperties
import app.sdk.common.constants.SeldeLixEventType
import app.common.constants.PredefinedEvent
import app.sdk.common.tracker.SeldeLixEvent
import app.gateway.ConfigGateway
import app.gateway.PreferenceGateway
import app.interactor.AddEventInteractor
import app.interactor.SettingsValidationInteractor
import app.log.Logger
import app.rx.BaseObserver
import io.reactivex.Scheduler
import io.reactivex.subjects.PublishSubject

class AppInstallEventTracker(
    private val scheduler: Scheduler,
    private val requestAddEventInteractor: AddEventInteractor,
    private val settingsValidationInteractor: SettingsValidationInteractor,
    private val appInstallationStatusGateway: ConfigGateway,
    private val preferenceGateway: PreferenceGateway
) {

    private val projectCodeSubject = PublishSubject.create<String>()

    /**
     * This runs after the subject field above has been set up, so the subscription exists before
     * any submitProjectCode call; a PublishSubject drops values sent while it has no subscriber.
     */
    init {
        subscribeProjectCodes()
    }

    fun submitProjectCode(projectCode: String) {
        projectCodeSubject.onNext(projectCode)
    }

    private fun forwardProjectCode(projectCode: String) {
        if (settingsValidationInteractor.isValid()) {
            trackAppStatus(projectCode)
        }
    }

    private fun trackAppStatus(projectCode: String) {
        val appInstallStatus = appInstallationStatusGateway.config.name
        // Status names are compared as strings; APP_STATUS_EVENT_NA or any other name sends
        // nothing.
        if (appInstallStatus == AppInstallStatus.APP_INSTALL.name) {
            trackAppInstall(projectCode)
        } else if (appInstallStatus == AppInstallStatus.APP_UPDATE.name) {
            trackAppUpdate(projectCode)
        }
    }

    private fun trackAppUpdate(projectId: String) {
        // When the isEnabled preference is true, no update event is sent and no preference is
        // written.
        if (isInstallHandled()) return

        val appVersion = preferenceGateway.getSdkVersion() ?: ""
        val deviceToken = appInstallationStatusGateway.projectId

        // Example: stored SDK version "1.2" and config projectId "1.3" pass both checks and send
        // APP_UPDATED with new "1.3" and old "1.2". An empty projectId, or one equal to the stored
        // version, returns before any preference is changed.
        if (deviceToken.isEmpty()) return

        if (deviceToken == appVersion) return

        preferenceGateway.isEuUser = true
        preferenceGateway.setDeviceToken(deviceToken)

        val event = buildUpdateEvent(appVersion, deviceToken)
        sendEvent(event, projectId)
    }

    private fun buildUpdateEvent(appVersion: String, deviceToken: String): SeldeLixEvent {
        val builder = SeldeLixEvent.builder()
        builder.setPredefined(true)
        builder.setPredefinedEvent(PredefinedEvent.APP_UPDATED)
        builder.setStringProperty(EventProperties.NEW_VERSION_NAME.value, deviceToken)

        // A null stored version reaches this point as "", so the old-version property is left out.
        if (appVersion.isNotEmpty()) {
            builder.setStringProperty(EventProperties.OLD_VERSION_NAME.value, appVersion)
        }

        return builder.build()
    }

    private fun buildEvent(event: PredefinedEvent): SeldeLixEvent {
        val builder = SeldeLixEvent.builder()
        builder.setPredefined(true)
        builder.setPredefinedEvent(event)
        return builder.build()
    }

    private fun isInstallHandled() = preferenceGateway.isEnabled

    private fun subscribeProjectCodes() {
        projectCodeSubject.observeOn(scheduler).subscribe(object : BaseObserver<String>() {
            override fun onNext(projectCode: String) {
                forwardProjectCode(projectCode)
            }
        })
    }

    private fun trackAppInstall(projectId: String) {
        // The install path has no isEnabled guard, and it still sends the event when projectId is
        // empty; only the token write is skipped.
        preferenceGateway.setFirstLaunch(true)
        val deviceToken = appInstallationStatusGateway.projectId
        if (deviceToken.isNotEmpty()) {
            preferenceGateway.setDeviceToken(deviceToken)
        }

        val event = buildEvent(PredefinedEvent.INSTALL)
        sendEvent(event, projectId)
    }

    private fun sendEvent(event: SeldeLixEvent, projectId: String) {
        Logger.debug("GrowthRxEvent", "AppInstalltion: " + event.eventName + " projectID: " + projectId)
        // Every event goes out as SeldeLixEventType.EVENT, keyed by the project code that came
        // through the subject.
        requestAddEventInteractor.addEvent(projectId, event, SeldeLixEventType.EVENT)
    }
}
