/*
 * Holds IMA ad setup: a tag URI, optional VAST XML, a VMAP flag and an optional list of custom
 * ads.
 */
package `in`.slike.player.v3.ads

data class ImaAdConfigData(
    val adTagUri: String,
    val vastXml: String = "",
    val isVmap: Boolean = false,
    val list: ArrayList<CustomImaAdData<String>>? = null
)
