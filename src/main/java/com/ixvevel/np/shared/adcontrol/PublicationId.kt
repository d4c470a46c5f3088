/*
 * Builds a publication identity from a language id and a plid. The values can come from app
 * resources, from the caller, or from parsing a string whose first ':'-part is the language
 * number. Equality and hashing both go through toString, so two instances match when their
 * lower-cased plid and their language id match.
 */
package com.ixvevel.np.shared.adcontrol

import android.content.Context
import android.text.TextUtils
import com.ixvevel.np.shared.R
import app.article.parser.ContentUtils
import java.io.Serializable

/**
 * Identifies a publication by its language id and its lower-cased plid.
 * The publication name is the second ':'-separated part of the plid, or the whole plid if it has no ':'.
 */
class PublicationId private constructor(languageId: Int?, plid: String?) : Serializable {

    /**
     * A null language id becomes 0.
     */
    @JvmField
    val languageId: Int = languageId ?: 0

    @JvmField
    val plid: String

    @JvmField
    var publicationName: String

    init {
        // A null or empty plid leaves both plid and publicationName empty. For example, "12:Times"
        // gives plid "12:times" and name "times", "a:b:c" gives name "b", and "abc" gives name
        // "abc".
        if (!TextUtils.isEmpty(plid)) {
            val pubId = plid.toString().lowercase()
            this.plid = pubId
            val parts = pubId.split(":")
            publicationName = if (parts.size > 1) parts[1] else parts[0]
        } else {
            this.plid = ""
            publicationName = ""
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is PublicationId && other.toString() == toString()
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }

    override fun toString(): String = "$plid:$languageId"

    companion object {
        @JvmStatic
        fun fromContext(context: Context?): PublicationId {
            var languageId: Int? = null
            // With a null context both values stay null, so the result has an empty plid and
            // language id 0.
            val plid = context?.getString(R.string.default_publication_id)
            if (context != null) {
                val resources = context.resources
                if (resources != null) {
                    languageId = resources.getInteger(R.integer.default_language_id)
                }
            }
            return create(languageId, plid)
        }

        @JvmStatic
        fun create(languageId: Int?, plid: String?): PublicationId {
            return PublicationId(languageId, plid)
        }

        @JvmStatic
        fun parse(plid: String): PublicationId? {
            return try {
                // The whole string, language prefix included, is kept as the plid, so "1:news"
                // gets the name "news". If anything here throws, parse returns null.
                create(ContentUtils.parseInt(plid.split(":")[0]), plid)
            } catch (e: Exception) {
                null
            }
        }
    }
}
