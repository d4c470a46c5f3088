/*
 * Turns a Firebase message into a payload response by taking the JSON text under the data key
 * "message" and passing its bytes to the parsing processor. A missing key, a null value or a
 * failed parse each log an error and return a Failure whose exception carries a fixed reason, so
 * callers only need to check the result.
 */
package com.seldelix.library.push

import com.google.firebase.messaging.RemoteMessage
import com.seldelix.entity.notifications.response.GrxPayLoadResponse
import com.seldelix.gatewayimpl.processor.ParsingProcessor
import app.common.OperationResult
import app.log.Logger

class PayloadParser(private val parsingProcessor: ParsingProcessor) {

    private fun parsePayload(json: String): OperationResult<GrxPayLoadResponse> {
        // toByteArray encodes as UTF-8, so the processor must read the bytes as UTF-8.
        val result = parsingProcessor
                .parse(json.toByteArray(), GrxPayLoadResponse::class.java)

        if (!result.isSuccess) {
            // Replaces the processor's own failure with this fixed message, so the processor's
            // error detail is not passed on.
            return buildErrorResult("Push payload json parsing failed")
        }

        return result
    }

    private fun buildErrorResult(message: String): OperationResult<GrxPayLoadResponse> {
        Logger.error(TAG, message)
        return OperationResult.Failure(Exception(message))
    }

    fun parseRemoteMessage(remoteMessage: RemoteMessage): OperationResult<GrxPayLoadResponse> {

        if (!remoteMessage.data.containsKey(MESSAGE) || remoteMessage.data[MESSAGE] == null) {
            return buildErrorResult("Message key is empty")
        }

        val jsonString = remoteMessage.data[MESSAGE] as String

        return parsePayload(jsonString)
    }

    companion object {
        private const val MESSAGE = "message"
        private const val TAG = "SeldeLixPush"
    }
}
