/*
 * Package info is read once, lazily, and reused by both properties.
 */
package com.seldelix.gatewayimpl.installation

import android.content.Context
import app.gateway.ConfigGateway
import app.install.AppInstallStatus

/**
 * Install or update, judged from the package's first-install and last-update times; projectId
 * carries the current version name.
 */
class AppInstallationStatusGatewayImpl(private val context: Context) : ConfigGateway {

    private val packageInfo by lazy { context.packageManager.getPackageInfo(context.packageName, 0) }

    override val projectId: String get() = packageInfo.versionName ?: ""

    /**
     * Equal times mean the package has not been updated since install. An update moves
     * lastUpdateTime past firstInstallTime.
     */
    override val config: AppInstallStatus
        get() = if (packageInfo.firstInstallTime == packageInfo.lastUpdateTime) AppInstallStatus.APP_INSTALL
        else AppInstallStatus.APP_UPDATE
}
