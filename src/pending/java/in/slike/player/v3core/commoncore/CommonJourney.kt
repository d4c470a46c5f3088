/*
 * Thin suspend wrappers over JourneyApi: ad status goes out tagged "aj", media status tagged "vj"
 * with optional static data, and static data through its own call.
 */
package `in`.slike.player.v3core.commoncore

@Throws(Exception::class)
internal suspend fun onAdStatus(jData: JourneyData, baseUrl: String): String {
    return JourneyApi().sendJourneyCode(
        jData, "aj", "", baseUrl)
}

@Throws(Exception::class)
internal suspend fun onMediaStatus(jData: JourneyData, staticData: String, baseUrl: String): String {
    // Drops any "adt" entry before a media report, so the ad type is not sent with "vj" codes.
    jData.initialData.remove("adt")
    return JourneyApi().sendJourneyCode(
        jData, "vj", staticData, baseUrl)
}

@Throws(Exception::class)
internal suspend fun onStaticData(jData: JourneyData, baseUrl: String): String {
    return JourneyApi().sendStaticData(jData, baseUrl)
}
