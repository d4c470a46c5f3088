/*
 * Push action button types, each paired with its lowercase string key.
 */
package com.seldelix.entity.notifications

enum class GrxPushActionButtonType(var key: String) {
    NONE("none"),
    SHARE("share")
}
