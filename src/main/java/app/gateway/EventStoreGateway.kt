/*
 * Same byte-array contract as EventQueueGateway: count, add, remove, list.
 */
package app.gateway

interface EventStoreGateway {

    fun count(): Int

    fun addEvent(bytes: ByteArray)

    fun removeEvents(count: Int)

    val events: ArrayList<ByteArray>
}
