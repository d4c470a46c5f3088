/*
 * Any exception, including a failed connection or a body that does not decode, ends in null
 * instead of a throw.
 */
package com.seldelix.gatewayimpl.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a notification picture and scales it to fit the given sizes; null when it fails.
 */
class ImageDownloadProcessor {

    fun download(url: String, maxWidth: Int, width: Int): Bitmap? {
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            val bitmap = connection.inputStream.use { BitmapFactory.decodeStream(it) } ?: return null
            // Width is clamped between the smaller of width and maxWidth, and maxWidth, keeping
            // the aspect ratio. With width 600 and maxWidth 1200, a 2000x1000 image becomes
            // 1200x600 and a 300x200 one becomes 600x400.
            val targetWidth = bitmap.width.coerceIn(minOf(width, maxWidth), maxWidth)
            if (targetWidth == bitmap.width || bitmap.width == 0) bitmap
            else Bitmap.createScaledBitmap(bitmap, targetWidth, bitmap.height * targetWidth / bitmap.width, true)
        } catch (e: Exception) {
            null
        }
    }
}
