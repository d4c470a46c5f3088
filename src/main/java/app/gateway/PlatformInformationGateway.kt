/*
 * Supplies the platform details CommonPropertiesCollector and EventBuilder read at construction.
 */
package app.gateway

import com.seldelix.entity.sdk.PlatformInformationDetailModel

interface PlatformInformationGateway {

    val platformInformation: PlatformInformationDetailModel
}
