package `in`.slike.player.commoncore

/** Kind of a media error; picks the table of ErrorCodes that maps its code. */
enum class ERROR { OTHER, HTTP, MEDIA }
