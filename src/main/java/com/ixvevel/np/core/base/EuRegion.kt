package com.ixvevel.np.core.base

// Enum to represent the region status
enum class EuRegion {
    IN_EU,       // User is in the EU region
    UNDEFINED,   // Region is undefined or unknown
    NOT_IN_EU    // User is not in the EU region
}
