package app.common

/**
 * A result is either a Success holding an optional value or a Failure holding an error.
 */
/**
 * value is always null for a Failure.
 */
sealed class OperationResult<T>(
    val isSuccess: Boolean,
    val value: T?,
    private val error: Throwable?
) {

    class Success<T>(value: T?) :
        OperationResult<T>(true, value, null)

    class Failure<T>(error: Throwable) :
        OperationResult<T>(false, null, error)

}
