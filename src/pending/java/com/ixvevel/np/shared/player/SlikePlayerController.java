package com.ixvevel.np.shared.player;

import android.content.Context;
import android.text.TextUtils;

import com.ixvevel.np.core.base.LifecycleComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.article.LiveBlogItem;
import com.ixvevel.np.data.model.feed.FeedItem;
import com.ixvevel.np.data.model.video.VideoStoryItem;
import com.ixvevel.np.data.model.livetv.ChannelInfo;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AppComponent;

import app.article.parser.ContentUrlBuilder;
import app.article.parser.ContentUtils;

import in.slike.player.v3.SlikePlayer2;
import in.slike.player.v3core.Config;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

public class SlikePlayerController extends LifecycleComponent {
    /**
     * Starts empty rather than null, so getCurrentUrl never returns null until a caller sets null.
     */
    private String currentUrl = "";

    public SlikePlayerController(Context context) {
        super(context);
    }

    /**
     * Applies the defaults first, so a fullscreen config also has offline and loop turned on.
     * Returns null for null input.
     */
    public static PlaybackConfig applyFullscreenSettings(PlaybackConfig config) {
        if (config == null) return null;
        applyDefaultSettings(config);
        config.setFullscreen(true);
        return config;
    }

    public static PlaybackConfig applyDefaultSettings(PlaybackConfig config) {
        if (config == null) return null;
        config.setAllowOffline(true);
        config.setLoop(true);
        return config;
    }

    /**
     * Returns null when both the Slike id and the TP id are empty. The Slike id wins when both are
     * present, and a TP id is set with type 0.
     */
    public static PlaybackConfig createLiveBlogConfig(LiveBlogItem liveBlogItem) {
        if (liveBlogItem == null) return null;
        if (TextUtils.isEmpty(liveBlogItem.getSlikeId()) && TextUtils.isEmpty(liveBlogItem.getTpId()))
            return null;
        PlaybackConfig config = new PlaybackConfig(new MediaConfig());
        if (!TextUtils.isEmpty(liveBlogItem.getSlikeId())) {
            config.getMediaConfig().setSlikeID(liveBlogItem.getSlikeId());
        } else if (!TextUtils.isEmpty(liveBlogItem.getTpId())) {
            config.getMediaConfig().setTPID(liveBlogItem.getTpId(), 0);
        }
        config.setMute(true);
        config.setLoop(true);
        // The config title holds a URL built from the item path, while the MediaConfig title is
        // left unset here.
        config.setTitle(ContentUrlBuilder.buildUrlFromPath(liveBlogItem.getPath(), "liveblog"));
        return config;
    }

    /**
     * No empty check on the Slike id, unlike the other factories; name and poster fall back to
     * empty strings.
     */
    public static PlaybackConfig createLiveTvConfig(ChannelInfo channelInfo) {
        if (channelInfo == null) return null;
        PlaybackConfig config = new PlaybackConfig(new MediaConfig());
        config.getMediaConfig().setSlikeID(channelInfo.getSlikeId());
        config.getMediaConfig().setTitle(ContentUtils.firstNonEmpty(channelInfo.getName(), ""));
        config.getMediaConfig().setPoster(ContentUtils.firstNonEmpty(channelInfo.getPosterUrl(), ""));
        config.setTitle(ContentUrlBuilder.buildUrlFromPath(channelInfo.getPath(), "LiveTv"));
        config.setShowAds(true);
        return config;
    }

    /**
     * Id precedence is Slike id, then TP id, then media URL, whose stream type is detected with 3
     * as the fallback. With none of them, no source is set and the config is still returned.
     */
    public static PlaybackConfig createVideoConfig(FeedItem feedItem) {
        if (feedItem == null) return null;
        String title = ContentUtils.firstNonEmpty(feedItem.getTitle(), "Video");
        String poster;
        // An image object takes priority over the thumbnail URL even when its url is empty; the
        // poster may end up null here.
        if (feedItem.getImage() != null)
            poster = feedItem.getImage().url;
        else poster = feedItem.getThumbUrl();
        PlaybackConfig config = new PlaybackConfig(new MediaConfig());
        if (!TextUtils.isEmpty(feedItem.getSlikeId())) {
            config.getMediaConfig().setSlikeID(feedItem.getSlikeId());
            config.setAutoplay(false);
        } else if (!TextUtils.isEmpty(feedItem.getTpId())) {
            config.getMediaConfig().setTPID(feedItem.getTpId(), 0);
            config.setAutoplay(false);
        } else if (!TextUtils.isEmpty(feedItem.getMediaUrl())) {
            String url = feedItem.getMediaUrl();
            config.getMediaConfig().setTPID(url, SlikePlayerController.detectStreamType(url, 3));
            config.setAutoplay(false);
        }
        config.getMediaConfig().setTitle(title);
        config.getMediaConfig().setPoster(poster);
        config.setTitle(ContentUrlBuilder.buildUrlForContent(feedItem));
        return config;
    }

