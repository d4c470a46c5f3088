/*
 * Pairs an ad tag URI with a time offset of any type for one IMA ad.
 */
package `in`.slike.player.v3.ads

data class CustomImaAdData<out T>(val timeOffset: T, val adTagUri: String)
