/*
 * Adds 1001 events, each tagged by two bytes, i%128 and i/128, to an EventQueue, and then reopens
 * a queue over the same storage. Only the newest 1000 remain, so event 0 is gone and event 1
 * (bytes 1, 0) is at the head. removeEvents(999) removes from the head and leaves only event 1000,
 * whose bytes are 104 and 7.
 */
package com.seldelix.gatewayimpl

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EventQueueTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun queueKeepsTheNewestThousandAcrossRestartsAndRemovesFromTheHead() {
        val queue = EventQueue(context)
        for (i in 0..1000) queue.addEvent(byteArrayOf((i % 128).toByte(), (i / 128).toByte()))
        assertEquals(1000, queue.count())

        // a new queue over the same file sees what the last one stored, oldest (event 1) first
        val reopened = EventQueue(context)
        val events = reopened.events
        assertEquals(1000, events.size)
        assertEquals(listOf<Byte>(1, 0), events.first().toList())

        reopened.removeEvents(999)
        assertEquals(listOf<Byte>((1000 % 128).toByte(), (1000 / 128).toByte()), reopened.events.single().toList())
    }
}
