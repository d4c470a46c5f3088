/*
 * Contract for a single ad unit driven by the player. fetchAd loads it for a media config, and
 * play, pause, resume and destroy control it. The getters expose its ad object, request time,
 * state and provider.
 */
package in.slike.player.v3;

import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.mdos.AdObject;

public interface SLAds {
    void fetchAd(MediaConfig mediaConfig, AdObject adObject, String tag);

    void destroyAd();

    void playAd();

    void pauseAd();

    void resumeAd();

    void setAdObject(MediaConfig mConfig, AdObject mAdObject);

    AdObject getAdObject();

    long getRequestTime();

    int getState();

    int getAdProvider();

    void addListener(IAdStatus iAdStatus);

    void setAdNotLoaded();

    boolean getTimerEnabled();

    void setTimerEnabled(boolean enabled);
}
