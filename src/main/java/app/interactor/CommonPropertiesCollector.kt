/*
 * Builds the map of app, device, network, advertising-id and location properties that event
 * properties start from. The constructor writes the static values directly, then subscribes to the
 * advertising-id and location streams on the background scheduler. Their results arrive later and
 * are merged in by replacing the whole map with an updated copy. Readers therefore get whichever
 * snapshot is current, and events built before a stream emits lack that stream's keys.
 */
package app.interactor

import com.seldelix.entity.keys.EventProperties
import com.seldelix.entity.sdk.LocationModel
import com.seldelix.entity.sdk.ResponseModel
import app.gateway.AdvertisingIdGateway
import app.gateway.LocationGateway
import app.gateway.NetworkInformationGateway
import app.gateway.PlatformInformationGateway
import io.reactivex.Scheduler

class CommonPropertiesCollector(
  private val platformInformationGateway: PlatformInformationGateway,
  private val networkInformationGateway: NetworkInformationGateway,
  private val locationGateway: LocationGateway,
  private val advertisingIdGateway: AdvertisingIdGateway,
  private val backgroundThreadScheduler: Scheduler
) {

  /**
   * Volatile so a map swapped in by a callback on the background thread is visible to readers;
   * after init the handlers never mutate the published map, they copy, change and swap it.
   */
  @Volatile
  private var commonProperties = HashMap<String, Any>()
  /**
   * Each stream has its own container, so clearing one after its first response does not dispose
   * the other subscription.
   */
  private val advertisingDisposables = io.reactivex.disposables.CompositeDisposable()
  private val locationDisposables = io.reactivex.disposables.CompositeDisposable()

  /**
   * Static values go straight into the map before either subscription exists, so they need no copy
   * or lock.
   */
  init {
    addAppVersion()
    addDeviceInfo()
    addNetworkType()
    subscribeAdvertisingId()
    subscribeLocation()
  }

  private fun addAppVersion() {
    val appVersion = platformInformationGateway.platformInformation.applicationDetailModel
    if (appVersion != null) {
      // The !! operators throw NullPointerException if the application model exists but lacks a
      // version name or code, which aborts construction.
      commonProperties[EventProperties.APP_VERSION.key] = appVersion.versionName!!
      commonProperties[EventProperties.APP_VERSION_CODE.key] = appVersion.versionCode!!
    }
  }

  private fun addDeviceInfo() {
    val deviceInfo = platformInformationGateway.platformInformation.deviceDetailModel
    if (deviceInfo != null) {
      val androidId = deviceInfo.androidID
      // A null or empty Android id is left out rather than stored as a blank value.
      if (!androidId.isNullOrEmpty()) {
        commonProperties[EventProperties.ANDROID_ID.key] = androidId
      }
      commonProperties[EventProperties.DEVICE_MAUFACTURER.key] = deviceInfo.deviceManufacturer
      commonProperties[EventProperties.DEVICE_MODEL.key] = deviceInfo.deviceModel
      commonProperties[EventProperties.OS_VERSION.key] = deviceInfo.getOSVersion()
      // The API level is stored as a string, so 30 becomes "30".
      commonProperties[EventProperties.OS_API_LEVEL.key] = deviceInfo.getOSAPILevel().toString()
    }
    // On PROFILE events EventBuilder later removes the timezone again, along with the network
    // type.
    val localeTimezone = platformInformationGateway.platformInformation.deviceSettingDetailModel
    if (localeTimezone != null) {
      commonProperties[EventProperties.DEVICE_LOCALE.key] = localeTimezone.deviceDefaultLocale
      commonProperties[EventProperties.DEVICE_TIMEZONE.key] = localeTimezone.timeZone
    }
  }

  /**
   * The network type is read once here and is not refreshed afterwards.
   */
  private fun addNetworkType() {
    commonProperties[EventProperties.NETWORK.key] = networkInformationGateway.getNetworkType()
  }

  private fun handleAdvertisingId(responseModel: ResponseModel<String>) {
    if (responseModel.isSuccess) {
      // Copy-on-write under the instance lock: if both callbacks finish together, each copies the
      // latest map, so neither drops the other's keys.
      synchronized(this) {
        val updated = HashMap(commonProperties)
        // Unlike location, a successful response with null data is not skipped here; !! throws.
        updated[EventProperties.ADVERTISEMENT_ID.key] = responseModel.data!!
        commonProperties = updated
      }
    }
  }

  private fun handleLocation(responseModel: ResponseModel<LocationModel>) {
    if (responseModel.isSuccess) {
      val location: LocationModel? = responseModel.data
      if (location != null) {
        synchronized(this) {
          val updated = HashMap(commonProperties)
          // Both coordinates are written before the single swap, so readers see both or neither
          // from this update.
          updated[EventProperties.LONGITUDE.key] = location.longitude
          updated[EventProperties.LATITUDE.key] = location.latitude
          commonProperties = updated
        }
      }
    }
  }

  private fun clearAdvertising() {
    advertisingDisposables.clear()
  }

  private fun clearLocation() {
    locationDisposables.clear()
  }

  private fun subscribeAdvertisingId() {
    val advertisingIdDisposable = advertisingIdGateway.advertisingId
        .subscribeOn(backgroundThreadScheduler)
        .subscribe { responseModel: ResponseModel<String> ->
          handleAdvertisingId(responseModel)
          // Clearing disposes this subscription after its first response, so later advertising ids
          // are not handled.
          clearAdvertising()
        }

    advertisingDisposables.add(advertisingIdDisposable)
  }

  private fun subscribeLocation() {
    val locationDisposable = locationGateway.location
        .subscribeOn(backgroundThreadScheduler)
        .subscribe { locationResponseModel: ResponseModel<LocationModel> ->
          handleLocation(locationResponseModel)
          // This also stops after the first response, even a failed or empty one, which leaves the
          // location keys unset.
          clearLocation()
        }

    locationDisposables.add(locationDisposable)
  }

  /**
   * Returns the live snapshot reference, not a copy; EventBuilder copies it before adding
   * per-event keys.
   */
  fun getCommonProperties(): HashMap<String, Any> {
    return commonProperties
  }
}
