/*
 * Publishes a CorePlayer's ExoPlayer to an Android media session, so the system can show titles,
 * descriptions and artwork for queue items. createMediaSession builds a fresh session and
 * MediaSessionConnector on each call and attaches the player. It also installs a queue navigator
 * that reads each window's MediaConfig through ConfigResolver. For the window being played, the
 * navigator also pushes album art through updateMeta, which replaces the connector's metadata
 * provider; a Bitmap poster goes there directly and a String poster after a Volley image load.
 * cleanSession detaches the player and releases the session.
 */
package in.slike.player.v3.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;

import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Volley;

public class MediaSessionHandler {
    /**
     * Created lazily by getMediaSession and set back to null by cleanSession, so each
     * createMediaSession call ends with a new session.
     */
    private MediaSessionCompat mediaSession = null;
    private MediaSessionConnector mediaSessionConnector = null;
    /**
     * Set in createMediaSession and read by the queue navigator to map a window index to its
     * MediaConfig.
     */
    private CorePlayer corePlayer;
    private ConfigResolver resolver;

    public MediaSessionHandler() {
        resolver = ConfigResolver.get();
    }

    /**
     * An empty or null url leaves metadata untouched, and load errors are ignored the same way.
     * Volley's ImageLoader may call onResponse at once with a null bitmap before the download
     * finishes, so metadata can first be set without art and set again when the image arrives.
     */
    private void loadImage(final String url, final String title, final String desc) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Volley.get().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response != null) {
                    updateMeta(response.getBitmap(), title, desc);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Each call replaces the connector's metadata provider, so the last title, description and
     * bitmap given win. The duration is read from the player each time the connector asks for
     * metadata, not when this method runs. Does nothing before a connector exists.
     */
    private void updateMeta(final Bitmap bitmap, final String title, final String desc) {
        if (mediaSessionConnector == null) return;
        mediaSessionConnector.setMediaMetadataProvider(player -> {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
            if (bitmap != null)
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
            else
                builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, null);

            builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, desc);
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title);
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.getDuration());
            return builder.build();
        });
    }

    /**
     * The player is detached before release so the connector no longer drives a session that is
     * being released.
     */
    public void cleanSession() {
        if (mediaSessionConnector != null) mediaSessionConnector.setPlayer(null);

        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSessionConnector = null;
        mediaSession = null;
    }

    /**
     * When media sessions are turned off in config, any existing connector is detached from the
     * player and queue handlers, and both references are dropped.
     */
    public void createMediaSession(final CorePlayer multiMediaPlayer) {
        if(!resolver.useMediaSession()) {
            if(mediaSessionConnector!=null) {
                mediaSessionConnector.setPlayer(null);
                mediaSessionConnector.setQueueEditor(null);
                mediaSessionConnector.setQueueNavigator(null);
                mediaSessionConnector = null;
                mediaSession = null;
            }
            return;
        }
        this.corePlayer = multiMediaPlayer;
        // cleanSession always leaves the connector null, so the check below always passes and a
        // new connector and session are built here.
        cleanSession();

        if (mediaSessionConnector == null)
            mediaSessionConnector = new MediaSessionConnector(getMediaSession());

        mediaSessionConnector.setPlayer(multiMediaPlayer.getPlayer());
        // mediaSession is non-null here because getMediaSession assigned it while the connector
        // was built above.
        TimelineQueueNavigator mediaDescriptionAdapter = new TimelineQueueNavigator(mediaSession) {

            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                final MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                MediaConfig mediaConfig = corePlayer.getMediaConfigAt(windowIndex);
                // A window with no config gets an empty description.
                if(mediaConfig == null) return builder.build();
                final String mediaTitle = resolver.getMediaTitle(mediaConfig);
                final String mediaDesc = resolver.getMediaDesc(mediaConfig);
                builder.setTitle(mediaTitle);
                builder.setDescription(mediaDesc);
                builder.setMediaId(mediaConfig.getId());

                // With session seeking disabled, a duration of -1 is placed in the description
                // extras.
                if(resolver.disableSessionSeek()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(MediaMetadataCompat.METADATA_KEY_DURATION, -1);
                    builder.setExtras(bundle);
                }

                // Only the window being played updates artwork, so describing other queue items
                // never replaces the current metadata. A poster that is neither a Bitmap nor a
                // String leaves metadata unchanged.
                if(resolver.enableWallCover() && windowIndex == player.getCurrentWindowIndex()) {
                    if (mediaConfig.getPoster()!=null) {
                        if (mediaConfig.getPoster() instanceof Bitmap) {
                            updateMeta((Bitmap) mediaConfig.getPoster(), mediaTitle, mediaDesc);
                        } else if (mediaConfig.getPoster() instanceof String) {
                            loadImage((String) mediaConfig.getPoster(), mediaTitle, mediaDesc);
                        }
                    } else
                        updateMeta(null, mediaTitle, mediaDesc);
                }
                return builder.build();
            }
        };
        mediaSessionConnector.setQueueNavigator(mediaDescriptionAdapter);

    }

    /**
     * Uses the most recent Context that CoreUtilsBase finds, with the fixed tag "ExoPlayer".
     */
    public MediaSessionCompat getMediaSession() {
        if (mediaSession == null)
            mediaSession = new MediaSessionCompat(CoreUtilsBase.getLastContextUsingReflection(), "ExoPlayer");

        return mediaSession;

    }
}
