/*
 * Two static methods take an IStreamListener with either a failed Stream or a content list, plus
 * an SAException; both bodies are empty.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

public final class StreamListenerNotifier {

    public static void notifyStreamError(IStreamListener listener, final Stream stream, SAException ex) {
    }

    public static void notifyStreamListError(IStreamListener listener, final ArrayList<?> content, SAException sbex) {
    }

}
