package com.ixvevel.np.shared.framework;

import android.content.Context;
import android.content.Intent;

import com.ixvevel.np.shared.utils.AppUtils;

import java.util.HashMap;

/**
 * Sends commands to {@link CalveBexMusicService} via intents and keeps the registered listeners.
 */
public class MusicCommands {

    /**
     * Despite the names, this map holds PlayerCallback instances for activities, and the next one
     * holds MediaPlayerListener instances.
     */
    private static final HashMap<String, PlayerCallback> serviceListeners = new HashMap<String, PlayerCallback>();
    private static final HashMap<String, MediaPlayerListener> activityListeners = new HashMap<String, MediaPlayerListener>();

    /**
     * Adds to activityListeners; a second add under the same key replaces the first.
     */
    public static void addServiceListener(String key, MediaPlayerListener listener) {
        activityListeners.remove(key);
        activityListeners.put(key, listener);
    }

    public static void addActivityListener(String key, PlayerCallback listener) {
        serviceListeners.remove(key);
        serviceListeners.put(key, listener);
    }

    public static HashMap<String, MediaPlayerListener> getServiceListeners() {
        // Returns the live static map, not a copy.
        return activityListeners;
    }

    public static PlayerCallback getActivityListener(String key) {
        // Returns null when nothing is registered under the key; every caller here checks for it.
        return serviceListeners.get(key);
    }

    /**
     * reason must not be null; its code travels as EXTRA_PLAYER_COMMAND_ARG.
     */
    public static void pause(Context context, PlaybackReason reason) {
        sendCommandWithArg(context, PlayerCommand.PAUSE, reason.getCode());
    }

    public static void play(Context context) {
        sendCommand(context, PlayerCommand.PLAY);
    }

    public static void playNext(Context context) {
        sendCommand(context, PlayerCommand.PLAY_NEXT);
    }

    public static void playPause(Context context, PlaybackReason reason) {
        sendCommandWithArg(context, PlayerCommand.PLAY_PAUSE, reason.getCode());
    }

    public static void playPrevious(Context context) {
        sendCommand(context, PlayerCommand.PLAY_PREVIOUS);
    }

    public static void removeNotification(Context context) {
        sendCommand(context, PlayerCommand.REMOVE_NOTIFICATION);
    }

    /**
     * Removes from activityListeners, the map that addServiceListener fills.
     */
    public static void removeServiceListener(String key) {
        activityListeners.remove(key);
    }

    public static void removeActivityListener(String key) {
        serviceListeners.remove(key);
    }

    public static void resume(Context context, PlaybackReason reason) {
        sendCommandWithArg(context, PlayerCommand.RESUME, reason.getCode());
    }

    private static void sendCommand(Context context, PlayerCommand command) {
        // A null context sends nothing, and no error is raised.
        if (context != null) {
            Intent i = new Intent(context, CalveBexMusicService.class);
            i.putExtra(MusicCommands.EXTRA_PLAYER_COMMAND, command.getCode());
            AppUtils.startServiceSafely(context, i);
        }
    }

    private static void sendCommandWithArg(Context context, PlayerCommand command, int reason) {
        if (context != null) {
            Intent i = new Intent(context, CalveBexMusicService.class);
            i.putExtra(MusicCommands.EXTRA_PLAYER_COMMAND, command.getCode());
            i.putExtra(MusicCommands.EXTRA_PLAYER_COMMAND_ARG, reason);
            AppUtils.startServiceSafely(context, i);
        }
    }

    public static void stop(Context context) {
        sendCommand(context, PlayerCommand.STOP);
    }

    public static void updateNotification(Context context) {
        sendCommand(context, PlayerCommand.UPDATE_NOTIFICATION);
    }

    /**
     * Intent extra key for the code of the {@link PlayerCommand} to execute.
     *
     * @see {@link PlayerCommand}
     */
    public static final String EXTRA_PLAYER_COMMAND = "EXTRA_PLAYER_COMMAND";

    /**
     * {@link Integer} corresponding to a {@link PlaybackReason}.
     */
    public static final String EXTRA_PLAYER_COMMAND_ARG = "EXTRA_PLAYER_COMMAND_ARG";

    /**
     * The error message that the service encountered.
     */
    public static final String EXTRA_ERROR_MSG = "EXTRA_ERROR_MSG";

    /**
     * The error type that the service encountered.
     */
    public static final String EXTRA_ERROR_TYPE = "EXTRA_ERROR_TYPE";

    public static final String LISTENER_KEY_MUSIC_SERVICE = "LISTENER_KEY_MUSIC_SERVICE";
    public static final String LISTENER_KEY_PLAYER_ACTIVITY = "LISTENER_KEY_PLAYER_ACTIVITY";

    /**
     * These values are also PendingIntent request codes, so they must stay distinct.
     */
    public final static int ACTION_PLAY = 1;
    public final static int ACTION_NEXT = 2;
    public final static int ACTION_PREV = 3;
    public final static int ACTION_STOP = 4;
}
