/*
 * Acts as the app-wide text-to-speech coordinator, obtained through ServiceLocator, between story
 * screens and StoryTextToSpeechService. On component start it creates a short-lived probe engine
 * only to look up the Locale matching the app's language name, then shuts it down and calls
 * markStarted. play and stopPlayback hold the item to read and send action intents to the service.
 * The service calls back through buildSpeechItems, setPlaybackActive and notifyStart. Listener
 * callbacks are posted to the main thread and run over a copy of the listener set.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.tts;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.ixvevel.np.core.base.CallbackComponent;
import com.ixvevel.np.core.di.ServiceLocator;
import com.ixvevel.np.data.model.news.NewsItem;
import com.ixvevel.np.data.model.article2.ArticleItem;
import com.ixvevel.np.data.model.article2.MovieDetailItem;
import com.ixvevel.np.data.model.recipe.RecipeArticle;
import com.ixvevel.np.data.model.feed.story.StoryDetail;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.AppComponent;
import com.ixvevel.np.shared.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TtsManager extends CallbackComponent {

    /**
     * Action codes sent in the service intent's "action" extra; ACTION_INIT matches no case in the
     * service's handleAction.
     */
    public static final int ACTION_START = 1003;
    public static final int ACTION_STOP = 1004;
    static final int ACTION_STOP_SERVICE = 1002;
    private static final int ACTION_INIT = 1001;

    public interface TtsListener {
        void onSpeechStarted();

        void onSpeechStopped();

        void onSpeechFinished();
    }

    /**
     * A set, so adding the same listener twice keeps one entry; copies are iterated so callbacks
     * may add or remove listeners.
     */
    private final HashSet<TtsListener> listeners = new HashSet<>();

    /**
     * Probe engine used only by verifyVoice; null once it has been released.
     */
    private TextToSpeech engine;
    /**
     * Null until verifyVoice finds a voice for the app language, or when the map has no such key.
     */
    private Locale locale = null;
    /**
     * Set by the service: true in its onCreate and false when it stops, so startSpeaking skips a
     * redundant init.
     */
    private boolean initialized = false;
    /**
     * Blocks a second START until the service reports back through setPlaybackActive or stopPlayback
     * is called.
     */
    private boolean speakRequested = false;
    private NewsItem currentItem;

    public TtsManager(Context context) {
        super(context);
    }

    public static TtsManager getInstance(Context context) {
        return ((AppComponent) ServiceLocator.get(context)).getTextToSpeechDataManager();
    }

    private void onEngineInit(int status) {
        // On failure the locale stays null and markStarted is not called.
        if (status != TextToSpeech.SUCCESS) {
            logEvent("handleTTSInit failed");
            return;
        }

        post(this::verifyVoice);
        logEvent("TTS Engine init success");
    }

    private void initEngine() {
        TtsManager manager = this;
        engine = new TextToSpeech(getContext(),
                manager::onEngineInit,
                "com.google.android.tts");
    }

    private void verifyVoice() {
        if (engine != null) {
            Map<String, Locale> map = TtsLocaleMapper.buildLocaleMap(engine);
            // The lookup key is the R.string.pull_lang_name string; its value must match a key
            // produced by TtsLocaleMapper.
            locale = map.get(getContext().getString(R.string.pull_lang_name));

            releaseEngine();
            markStarted();
            logEvent("handleTTSInit Voice Check Success");
        }
    }

    /**
     * The item and listener are updated even while a start is pending, so the service reads the
     * newest item when it builds the queue; only the intent is skipped.
     */
    public void play(Context context, NewsItem item, TtsListener listener) {
        currentItem = item;
        listeners.add(listener);
        if (speakRequested) {
            return;
        }
        speakRequested = true;
        sendServiceAction(context, ACTION_START);
    }

    /**
     * The item and flag are cleared after the STOP intent is sent.
     */
    public void stopPlayback(Context context) {
        sendServiceAction(context, ACTION_STOP);
        currentItem = null;
        speakRequested = false;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Types are checked in order, and any other type or a null item yields an empty list and so a
     * null return. Example: a StoryDetail with three texts gives a three-item queue.
     */
    public SpeechQueue buildSpeechItems() {
        ArrayList<CharSequence> spazz = new ArrayList<>();

        if (currentItem instanceof ArticleItem) {
            spazz.addAll(((ArticleItem) currentItem).collectTexts());
        } else if (currentItem instanceof RecipeArticle) {
            spazz.addAll(((RecipeArticle) currentItem).getSearchText());
        } else if (currentItem instanceof StoryDetail) {
            spazz.addAll(((StoryDetail) currentItem).collectTexts());
        } else if (currentItem instanceof MovieDetailItem) {
            spazz.addAll(((MovieDetailItem) currentItem).getKeywords());
        }

        if (spazz.size() > 0) {
            SpeechQueue speechQueue = new SpeechQueue();
            speechQueue.setSpeechItems(spazz);
            return speechQueue;
        }
        return null;

    }

    public boolean hasNoItem() {
        return currentItem == null;
    }

    public boolean isLocaleReady() {
        return locale != null;
    }

    private void dispatchState(boolean started) {
        List<TtsListener> snapshot = new ArrayList<>(listeners);
        for (TtsListener l : snapshot) {
            if (started) {
                l.onSpeechStarted();
            } else {
                l.onSpeechStopped();
            }
        }
    }

    private void notifyListenersFinished() {
        List<TtsListener> snapshot = new ArrayList<>(listeners);
        for (TtsListener l : snapshot) {
            l.onSpeechFinished();
        }
    }

    /**
     * Calls onSpeechFinished, not onSpeechStarted, on each listener; does nothing when none are
     * registered.
     */
    public void notifyStart() {
        if (listeners.size() <= 0) return;
        postToMain(this::notifyListenersFinished);
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void addListener(TtsListener listener) {
        if (listener == null) {
            return;
        }

        listeners.add(listener);
    }

    public void removeListener(TtsListener listener) {
        if (listener == null) {
            return;
        }

        listeners.remove(listener);
    }

    @Override
    public void onStarted() {
        super.onStarted();
        // Creating the probe engine starts the locale check, which finishes in verifyVoice.
        post(this::initEngine);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    /**
     * Returns early with no listeners; otherwise the flag is captured and dispatched on the main
     * thread.
     */
    private void dispatchStateAsync(boolean started) {
        if (listeners.size() <= 0) return;
        postToMain(() -> dispatchState(started));
    }

    /**
     * Clears speakRequested after dispatching, so the next play sends a fresh START intent.
     */
    public void setPlaybackActive(boolean playbackActive) {
        dispatchStateAsync(playbackActive);
        speakRequested = false;
    }

    private static void logEvent(String message) {
        AppLogger.debug("TTS_Manager", message);
    }

    private void releaseEngine() {
        try {
            if (engine != null) {
                engine.stop();
                engine.shutdown();
                engine = null;
            }

        } catch (Exception e) {
            AppLogger.printException(e);
        }
    }

    /**
     * The action goes in the "action" extra that the service's handleAction reads with getInt.
     */
    private static void sendServiceAction(Context context, int action) {
        Intent intent = new Intent(context, StoryTextToSpeechService.class);
        intent.putExtra("action", action);
        AppUtils.startServiceSafely(context, intent);
    }

    public static void startSpeaking(Context context) {
        if (getInstance(context).initialized) {
            return;
        }

        sendServiceAction(context, ACTION_INIT);
    }

    /**
     * Only the item is cleared here; the service's shutdown path calls setPlaybackActive(false),
     * which resets the request flag.
     */
    public static void stopSpeaking(Context context) {
        getInstance(context).currentItem = null;
        sendServiceAction(context, ACTION_STOP_SERVICE);
    }

}
