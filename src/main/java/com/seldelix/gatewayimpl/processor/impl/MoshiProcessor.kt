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
            val value = moshi.adapter(type).fromJson(String(bytes, Charsets.UTF_8))
            if (value != null) OperationResult.Success(value)
            else OperationResult.Failure(IllegalArgumentException("Empty json"))
        } catch (e: Exception) {
            OperationResult.Failure(e)
        }
    }

    override fun parseJson(json: String): OperationResult<Any> {
        return parse(json.toByteArray(), Any::class.java)
    }
}
