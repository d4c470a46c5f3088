package com.ixvevel.np.shared.ui.ads;

/**
 * Callbacks from an ad source: loaded with its view, ready, failed with an error code, or one of
 * its items clicked.
 */
public interface AdListener2 {
	public void onAdLoaded(AdSourceCallback source, Object adView);
	public default void onAdReady(Object adView) {}
	public void onAdFailed(AdSourceCallback source, int error);
	public default void onItemClicked(Object item) {}
}
