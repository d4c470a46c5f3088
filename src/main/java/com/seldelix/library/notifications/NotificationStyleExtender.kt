/*
 * Adds a big-picture style to a notification builder when the push message asks for one. The
 * picture is downloaded on a separate thread while the caller waits up to six seconds, and its
 * size is taken from the screen metrics. With no URL, a failed download or a timeout, the builder
 * is left with no style. A null style does nothing, and other style types only log.
 */
package com.seldelix.library.notifications

import android.content.Context
import android.graphics.Bitmap
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager
import androidx.core.app.NotificationCompat
import app.log.Logger
import app.push.PushMessage
import app.push.PushStyleType
import com.seldelix.gatewayimpl.image.ImageDownloadProcessor
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.max

class NotificationStyleExtender(private val grxImageDownloadProcessor: ImageDownloadProcessor, private val context: Context) {
    fun applyStyle(
            builder: NotificationCompat.Builder,
            grxPushMessage: PushMessage
    ) {
        val pushStyle = grxPushMessage.style
        pushStyle?.let {
            when (it.type) {
                PushStyleType.BIG_PICTURE -> applyBigPicture(builder, grxPushMessage)
                else -> Logger.verbose("SeldeLixPush", "Default style notification")
            }
        }
    }

    private fun applyBigPicture(builder: NotificationCompat.Builder, grxPushMessage: PushMessage) {
        var bitmap: Bitmap? = null
        grxPushMessage.style?.bigPictureUrl?.let {
            bitmap = downloadBitmap(it)
        }
        // The local var is set inside a lambda, so Kotlin cannot smart-cast it, and this check is
        // what makes the !! below hold. A null here comes either from a missing URL or from a
        // download that returned nothing.
        when (null != bitmap) {
            true -> setBigPictureStyle(builder, bitmap!!, grxPushMessage)
            false -> Logger.verbose("SeldeLixPush", "Empty bigPicture url")
        }
    }

    private fun downloadBitmap(url: String): Bitmap? {
        // A new single-thread executor is made on each call and shut down once the wait ends; the
        // caller still blocks for up to 6 seconds waiting on it.
        val executor = Executors.newSingleThreadExecutor()
        val resultFuture = executor.submit(
            Callable {
                // The arguments go in this order: first a size from the longer screen side, then
                // 240dp in pixels. On a 1080x2340 screen at density 3 they are 1755 and 720.
                grxImageDownloadProcessor.download(
                    url,
                    computeBigPictureMaxWidth(),
                    computeBigPictureWidth()
                )
            }
        )

        try {
            // Every failure path falls through to the null return below: interruption, an
            // exception thrown inside download, and timeout.
            return resultFuture.get(6, TimeUnit.SECONDS)
        } catch (e: InterruptedException) {
            Logger.error("SeldeLixPush", "Failed to create big picture style, unable to fetch image")
        } catch (e: ExecutionException) {
            Logger.error("SeldeLixPush", "Failed to create big picture style, unable to fetch image")
        } catch (e: TimeoutException) {
            // Cancelling with true interrupts the download thread once the wait has given up.
            resultFuture.cancel(true)
            Logger.error("SeldeLixPush", "Big picture took too longer to download ")
        } finally {
            executor.shutdown()
        }
        return null
    }

    private fun getDisplayMetrics(): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics
    }

    private fun computeBigPictureWidth(): Int {
        // Converts 240dp to pixels and truncates the result. At density 2.75 this gives 660.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            240f,
            getDisplayMetrics()
        ).toInt()
    }

    private fun computeBigPictureMaxWidth(): Int {
        val metrics = getDisplayMetrics()
        // Takes the longer screen side, so rotating the screen does not change the result.
        return (max(metrics.widthPixels, metrics.heightPixels) * 0.75).toInt()
    }

    private fun setBigPictureStyle(
            builder: NotificationCompat.Builder,
            bitmap: Bitmap,
            grxPushMessage: PushMessage
    ) {
        val bigPictureStyle = NotificationCompat.BigPictureStyle()
        bigPictureStyle.bigPicture(bitmap)
        bigPictureStyle.setBigContentTitle(grxPushMessage.contentTitle)
        // Passing null hides the large icon while the notification is expanded, which leaves the
        // space to the picture.
        bigPictureStyle.bigLargeIcon(null)
        grxPushMessage.style?.summaryText?.let {
            // A blank summary text is not set.
            if (!it.isNullOrBlank()) {
                bigPictureStyle.setSummaryText(it)
            }
        }
        builder.setStyle(bigPictureStyle)
    }

    companion object {
    }
}
