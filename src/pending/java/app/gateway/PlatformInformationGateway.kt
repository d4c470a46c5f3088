package app.gateway

import app.sdk.common.model.PlatformInformation

interface PlatformInformationGateway {

    /**
     * EventBuilder and CommonPropertiesCollector read this once in their constructors.
     */
    val platformInformation: PlatformInformation
}
