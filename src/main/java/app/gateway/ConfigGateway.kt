/*
 * Exposes a project id string and an AppInstallStatus configuration value.
 */
package app.gateway

import app.install.AppInstallStatus

interface ConfigGateway {

    val projectId: String

    val config: AppInstallStatus
}
