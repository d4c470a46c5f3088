/*
 * Lists style kinds, each paired with a string key; only big picture exists.
 */
package com.seldelix.entity.notifications

enum class GrxPushStyleType(val key: String) {
    BIG_PICTURE("bigPicture"),
}
