/*
 * Notification style kinds; the only one is the big-picture style, valued "bigPicture".
 */
package app.push

enum class PushStyleType(val value: String) {
    BIG_PICTURE("bigPicture")
}
