package app.gateway

import app.sdk.common.model.Response
import h.a.b_2

/**
 * Callers must check isSuccessful on the Response before reading data.
 */
interface AdvertisingIdGateway {
    val advertisingId: b_2<Response<String>>
}
