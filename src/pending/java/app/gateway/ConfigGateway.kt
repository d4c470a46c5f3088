package app.gateway

import app.sdk.common.constants.Config

interface ConfigGateway {

    /**
     * May be null. Callers must handle a missing project or config.
     */
    val projectId: String?

    val config: Config?
}
