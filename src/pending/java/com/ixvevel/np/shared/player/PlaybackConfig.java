package com.ixvevel.np.shared.player;

import android.content.Context;

import com.ixvevel.np.shared.adcontrol.AdsPrefManager;
import com.ixvevel.np.shared.utils.AppUtils2;

import in.slike.player.v3core.configs.MediaConfig;

import java.io.Serializable;

/**
 * Player options carried alongside a MediaConfig. Flags default to false and title to null until a
 * setter or a factory in SlikePlayerController sets them.
 */
public class PlaybackConfig implements Serializable {
    private final MediaConfig mediaConfig;
    private boolean showAds;
    private boolean live;
    private boolean autoplay;
    private boolean featured;
    private boolean fullscreen;
    private boolean loop;
    private boolean allowOffline;
    private boolean mute;
    private boolean requiresNetwork;

    private String title;

    /**
     * The MediaConfig is kept as given and cannot be replaced later; setters on it change this
     * config in place.
     */
    public PlaybackConfig(MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public boolean isFeatured() {
        return featured;
    }

    /**
     * True only when network is required and the helper reports picture-in-picture support for
     * this context; either false gives false.
     */
    public boolean needsNetwork(Context context) {
        return requiresNetwork && AppUtils2.isPictureInPictureSupported(context);
    }

    public boolean isLive() {
        return live;
    }

    public boolean isShowAds() {
        return showAds;
    }

    /**
     * When ads are not disabled this always allows offline play, and the allowOffline flag is
     * consulted only when the ads preference says to disable ads.
     */
    public boolean canPlayOffline(Context context) {
        if (!AdsPrefManager.getInstance(context).shouldDisableAds()) {
            return true;
        } else {
            return allowOffline;
        }
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setRequiresNetwork(boolean requiresNetwork) {
        this.requiresNetwork = requiresNetwork;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public void setAllowOffline(boolean allowOffline) {
        this.allowOffline = allowOffline;
    }

    public String getTitle() {
        return title;
    }
}
