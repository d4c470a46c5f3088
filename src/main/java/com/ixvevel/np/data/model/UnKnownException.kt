package com.ixvevel.np.data.model

/**
 * Exception to be thrown for unhandled or unknown errors.
 */
class UnKnownException : RuntimeException()
