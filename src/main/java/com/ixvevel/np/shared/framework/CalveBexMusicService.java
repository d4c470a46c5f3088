/*
 * Runs live-stream audio playback as a started service driven by command intents: onStartCommand
 * passes each intent to handleCommand, which ensures a player exists and dispatches to
 * startPlayback, pauseForReason, resumePlayback or stopPlayback. Starting first takes audio focus.
 * It then either loads the URL stored under "liveaudiourl" through prepareStream and startStream,
 * or restarts a player whose play was already requested. The focus listener and the noisy and
 * Bluetooth receivers pause and resume by sending intents back through MusicCommands, so those
 * changes also pass through handleCommand. Each transition updates PlaybackState, the Wi-Fi lock,
 * the foreground notification and the PlayerCallback registered under
 * LISTENER_KEY_PLAYER_ACTIVITY.
 */
package com.ixvevel.np.shared.framework;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.ixvevel.np.shared.ui.PrefsHelper;

import java.io.IOException;

/**
 * The service that streams live audio. Commands are sent to it via intents, see
 * {@link MusicCommands}.
 */
public class CalveBexMusicService extends Service {

    /**
     * Set to true after a PLAY command has run startPlayback. STOP passes it to stopPlayback as
     * the notify flag, so onStopped is sent on STOP only if this instance has handled a PLAY. It
     * is separate from PlaybackState.isPlayRequested.
     */
    private boolean playRequested;
    private MusicNotification notification;
    /**
     * Pauses playback when audio becomes noisy, e.g. when headphones are unplugged.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Pausing with MEDIA_BUTTON_TAP rather than AUDIO_FOCUS_LOSS means a later focus gain,
            // which resumes with AUDIO_FOCUS_LOSS, leaves this pause in place.
            if (PlaybackState.getInstance(context).isPlaying() || PlaybackState.getInstance(context).isPaused())
                MusicCommands.pause(CalveBexMusicService.this,
                        PlaybackReason.MEDIA_BUTTON_TAP);
        }
    };
    /**
     * Fires when any Bluetooth device disconnects, and pauses the same way as the noisy receiver.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlaybackState.getInstance(context).isPlaying() || PlaybackState.getInstance(context).isPaused())
                MusicCommands.pause(CalveBexMusicService.this,
                        PlaybackReason.MEDIA_BUTTON_TAP);
        }
    };
    /**
     * Null between stopPlayback, which releases it, and the next ensurePlayer or
     * refreshNotification, which create a new one through createPlayer.
     */
    private StreamPlayer player;
    /**
     * Acquired when loading or resuming and released on pause and stop. Each acquire is preceded
     * by a release if the lock is held, so the reference-counted lock is never held more than
     * once.
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * One flag per pause reason, indexed by PlaybackReason code minus one: AUDIO_FOCUS_LOSS (1)
     * uses slot 0 and MEDIA_BUTTON_TAP (2) uses slot 1. INVALID (0) never indexes the array
     * because pauseForReason and resumePlayback return first. A new reason code needs a longer
     * array.
     */
    private final boolean pausedReasons[] = new boolean[]{
            false, false
    };
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (PlaybackState.getInstance(CalveBexMusicService.this).isPlayRequested()) {
                        setVolumeSafely(player, 1.0f, 1.0f);
                        // Resuming under AUDIO_FOCUS_LOSS clears only the focus slot, so a user
                        // pause recorded under MEDIA_BUTTON_TAP keeps playback paused.
                        MusicCommands.resume(CalveBexMusicService.this, PlaybackReason.AUDIO_FOCUS_LOSS);
                    } else if (PlaybackState.getInstance(CalveBexMusicService.this).isPlaying()) {
                        setVolumeSafely(player, 1.0f, 1.0f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (PlaybackState.getInstance(CalveBexMusicService.this).isPlaying() || PlaybackState.getInstance(CalveBexMusicService.this).isPaused())
                        MusicCommands.pause(CalveBexMusicService.this, PlaybackReason.AUDIO_FOCUS_LOSS);
                    break;
                // A permanent loss is recorded as MEDIA_BUTTON_TAP, so regaining focus does not
                // restart playback by itself.
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (PlaybackState.getInstance(CalveBexMusicService.this).isPlaying() || PlaybackState.getInstance(CalveBexMusicService.this).isPaused())
                        MusicCommands.pause(CalveBexMusicService.this, PlaybackReason.MEDIA_BUTTON_TAP);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (PlaybackState.getInstance(CalveBexMusicService.this).isPlaying()) {
                        // Ducks to a tenth of full volume until the GAIN case restores 1.0.
                        setVolumeSafely(player, 0.1f, 0.1f);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private final IBinder binder = new LocalBinder();

    /**
     * Asks for permanent music focus. On refusal it warns the listener, stops the service with
     * onStopped, and returns false so that startPlayback does nothing more.
     */
    private boolean requestAudioFocus() {
        AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            PlayerCallback playerCallback = MusicCommands.getActivityListener(MusicCommands.LISTENER_KEY_PLAYER_ACTIVITY);
            if (playerCallback != null) {
                playerCallback.onWarning("Unable to play music due to an ongoing call or another app blocking the audio output",
                        Toast.LENGTH_LONG);
            }
            stopPlayback(true);
            return false;
        }

        // Media button events are routed to MediaButtonIntentReceiver only after focus has been
        // granted.
        ComponentName rec = new ComponentName(this, MediaButtonIntentReceiver.class);
        audioManager.registerMediaButtonEventReceiver(rec);

        return true;
    }

    /**
     * Branches on PlaybackState.isPlayRequested. When it is false, the stream is loaded from
     * scratch through prepareStream. When it is true, the existing player is started, or left in
     * LOADING while it is still buffering.
     */
    private void startPlayback() {
        if (!requestAudioFocus()) {
            return;
        }

        // Each start clears every pause reason, so no earlier pause can block a later resume.
        for (int i = 0; i < pausedReasons.length; i++) {
            pausedReasons[i] = false;
        }

        // Resume playback
        if (!PlaybackState.getInstance(CalveBexMusicService.this).isPlayRequested()) {
            prepareStream();
        } else {
            if (!this.player.isBuffering()) {
                try {
                    player.start();
                } catch (IllegalStateException e) {
                }
                PlaybackState.setState(CalveBexMusicService.this, PlaybackState.PlaybackStatus.PLAYING);
            } else {
                PlaybackState.setState(CalveBexMusicService.this, PlaybackState.PlaybackStatus.LOADING);
            }
            player.setPaused(false);

            try {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
                wifiLock.acquire();
            } catch (Exception e) {
            }

            refreshNotification();

            PlayerCallback playerCallback = MusicCommands.getActivityListener(MusicCommands.LISTENER_KEY_PLAYER_ACTIVITY);
            if (playerCallback != null) {
                playerCallback.onPlaying();
            }
        }
    }

    /**
     * Ignores a null intent, as a sticky restart can deliver, and any intent lacking
     * EXTRA_PLAYER_COMMAND.
     */
    private void handleCommand(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        if (!(intent.getExtras().containsKey(MusicCommands.EXTRA_PLAYER_COMMAND))) {
            return;
        }

        // stopPlayback leaves the player null, so it is recreated first; the pause and start paths
        // use it without null checks.
        ensurePlayer();

        // A missing argument reads as -1, which fromCode maps to INVALID, making PAUSE, RESUME and
        // PLAY_PAUSE do nothing.
        int playerReason = intent.getIntExtra(MusicCommands.EXTRA_PLAYER_COMMAND_ARG, -1);

        PlayerCallback playerCallback = MusicCommands.getActivityListener(MusicCommands.LISTENER_KEY_PLAYER_ACTIVITY);
        switch (PlayerCommand.fromCode(intent.getIntExtra(MusicCommands.EXTRA_PLAYER_COMMAND, PlayerCommand.NONE.getCode()))) {

            case PLAY:
                PlaybackState.setState(CalveBexMusicService.this, PlaybackState.PlaybackStatus.LOADING);
                startPlayback();
                playRequested = true;
                break;

            case PLAY_PAUSE:
                // Only a playing session is paused; a paused or idle session is resumed.
                if (PlaybackState.getInstance(this).isPlaying()) {
                    pauseForReason(PlaybackReason.fromCode(playerReason));
                } else {
                    resumePlayback(PlaybackReason.fromCode(playerReason));
                }
                break;

            case PAUSE:
                pauseForReason(PlaybackReason.fromCode(playerReason));
                break;

            case RESUME:
                resumePlayback(PlaybackReason.fromCode(playerReason));
                break;

            case STOP:
                stopPlayback(playRequested);
                break;

            case HANDLE_ERROR:
                String errorMessage = intent.getStringExtra(MusicCommands.EXTRA_ERROR_MSG);
                PlayerErrorType errorType = (PlayerErrorType) intent.getSerializableExtra(MusicCommands.EXTRA_ERROR_TYPE);
                if (playerCallback != null) {
                    playerCallback.onError2(errorMessage, errorType);
                }
                // notify is false, so the listener gets only onError2 and not onStopped as well.
                stopPlayback(false);
                break;

            case UPDATE_NOTIFICATION:
                refreshNotification();
                break;

            case REMOVE_NOTIFICATION:
                removeNotification();
                break;
            case NONE:
                break;
        }
    }

    /**
     * Records the reason, then pauses the player, marks the state PAUSED, drops the Wi-Fi lock and
     * tells the listener. Example: a transient focus loss sets slot 0, and a later headset pause
     * sets slot 1. Playback resumes only after resumePlayback has cleared both.
     */
    private void pauseForReason(PlaybackReason pausedReason) {
        if (pausedReason == PlaybackReason.INVALID) {
            return;
        }

        pausedReasons[pausedReason.getCode() - 1] = true;

        try {
            player.pause();
        } catch (IllegalStateException e) {
        }

        player.setPaused(true);

        PlaybackState.setState(CalveBexMusicService.this, PlaybackState.PlaybackStatus.PAUSED);

        try {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
        }

        // From Honeycomb on, the notification is redrawn in place. Below that, removeNotification
        // drops both the notification and the foreground status.
        int intVersion = Build.VERSION.SDK_INT;
        if (intVersion >= Build.VERSION_CODES.HONEYCOMB) {
            refreshNotification();
        } else {
            removeNotification();
        }

        PlayerCallback playerCallback = MusicCommands.getActivityListener(MusicCommands.LISTENER_KEY_PLAYER_ACTIVITY);
        if (playerCallback != null) {
            playerCallback.onPaused();
        }
    }

    /**
     * Reads the stream URL from preferences and hands it to the player. An empty URL stops the
     * service. A failure while setting the source returns with the state left at LOADING, as
     * prepareStream set it.
     */
    private void startStream() {
        PlayerCallback playerCallback = MusicCommands.getActivityListener(MusicCommands.LISTENER_KEY_PLAYER_ACTIVITY);
        SharedPreferences prefs = PrefsHelper.getPrefs(
                getApplicationContext());
        final String audioStreamUrl = prefs
                .getString("liveaudiourl", "");

        // Without a stored stream URL nothing is loaded: the listener gets a generic error and the
        // service stops, as on HANDLE_ERROR.
        if (audioStreamUrl == null || audioStreamUrl.length() == 0) {
            if (playerCallback != null) {
                playerCallback.onError2("Unable to play", PlayerErrorType.OTHER);
            }
            stopPlayback(false);
            return;
        }

        try {
            if (player == null) {
                if (playerCallback != null) {
                    playerCallback.onError2("Unable to play", PlayerErrorType.OTHER);
                }
                return;
            }

            this.player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            this.player.setSource(this, audioStreamUrl);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (playerCallback != null) {
                playerCallback.onError2("Unable to play", PlayerErrorType.OTHER);
            }

            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            if (playerCallback != null) {
                playerCallback.onError2("Unable to play", PlayerErrorType.OTHER);
            }

            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (playerCallback != null) {
                playerCallback.onError2("Unable to play", PlayerErrorType.OTHER);
            }

            return;
        }

    }

    /**
     * Resets the player flags, enters LOADING, shows the notification and takes the Wi-Fi lock
     * before calling startStream, so the listener sees onLoading ahead of any error that
     * startStream reports.
     */
    private void prepareStream() {
        try {
            // stop is skipped while PlaybackState reports loading. An IllegalStateException from
            // the check or from stop is ignored.
            if (!PlaybackState.getInstance(this).isLoading() && player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
        }

        player.setPaused(false);
        player.setLoading(true);

        PlaybackState.setState(CalveBexMusicService.this, PlaybackState.PlaybackStatus.LOADING);

        refreshNotification();

        try {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock.acquire();
        } catch (Exception e) {
        }

        PlayerCallback playerCallback = MusicCommands.getActivityListener(MusicCommands.LISTENER_KEY_PLAYER_ACTIVITY);
        if (playerCallback != null) {
            playerCallback.onLoading();
        }

        startStream();
    }

    /**
     * Clears one reason and restarts only when no slot is still set. Example: with slots [true,
     * true], RESUME with AUDIO_FOCUS_LOSS gives [false, true], so it returns. A later
     * MEDIA_BUTTON_TAP resume clears slot 1 and calls startPlayback.
     */
    private void resumePlayback(PlaybackReason pausedReason) {
        if (pausedReason == PlaybackReason.INVALID) {
            return;
        }

        pausedReasons[pausedReason.getCode() - 1] = false;

        // check if anyone still wants us paused
        for (int i = 0; i < pausedReasons.length; i++) {
            if (pausedReasons[i]) {
                return;
            }
        }

        startPlayback();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * ignoring it lets callers unregister without checking.
     */
    private void unregisterSafely(BroadcastReceiver receiver) {
        if (null == receiver)
            return;
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }

    }

    private void setVolumeSafely(MediaPlayer mediaPlayer, float leftVolume,
                                 float rightVolume) {
        try {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } catch (IllegalStateException e) {
        }
    }

    private void ensurePlayer() {
        if (null == player) {
            player = createPlayer();
        }
    }

    private void registerActionReceiver(BroadcastReceiver receiver, String action) {
        unregisterSafely(receiver);
        registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * Tears everything down in order: gives up focus, stops and releases the player, sets STOPPED,
     * and drops the notification and the Wi-Fi lock. It then calls onStopped if notify is true,
     * and stops the service. Callers pass false when the listener has already been given an error.
     */
    private void stopPlayback(boolean notify) {

        AudioManager audioManager = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
        }
        if (player != null) {
            player.setLoading(false);
            player.setPaused(true);
            // The player is released and dropped; a later command makes a new one through
            // ensurePlayer.
            player.release();
            player = null;
        }

        PlaybackState.setState(CalveBexMusicService.this, PlaybackState.PlaybackStatus.STOPPED);

        removeNotification();

        try {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
        }

        PlayerCallback playerCallback = MusicCommands.getActivityListener(MusicCommands.LISTENER_KEY_PLAYER_ACTIVITY);
        if (playerCallback != null && notify) {
            playerCallback.onStopped();
        }
        MusicCommands.removeServiceListener(MusicCommands.LISTENER_KEY_MUSIC_SERVICE);
        stopSelf();

    }

    /**
     * If creation or setup throws, the service is asked to stop. The result is null when
     * StreamPlayer.create failed; otherwise it is the created player without its stream type set.
     */
    public StreamPlayer createPlayer() {
        StreamPlayer mediaPlayer = null;
        try {
            mediaPlayer = StreamPlayer.create();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        } catch (Exception e) {
            stopSelf();
        }
        return mediaPlayer;
    }

    /**
     * Passes isPaused true and isLoading false, so the button shows the play icon.
     */
    public void updateNotification() {
        notification.update(true, false);
    }

    public void removeNotification() {
        stopForeground(true);
    }

    /**
     * Reposts the notification through show, then redraws it. If PlaybackState reports no play
     * request and the player is neither buffering nor ready, update gets isLoading true and the
     * button icon from show stays. Otherwise updateNotification draws the play icon.
     */
    public void refreshNotification() {
        notification.show();

        if (null == player)
            player = createPlayer();
        if (!PlaybackState.getInstance(this).isPlayRequested()
                && !player.isBufferingFlag
                && !player.isReady()) {
            notification.update(false, true);
        } else {
            updateNotification();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.notification = new MusicNotification(this);
        this.wifiLock = ((WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "mylock");
        ensurePlayer();

        registerActionReceiver(noisyReceiver, AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerActionReceiver(bluetoothReceiver, BluetoothDevice.ACTION_ACL_DISCONNECTED);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent, which handleCommand ignores.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSafely(noisyReceiver);
        unregisterSafely(bluetoothReceiver);
        MusicCommands.removeServiceListener(MusicCommands.LISTENER_KEY_MUSIC_SERVICE);
        if (null != player)
            player.release();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    public class LocalBinder extends Binder {
    }
}
