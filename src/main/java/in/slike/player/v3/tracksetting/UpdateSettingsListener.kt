/*
 * Callback interface reporting a chosen track setting with its type, selected value and track
 * information.
 */
package `in`.slike.player.v3.tracksetting

interface UpdateSettingsListener {
    fun updateItem(type: Int, selected: String, info: TracksInfoProvider.TrackInformation)
}
