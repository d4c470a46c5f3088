/*
 * Binds one ad request's context to an IAdStatus callback so that the ad's reports reach its
 * wrapper. The constructor captures the wrapper, request id, media config, status sinks, listener
 * list and mode in final fields. onEvent hands each event, together with this forwarder, to
 * AdStatusNotifier. onResult passes every captured value along with the result to the wrapper's
 * banner load handler.
 */
package in.slike.player.v3;

import in.slike.player.v3core.AdStatusNotifier;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.SAException;

import java.util.List;

public final class AdStatusForwarder implements IAdStatus {
  public final AdWrapper wrapper;
  public final int requestId;
  public final MediaConfig mediaConfig;
  public final IMediaStatus mediaStatus;
  public final List listeners;
  public final IAdStatus adStatus;
  public final int mode;

  public AdStatusForwarder(
      AdWrapper wrapper,
      int requestId,
      MediaConfig mediaConfig,
      IMediaStatus mediaStatus,
      List listeners,
      IAdStatus adStatus,
      int mode) {
    this.wrapper = wrapper;
    this.requestId = requestId;
    this.mediaConfig = mediaConfig;
    this.mediaStatus = mediaStatus;
    this.listeners = listeners;
    this.adStatus = adStatus;
    this.mode = mode;
  }

  @Override
  public void onEvent(AdsStatus ev) {
    AdStatusNotifier.notifyAdStatus(this, ev);
  }

  @Override
  public final void onResult(boolean b, int i, Object o, SAException e) {
    wrapper.onBannerAdLoadResult(
        requestId, mediaConfig, mediaStatus, listeners, adStatus, mode, b, i, o, e);
  }
}
