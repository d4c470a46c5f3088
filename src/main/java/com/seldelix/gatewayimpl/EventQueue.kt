/*
 * Keeps serialized events in a Tape QueueFile inside a private app directory, capped at 1000
 * entries, plus an in-memory counter that count() returns. Callers append with addEvent, read
 * every entry through events, then drop handled entries from the head with removeEvents. On a
 * caught failure the file is deleted and an empty queue is started, so stored events are lost.
 */
package com.seldelix.gatewayimpl

import android.content.Context
import com.google.android.gms.common.util.IOUtils
import com.squareup.tape.QueueFile
import app.gateway.EventQueueGateway
import java.io.File
import java.io.IOException
import java.io.InputStream

class EventQueue(private val context: Context) : EventQueueGateway {

    private lateinit var queueFile: QueueFile
    /**
     * Tracks the entry count; addEvent, removeFirst and the events getter keep it in step with the
     * file.
     */
    private var size = 0

    /**
     * If the file cannot be opened or counted, it is deleted and recreated empty.
     */
    init {
        try {
            queueFile = QueueFile(getQueueFile())
            size = countEntries()
        }catch (e:IOException){
            e.printStackTrace()
            resetQueue()
        }catch (e: Exception){
            e.printStackTrace()
            resetQueue()
        }
    }

    private fun readEntryBytes(list: ArrayList<ByteArray>, bytes: InputStream) {
        size++
        list.add(IOUtils.readInputStreamFully(bytes))
    }

    private fun deleteQueueFile() {
        val file = getQueueFile()
        file?.let {
            if (file.exists()) it.delete()
        }
    }

    private fun getQueueDirectory(): File {
        return context.getDir("SeldeLix", Context.MODE_PRIVATE)
    }

    private fun getQueueFile(): File {
        return File(getQueueDirectory(), "events")
    }

    fun countEntries(): Int {
        return queueFile.size()
    }

    private fun removeFirst() {
        queueFile.remove()
        size--
    }

    private fun resetQueue() {
        deleteQueueFile()
        queueFile =QueueFile(getQueueFile())
        size = 0

    }

    override fun count(): Int {
        return size
    }

    override fun addEvent(bytes: ByteArray) {
        try {
            // Once the queue holds 1000 events the oldest one is dropped
            if (size == 1000)
                removeFirst()
            // The counter rises before the write; if the write throws, the reset sets it back to
            // zero.
            size++
            queueFile?.let {
                it.add(bytes)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            resetQueue()
        }
    }

    override fun removeEvents(count:Int) {
        if (count > 0) {
            try {
                // Entries are removed from the head one at a time; a failure partway through
                // resets the whole queue.
                for (i in 1..count)
                    removeFirst()
            } catch (ioException: IOException) {
                ioException.printStackTrace()
                resetQueue()
            } catch (exception: Exception) {
                exception.printStackTrace()
                resetQueue()
            }
        }
    }

    override val events: ArrayList<ByteArray> get() {
        // The counter is zeroed and then rebuilt by readEntryBytes, one per entry read, so after a
        // full read count() matches the file.
        size = 0
        val list: ArrayList<ByteArray> = ArrayList()
        try {
            queueFile?.let {
                it.forEach { bytes, _ ->  readEntryBytes(list, bytes) }
            }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            // On any failure, including running out of memory while loading, an empty list is
            // returned and the queue is emptied.
            list.clear()
            resetQueue()
        } catch (exception: Exception) {
            exception.printStackTrace()
            list.clear()
            resetQueue()
        } catch (outOfMemoryError: OutOfMemoryError) {
            outOfMemoryError.printStackTrace()
            list.clear()
            resetQueue()
        }
        return list

    }

}
