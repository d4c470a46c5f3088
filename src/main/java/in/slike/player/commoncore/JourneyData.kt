/*
 * Holds the values JourneyApi puts into a journey URL; an empty key or value leaves that pair out.
 */
package `in`.slike.player.commoncore

data class JourneyData(
val lts: String,
val ss: String,
val apiKey: String,
val mediaId: String,
var jCode: Int, var key: String = "", var value : String = ""
)
