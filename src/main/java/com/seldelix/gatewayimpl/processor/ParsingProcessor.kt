/*
 * JSON decoding contract in which both methods report errors as an OperationResult failure instead
 * of throwing.
 */
package com.seldelix.gatewayimpl.processor

import app.common.OperationResult

/**
 * Turns JSON into objects: a payload into its response class, and free-form JSON into maps and
 * lists.
 */
interface ParsingProcessor {

    fun <T> parse(bytes: ByteArray, type: Class<T>): OperationResult<T>

    fun parseJson(json: String): OperationResult<Any>
}
