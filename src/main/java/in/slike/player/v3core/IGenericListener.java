/*
 * Generic callback for an asynchronous load, giving a result of type T or an SAException.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

/** Result of an asynchronous load: its data, or the error. */
public interface IGenericListener<T> {
    void onLoaded(T data, SAException error);
}
