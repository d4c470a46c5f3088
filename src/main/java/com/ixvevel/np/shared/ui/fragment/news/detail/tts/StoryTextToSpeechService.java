/*
 * Plays a story's text aloud through the platform TextToSpeech engine, inside a started service.
 * TtsManager controls it through intents whose "action" extra is handled in handleAction. onCreate
 * creates the engine, and a successful init runs configureTts, which sets the locale and progress
 * listener and sets ready. A start request then queues speakAllSegments on a serial task queue,
 * which speaks the manager's text as numbered utterances. Progress callbacks are turned into event
 * codes 0, 1 and 2, which report start, finish or error back to TtsManager. The service also
 * requests audio focus and lowers the music volume while another app ducks it.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.tts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import com.ixvevel.np.core.base.TaskExecutor;
import com.ixvevel.np.nplogger.AppLogger;

import java.util.ArrayList;
import java.util.UUID;

public class StoryTextToSpeechService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Null once releaseEngine has shut the engine down; the try blocks around its uses catch the
     * resulting failures.
     */
    private TextToSpeech ttsEngine;

    private TtsManager ttsManager;

    /**
     * Set only when configureTts succeeds; cleared when the service stops or configuration fails.
     */
    private boolean ready = false;
    /**
     * -1 means no volume is saved; otherwise it holds the music volume from before ducking, to
     * restore when focus returns.
     */
    private int volumeBeforeDuck = -1;
    /**
     * Created lazily on first playback so speakAllSegments runs one at a time, in request order.
     */
    private TaskExecutor.SerialTaskQueue handler;
    /**
     * Segment count of the latest queue; onUtteranceEvent uses it to tell whether utterance "0" is
     * also the last one.
     */
    private int pendingCount;

    private void releaseAudioFocus() {
        try {

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }

        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }

        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Only a toast is shown on failure; the caller goes on to start playback anyway.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            Toast.makeText(this, "Unable to start speech due to an ongoing call or another app blocking the audio output", Toast.LENGTH_LONG).show();
        }
    }

    private void handleAction(Bundle extras) {
        // Missing "action" reads as 0. Like ACTION_INIT, it matches no case and does nothing here.
        int action = extras.getInt("action");
        switch (action) {
            case TtsManager.ACTION_START:
                logEvent("PLAY_TTS");
                requestAudioFocus();
                // Before the engine is configured nothing is spoken; setPlaybackActive(true)
                // notifies listeners with started=true and clears the manager's pending-request
                // flag.
                if (ready) {
                    startPlayback();
                } else {
                    ttsManager.setPlaybackActive(true);
                }
                break;
            case TtsManager.ACTION_STOP:
                logEvent("STOP_TTS");
                try {
                    releaseAudioFocus();
                    // ttsEngine may already be null after releaseEngine; the resulting exception
                    // is caught, and the manager is still told playback stopped.
                    ttsEngine.stop();
                } catch (Exception e) {
                    AppLogger.printException(e);
                }
                ttsManager.setPlaybackActive(false);
                break;
            case TtsManager.ACTION_STOP_SERVICE:
                logEvent("STOP_SERVICE");
                stopAndScheduleStop();
                break;
        }
    }

    private void onEngineInit(int status) {
        // ttsEngine is checked because releaseEngine may have nulled it before the async init
        // result arrives.
        if (ttsEngine != null && status == TextToSpeech.SUCCESS) {
            configureTts(ttsEngine);
        } else {
            logEvent("TTS Engine init failed");
        }
    }

    private void onSegmentDone(String utteranceId) {
    }

    /**
     * Event codes come from configureTts's listener: 0 start, 1 done, 2 error. Ids ending in
     * "-init" match neither "0" nor "-1", so the warm-up utterance is only logged.
     */
    private void onUtteranceEvent(String utteranceId, int event) {
        if (ttsManager == null) {
            stopAndScheduleStop();
            return;
        }
        switch (event) {
            case 0:
                logEvent("onStart " + utteranceId);
                if (utteranceId.equalsIgnoreCase("0")) {
                    // Only the first segment triggers notifyStart, which in TtsManager calls
                    // onSpeechFinished on the listeners.
                    ttsManager.notifyStart();
                }
                break;
            // Example: three segments get ids "0", "1", "-1", and only the done of "-1" stops
            // playback; a single segment is id "0" with pendingCount 1.
            case 1:
                logEvent("onDone " + utteranceId);
                // "-1" marks the last queued segment, or "0" when there is only one
                if (utteranceId != null && (utteranceId.equals("-1")
                        || (pendingCount == 1 && utteranceId.equals("0")))) {
                    stopSpeech(false);
                }
                onSegmentDone(utteranceId);
                break;
            case 2:
                logEvent("onError " + utteranceId);
                // An error stops the engine and passes true to setPlaybackActive, so listeners get
                // onSpeechStarted.
                stopSpeech(true);
                break;
        }
    }

    private void stopServiceSafely() {
        stopSelf();
        logEvent("stopSelfUsingHandler success");
    }

    private static void logEvent(String message) {
        AppLogger.debug("TTS_Service", message);
    }

    /**
     * Queues two seconds of silence with QUEUE_FLUSH, reusing the warm-up utterance id.
     */
    private void playSilentUtterance2(String id) {
        try {
            ttsEngine.playSilentUtterance(2000L, TextToSpeech.QUEUE_FLUSH, id);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Runs on the serial queue. A null queue (no text for the current item) and any exception both
     * end in setPlaybackActive(true), which clears the manager's request flag.
     */
    private void speakAllSegments() {
        try {
            SpeechQueue spq = ttsManager.buildSpeechItems();
            if (spq == null) {
                ttsManager.setPlaybackActive(true);
                return;
            }
            try {
                // Stops any speech still playing so the new queue doesn't mix with it.
                ttsEngine.stop();
            } catch (Exception e) {
                AppLogger.printException(e);
            }
            ArrayList<CharSequence> items = spq.getSpeechItems();
            int size = items.size();
            if (size > 0) {
                pendingCount = size;
                // The first segment flushes the engine queue and the rest are appended. Example:
                // four items are spoken as ids "0", "1", "2", "-1".
                speakSegment(items.get(0), TextToSpeech.QUEUE_FLUSH, String.valueOf(0));
                if (size > 1) {
                    for (int i = 1; i < items.size() - 1; i++) {
                        speakSegment(items.get(i), TextToSpeech.QUEUE_ADD, String.valueOf(i));
                    }
                    speakSegment(items.get(items.size() - 1), TextToSpeech.QUEUE_ADD, String.valueOf(-1));
                }
            }
        } catch (Exception e) {
            AppLogger.printException(e);
            ttsManager.setPlaybackActive(true);
        }
    }

    private void startPlayback() {
        // Nothing is queued when the manager holds no item.
        if (ttsManager == null || ttsManager.hasNoItem()) {
            return;
        }

        if (handler == null) {
            handler = TaskExecutor.from(this).newSerialTaskQueue();
        }

        handler.enqueue(this::speakAllSegments);
    }

    private void releaseEngine() {
        try {
            if (ttsEngine != null) {
                ttsEngine.stop();
                ttsEngine.shutdown();
                // Later ttsEngine calls throw an NPE, which is caught where it occurs.
                ttsEngine = null;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    private void speakSegment(CharSequence ml, int mode, String id) {
        try {
            ttsEngine.speak(ml, mode, null, id);
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * Resets ready and the manager's flags before releasing the engine, and posts stopSelf to the
     * main thread rather than calling it here.
     */
    private void stopAndScheduleStop() {
        try {
            ready = false;
            if (ttsManager != null) {
                ttsManager.setInitialized(false);
                ttsManager.setPlaybackActive(false);
            }
            releaseEngine();
            TaskExecutor.from(this).postToMain(this::stopServiceSafely);
        } catch (Exception e) {
            AppLogger.printException(e);
            logEvent("stopSelfUsingHandler failed");
        }
    }

    /**
     * The flag is passed straight to setPlaybackActive: false after the last segment, true after
     * an error.
     */
    private void stopSpeech(boolean error) {
        ttsManager.setPlaybackActive(error);
        try {
            ttsEngine.stop();
        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    public void configureTts(final TextToSpeech textToSpeech) {
        logEvent("configureTTS start");
        try {
            // getLocale is null when the manager's voice check found no match for the app's
            // language name.
            textToSpeech.setLanguage(ttsManager.getLocale());
            textToSpeech.setSpeechRate(1f);
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    onUtteranceEvent(utteranceId, 0);
                }

                @Override
                public void onDone(String utteranceId) {
                    onUtteranceEvent(utteranceId, 1);
                }

                @Override
                public void onError(String utteranceId) {
                    onUtteranceEvent(utteranceId, 2);
                }
            });
            // The random "-init" id keeps these warm-up utterances from matching the "0" and "-1"
            // ids that drive start and stop.
            String utteranceId = UUID.randomUUID().toString() + "-init";
            speakSegment("loaded", TextToSpeech.QUEUE_FLUSH, utteranceId);
            playSilentUtterance2(utteranceId);
            ready = true;
            logEvent("configureTTS end");

        } catch (Exception e) {
            AppLogger.printException(e);
            ready = false;
            logEvent("configureTTS failure");
        }
    }

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The pre-duck volume is saved only if none is saved yet, so a second duck doesn't overwrite
     * it with the lowered level. Example: volume 12 ducks to 3 with 12 saved, and the next gain
     * restores 12 and resets the saved value to -1. Other focus changes are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (audioManager != null && volumeBeforeDuck >= 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            volumeBeforeDuck,
                            0);
                    volumeBeforeDuck = -1;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (audioManager != null) {
                    if (volumeBeforeDuck < 0) {
                        volumeBeforeDuck = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            3,
                            0);
                }
                break;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        ttsManager = TtsManager.getInstance(getApplicationContext());
        // Marked initialized before the engine exists, so TtsManager.startSpeaking won't send
        // another init while this instance lives.
        ttsManager.setInitialized(true);
        ttsEngine = new TextToSpeech(this, this::onEngineInit, "com.google.android.tts");
        logEvent("onCreate");
    }

    @Override
    public void onDestroy() {
        logEvent("Service onDestroy");
        releaseEngine();
        releaseAudioFocus();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarts with a null intent or an intent without extras are ignored.
        if (intent != null && intent.getExtras() != null) {
            handleAction(intent.getExtras());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only the engine is released here; the service itself is not stopped.
        releaseEngine();
        super.onTaskRemoved(rootIntent);
    }

}
