/*
 * Static entry points for OnTtsListener callbacks whose bodies are all empty. Each call accepts
 * its listener and arguments and does nothing with them, so no callback is delivered and a null
 * listener causes no failure.
 */
package in.slike.player.v3.tts;

import in.slike.player.v3core.utils.SAException;

/**
 * No-op handlers for the OnTtsListener callbacks.
 */
public final class TtsDispatcher {
    public static void dispatchUtterance(OnTtsListener listener, final String utteranceId) {
    }

    public static void dispatchError(OnTtsListener listener, final SAException exception) {
    }

    public static void dispatchDone(OnTtsListener listener) {
    }

    public static void dispatchProgress(OnTtsListener listener, final String utteranceId, final int startIndex, final int endIndex, final int repeatCount) {
    }

    public static void dispatchStart(OnTtsListener listener) {
    }

    public static void dispatchStop(OnTtsListener listener) {
    }
}
