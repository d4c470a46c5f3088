/*
 * Speaks the text-to-speech content of a MediaConfig inside an Android service, and shows a
 * media-style notification with play, pause and stop controls while it does. Callers use the
 * static methods (startSpeak, pauseSpeak, continueSpeak, stopSpeak, setPhoneState), which act on
 * the single static instance obtained by binding. The bind callback installs a listener wrapper
 * and recreates the engine, and speaking begins from the engine's asynchronous init callback.
 * Notification buttons arrive as broadcasts to the inner receiver, or as TTS_DO extras through
 * updateUI, and drive the same pause, resume and stop paths. Resuming re-speaks the content from
 * an offset built from lastIndex and lastStart, which the utterance progress listener keeps up to
 * date from range callbacks.
 */
package in.slike.player.v3;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import in.slike.player.v3.tts.OnIncomingCallListener;
import in.slike.player.v3.tts.OnTtsListener;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SAException;
import in.slike.player.v3core.utils.Volley;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SlikeTTS extends Service implements OnIncomingCallListener, AudioManager.OnAudioFocusChangeListener {
    public static final String TTS_MSID = "msid";
    public static final String TTS_BITMAP = "BITMAP";
    public static final String INTENT_TTS_CONTENT = "content";
    public static final String INTENT_TTS_STOP_SERVICE = "tts_stop";
    public static final String INTENT_TTS_IMAGE_URL = "image_url";
    public static final String TTS_UNIQUE_ID_LAST = "slk_tts_end";
    public static final String TTS_DO = "tts_do";
    public static final String EXTRA_INSTANCE_ID = "INSTANCE_ID";
    /**
     * Set in onServiceConnected and cleared by stopSpeak and onServiceDisconnected; every static
     * entry point does nothing while it is null.
     */
    private static SlikeTTS ttsService = null;
    private static ServiceConnection ttsConnection;
    /**
     * The context used for bindService, kept so that stopSpeak unbinds through the same context.
     */
    private static Context ttsBindContext;
    private final NotificationBinder notificationBinder = new NotificationBinder();
    private final NotificationBroadcastReceiver notificationBroadcastReceiver = new NotificationBroadcastReceiver();
    private NotificationManager nManager;
    private MediaConfig mediaConfig;
    /**
     * A config waiting for a freshly created engine; the init callback consumes it, clears it and
     * then speaks it.
     */
    private MediaConfig pendingConfig;
    private TextToSpeech tts;
    private NotificationCompat.Builder nBuilder;
    public static final String PLAYBACK_CHANNEL_ID = "PLAYBACK_TTS_CHANNEL_ID";
    public static final int PLAYBACK_NOTIFICATION_ID = 903;
    private AudioManager audioManager;
    /**
     * Receives every engine and notification event; the setter ignores null, so passing null keeps
     * the previous listener.
     */
    private OnTtsListener remoteViewClickListener;
    /**
     * Offset into the full content where the current utterance began. Range positions are reported
     * as lastIndex plus the engine's offsets, so a resume from 40 followed by a range at 10
     * reports 50.
     */
    private int lastIndex = 0;
    /**
     * Start of the latest range within the current utterance; 0 means no range has arrived since
     * the last speak or resume, and in that case stateIdle does not resume.
     */
    private int lastStart = 0;
    private int contentlength = 0;
    /**
     * Empty until setNotification first runs; a non-zero action count marks the broadcast receiver
     * as already registered.
     */
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Set by clearTTS and stopSpeech and cleared when an utterance starts, so an utterance cut off
     * by a stop does not report onComplete.
     */
    private boolean isTTSStop;


    public static boolean isSpeaking() {
        if (ttsService != null)
            return ttsService.isSpeech();
        return false;
    }

    /**
     * Requests audio focus, then acts on the first matching extra in this order: TTS_DO with a
     * play or stop action string, INTENT_TTS_CONTENT carrying a MediaConfig, or
     * INTENT_TTS_STOP_SERVICE set to true. Null intents and null extras only request focus.
     */
    private void updateUI(Intent intent) {
        activateAudioManager();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey(TTS_DO)) {
                String action = (String) bundle.get(TTS_DO);
                if (!TextUtils.isEmpty(action)) {
                    // Any other action string, pause included, falls through and does nothing
                    // here.
                    switch (action) {
                        case "in.slike.player.v3.stop":
                            setNotification(false);
                            updateStartStop(false);
                            if (remoteViewClickListener != null) {
                                remoteViewClickListener.onStop();
                            }
                            break;
                        case "in.slike.player.v3.play":
                            setNotification(true);
                            updateStartStop(true);
                            if (remoteViewClickListener != null) {
                                remoteViewClickListener.onStart();
                            }
                            break;
                    }
                }
            } else if (bundle != null && bundle.containsKey(INTENT_TTS_CONTENT)) {
                // This branch only refreshes the notification text and poster; speaking is started
                // from the engine's onInit.
                MediaConfig intentMediaContent = (MediaConfig) bundle.getSerializable(INTENT_TTS_CONTENT);
                if (intentMediaContent != null) {
                    updateText(intentMediaContent);
                    setNotification(true);
                }
            } else if (bundle != null && bundle.containsKey(INTENT_TTS_STOP_SERVICE)
                    && bundle.getBoolean(INTENT_TTS_STOP_SERVICE)) {
                clearTTS();
                if (remoteViewClickListener != null) {
                    remoteViewClickListener.onStop();
                }
                notificationCancel();
            }
        }
    }

    /**
     * Requests full audio focus on every call, and changes come back to onAudioFocusChange. On O
     * and later this uses an AudioFocusRequest with speech content; older releases use the
     * stream-based call. The grant result is not checked.
     */
    private void activateAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final AudioAttributes mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            AudioFocusRequest mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            audioManager.requestAudioFocus(mAudioFocusRequest);
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Stops the engine but keeps lastIndex and lastStart, so continueSpeak can resume at the last
     * range.
     */
    public static void pauseSpeak() {
        if (ttsService != null) {
            ttsService.pauseSpeech();
        }
    }

    /**
     * Full teardown. The notification is switched to its stopped state, the engine is stopped and
     * shut down, the service stops, and the static reference is cleared. Last, the service is
     * unbound with the stored context.
     */
    public static void stopSpeak() {
        if (ttsService != null) {
            ttsService.updateStartStop(false);
            ttsService.stopSpeech();
            ttsService.clearTTS();
            ttsService.stopSelf();
            ttsService = null;
        }
        if (ttsConnection != null) {
            ttsBindContext.unbindService(ttsConnection);
            ttsConnection = null;
            ttsBindContext = null;
        }
    }

    public static void continueSpeak() {
        if (ttsService != null) {
            ttsService.continueSpeech();
        }
    }


    /**
     * On the first call the service is bound, and speaking starts only from the onInit callback
     * once the engine is ready. Later calls reuse the static instance and speak directly, or, when
     * the engine was cleared, once the new engine's init completes.
     */
    public static void startSpeak(final MediaConfig mediaConfig, final OnTtsListener onTtsListener) {
        // First call: the config travels in the bind intent, so onBind's updateUI puts its title
        // and text on the notification before speech starts.
        if (ttsService == null) {
            Intent intent = new Intent(CoreUtilsBase.getLastContextUsingReflection(), SlikeTTS.class);

            intent.putExtra(INTENT_TTS_CONTENT, mediaConfig);
            ttsBindContext = CoreUtilsBase.getLastContextUsingReflection();
            ttsBindContext.bindService(intent, ttsConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // onBind returns a NotificationBinder, so this cast matches the binder
                    // delivered for this service.
                    NotificationBinder binder = (NotificationBinder) service;
                    ttsService = binder.getTtsService();

                    // Forwards each event to the caller's listener. onInit also speaks the config
                    // captured here, so every later engine init speaks it again until a non-null
                    // listener replaces this wrapper.
                    ttsService.setOnRemoteViewClickListener(new OnTtsListener() {
                        @Override
                        public void onInit() {
                            ttsService.speak(mediaConfig);
                            if (onTtsListener != null) {
                                onTtsListener.onInit();
                            }
                        }

                        @Override
                        public void onStart() {
                            if (onTtsListener != null) {
                                onTtsListener.onStart();
                            }
                        }

                        @Override
                        public void onRange(String id, int start, int end, int frame) {
                            if (onTtsListener != null) {
                                onTtsListener.onRange(id, start, end, frame);
                            }

                        }

                        @Override
                        public void onComplete(String id) {
                            if (onTtsListener != null) {
                                onTtsListener.onComplete(id);
                            }
                        }

                        @Override
                        public void onError(SAException exception) {
                            // TextToSpeech.ERROR and LANG_MISSING_DATA share the value -1. A
                            // missing-language error from the init callback therefore opens the
                            // system voice-data install screen, while LANG_NOT_SUPPORTED (-2) only
                            // reaches the caller.
                            if (exception.getCode() == TextToSpeech.ERROR) {
                                Intent checkIntent = new Intent();
                                checkIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                                CoreUtilsBase.getLastContextUsingReflection().startActivity(checkIntent);
                            }

                            if (onTtsListener != null) {
                                onTtsListener.onError(exception);
                            }
                        }

                        @Override
                        public void onStop() {
                            if (onTtsListener != null) {
                                onTtsListener.onStop();
                            }
                        }


                    });
                    // Replaces the engine created in onBind with a new one; its init callback
                    // arrives after the wrapper is installed and so calls onInit and speak.
                    ttsService.clearTTS();
                    ttsService.textToSpeech();
                    // Also starting the service keeps it alive apart from the binding until
                    // stopSelf. The intent has no extras, so updateUI only requests focus.
                    Intent serviceIntent = new Intent(CoreUtilsBase.getLastContextUsingReflection(), SlikeTTS.class);

                    binder.getTtsService().startService(serviceIntent);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // The system calls this when the service's process ends unexpectedly, not on
                    // unbind.
                    if (ttsService != null) {
                        ttsService.notificationCancel();
                    }
                    ttsService = null;
                }
            }, Service.BIND_AUTO_CREATE);
        } else {
            // The language is set only in the init callback, so a locale change shuts the engine
            // down to force a new init.
            if (ttsService.mediaConfig != null &&
                    !ttsService.mediaConfig.getLocale().equals(mediaConfig.getLocale())) {
                ttsService.clearTTS();
            }
            // With no engine, the config becomes both current and pending: the init callback reads
            // mediaConfig for the locale and then speaks pendingConfig. With an engine, speech
            // starts at once and QUEUE_FLUSH replaces the current utterance.
            boolean engineReady = ttsService.tts != null;
            if (!engineReady) {
                ttsService.mediaConfig = mediaConfig;
                ttsService.pendingConfig = mediaConfig;
            }
            // Creates an engine only when none exists.
            ttsService.textToSpeech();
            ttsService.setOnRemoteViewClickListener(onTtsListener);
            if (engineReady) {
                ttsService.speak(mediaConfig);
            }
        }
    }

    /**
     * Ringing and off-hook both pause; idle resumes; any other state value is ignored.
     */
    public static void setPhoneState(int state) {
        if (ttsService == null)
            return;

        if (TelephonyManager.CALL_STATE_RINGING == state) {
            ttsService.stateRinging();
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            ttsService.stateIdle();
        } else if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
            ttsService.stateCallInProgress();
        }
    }

    private void callInProgress() {
        pauseSpeech();
    }

    /**
     * In-process binder that hands the bound client a direct reference to this service.
     */
    private class NotificationBinder extends Binder {
        public SlikeTTS getTtsService() {
            return SlikeTTS.this;
        }
    }

    public static SlikeTTS getTtsService() {
        return ttsService;
    }

    /**
     * Creates the engine and posts the notification in its playing state, which registers the
     * receiver on the first call. updateUI then applies the bind intent's content.
     */
    @Override
    public IBinder onBind(Intent intent) {
        textToSpeech();
        setNotification(true);
        updateUI(intent);
        return notificationBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationCancel();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the restart intent
     * can then be null, which updateUI tolerates.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        textToSpeech();
        updateUI(intent);
        return START_STICKY;
    }

    @Override
    public void stateIdle() {
        if (lastStart > 0) continueSpeak();
    }

    @Override
    public void stateRinging() {
        callInProgress();
    }

    @Override
    public void stateCallInProgress() {
        callInProgress();
    }

    public void setOnRemoteViewClickListener(OnTtsListener onTtsListener) {
        if (onTtsListener != null)
            this.remoteViewClickListener = onTtsListener;
    }

    /**
     * Builds a new notification builder on each call, so actions added earlier by updateStartStop
     * are dropped until it runs again. Title and text come from mediaConfig, or fixed placeholders
     * when none is set. The receiver is registered only once.
     */
    private void setNotification(boolean isPlaying) {
        String channelId = PLAYBACK_CHANNEL_ID;
        if (intentFilter.countActions() == 0) {
            // Only the map's keys are used here, as the three actions the receiver listens for.
            Map<String, NotificationCompat.Action> actions = createPlaybackActions(this, 0);
            for (String action : actions.keySet()) {
                intentFilter.addAction(action);
            }
            registerReceiver(notificationBroadcastReceiver, intentFilter);
        }

        nBuilder = new NotificationCompat.Builder(CoreUtilsBase.getLastContextUsingReflection(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(isPlaying);

        nBuilder.setContentTitle((mediaConfig != null) ? mediaConfig.getTitle() : "title");
        nBuilder.setContentText((mediaConfig != null) ? mediaConfig.getTtsContent() : "Description");
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setShowCancelButton(true);
        // Both the cancel button and swiping the notification away send the stop broadcast, which
        // clears the engine and stops the service.
        mediaStyle.setCancelButtonIntent(createBroadcastIntent("in.slike.player.v3.stop", this, 0));
        nBuilder.setStyle(mediaStyle);
        nBuilder.setDeleteIntent(createBroadcastIntent("in.slike.player.v3.stop", this, 0));

        nBuilder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL).setOngoing(!isPlaying)
                .setColor(NotificationCompat.COLOR_DEFAULT).setColorized(true).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setPriority(NotificationCompat.PRIORITY_LOW).setDefaults(0);

        updateChronometer(isPlaying);

        nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    channelId, (mediaConfig != null) ? mediaConfig.getTitle() : "title", NotificationManager.IMPORTANCE_LOW);

            if (mediaConfig != null) {
                mChannel.setDescription(mediaConfig.getDesc());
            }

            mChannel.setShowBadge(false);
            mChannel.setBypassDnd(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            nManager.createNotificationChannel(mChannel);
            nBuilder.setChannelId(channelId);
        }
        // Every post uses the same id, so each one replaces the previous notification.
        nManager.notify(PLAYBACK_NOTIFICATION_ID, nBuilder.build());
    }

    /**
     * The package restriction keeps the broadcast inside this app. With FLAG_UPDATE_CURRENT, an
     * intent with the same action and request code reuses one PendingIntent and updates its
     * extras. setNotification passes 0 and updateStartStop passes 903, so their intents stay
     * separate.
     */
    private PendingIntent createBroadcastIntent(String action, Context context, int instanceId) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_INSTANCE_ID, instanceId);

        return PendingIntent.getBroadcast(context, instanceId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Play, pause and stop actions keyed by their action strings.
     */
    private Map<String, NotificationCompat.Action> createPlaybackActions(Context context, int instanceId) {
        Map<String, NotificationCompat.Action> actions = new HashMap<>();

        actions.put("in.slike.player.v3.play",
                new NotificationCompat.Action(R.drawable.exo_icon_play_small, context.getString(R.string.exo_controls_play_description),
                        createBroadcastIntent("in.slike.player.v3.play", context, instanceId)));

        actions.put("in.slike.player.v3.pause",
                new NotificationCompat.Action(R.drawable.exo_icon_pause_small, context.getString(R.string.exo_controls_pause_description),
                        createBroadcastIntent("in.slike.player.v3.pause", context, instanceId)));

        actions.put("in.slike.player.v3.stop",
                new NotificationCompat.Action(R.drawable.exo_icon_stop, context.getString(R.string.exo_controls_stop_description),
                        createBroadcastIntent("in.slike.player.v3.stop", context, instanceId)));
        return actions;
    }

    /**
     * The configured speed string is parsed as the engine's rate multiplier; a non-numeric value
     * throws NumberFormatException.
     */
    private void updateSpeed(TextToSpeech tts) {
        tts.setSpeechRate(Float.parseFloat(ConfigLoader.get().getPlayerConfig().getSpeedModes()));
    }

    /**
     * Replaces the notification's actions with a toggle (pause while playing, play while stopped)
     * and a stop button, then reposts it. nBuilder must already exist, so setNotification has to
     * run first.
     */
    private void updateStartStop(boolean isPlaying) {
        updateChronometer(isPlaying);

        nBuilder.mActions.clear();

        nBuilder.addAction(isPlaying ? R.drawable.exo_icon_pause_small : R.drawable.exo_icon_play_small, getString(isPlaying ? R.string.exo_controls_pause_description : R.string.exo_controls_play_description),
                createBroadcastIntent(isPlaying ? "in.slike.player.v3.pause" : "in.slike.player.v3.play", this, PLAYBACK_NOTIFICATION_ID));
        nBuilder.addAction(R.drawable.exo_icon_stop, getString(R.string.exo_controls_stop_description),
                createBroadcastIntent("in.slike.player.v3.stop", this, PLAYBACK_NOTIFICATION_ID));

        if (nBuilder != null && nManager != null) {
            nBuilder.setOngoing(isPlaying);
            nManager.notify(PLAYBACK_NOTIFICATION_ID, nBuilder.build());
        }
    }

    private void updateChronometer(boolean isPlaying) {
        nBuilder.setShowWhen(false).setUsesChronometer(false);
    }

    /**
     * Makes the config current and records the content length, counting "Advertisement" when the
     * content is empty. A Bitmap poster is applied at once. A String poster is fetched through
     * Volley's image loader and applied in its callback; that path returns early because
     * updateImage reposts once the bitmap is in.
     */
    private void updateText(MediaConfig intentMediaContent) {
        if (intentMediaContent != null) {
            this.mediaConfig = intentMediaContent;

            String content = mediaConfig.getTtsContent();
            if (TextUtils.isEmpty(content)) {
                content = "Advertisement";
            }
            contentlength = content.length();
            if (mediaConfig.getPoster() != null) {
                if (mediaConfig.getPoster() instanceof Bitmap) {
                    updateImage((Bitmap) mediaConfig.getPoster(), mediaConfig.getId());
                } else if (mediaConfig.getPoster() instanceof String) {
                    ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (mediaConfig != null) {
                                // The id comes from the config current when the response arrives,
                                // not when it was requested.
                                updateImage(response.getBitmap(), mediaConfig.getId());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    };

                    Volley.get().getImageLoader().get((String) mediaConfig.getPoster(), listener);
                    return;
                }
            }

            if (nManager != null && nBuilder != null) {
                nManager.notify(PLAYBACK_NOTIFICATION_ID, nBuilder.build());
            }
        }
    }

    /**
     * Does nothing before the notification exists or with a null bitmap, as in ImageLoader's
     * immediate response for an uncached image.
     */
    private void updateImage(Bitmap bm, String id) {
        if (nBuilder == null || nManager == null || bm == null) {
            return;
        }
        nBuilder.setLargeIcon(bm);
        nManager.notify(PLAYBACK_NOTIFICATION_ID, nBuilder.build());
    }


    public boolean isSpeech() {
        if (tts != null) {
            return tts.isSpeaking();
        } else {
            return false;
        }
    }

    /**
     * Broadcasts are ignored once the engine has been cleared. Stop shuts the engine down and
     * stops the service.
     */
    private class NotificationBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (tts == null) return;

            String action = intent.getAction();
            if ("in.slike.player.v3.play".equals(action)) {
                continueSpeech();
            } else if ("in.slike.player.v3.pause".equals(action)) {
                pauseSpeech();
            } else if ("in.slike.player.v3.stop".equals(action)) {
                clearTTS();
                stopSelf();
            }
        }
    }

    private void notificationCancel() {
        if (nManager != null) nManager.cancel(PLAYBACK_NOTIFICATION_ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationCancel();
    }

    /**
     * Removing the app's task cancels the notification and stops the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        notificationCancel();
        stopSelf();
    }

    /**
     * Requests focus, then speaks with QUEUE_FLUSH, which drops anything queued. The utterance id
     * is the config id, or TTS_UNIQUE_ID_LAST with no config, and it returns in the progress
     * callbacks. Lollipop and later use the Bundle overload, older releases the HashMap one. Empty
     * text or a missing engine does nothing.
     */
    public void speakText(final String text) {
        activateAudioManager();

        if (!TextUtils.isEmpty(text)) {
            HashMap<String, String> params = new HashMap<>();
            String utteranceId = mediaConfig == null ? TTS_UNIQUE_ID_LAST : mediaConfig.getId();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle bundle = new Bundle();
                bundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                if (tts != null) {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, utteranceId);
                }
            } else {
                if (tts != null) {
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        }
    }

    /**
     * Creates an engine only when there is none; init completes asynchronously. The callback sets
     * rate and language and reports failures through the listener. On success it calls onInit,
     * attaches the progress listener and speaks any pending config. With no config it reports
     * LANG_MISSING_DATA.
     */
    private void textToSpeech() {
        if (tts == null) {
            tts = new TextToSpeech(this, status -> {
                if (tts != null && mediaConfig != null) {
                    updateSpeed(tts);
                    // This first result is replaced by whichever branch matches the availability
                    // check. For example, LANG_NOT_SUPPORTED switches to US English, and
                    // langResult becomes that call's result.
                    int langResult = tts.setLanguage(mediaConfig.getLocale());
                    final int i = tts.isLanguageAvailable(mediaConfig.getLocale());
                    // fall back to US English when the requested locale cannot be used
                    if (i == TextToSpeech.LANG_MISSING_DATA) {
                        langResult = tts.setLanguage(Locale.US);
                    } else if (i == TextToSpeech.LANG_NOT_SUPPORTED) {
                        langResult = tts.setLanguage(Locale.US);
                    } else if (i == TextToSpeech.LANG_AVAILABLE) {
                        langResult = tts.setLanguage(mediaConfig.getLocale());
                    } else if (i == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                        langResult = tts.setLanguage(mediaConfig.getLocale());
                    } else if (i == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                        langResult = tts.setLanguage(mediaConfig.getLocale());
                    }

                    // Only the missing and unsupported results count as failure; the non-negative
                    // availability results go ahead.
                    if (langResult == TextToSpeech.LANG_MISSING_DATA || langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
                        if (remoteViewClickListener != null) {
                            remoteViewClickListener.onError(new SAException("LANG_MISSING_DATA", langResult));
                        }
                    } else {
                        if (remoteViewClickListener != null) {
                            // onInit runs before the pending config is spoken; if both lead to
                            // speak, the later QUEUE_FLUSH replaces the earlier utterance.
                            remoteViewClickListener.onInit();
                        }
                        tts.setOnUtteranceProgressListener(utteranceProgressListener);
                        if (pendingConfig != null) {
                            MediaConfig pending = pendingConfig;
                            pendingConfig = null;
                            speak(pending);
                        }
                    }
                } else {
                    if (remoteViewClickListener != null) {
                        remoteViewClickListener.onError(new SAException("LANG_MISSING_DATA",
                                TextToSpeech.LANG_MISSING_DATA));
                    }
                }
            });
        }

    }

    /**
     * These callbacks may come on a thread other than the main thread.
     */
    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {

        @Override
        public void onStart(String id) {
            isTTSStop = false;
            if (remoteViewClickListener != null)
                remoteViewClickListener.onStart();
        }

        @Override
        public void onRangeStart(final String utteranceId, final int start, final int end, final int frame) {
            super.onRangeStart(utteranceId, start, end, frame);
            // Shifted by lastIndex so callers get positions in the full content rather than in the
            // resumed substring.
            lastStart = start;
            if (remoteViewClickListener != null) {
                remoteViewClickListener.onRange(utteranceId, lastIndex + start, lastIndex + end, frame);
            }
        }

        @Override
        public void onDone(String id) {
            if (remoteViewClickListener != null && !isTTSStop) {
                remoteViewClickListener.onComplete(id);
            }
        }

        @Override
        public void onError(String s) {
            if (remoteViewClickListener != null) {
                // Every engine error is reported with code 404 and the generic message.
                remoteViewClickListener.onError(new SAException(CoreUtilsBase.getStrResByID(R.string.generic_unknown_error), 404));
            }
        }
    };

    /**
     * A null engine makes the next textToSpeech build a new one. The resume offsets are left
     * unchanged.
     */
    public void clearTTS() {
        isTTSStop = true;
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        notificationCancel();
    }

    /**
     * Keeps the engine so speech can resume, and switches the notification to the play button.
     */
    public void stopSpeech() {
        isTTSStop = true;
        if (tts != null) {
            tts.stop();
        }
        updateStartStop(false);
    }

    public void pauseSpeech() {
        stopSpeech();
    }

    /**
     * Resets the resume offsets, shows the config and speaks its full content from the start.
     */
    public void speak(MediaConfig mediaConfig) {
        lastIndex = 0;
        lastStart = 0;
        updateText(mediaConfig);
        setNotification(true);
        updateStartStop(true);
        speakText(mediaConfig.getTtsContent());
    }

    // resumes from the start of the last range reported by the engine
    public void continueSpeech() {
        lastIndex += lastStart;
        lastStart = 0;
        // Example: pausing after a range at 40 speaks from index 40; pausing again after a range
        // at 15 in that substring raises lastIndex to 55.
        speakText(mediaConfig.getTtsContent().substring(lastIndex));
        updateStartStop(true);
    }

    /**
     * Any loss of focus, whether permanent, transient or can-duck, pauses. Any other value, such
     * as a gain, resumes from the saved offset.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            pauseSpeech();
        } else {
            continueSpeech();
        }
    }
}
