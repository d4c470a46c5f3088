package app.gateway

import com.seldelix.entity.sdk.ResponseModel as Response
import io.reactivex.Observable

/**
 * Callers must check isSuccessful on the Response before reading data.
 */
interface AdvertisingIdGateway {
    val advertisingId: Observable<Response<String>>
}
