/*
 * Runs media playback inside an Android foreground service that owns one CorePlayer and a playback
 * notification. Static entry points such as playMedia start the service when needed and park a
 * one-shot static Callback. initPlayer fires that callback once the core player reports status
 * 200; playback then continues by checking the media through ConfigLoader and handing configs,
 * rendering objects and start position to the player. The static reference to the running instance
 * is shared by every static method, so they only reach a player after onCreate has run. Most
 * instance methods forward to CorePlayer and do nothing while it is null; the queue methods that
 * take listeners first resolve streams asynchronously, then enqueue MediaConfig objects built from
 * the resolved ids.
 */
package in.slike.player.v3;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3.player.MediaSessionHandler;
import in.slike.player.v3.player.NotifImgLoader;
import in.slike.player.v3.player.PlayerNotificationManager;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IGenericListener;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.IStreamListener;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;
import java.util.List;

public final class SlikePlayer3 extends Service {

    public static final String SA_PLAYER_ACTION = "sapaction";
    public static final String PLAYBACK_CHANNEL_ID = "PLAYBACK_CHANNEL_ID";
    /**
     * Used both by the placeholder notification in setNotifIcon and by the notification manager,
     * so the manager's notification takes over the same foreground slot.
     */
    public static final int PLAYBACK_NOTIFICATION_ID = 902;
    /**
     * Set in initPlayer, which runs from onCreate, and cleared only by stopService; static methods
     * reach the running instance only through this field.
     */
    private static SlikePlayer3 playerService = null;
    /**
     * Pending one-shot start callback. setCallBack either fires it at once or parks it here, and
     * the initPlayer status handler consumes it and resets it to null.
     */
    private static Callback callback = null;
    private CorePlayer corePlayer = null;
    private final IBinder mBinder = new LocalBinder();
    private PlayerNotificationManager notificationManager = null;
    /**
     * Last listener recorded by addListener or setupVideoAfterInt. It supplies the notification's
     * content intent and is passed to ConfigLoader when queue items are resolved. removeListener
     * clears it regardless of which listener is passed.
     */
    private IMediaStatus mediaStatus = null;
    private NotifImgLoader notifImgLoader = null;


    /**
     * Returns false only when no core player exists, which lets the caller report a 408 error;
     * otherwise it forwards and returns true without waiting for any playback result.
     */
    private boolean loadVideo(final MediaConfig[] config, final RenderingObjects renderingObjects,
                              final Pair<Integer, Long> position,
                              final IMediaStatus iMediaStatus) {
        if (corePlayer != null) {
            corePlayer.playMedia(config, renderingObjects, position, iMediaStatus);
        }

        return corePlayer != null;
    }

    public void setSurface(Object data) {
        if (corePlayer != null) {
            corePlayer.setSurface(data);
        }
    }


    /**
     * Order matters: the static reference is published first, then the notification is created and
     * the service enters the foreground through setNotifIcon, and only then does the asynchronous
     * core player init start. Success requires status 200 with both the notification manager and
     * the core player still present; the player is then attached to the notification. Any other
     * outcome reports false and stops the service. The callback is nulled afterwards, so it fires
     * at most once per registration.
     */
    private void initPlayer() {
        playerService = this;
        corePlayer = new CorePlayer(CoreUtilsBase.getLastContextUsingReflection());


        createNotification();

        corePlayer.initPlayer(CoreUtilsBase.getLastContextUsingReflection(), statusCode -> {
                    // With no callback pending when the status arrives, the handler does nothing
                    // at all, including attaching the player to the notification.
                    if (callback != null) {
                        if (statusCode == 200) {
                            if (notificationManager != null && corePlayer != null) {
                                notificationManager.setPlayer(corePlayer.getPlayer());
                                if (callback != null) {
                                    callback.onStarted(true);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onStarted(false);
                                }
                                stopSelf();
                            }

                        } else {
                            if (callback != null) {
                                callback.onStarted(false);
                            }
                            stopSelf();
                        }
                        callback = null;

                    }
                }
        );
    }

