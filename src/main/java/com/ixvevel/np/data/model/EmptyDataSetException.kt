package com.ixvevel.np.data.model

/**
 * Exception to be thrown when data is expected but returned empty.
 *
 * @param errorMessage Message describing the failure.
 */
class EmptyDataSetException : RuntimeException {
    /**
     * A null message is allowed.
     */
    constructor(errorMessage: String?) : super(errorMessage)
}
