package com.ixvevel.np.data.model.section

object AdPosition {
    // Method to get the relevant ad position index based on a logical string key
    @JvmStatic
    fun getPositionIndex(key: String): Int {
        // Unknown keys map to 3, the same as "normal".
        return when (key) {
            "bottom" -> 1  // Key for bottom position
            "hard" -> 2    // Key for hard position
            "normal" -> 3 // Key for normal position
            else -> 3   // Default position
        }
    }
}
