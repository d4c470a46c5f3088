package com.ixvevel.np.shared.ui.ads;

/**
 * Callbacks from an ad source: loaded with its view, ready, or failed with an error code.
 */
public interface AdListener2 {
	public void onAdLoaded(AdSourceCallback source, Object adView);
	public void onAdReady(Object adView);
	public void onAdFailed(AdSourceCallback source, int error);
}
