/*
 * Builds a lookup from English language name to a language-only Locale, keeping only the languages
 * the given engine reports as at least available.
 */
package com.ixvevel.np.shared.ui.fragment.news.detail.tts;

import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the engine's usable languages by their English name ("Hindi", "English"), the form in which
 * the app names its own language.
 */
public class TtsLocaleMapper {

    public static Map<String, Locale> buildLocaleMap(TextToSpeech engine) {
        Map<String, Locale> map = new HashMap<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            // A name already mapped is skipped before the engine is asked, and an unavailable
            // variant leaves the name open for a later variant of the same language.
            if (!map.containsKey(locale.getDisplayLanguage(Locale.ENGLISH))
                    && engine.isLanguageAvailable(locale) >= TextToSpeech.LANG_AVAILABLE) {
                // Only the language code is kept, so a match found through, say, en_GB is stored
                // as plain en.
                map.put(locale.getDisplayLanguage(Locale.ENGLISH), new Locale(locale.getLanguage()));
            }
        }
        return map;
    }
}
