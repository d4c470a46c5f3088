/*
 * Holds four lookup tables that turn raw error codes from ads, HTTP, media playback and other
 * sources into the numeric codes sent on the journey. Communicate picks a table by error kind and
 * falls back to 99 when a code has no entry.
 */
package `in`.slike.player.v3core.commoncore

class ErrorCodes {
    /**
     * The maps live in the companion, so callers read them as ErrorCodes.adErrorCodes without
     * making an instance.
     */
    companion object {
        // ad SDK error code to journey error code
        val adErrorCodes = mapOf(
            100 to 71,
            101 to 71,
            102 to 71,
            200 to 73,
            201 to 71,
            202 to 74,
            300 to 71,
            301 to 75,
            302 to 76,
            303 to 77,
            400 to 78,
            402 to 96,
            403 to 79,
            405 to 71,
            500 to 71,
            501 to 80,
            502 to 71,
            503 to 81,
            602 to 71,
            603 to 71,
            900 to 82,
            901 to 83,
            1005 to 84,
            1007 to 85,
            1009 to 72,
            1010 to 86,
            1011 to 71,
            1012 to 87,
            1013 to 88,
            1020 to 89,
            1021 to 90,
            1101 to 91,
            1205 to 92,
            1300 to 71,
            2025 to 93,
            2032 to 94
        )

        /**
         * Keyed by HTTP status code, and several statuses share one result: 413 and 414 both
         * become 52, and 404 and 202 both become 54.
         */
        val httpErrorCodes = mapOf(
            400 to 50,
            401 to 51,
            413 to 52,
            414 to 52,
            403 to 53,
            404 to 54,
            202 to 54,
            407 to 57,
            408 to 58,
            500 to 60,
            502 to 61,
            503 to 62,
            504 to 63
        )

        /**
         * Values are not unique: 1003 and 1004 both give 73, and 1000 and 1000000 both give 99,
         * the same value an unmatched lookup falls back to.
         */
        val mediaErrorCodes = mapOf(
            1000 to 99,
            1001 to 71,
            1002 to 72,
            1003 to 73,
            1004 to 73,
            2000 to 74,
            2005 to 70,
            2006 to 69,
            2001 to 68,
            2002 to 75,
            2004 to 76,
            2007 to 77,
            2008 to 78,
            3001 to 79,
            3002 to 80,
            3003 to 81,
            3004 to 82,
            4001 to 83,
            4002 to 84,
            4003 to 85,
            4004 to 86,
            4005 to 87,
            5001 to 88,
            5002 to 89,
            6000 to 90,
            6001 to 91,
            6002 to 92,
            6003 to 93,
            6004 to 94,
            6005 to 95,
            6006 to 96,
            6007 to 67,
            6008 to 98,
            1000000 to 99
        )

        /**
         * Used for ERROR.OTHER, and a key can map differently per table: 404 gives 54 here and in
         * httpErrorCodes, while 400 gives 54 here but 50 there.
         */
        val otherErrorCodes = mapOf(
            16 to 56,
            17 to 56,
            209 to 54,
            400 to 54,
            404 to 54,
            409 to 99,
            501 to 97,
            502 to 99
        )
    }
}
