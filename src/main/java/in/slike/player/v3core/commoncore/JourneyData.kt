/*
 * Holds a journey code with initial and optional extra key-value parameters.
 */
package `in`.slike.player.v3core.commoncore

data class JourneyData(
    var initialData: HashMap<String, String>,
    var jCode: Int,
    var hashMap: HashMap<String, String>? = null
)
