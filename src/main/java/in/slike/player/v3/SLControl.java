/*
 * Contract for the on-screen control layer. setControl binds it to a config and an SLPlayer,
 * optionally with a listener. The show and hide methods toggle individual buttons, and onStatus,
 * onError and onAdStatus push player and ad events into it.
 */
package in.slike.player.v3;

import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

public interface SLControl {
    void setControl(MediaConfig config, SLPlayer slPlayer);
    void setControl(MediaConfig config, SLPlayer slPlayer, SLControlListener controlListener);

    void enableFastSeek();

    void showTitle();

    void showNextButton();

    void showPrevButton();

    void showPipButton();

    void hideFullScreenButton();

    void hideSettingButton();

    void hideShareButton();

    void hideCloseButton();

    void hideMuteButton();

    void updateMute(boolean isMute);

    /**
     * The default maps the visibility flag to an animated show or hide, so implementations only
     * need to supply showControl and hideControl.
     */
    default void toggleControlVisibility(boolean tvVisibility) {
        if (tvVisibility) {
            showControl(true);
        } else {
            hideControl(true);
        }
    }

    boolean isControlShowing();

    void showControl(boolean animate);

    void hideControl(boolean animate);

    void destroyControl();

    void onStatus(Status status);

    void onError(SAException error);

    void onAdStatus(AdsStatus adStatus);

}
