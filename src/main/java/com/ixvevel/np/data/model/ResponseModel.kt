package com.ixvevel.np.data.model

import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Interface to define the structure of a response model.
 * Extends [JsonModel] for JSON parsing capabilities.
 */
interface ResponseModel : JsonModel {

    /**
     * Sets whether tracking is enabled.
     */
    fun setTrackingEnabled(enabled: Boolean)

    /**
     * Sets the retry count.
     */
    fun setRetryCount(retryCount: Int)

    /**
     * Parses the response data.
     *
     * @param data The raw response data as a byte array.
     */
    @Throws(JSONException::class, IOException::class, ParseException::class)
    fun parseResponse(data: ByteArray, isFromCache: Boolean)
}
