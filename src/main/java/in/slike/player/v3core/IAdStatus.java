/*
 * Callback of an ad request. onResult gives success, a code, extra info and an error. onEvent
 * reports ad status steps and does nothing by default.
 */
package in.slike.player.v3core;

import in.slike.player.v3core.utils.SAException;

/** Outcome of an ad load or play, and the ad's events on the way. */
public interface IAdStatus {
    void onResult(boolean success, int code, Object info, SAException error);

    default void onEvent(AdsStatus adsStatus) {}
}
