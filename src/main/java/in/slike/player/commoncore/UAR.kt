package `in`.slike.player.commoncore

/** User action state sent as the "uar" value of a journey code. */
enum class UAR(val type: String) { REQUIRED("1"), NOT_REQUIRED("0"), CLICK_RECEIVED("2") }
