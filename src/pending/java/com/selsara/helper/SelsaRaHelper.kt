/*
 * Tracks whether the observed lifecycle is started by setting a flag on ON_START and clearing it
 * on ON_STOP. It receives these events only after it is added as an observer to a lifecycle.
 */
package com.selsara.helper

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import interactor.CampaignValidationInteractor
import logging.Logger
import store.SubscriptionStore

class SelsaRaHelper(private val campaignValidationInteractor: CampaignValidationInteractor, private val context: Context) : LifecycleObserver {

    /**
     * Nothing in this class reads this flag, and it is false until the first ON_START.
     */
    private var isAppForeground: Boolean = false
    private val store: SubscriptionStore = SubscriptionStore()

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        isAppForeground = true
        Logger.debug("CampaignValidationInteractor", "onAppForeground: ")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        isAppForeground = false
        Logger.debug("CampaignValidationInteractor", "onAppBackground: ")
    }
}
