/*
 * Holds one ad request's context (slot, config, media status callback, ad list, limit) and acts as
 * the IAdStatus callback for that request. Status events go to AdStatusNotifier with this handler
 * as the source, and load results go back to the AdWrapper along with the saved context.
 */
package in.slike.player.v3;

import in.slike.player.v3core.AdStatusNotifier;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

import java.util.List;

public final class AdResultHandler implements IAdStatus {

    public final IAdStatus adStatus;
    public final AdWrapper adWrapper;
    public final int slot;
    public final MediaConfig mediaConfig;
    public final IMediaStatus mediaStatus;
    public final List adList;
    public final int limit;

    public AdResultHandler(AdWrapper adWrapper, int slot, MediaConfig mediaConfig, IMediaStatus mediaStatus, List adList, IAdStatus adStatus, int limit) {
        this.adWrapper = adWrapper;
        this.slot = slot;
        this.mediaConfig = mediaConfig;
        this.mediaStatus = mediaStatus;
        this.adList = adList;
        this.adStatus = adStatus;
        this.limit = limit;
    }

    @Override
    public void onEvent(AdsStatus status) {
        AdStatusNotifier.notifyAdStatus(this, status);
    }


    @Override
    public final void onResult(boolean isSuccess, int slot, Object mediaConfigId, SAException saException) {
        // Both the stored slot and the slot reported with the result are passed on, the stored one
        // first.
        adWrapper.onAdLoadResult(this.slot, mediaConfig, mediaStatus, adList, adStatus, limit, isSuccess, slot, mediaConfigId, saException);
    }
}
