/*
 * Sends ad journey events under the "aj" tag without static data, and media events under "vj" with
 * the caller's static data.
 */
package `in`.slike.player.commoncore

internal suspend fun onAdStatus(jData: JourneyData, baseUrl: String): String {
    return JourneyApi().sendJourneyCode(jData, "aj", "", baseUrl)
}

internal suspend fun onMediaStatus(jData: JourneyData, staticData: String, baseUrl: String): String {
    return JourneyApi().sendJourneyCode(jData, "vj", staticData, baseUrl)
}
