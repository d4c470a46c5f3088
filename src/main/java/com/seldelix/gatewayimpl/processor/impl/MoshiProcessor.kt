/*
 * Decodes JSON with one Moshi instance that is built once and reused for every call. parseJson
 * goes through parse with Any as the target, then rewrites the whole-number doubles in the
 * resulting tree.
 */
package com.seldelix.gatewayimpl.processor.impl

import app.common.OperationResult
import com.seldelix.gatewayimpl.processor.ParsingProcessor
import com.squareup.moshi.Moshi

/**
 * ParsingProcessor over Moshi; the response classes are read through their generated adapters.
 */
class MoshiProcessor : ParsingProcessor {

    private val moshi = Moshi.Builder().build()

    override fun <T> parse(bytes: ByteArray, type: Class<T>): OperationResult<T> {
        return try {
            // Bytes are decoded as UTF-8, and a malformed payload throws inside the try, where it
            // becomes a Failure.
            val value = moshi.adapter(type).fromJson(String(bytes, Charsets.UTF_8))
            // fromJson yields null for the JSON literal null, which is reported as a failure
            // rather than as a null success.
            if (value != null) OperationResult.Success(value)
            else OperationResult.Failure(IllegalArgumentException("Empty json"))
        } catch (e: Exception) {
            OperationResult.Failure(e)
        }
    }

    /** Moshi reads every number as a Double; whole ones come back as Int, as the push's readers cast them (a live push's "seqId"). */
    override fun parseJson(json: String): OperationResult<Any> {
        // toByteArray encodes UTF-8, which matches the decoding in parse; a failed result is
        // returned unchanged.
        val result = parse(json.toByteArray(), Any::class.java)
        return if (result.isSuccess) OperationResult.Success<Any>(wholeNumbers(result.value)) else result
    }

    /**
     * Walks maps and lists recursively and builds new ones: 3.0 becomes 3, while 2.5 and 3.0E10
     * (above Int.MAX_VALUE) stay Double.
     */
    private fun wholeNumbers(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0 && Math.abs(value) <= Int.MAX_VALUE) value.toInt() else value
        is Map<*, *> -> value.mapValues { wholeNumbers(it.value) }
        is List<*> -> value.map { wholeNumbers(it) }
        else -> value
    }
}
