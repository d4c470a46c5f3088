package app.common

/**
 * A result is either a Success holding an optional value or a Failure holding an error.
 */
sealed class OperationResult<T>(
    private val isSuccess: Boolean,
    private val value: T?,
    private val error: Throwable?
) {

    class Success<T>(value: T?) :
        OperationResult<T>(true, value, null)

    class Failure<T>(error: Throwable) :
        OperationResult<T>(false, null, error)

    fun isSuccess(): Boolean = isSuccess

    /**
     * Always null for a Failure.
     */
    fun getValue(): T? = value
}
