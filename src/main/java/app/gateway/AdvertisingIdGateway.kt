package app.gateway

import com.seldelix.entity.sdk.ResponseModel
import io.reactivex.Observable

/**
 * Callers must check isSuccess on the ResponseModel before reading data.
 */
interface AdvertisingIdGateway {
    val advertisingId: Observable<ResponseModel<String>>
}
