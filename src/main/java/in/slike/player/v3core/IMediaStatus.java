/*
 * Callback interface through which the player reports status, errors, readiness, mute, volume,
 * video size, cues and ad events. The player also uses it to ask the host for a container, an auth
 * token, ads, messages, policy and a pending intent. Every method has a default that does nothing
 * or returns null, so an implementer overrides only the callbacks it needs.
 */
package in.slike.player.v3core;

import android.app.PendingIntent;

import androidx.fragment.app.FragmentManager;

import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.configs.PolicyConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

public interface IMediaStatus {
    default void onPromptScreenShow() {
    }

    default void onStatus(int msgID, Status data) {
    }//Event key to be sent to listeners

    default void onError(SAException exception) {
    }

    //true means ready else false
    default void onPlayerReady(boolean status) {
    }

    //true means on else off
    default void onMute(boolean on) {
    }

    default void onVolumeChanged(float vol) {
    }

    default void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onCues(Object cueGroup) {
    }

    default Pair<Integer, FragmentManager> onContainerRequired() {
        return null;
    }

    default Pair<String, String> getAuthToken(final MediaConfig mediaConfig) {
        return null;
    }

    default void onAdStatus(AdsStatus status) {
    }

    default AdObject onAdFor(MediaConfig mediaConfig, int adPosition, long adGap) {
        return null;
    }

    default String getMsgForID(int msgId) {
        return null;
    }

    default PolicyConfig onPolicyConfig(MediaConfig mediaConfig) {
        return null;
    }

    default PendingIntent onPendingIntent(MediaConfig mediaConfig) {
        return null;
    }
}
