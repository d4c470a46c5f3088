/*
 * Callbacks of speech output: engine ready, start, each spoken range with its utterance id and
 * offsets, completion, errors as SAException, and stop.
 */
package in.slike.player.v3.tts;

import in.slike.player.v3core.utils.SAException;

/** Progress of text read aloud: engine ready, start, the word range being spoken, end, stop and errors. */
public interface OnTtsListener {
    void onInit();

    void onStart();

    void onRange(String utteranceId, int start, int end, int frame);

    void onComplete(String utteranceId);

    void onError(SAException exception);

    void onStop();
}
