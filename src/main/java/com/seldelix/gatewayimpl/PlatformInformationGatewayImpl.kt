/*
 * Builds one PlatformInformationDetailModel on first access and returns that same object
 * afterwards. It combines fixed SDK values, the package's version, and the device and locale
 * settings.
 */
package com.seldelix.gatewayimpl

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.gateway.PlatformInformationGateway
import com.seldelix.entity.sdk.ApplicationDetailModel
import com.seldelix.entity.sdk.DeviceDetailModel
import com.seldelix.entity.sdk.DeviceSettingDetailModel
import com.seldelix.entity.sdk.PlatformInformationDetailModel
import com.seldelix.entity.sdk.SdkDetailModel
import java.util.Locale
import java.util.TimeZone

/**
 * The SDK, app and device details sent with every event.
 */
class PlatformInformationGatewayImpl(private val context: Context) : PlatformInformationGateway {

    /**
     * The value is lazy, so later changes to time zone, locale or installed version are not seen
     * by this instance. The default lazy is synchronized, so concurrent first reads build the
     * model once.
     */
    override val platformInformation: PlatformInformationDetailModel by lazy {
        // Flag 0 asks for no extra package details. Only versionName and versionCode are read from
        // the result.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Notifications are always reported enabled, and the email is always empty. Each nullable
        // platform string falls back to empty.
        PlatformInformationDetailModel.builder()
            .setNotificationsEnabled(true)
            .setPrimaryEmailID("")
            .setSdkDetailModel(SdkDetailModel.builder().setPlatform("android").setSDKVersion(SDK_VERSION).setSDKBuild(SDK_BUILD).build())
            .setApplicationDetailModel(ApplicationDetailModel.builder()
                .setVersionName(packageInfo.versionName ?: "").setVersionCode(packageInfo.versionCode.toString()).build())
            .setDeviceDetailModel(DeviceDetailModel.builder()
                .setDeviceManufacturer(Build.MANUFACTURER ?: "").setDeviceModel(Build.MODEL ?: "")
                .setOSVersion(Build.VERSION.RELEASE ?: "").setOSAPILevel(Build.VERSION.SDK_INT)
                .setAndroidID(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "").build())
            .setDeviceSettingDetailModel(DeviceSettingDetailModel.builder()
                .setTimeZone(TimeZone.getDefault().id).setDeviceDefaultLocale(Locale.getDefault().toString()).build())
            .build()
    }

    companion object {
        private const val SDK_VERSION = "1.0"
        private const val SDK_BUILD = 1
    }
}