    /**
     * Replaces mediaStatus even when the core player is null, in which case it returns false.
     */
    public boolean addListener(IMediaStatus iMediaStatus) {
        mediaStatus = iMediaStatus;
        if (corePlayer != null) {
            return corePlayer.addListener(iMediaStatus);
        }
        return false;
    }

    /**
     * Gives code without a service reference the last listener; returns null before the service
     * instance exists.
     */
    public static IMediaStatus getLastMediaStatus() {
        if (playerService == null) return null;
        return playerService.mediaStatus;
    }

    /**
     * The adapter methods read corePlayer lazily on each notification refresh. They return null
     * until the player exists and otherwise describe whichever item is currently playing.
     */
    private void createNotification() {
        notifImgLoader = new NotifImgLoader();
        notificationManager = PlayerNotificationManager.createWithNotificationChannel(
                getApplicationContext(),
                PLAYBACK_CHANNEL_ID,
                R.string.playback_channel_name,
                R.string.playback_channel_name,
                PLAYBACK_NOTIFICATION_ID,
                new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public String getCurrentContentTitle(Player player) {
                        if (corePlayer == null)
                            return null;
                        return ConfigResolver.get().getMediaTitle(corePlayer.getCurrentPlaying());
                    }

                    @Nullable
                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        if (corePlayer == null)
                            return null;
                        // Without a registered listener the notification gets no content intent.
                        if (mediaStatus != null) {
                            return mediaStatus.onPendingIntent(corePlayer.getCurrentPlaying());
                        }
                        return null;
                    }

                    @Nullable
                    @Override
                    public String getCurrentContentText(Player player) {
                        if (corePlayer == null)
                            return null;
                        return ConfigResolver.get().getMediaDesc(corePlayer.getCurrentPlaying());
                    }

                    // The image loader may return a bitmap now or deliver it later through the
                    // BitmapCallback, which refreshes the notification.
                    @Nullable
                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
                        if (corePlayer == null)
                            return null;
                        MediaConfig config = corePlayer.getCurrentPlaying();
                        return notifImgLoader.getImageBmp(notificationManager, config, callback);
                    }
                },
                new PlayerNotificationManager.NotificationListener() {
                    // A user dismissal stops the service only for non-live content; during a live
                    // event the service keeps running.
                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        if (!ConfigResolver.get().isLiveEvent() && dismissedByUser) {
                            stopSelf();
                        }
                    }

                    // Each posted notification re-promotes the service to the foreground with that
                    // notification's id.
                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        startForeground(notificationId, notification);
                    }
                }
        );

        // Enables the stop action on the notification.
        notificationManager.setUseStopAction(true);
        setNotifIcon();

    }

    /**
     * Posts a blank placeholder notification so the service enters the foreground straight away,
     * before the core player finishes initialising.
     */
    private void setNotifIcon() {
        Notification notification = new NotificationCompat.Builder(SlikePlayer3.this, SlikePlayer3.PLAYBACK_CHANNEL_ID).setContentText("").build();
        startForeground(SlikePlayer3.PLAYBACK_NOTIFICATION_ID, notification);
    }


    /**
     * Builds one MediaConfig per stream, carrying only the stream id; an empty list gives an empty
     * array.
     */
    private MediaConfig[] getConfigsFromStreams(ArrayList<Stream> streams) {

        MediaConfig[] configs = new MediaConfig[streams.size()];
        for (int i = 0; i < configs.length; i++) {
            configs[i] = new MediaConfig(streams.get(i).getId());
        }

        return configs;
    }

    /**
     * When the service runs in the foreground and the static instance exists, goes straight to
     * media checking. Otherwise it starts the service and parks a callback that continues on
     * success or reports a 408 error. Example of a cold start: warmupPlayer starts the service,
     * onCreate calls initPlayer, the core player reports 200, the callback fires and setupVideo
     * runs.
     */
    public static void playMedia(final RenderingObjects renderingObjects, final MediaConfig[] config,
                                 final Pair<Integer, Long> position,
                                 final IMediaStatus iMediaStatus) {

        Context context = CoreUtilsBase.getLastContextUsingReflection();

        if (CoreUtilsBase.isServiceRunningInF(context, SlikePlayer3.class) && playerService != null) {
            setupVideo(renderingObjects, config, position, iMediaStatus);
        } else {
            //Init service
            warmupPlayer(context);
            //init callback
            setCallBack(started -> {
                if (started) {
                    setupVideo(renderingObjects, config, position, iMediaStatus);
                } else {
                    if (iMediaStatus != null) {
                        iMediaStatus.onError(new SAException("Player is not initialized.", 408));
                    }

                }
            });

        }
    }

    /**
     * ConfigLoader checks the media before playback; a loader error goes to the listener and
     * nothing is played.
     */
    private static void setupVideo(final RenderingObjects renderingObjects, final MediaConfig[] config, final Pair<Integer, Long> position,
                                   final IMediaStatus iMediaStatus) {
        ConfigLoader.get().checkMediaLoaded(config, iMediaStatus, new IStreamListener() {
            @Override
            public void onStreamLoaded(ArrayList<Stream> streamList, SAException error) {
                if (error == null) {
                    setupVideoInt(renderingObjects, config, position, iMediaStatus);

                } else {

                    if (iMediaStatus != null) {
                        iMediaStatus.onError(error);

                    }
                }
            }
        });
    }

    /**
     * Covers the case where the service exists but its core player does not, for example after
     * onDestroy released it. It re-runs initPlayer and continues from the callback.
     */
    private static void setupVideoInt(final RenderingObjects renderingObjects, final MediaConfig[] configs, final Pair<Integer, Long> position,
                                      final IMediaStatus iMediaStatus) {

        if (getPlayer() == null) {
            if (playerService == null) {
                if (iMediaStatus != null) {
                    iMediaStatus.onError(new SAException("Player is not initialized.", 408));
                }
            } else {

                // The callback is registered before initPlayer because the status handler only
                // continues through a pending callback; with no player yet, setCallBack stores it
                // rather than firing it.
                setCallBack(started -> {
                    if (started) {
                        setupVideoAfterInt(renderingObjects, configs, position, iMediaStatus);
                    } else {
                        if (iMediaStatus != null) {
                            iMediaStatus.onError(new SAException("Player is not initialized.", 408));
                        }

                    }
                });

                playerService.initPlayer();
            }

        } else {
            setupVideoAfterInt(renderingObjects, configs, position, iMediaStatus);
        }


    }

    /**
     * Steps: signals player ready and records the listener, links the media session token to the
     * notification when media sessions are enabled, applies the last known aspect ratio, registers
     * the listener, then loads the configs. A null or empty config array produces a 403 error
     * after the listener has been registered.
     */
    private static void setupVideoAfterInt(final RenderingObjects renderingObjects, final MediaConfig[] configs, final Pair<Integer, Long> position, final IMediaStatus iMediaStatus) {

        if (iMediaStatus != null) {
            iMediaStatus.onPlayerReady(true);
            playerService.mediaStatus = iMediaStatus;
        }

        if (ConfigResolver.get().useMediaSession()) {
            if (playerService != null && getPlayer() != null && getPlayer().getMediaSessionHandler() != null) {
                MediaSessionHandler mediaSessionHandler = getPlayer().getMediaSessionHandler();
                if (mediaSessionHandler.getMediaSession() != null) {
                    playerService.notificationManager.setMediaSessionToken(mediaSessionHandler.getMediaSession().getSessionToken());
                }
            }
        }

        if (renderingObjects != null) {
            //set ratio if found
            if (renderingObjects.aspectRatioFrameLayout != null) {
                Status status = getPlayer().getLastStatus();
                if (status != null && status.width > 0 && status.height > 0) {
                    // The ratio is width over height, so a 1920×1080 status gives 1920 / 1080 ≈
                    // 1.778; the zero checks above avoid dividing by a zero height.
                    float aspect = ((float) status.width) / status.height;
                    renderingObjects.aspectRatioFrameLayout.setAspectRatio(aspect);
                }
            }

        }

        // Runs even when iMediaStatus is null, which also resets mediaStatus to null.
        playerService.addListener(iMediaStatus);

        if (configs == null || configs.length == 0) {
            if (iMediaStatus != null) {
                iMediaStatus.onError(new SAException("Empty media descriptions list", 403));
            }

        } else {
            // A false result means the core player disappeared between the earlier checks and this
            // call.
            if (!playerService.loadVideo(configs, renderingObjects, position, iMediaStatus)) {
                if (iMediaStatus != null) {
                    iMediaStatus.onError(new SAException("Player is not initialized.", 408));
                }
            }
        }
    }

    public static void setAutoPlay(boolean autoPlay) {
        ConfigLoader.get().getPlayerConfig().setAutoPlay(autoPlay);
    }

    public void retainCurrentMedia(boolean retainCurrentMedia) {
        ConfigLoader.get().getPlayerConfig().retainCurrentMedia = retainCurrentMedia;
    }


    /**
     * Null before the service instance exists and after onDestroy nulls the core player.
     */
    static public CorePlayer getPlayer() {
        if (playerService != null)
            return playerService.getCurrentPlayer();

        return null;
    }

    public static SlikePlayer3 getPlayerService() {
        return playerService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * START_STICKY asks the system to recreate the service if it is killed; the start intent
     * itself is not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    /**
     * initPlayer runs once per service instance, right after the framework creates it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initPlayer();
    }

    public void setRenderingObject(RenderingObjects renderingObjects) {
        if (corePlayer != null) {
            corePlayer.setRenderingObject(renderingObjects);
        }
    }

    /**
     * Detaches the player from the notification before releasing the core player, then clears the
     * image loader. Every reference is nulled, so the forwarding methods become no-ops afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.setPlayer(null);
            notificationManager = null;
        }

        if (corePlayer != null) {
            corePlayer.destroyPlayer();
            corePlayer = null;
        }

        if (notifImgLoader != null) {
            notifImgLoader.clearData();
            notifImgLoader = null;
        }
    }

    /**
     * Lets in-process bound clients obtain this instance directly.
     */
    public class LocalBinder extends Binder {
        public SlikePlayer3 getService() {
            return SlikePlayer3.this;
        }
    }


    public boolean addAll(MediaConfig[] mediaConfigs) {
        if (corePlayer != null) {
            return corePlayer.addAll(mediaConfigs);
        }
        return false;
    }

    /**
     * Resolves the configs through ConfigLoader, then adds configs rebuilt from the resolved
     * stream ids. A null stream list is reported to the listener with the error, and nothing is
     * added.
     */
    public void addAll(MediaConfig[] mediaConfigs, final IGenericListener genericListener) {
        ConfigLoader.get().getStream(mediaConfigs, mediaStatus, new IStreamListener() {
            @Override
            public void onStreamLoaded(ArrayList<Stream> streamList, SAException error) {
                if (streamList != null) {
                    addAll(getConfigsFromStreams(streamList));
                    if (genericListener != null) {
                        genericListener.onLoaded(streamList, null);
                    }
                } else {
                    if (genericListener != null) {
                        genericListener.onLoaded(null, error);
                    }
                }
            }
        });


    }

    /**
     * Clears mediaStatus whatever listener is passed, but only the given listener is removed from
     * the core player.
     */
    public void removeListener(IMediaStatus iMediaStatus) {
        mediaStatus = null;

        if (corePlayer != null) {
            corePlayer.removeListener(iMediaStatus);
        }

    }

    public void stop() {
        if (corePlayer != null) {
            corePlayer.stopPlayer();
        }
    }

    public void removeFromQueueByID(String id) {
        if (corePlayer != null) {
            corePlayer.removeFromQueueByID(id);
        }

    }

    public void removeFromQueueAt(int index) {
        if (corePlayer != null) {
            corePlayer.removeFromQueueAt(index);
        }
    }

    public void clearQueue() {
        if (corePlayer != null) {
            corePlayer.clearQueue();
        }
    }

    public void pause() {
        if (corePlayer != null) {
            corePlayer.pausePlayer();
        }
    }

    public void play() {
        if (corePlayer != null) {
            corePlayer.playPlayer();
        }
    }

    public void next() {
        if (corePlayer != null) {
            corePlayer.next();
        }
    }

    public void previous() {
        if (corePlayer != null) {
            corePlayer.previous();
        }
    }

    public void playNext() {
        if (corePlayer != null) {
            corePlayer.playNext();
        }
    }

    public void playPrevious() {
        if (corePlayer != null) {
            corePlayer.playPrevious();
        }

    }

    public void playAt(int itemIndex) {
        if (corePlayer != null) {
            corePlayer.playAt(itemIndex);
        }
    }

    public boolean isPlaying() {
        if (corePlayer != null) {
            return corePlayer.isPlaying();
        }
        return false;
    }

    public void setNotifDefaultColor(int defColor) {
        if (notifImgLoader != null) {
            notifImgLoader.setDefaultColor(defColor);
        }
    }

    /**
     * Reports true when there is no player or when reading the next index throws. Otherwise it is
     * true only when the underlying player's next media item index is -1, meaning no item follows
     * the current one.
     */
    public boolean isPlayingLast() {
        CorePlayer corePlayer = getCurrentPlayer();
        if (corePlayer == null) {
            return true;
        }

        boolean isPlayingLast = true;
        try {
            isPlayingLast = getCurrentPlayer().getPlayer().getNextMediaItemIndex() == -1;
        } catch (Exception exception) {
            //ignore
        }

        return isPlayingLast;
    }

    public MediaConfig getCurrentPlaying() {
        if (corePlayer != null) {
            return corePlayer.getCurrentPlaying();
        }

        return null;
    }

    public PlayerNotificationManager getNotificationManager() {
        return notificationManager;
    }

    @Deprecated()
    public CorePlayer getCurrentPlayer() {
        return corePlayer;
    }


    public void seekTo(final long position) {
        if (corePlayer != null) {
            corePlayer.seekTo(position);
        }
    }

    public void rewind() {
        if (corePlayer != null) {
            corePlayer.rewind();
        }

    }

    public void replay() {
        if (corePlayer != null) {
            corePlayer.restart();
        }
    }

    public void seekToEdge() {
        if (corePlayer != null) {
            corePlayer.seekToEdge();
        }
    }

    public void restart() {
        if (corePlayer != null) {
            corePlayer.restart();
        }
    }

    public void fastForward() {
        if (corePlayer != null) {
            corePlayer.fastForward();
        }
    }

    /**
     * Fires cb at once, and clears any parked callback, when a core player already exists.
     * Otherwise cb replaces any callback that was pending.
     */
    private static void setCallBack(Callback cb) {
        if (playerService != null && playerService.getCurrentPlayer() != null && cb != null) {
            cb.onStarted(true);
            callback = null;
        } else {
            callback = cb;
        }
    }

    /**
     * The id comparison ignores case and needs a non-null mediaID whenever an item is playing.
     */
    public boolean isMediaIDPlaying(String mediaID) {
        if (corePlayer != null) {
            MediaConfig media = corePlayer.getCurrentPlaying();
            if (media != null) {
                return mediaID.equalsIgnoreCase(media.getId());
            }
        }
        return false;
    }

    /**
     * Stops the service through the system and also directly on the held instance, then clears the
     * static reference so a later playMedia starts a fresh service.
     */
    public static void stopService(Context context) {
        if (context == null) return;
        Intent svcService = new Intent(context, SlikePlayer3.class);
        context.stopService(svcService);

        if (playerService != null) {
            playerService.stopSelf();
            playerService.onDestroy();
        }
        playerService = null;
    }

    /**
     * Returns false without starting anything when the service already runs in the foreground with
     * a live instance. On API 26 and later it uses startForegroundService, which needs
     * startForeground to be called soon; initPlayer does that through setNotifIcon in onCreate.
     */
    private static boolean warmupPlayer(Context context) {

        if (CoreUtilsBase.isServiceRunningInF(context, SlikePlayer3.class) && playerService != null) {
            return false;
        } else {
            Intent svcService = new Intent(context, SlikePlayer3.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(svcService);
            } else {
                context.startService(svcService);
            }

        }
        return true;
    }

    public void addAtIndex(MediaConfig[] streamList, int index) {
        if (corePlayer != null)
            corePlayer.addAtIndex(streamList, index);
    }

    public void addToQueue(MediaConfig[] streamList) {
        if (corePlayer != null) {
            corePlayer.addToQueue(streamList);
        }
    }

    /**
     * Same flow as the listener form of addAll, but inserts the rebuilt configs at index.
     */
    private void addAtIndex(final MediaConfig[] streamList, final int index, final IGenericListener genericListener) {
        ConfigLoader.get().getStream(streamList, mediaStatus, new IStreamListener() {
            @Override
            public void onStreamLoaded(ArrayList<Stream> streamList, SAException error) {
                if (streamList != null) {
                    addAtIndex(getConfigsFromStreams(streamList), index);
                    if (genericListener != null) {
                        genericListener.onLoaded(streamList, null);
                    }
                } else {
                    if (genericListener != null) {
                        genericListener.onLoaded(null, error);
                    }
                }
            }
        });
    }

    /**
     * Resolves the configs first and appends configs rebuilt from the resolved stream ids;
     * failures go to the listener with the error.
     */
    public void addToQueue(final MediaConfig[] streamList, final IGenericListener genericListener) {
        ConfigLoader.get().getStream(streamList, mediaStatus, new IStreamListener() {
            @Override
            public void onStreamLoaded(ArrayList<Stream> streamList, SAException error) {
                if (streamList != null) {
                    addToQueue(getConfigsFromStreams(streamList));
                    if (genericListener != null) {
                        genericListener.onLoaded(streamList, null);
                    }
                } else {
                    if (genericListener != null) {
                        genericListener.onLoaded(null, error);
                    }
                }
            }
        });
    }

    public void addAtIndex(final MediaConfig mediaConfig, final int index) {
        if (corePlayer != null) {
            corePlayer.addAtIndex(mediaConfig, index);
        }
    }

    public void addToQueue(final MediaConfig mediaConfig) {
        if (corePlayer != null) {
            corePlayer.addToQueue(mediaConfig);
        }
    }

    /**
     * Resolves a single id with no status listener and inserts a config built from the resolved
     * stream's id.
     */
    public void addAtIndex(final String id, final int index, final IGenericListener genericListener) {
        ConfigLoader.get().getStream(id, null, new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream streams, SAException error) {
                if (streams != null) {
                    addAtIndex(new MediaConfig(streams.getId()), index);
                    if (genericListener != null) {
                        genericListener.onLoaded(streams, null);
                    }
                } else {
                    if (genericListener != null) {
                        genericListener.onLoaded(null, error);
                    }
                }
            }
        });
    }

    /**
     * Resolves a single id; on success it enqueues a config built from the requested id and passes
     * the resolved stream to the listener.
     */
    public void addToQueue(final String id, final IGenericListener genericListener) {
        ConfigLoader.get().getStream(id, null, new IStreamListener() {
            @Override
            public void onStreamLoaded(Stream streams, SAException error) {
                if (streams != null) {
                    addToQueue(new MediaConfig(id));
                    if (genericListener != null) {
                        genericListener.onLoaded(streams, null);
                    }
                } else {
                    if (genericListener != null) {
                        genericListener.onLoaded(null, error);
                    }
                }
            }
        });
    }

    /**
     * Null when no core player exists.
     */
    public List<MediaConfig> getMediaList() {
        return corePlayer != null ? corePlayer.getMediaList() : null;
    }

    /**
     * Start result for playMedia and setupVideoInt; success is true only once the core player has
     * initialised and been attached to the notification.
     */
    public interface Callback {
        void onStarted(boolean success);
    }

}
