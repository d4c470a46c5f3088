/*
 * Each companion constant's value is its own name, so callers read them without an instance.
 */
package `in`.slike.player.v3core.commoncore

/**
 * Keys for the performance time measures.
 */
class PerformanceTime {
    companion object {
        const val pfm = "pfm"
        const val PFM = "PFM"
        const val pfa = "pfa"
        const val PFa = "PFa"
        const val pfc = "pfc"
        const val pfM = "pfM"
        const val uar = "uar"
    }
}
