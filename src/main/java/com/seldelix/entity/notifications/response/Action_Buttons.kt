/*
 * A serializable notification button whose link may be null but whose label is required;
 * Action_ButtonsJsonAdapter reads and writes it.
 */
package com.seldelix.entity.notifications.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.io.Serializable

@JsonClass(generateAdapter = true)
public data class Action_Buttons(
    @Json(name = "btnUrl") public val btnUrl: String?,
    @Json(name = "btnText") public val btnText: String
) : Serializable
