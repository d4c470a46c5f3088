/*
 * The panel reports choices as string ids, which implementers map to player settings.
 */
package in.slike.player.ui.views.settings;

/** Choices made in the player's settings panel. */
public interface ISettingsCallback {
    void setBitrateQuality(String bitrateId);

    void onSpeedControlChanged(String speed);

    void onSettingDismiss();
}
