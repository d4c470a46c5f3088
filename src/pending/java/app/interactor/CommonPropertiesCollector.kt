package app.interactor

import app.sdk.common.constants.EventProperties
import app.sdk.common.model.LocationModel
import app.sdk.common.model.Response
import app.gateway.AdvertisingIdGateway
import app.gateway.LocationGateway
import app.gateway.NetworkInformationGateway
import app.gateway.PlatformInformationGateway
import h.a.e_2

/**
 * Holds one shared property map. getCommonProperties returns it directly, so callers must copy it
 * before changing it, as EventBuilder does.
 */
class CommonPropertiesCollector(
  private val platformInformationGateway: PlatformInformationGateway,
  private val networkInformationGateway: NetworkInformationGateway,
  private val locationGateway: LocationGateway,
  private val advertisingIdGateway: AdvertisingIdGateway,
  private val backgroundThreadScheduler: e_2
) {

  private val commonProperties = HashMap<String, Any>()
  private val advertisingDisposables = h.a.f.a()
  private val locationDisposables = h.a.f.a()

  /**
   * Advertising id and location are written into the map later, from their callbacks. Events built
   * before that lack these keys.
   */
  init {
    subscribeAdvertisingId()
    subscribeLocation()
    addAppVersion()
    addDeviceInfo()
    addNetworkType()
  }

  private fun addAppVersion() {
    val appVersion = platformInformationGateway.platformInformation.appVersion
    if (appVersion != null) {
      // Throws if appVersion exists but versionName or versionCode is null.
      commonProperties[EventProperties.APP_VERSION.key] = appVersion.versionName!!
      commonProperties[EventProperties.APP_VERSION_CODE.key] = appVersion.versionCode!!
    }
  }

  private fun addDeviceInfo() {
    val deviceInfo = platformInformationGateway.platformInformation.deviceInfo
    if (deviceInfo != null) {
      val androidId = deviceInfo.androidId
      // The Android id is skipped when null or empty. The other device fields are copied as given.
      if (!androidId.isNullOrEmpty()) {
        commonProperties[EventProperties.ANDROID_ID.key] = androidId
      }
      commonProperties[EventProperties.DEVICE_MAUFACTURER.key] = deviceInfo.manufacturer
      commonProperties[EventProperties.DEVICE_MODEL.key] = deviceInfo.model
      commonProperties[EventProperties.OS_VERSION.key] = deviceInfo.osVersion
      // The API level is stored as a string, for example 33 becomes "33".
      commonProperties[EventProperties.OS_API_LEVEL.key] = deviceInfo.apiLevel.toString()
    }
    val localeTimezone = platformInformationGateway.platformInformation.localeTimezone
    if (localeTimezone != null) {
      commonProperties[EventProperties.DEVICE_LOCALE.key] = localeTimezone.locale
      commonProperties[EventProperties.DEVICE_TIMEZONE.key] = localeTimezone.timezone
    }
  }

  /**
   * Read once, so events keep the network type from construction time.
   */
  private fun addNetworkType() {
    commonProperties[EventProperties.NETWORK.key] = networkInformationGateway.getNetworkType()
  }

  private fun handleAdvertisingId(responseModel: Response<String>) {
    if (responseModel.isSuccessful()) {
      // A successful response is assumed to have data. Null data throws here.
      commonProperties[EventProperties.ADVERTISEMENT_ID.key] = responseModel.data()!!
    }
  }

  private fun handleLocation(responseModel: Response<LocationModel>) {
    if (responseModel.isSuccessful()) {
      val location: LocationModel? = responseModel.data()
      // A successful response with a null location adds no coordinates.
      if (location != null) {
        commonProperties[EventProperties.LONGITUDE.key] = location.longitude
        commonProperties[EventProperties.LATITUDE.key] = location.latitude
      }
    }
  }

  private fun clearAdvertising() {
    advertisingDisposables.e()
  }

  private fun clearLocation() {
    locationDisposables.e()
  }

  private fun subscribeAdvertisingId() {
    val advertisingIdDisposable = advertisingIdGateway.advertisingId
        .o(backgroundThreadScheduler)
        .l { responseModel: Response<String> ->
          handleAdvertisingId(responseModel)
          clearAdvertising()
        }

    advertisingDisposables.c(advertisingIdDisposable)
  }

  private fun subscribeLocation() {
    val locationDisposable = locationGateway.location
        .o(backgroundThreadScheduler)
        .l { locationResponseModel: Response<LocationModel> ->
          handleLocation(locationResponseModel)
          clearLocation()
        }

    locationDisposables.c(locationDisposable)
  }

  fun getCommonProperties(): HashMap<String, Any> {
    return commonProperties
  }
}
