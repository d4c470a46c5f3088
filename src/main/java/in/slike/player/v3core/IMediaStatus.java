package in.slike.player.v3core;

import android.app.PendingIntent;

import androidx.fragment.app.FragmentManager;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

/**
 * Callbacks the player uses to report events and to ask the host for a container, tokens, ads,
 * policy and intents.
 */
public interface IMediaStatus {
    void onPromptScreenShow();

    void onStatus(int msgID, Status data);//Event key to be sent to listeners

    void onError(SAException exception);

    //true means ready else false
    void onPlayerReady(boolean status);

    //true means on else off
    void onMute(boolean on);

    void onVolumeChanged(float vol);

    void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio);

    void onCues(Object cueGroup);

    /**
     * Supplies the container the player should attach to.
     */
    Pair<Integer, FragmentManager> onContainerRequired();

    Pair<String, String> getAuthToken(final MediaConfig mediaConfig);

    void onAdStatus(AdsStatus status);

    AdObject onAdFor(MediaConfig mediaConfig, int adPosition, long adGap);

    String getMsgForID(int msgId);

    PolicyConfig onPolicyConfig(MediaConfig mediaConfig);

    PendingIntent onPendingIntent(MediaConfig mediaConfig);
}
