/*
 * Single-method listener for being told that showing an ad has completed.
 */
package com.melnoto.andbeyondmedia.sdk

interface OnShowAdCompleteListener{
    fun onShowAdComplete()
}
