/*
 * Relays the permission popup's button actions to the caller's optional PopupCallback.
 * CUSTOM_CLOSE, CUSTOM_ALLOW and CUSTOM_LATER are tracked through the helper's tracker, skipped
 * while it is null. Close and later clicks are also reported to the helper's interactor.
 */
package com.seldelix.library.notifications

import com.seldelix.entity.tracker.SeldeLixEvent
import listeners.PopupActionListener
import listeners.PopupCallback

class PopupListener internal constructor(private val callback: PopupCallback?, private val helper: GrxPermissionHelper) : PopupActionListener {
    override fun onClose() {
        val event = SeldeLixEvent.builder().setEventName("CUSTOM_CLOSE").build()
        helper.tracker?.trackEvent(event)
        callback?.onClosed()
        // The interactor is told of the close after the event is tracked and the callback has run.
        helper.permissionPopupInteractor.onCloseClicked()
    }

    override fun onAllow() {
        callback?.onAllow()
        val event = SeldeLixEvent.builder().setEventName("CUSTOM_ALLOW").build()
        helper.tracker?.trackEvent(event)
    }

    /**
     * Only forwarded; no event is tracked for this action.
     */
    override fun onPermissionRequested() {
        callback?.onPermissionRequested()
    }

    override fun onLater() {
        callback?.onLater()
        val event = SeldeLixEvent.builder().setEventName("CUSTOM_LATER").build()
        helper.tracker?.trackEvent(event)
        helper.permissionPopupInteractor.onLaterClicked()
    }
}