    /**
     * @param videoStoryItem the video story to play
     * @return null|PlaybackConfig
     * This method returns null if {@code videoStoryItem} is null
     */
    public static PlaybackConfig createVideoStoryConfig(VideoStoryItem videoStoryItem) {
        if (videoStoryItem == null) return null;
        String title = ContentUtils.firstNonEmpty(videoStoryItem.getTitle(), "Video");
        String poster;
        if (videoStoryItem.getImage() != null)
            poster = videoStoryItem.getImage().url;
        else poster = videoStoryItem.getThumbUrl();
        // Unlike createVideoConfig, the poster is forced to an empty string rather than left null.
        poster = ContentUtils.firstNonEmpty(poster, "");
        PlaybackConfig config = new PlaybackConfig(new MediaConfig());

        if (!TextUtils.isEmpty(videoStoryItem.getSlikeId())) {
            config.getMediaConfig().setSlikeID(videoStoryItem.getSlikeId());
        } else if (!TextUtils.isEmpty(videoStoryItem.getTpId())) {
            config.getMediaConfig().setTPID(videoStoryItem.getTpId(), 0);
        } else if (!TextUtils.isEmpty(videoStoryItem.getMediaUrl())) {
            String url = videoStoryItem.getMediaUrl();
            config.getMediaConfig().setTPID(url, SlikePlayerController.detectStreamType(url, 3));
        }
        config.getMediaConfig().setTitle(title);
        config.getMediaConfig().setSeotitle(ContentUtils.firstNonEmpty(videoStoryItem.getSeoTitle(), title));
        config.setAllowOffline(!videoStoryItem.isOnlineOnly());
        config.getMediaConfig().setPoster(poster);
        // Ads are shown for every story type except 25.
        config.setShowAds(videoStoryItem.getType() != 25);
        config.getMediaConfig().setDesc(ContentUtils.firstNonEmpty(videoStoryItem.getDescription(), ""));
        config.setTitle(ContentUrlBuilder.buildUrlForContent(videoStoryItem));

        return config;
    }

    public static SlikePlayerController getInstance(Context context) {
        return ((AppComponent) ServiceLocator.getComponent(context)).getSlikePlayerController();
    }

    /**
     * @param url               The media url
     * @param defaultStreamType The default stream type is used if can not detect stream type by url
     * @return the stream type matching the url's extension, or {@code defaultStreamType}
     */
    public static int detectStreamType(String url, int defaultStreamType) {
        if (TextUtils.isEmpty(url)) return defaultStreamType;
        if (url.endsWith(".mpd")) return 1;
        if (url.endsWith(".m3u8")) return 2;
        if (url.endsWith(".mp4")) return 3;
        if (url.endsWith(".mp3")) return 5;
        if (url.endsWith(".3gp")) return 12;
        if (url.endsWith(".gif")) return -1;
        return defaultStreamType;
    }

    /**
     * Any exception from stopping the shared player is swallowed so that changing the URL always
     * proceeds.
     */
    private static void stopPlayer() {
        try {
            SlikePlayer2.get().stop();
        } catch (Exception e) {
            // Failures while stopping are ignored
        }
    }

    /**
     * Marks the component started right after requesting the config load, without waiting for
     * onConfigLoaded.
     */
    private void initConfigLoader() {
        ConfigLoader.get().init(getContext().getString(R.string.slike_api_key), true, false, this::onConfigLoaded);
        markStarted();
    }

    private void onConfigLoaded(Config config, SAException e) {
    }

    /**
     * Stops whatever is playing before the new URL is recorded.
     */
    public void setCurrentUrl(String currentUrl) {
        stopPlayer();
        this.currentUrl = currentUrl;
    }

    @Override
    public void onStarted() {
        super.onStarted();
        initConfigLoader();
    }

    @Override
    public int getPriority() {
        return 1;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }
}
