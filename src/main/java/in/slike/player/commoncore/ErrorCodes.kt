/*
 * Lookup tables that turn HTTP, ad, other and media error codes into two-digit suffixes, which
 * Communicate adds to the hundreds of the last journey code. A code missing from a table falls
 * back to 99 there.
 */
package `in`.slike.player.commoncore

class ErrorCodes {

    companion object {
        /**
         * Keyed by HTTP status. Several keys share a suffix, e.g. 413 and 414 both give 52.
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
            504 to 63)

        /**
         * Most keys collapse onto suffixes 73 or 74. For example, lastAJ 1400 with key 1009 yields
         * 1472.
         */
        val adErrorCodes = mapOf(
            16 to 54,
            17 to 54,
            100 to 73,
            101 to 73,
            102 to 73,
            200 to 73,
            201 to 73,
            202 to 73,
            300 to 73,
            301 to 73,
            302 to 73,
            303 to 73,
            400 to 73,
            402 to 73,
            403 to 73,
            405 to 73,
            500 to 74,
            501 to 74,
            502 to 74,
            503 to 74,
            602 to 74,
            603 to 74,
            900 to 74,
            901 to 74,
            1005 to 74,
            1007 to 73,
            1009 to 72,
            1010 to 74,
            1011 to 74,
            1012 to 74,
            1013 to 71,
            1020 to 74,
            1021 to 74,
            1101 to 74,
            1205 to 74,
            1300 to 74)

        val otherErrorCodes = mapOf(
            16 to 56,
            17 to 56,
            209 to 54,
            400 to 54,
            404 to 54,
            409 to 99,
            501 to 97,
            502 to 99)

        /**
         * Only keys 0 to 4 and 500 are mapped. Any other key gets 99.
         */
        val mediaErrorCodes = mapOf(
            0 to 71,
            1 to 72,
            2 to 73,
            3 to 74,
            4 to 75,
            500 to 76)
    }
}
