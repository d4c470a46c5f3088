/*
 * Supplies the unique id and current time that EventBuilder stamps on events.
 */
package app.gateway

interface UniqueIdGateway {

    fun generateUniqueID(): String

    val currentTime: Long
}
