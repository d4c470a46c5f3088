/*
 * Wraps an outcome: Success carries data with no exception, and Failure carries the reverse.
 */
package com.seldelix.entity

sealed class Response<T>(
    val isSuccessful: Boolean,
    val data: T?,
    val exception: Throwable?
) {

    class Success<T>(data: T) : Response<T>(true, data, null)

    class Failure<T>(exception: Throwable) : Response<T>(false, null, exception)
}
