/*
 * Builds image URLs and ImageInfo objects by filling placeholders such as <photoid>, <width>,
 * <height> and <resizemode> in templates from UrlConfig. Photo IDs that are empty or already start
 * with "http" bypass the templates and are used as they are. buildPhotoImage combines a full-size
 * photo URL with two resized thumbnails into one ImageInfo that carries a size list.
 */
package app.article.parser

import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.config.UrlConfig
import java.util.LinkedList

object ImageUrlBuilder {
    private const val DEFAULT_ASPECT_RATIO = 0.75f

    /**
     * The size is joined with "&", so imageUrl must already carry a query string; a null or empty
     * URL gives null, and a missing size returns the URL unchanged.
     */
    @Suppress("SpellCheckingInspection")
    @JvmStatic
    fun appendImageSize(imageUrl: String?, imagesize: String?): String? {
        return when {
            imageUrl.isNullOrEmpty() -> null
            imagesize.isNullOrEmpty() -> imageUrl
            else -> "$imageUrl&imgsize=$imagesize"
        }
    }

    /**
     * Height is width times aspectRatio, truncated: 400 at 0.75 gives 300. imageQuality fills
     * <resizemode>, and an empty URL still yields an ImageInfo with these dimensions.
     */
    @JvmStatic
    fun buildImage(
        imageUrl: String?,
        realWidth: Int,
        aspectRatio: Float,
        imageQuality: Int = 75
    ): ImageInfo {
        val realHeight = (realWidth * aspectRatio).toInt()
        return if (imageUrl.isNullOrEmpty()) {
            newImage(imageUrl, realWidth, realHeight)
        } else {
            newImage(imageUrl.replace("<width>", realWidth.toString()).replace("<height>", realHeight.toString()).replace("<resizemode>", imageQuality.toString()), realWidth, realHeight)
        }
    }

    @JvmStatic
    fun kalturaThumbnailUrl(entry: String?): String? {
        return if (!entry.isNullOrEmpty()) "http://cdn.kaltura.com/p/KALTURA_PARTNER_ID/thumbnail/entry_id/{$entry}/width/400/height/300/type/1/quality/100" else entry
    }

    @JvmStatic
    fun youtubeThumbnailUrl(videoId: String?): String? {
        return if (!videoId.isNullOrEmpty()) "http://img.youtube.com/vi/$videoId/0.jpg" else videoId
    }

    /**
     * A positive parsed ratio is inverted, so "1.5" gives about 0.667; a zero or negative parsed
     * value falls back to 0.34.
     */
    @JvmStatic
    fun getInverseAspectRatio(s: String?): Float {
        val ratio = ContentUtils.parseFloatOrZero(s)
        return if (ratio > 0) 1f / ratio else 0.34f
    }

    @JvmStatic
    fun buildImageFromUrl(url: String?): ImageInfo {
        return newImage(url)
    }

    @JvmStatic
    fun newImage(url: String?, width: Int = 0, height: Int = 0, list: List<ImageInfo>? = null): ImageInfo {
        return ImageInfo(url, width, height, list)
    }

    /**
     * Entries are ordered as the full photo at 1080x1920, then 400-wide and 120-wide thumbnails;
     * the returned wrapper uses the 120-wide URL with 1080x1920 dimensions.
     */
    private fun buildImageSet(imageUrl: String?, realUrl: String?, aspectRatio: Float): ImageInfo {
        val list = LinkedList<ImageInfo>()
        list.add(newImage(realUrl, 1080, 1920))
        list.add(buildImage(imageUrl, 400, aspectRatio))
        list.add(buildImage(imageUrl, 120, aspectRatio))
        return newImage(list[list.size - 1].url, 1080, 1920, list)
    }

    /**
     * Resolves the thumbnail template at a fixed 400x300 size and quality 75.
     */
    @JvmStatic
    fun resolvePhotoUrl(urlConfig: UrlConfig?, photoid: String?): String? {
        val path = urlConfig?.getThumbUrl()
        if (path.isNullOrEmpty() || photoid.isNullOrEmpty() || photoid.startsWith("http")) {
            return photoid
        }
        // The keys are case-sensitive; "<resizemode>" is the same placeholder as in buildImage.
        return path.replace("<photoid>", photoid).replace("<width>", "400").replace("<height>", "300").replace("<resizemode>", "75")
    }

    @JvmOverloads
    @JvmStatic
    fun buildPhotoImage(
        urlConfig: UrlConfig?,
        photoid: String?,
        aspectRatio: Float = DEFAULT_ASPECT_RATIO
    ): ImageInfo {
        val path = urlConfig?.getThumbUrl()
        if (path.isNullOrEmpty() || photoid.isNullOrEmpty() || photoid.startsWith("http")) {
            return buildImageFromUrl(photoid)
        }
        // urlConfig cannot be null here because path was read from it; a missing photo URL
        // template leaves realUrl null for the first set entry.
        val realUrl = urlConfig!!.getPhotoUrl()?.replace("<photoid>", photoid)
        val url = path.replace("<photoid>", photoid)
        return buildImageSet(url, realUrl, aspectRatio)
    }

    /**
     * Uses only the full photo template, with no thumbnail list.
     */
    @JvmStatic
    fun buildPhotoSource(urlConfig: UrlConfig?, photoid: String?): ImageInfo {
        val path = urlConfig?.getPhotoUrl()
        if (path.isNullOrEmpty() || photoid.isNullOrEmpty() || photoid.startsWith("http")) {
            return buildImageFromUrl(photoid)
        }
        val realUrl = path.replace("<photoid>", photoid)
        return buildImageFromUrl(realUrl)
    }

    @JvmStatic
    fun resolvePhotoPath(urlConfig: UrlConfig?, photoid: String?): String? {
        return replacePhotoId(urlConfig?.getPhotoUrl(), photoid)
    }

    @JvmStatic
    fun replacePhotoId(path: String?, photoid: String?): String? {
        if (path.isNullOrEmpty() || photoid.isNullOrEmpty() || photoid.startsWith("http")) {
            return photoid
        }
        return path.replace("<photoid>", photoid)
    }
}
