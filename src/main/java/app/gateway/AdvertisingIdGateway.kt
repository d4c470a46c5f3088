package app.gateway

import com.seldelix.entity.sdk.ResponseModel as Response
import io.reactivex.Observable as b_2

/**
 * Callers must check isSuccessful on the Response before reading data.
 */
interface AdvertisingIdGateway {
    val advertisingId: b_2<Response<String>>
}
