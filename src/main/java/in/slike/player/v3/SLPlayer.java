/*
 * Extends the base playback contract with optional features as default methods, so a player
 * implements only what it supports. The settings adapter getters return null by default, so
 * callers must treat null as the feature being absent. Attaching rendering objects and loading
 * simulive both delegate to SLPlayerHelper and pass the player itself.
 */
package in.slike.player.v3;

import in.slike.player.v3.tracksetting.AudioTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.PlaybackQualityAdapter;
import in.slike.player.v3.tracksetting.PlaybackSpeedAdapter;
import in.slike.player.v3.tracksetting.TextTrackSelectionAdapter;
import in.slike.player.v3.tracksetting.UpdateSettingsListener;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.model.RecommendVidData;
import in.slike.player.v3core.ui.RenderingObjects;

import java.util.ArrayList;

/** A player of the SDK as the controls and the app drive it. */
public interface SLPlayer extends SLPlayerBase {
    default AudioTrackSelectionAdapter getAudioTrackSelectionAdapter(UpdateSettingsListener listener) {
        return null;
    }

    default PlaybackQualityAdapter getPlaybackQualityAdapter(UpdateSettingsListener listener) {
        return null;
    }

    default PlaybackSpeedAdapter getPlaybackSpeedAdapter(UpdateSettingsListener listener) {
        return null;
    }

    default TextTrackSelectionAdapter getTextTrackAdapter(UpdateSettingsListener listener) {
        return null;
    }

    default void setRenderingObject(RenderingObjects renderingObjects) {
        SLPlayerHelper.attachRenderingObjects(this, renderingObjects);
    }

    default void playSimulive(MediaConfig mediaConfig) {
        SLPlayerHelper.loadPlayerConfig(this, mediaConfig);
    }

    /**
     * The recommendation, chapter, share and fullscreen hooks do nothing unless a player overrides
     * them.
     */
    default void onRecommendClick(RecommendVidData data) {}

    default void setRecommendData(ArrayList list) {}

    default boolean switchToLive() {
        return false;
    }

    default boolean switchToSecondary() {
        return false;
    }

    default void updateChapterPlayback(String chapter) {}

    default void share() {}

    default void showFullscreen() {}
}
