/*
 * Serializable notification style: its type plus optional big-picture URL and summary text.
 */
package app.push

import java.io.Serializable

data class PushStyle(
    val type: PushStyleType,
    val bigPictureUrl: String?,
    val summaryText: String?
) : Serializable
