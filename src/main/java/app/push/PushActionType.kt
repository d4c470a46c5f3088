/*
 * Notification action kinds, each paired with a lowercase string value.
 */
package app.push

enum class PushActionType(val value: String) {
    NONE("none"),
    SHARE("share")
}
