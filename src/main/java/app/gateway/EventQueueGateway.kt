/*
 * Holds serialized events as byte arrays, with count, add, bulk removal and listing.
 */
package app.gateway

interface EventQueueGateway {

    fun count(): Int

    fun addEvent(bytes: ByteArray)

    fun removeEvents(count: Int)

    val events: ArrayList<ByteArray>
}
