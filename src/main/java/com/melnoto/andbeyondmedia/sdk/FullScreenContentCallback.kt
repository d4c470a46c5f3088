/*
 * Callback for full-screen ad events: shown, failed to show with error text, dismissed, impression
 * and click.
 */
package com.melnoto.andbeyondmedia.sdk

interface FullScreenContentCallback {
    fun onAdShowedFullScreenContent()
    fun onAdFailedToShowFullScreenContent(adError: String)
    fun onAdDismissedFullScreenContent()
    fun onAdImpression()
    fun onAdClicked()
}
