/*
 * Mutable holder of a campaign's display settings, such as position, colours, text, link, image
 * and HTML sources, with every string starting null.
 */
package com.seldelix.entity.campaign

class Properties {
    var position: String? = null
    var backgroundColor: String? = null
    var textColor: String? = null
    var buttonColor: String? = null
    var buttonTextColor: String? = null
    var link: String? = null
    var imageUrl: String? = null
    var message: String? = null
    var html: String? = null
    var htmlUrl: String? = null
    var htmlView: String? = null
    var onClickEvent: String? = null
    var onClickInvokeJavascriptFunc: String? = null
    var title: String? = null
    /**
     * Both flags start false, so rounded corners and the close icon stay off until they are set.
     */
    var roundedCorners = false
    var showCloseIcon = false
    var buttonText: String? = null
}
