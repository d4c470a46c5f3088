/*
 * Gives the network type string CommonPropertiesCollector records under the NETWORK key.
 */
package app.gateway

interface NetworkInformationGateway {

    fun getNetworkType(): String
}
