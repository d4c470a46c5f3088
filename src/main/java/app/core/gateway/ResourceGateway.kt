/*
 * One getter returns the share label as a non-null String.
 */
package app.core.gateway

/**
 * Texts that the SDK shows, taken from the app's resources.
 */
interface ResourceGateway {

    fun getShareLabel(): String
}
