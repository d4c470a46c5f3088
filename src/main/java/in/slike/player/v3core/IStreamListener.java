/*
 * Stream load callback with one overload for a single stream and one for a list. Both are empty by
 * default, so an implementer overrides only the one it needs.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

import java.util.ArrayList;

/** Receives a loaded stream, or a loaded list of streams. */
public interface IStreamListener {
    default void onStreamLoaded(Stream stream, SAException error) {}

    default void onStreamLoaded(ArrayList<Stream> list, SAException error) {}
}
