package `in`.slike.player.commoncore

/**
 * Constant names differ only by letter case, so pfm, PFM and pfM are distinct keys.
 */
class PerformanceTime {
    companion object {

        // to store key-value to e.s pfm10000
        const val pfm = "pfm"

        // to store key-value to e.s PFM10000
        const val PFM = "PFM"

        // to store key-value to e.s pfa10000
        const val pfa = "pfa"

        // to store key-value to e.s PFa10000
        const val PFa = "PFa"

        // to store count to e.s pfc10
        const val pfc = "pfc"

        // to store key-value to e.s pfM10000
        const val pfM = "pfM"

        // to store key-value to e.s uar10:70
        const val uar = "uar"
    }
}
