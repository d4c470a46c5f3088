/*
 * Called when the SDK config load ends, with either the config or an SAException.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

/** Receives the SDK config once it is loaded, or the error. */
public interface IConfigListener {
    void onConfigLoaded(Config config, SAException error);
}
