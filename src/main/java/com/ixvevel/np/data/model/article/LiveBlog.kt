/*
 * Builds a live-blog summary from one JSON object by reading its container and header sections
 * into nested helper models, then copying their values onto this object's fields. readFrom
 * collects a LiveBlogContainer from "lbcontainer" and a LiveBlogHeader from the first element of
 * the "lbcontent" array. It applies both only after the whole object is consumed, so the order of
 * keys in the JSON does not matter. The title is converted by finishTitle as the last step of
 * reading.
 */
package com.ixvevel.np.data.model.article

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel

class LiveBlog : JsonModel {
    var title: CharSequence? = null
        private set
    var catName: String? = null
        private set
    var containerId: String? = null
        private set
    private var containerName: String? = null
    /**
     * Becomes true only when an "lbcontainer" section was read, because LiveBlogContainer.isLive
     * is fixed at true; otherwise it stays false.
     */
    var isLive = false
        private set

    private fun applyContainer(detail: LiveBlogContainer) {
        this.containerId = detail.containerId
        this.containerName = detail.containerName
        this.isLive = detail.isLive
    }

    private fun applyHeader(lb: LiveBlogHeader) {
        this.title = lb.title
        // The category name is filled from the header's combined date line, not from a category
        // field.
        this.catName = lb.dateLine
    }

    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        var lbc: LiveBlogContainer? = null
        var header: LiveBlogHeader? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            // A null value is consumed and skipped, so every field tied to that key keeps its
            // default.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            if (name == "lbcontainer") {
                lbc = LiveBlogContainer()
                lbc.readFrom(reader)
            } else if (name == "lbcontent") {
                reader.beginArray()
                while (reader.hasNext()) {
                    // Only the first array element becomes the header; every later element is
                    // skipped, so the array is still read to its end before endArray.
                    if (header == null) {
                        header = LiveBlogHeader()
                        header.readFrom(reader)
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endArray()
            } else reader.skipValue()
        }
        reader.endObject()
        if (lbc != null) {
            applyContainer(lbc)
        }
        if (header != null) {
            applyHeader(header)
        }
        // Runs even when no header was found, in which case it converts a null title.
        finishTitle()

        return this
    }

    override fun finishTitle() {
        title = ContentUtils.toHtmlString(title)
    }

    class LiveBlogHeader : JsonModel {
        var title: String? = null
            private set

        var dateLine: String? = null
            private set

        /**
         * Joins the date part and the short date-time with " | ", so "D" and "S" give "D | S". An
         * empty updateDate gives " | S" with a leading separator, and two empty inputs give "".
         */
        private fun combineDateTime(updateDate: String, shortDateTime: String): String {
            val sb = StringBuilder("")
            if (!TextUtils.isEmpty(updateDate)) {
                // Keeps the text before the first "T", or the whole value when it has none, e.g.
                // "2020-01-02T10:00:00" gives "2020-01-02".
                val date = updateDate.substringBefore("T")
                sb.append(date)
            }
            if (!TextUtils.isEmpty(shortDateTime)) {
                sb.append(" | ")
                sb.append(shortDateTime)
            }
            return sb.toString()
        }

        override fun readFrom(reader: JsonReader): LiveBlogHeader {
            reader.beginObject()
            var updateDate = ""
            var shortDateTime = ""
            while (reader.hasNext()) {
                val name = reader.nextName()
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                    continue
                }
                when (name) {
                    "title" -> {
                        title = reader.nextString()
                    }
                    "updateDate" -> {
                        updateDate = reader.nextString()
                    }
                    "shortDateTime" -> {
                        shortDateTime = reader.nextString()
                    }
                    else -> {
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            // Computed after the loop, so updateDate and shortDateTime may arrive in either order;
            // missing or null keys leave them as empty strings.
            dateLine = combineDateTime(updateDate, shortDateTime)
            finishTitle()

            return this
        }

        override fun finishTitle() {
        }
    }

    class LiveBlogContainer : JsonModel {
        var containerId: String? = null
            private set
        var containerName: String? = null
            private set
        var lbCount = 0
            private set

        /**
         * Constant, so any LiveBlog that applies a container reports itself live.
         */
        val isLive = true

        override fun readFrom(reader: JsonReader): LiveBlogContainer {
            reader.beginObject()
            while (reader.hasNext()) {
                val name = reader.nextName()
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue()
                    continue
                }
                when (name) {
                    "containerId" -> {
                        containerId = reader.nextString()
                    }
                    "wu" -> {
                        // The container name is taken from the "wu" key.
                        containerName = reader.nextString()
                    }
                    "lbcount" -> {
                        // The count arrives as a string and is converted by ContentUtils.parseInt.
                        lbCount = ContentUtils.parseInt(reader.nextString())
                    }
                    else -> {
                        reader.skipValue()
                    }
                }
            }
            reader.endObject()
            finishTitle()

            return this
        }

        override fun finishTitle() {
        }
    }
}
