package app.gateway

import com.seldelix.entity.sdk.LocationModel
import com.seldelix.entity.sdk.ResponseModel
import io.reactivex.Observable

interface LocationGateway {

    /**
     * A successful ResponseModel may still carry null data, and callers skip it.
     */
    val location: Observable<ResponseModel<LocationModel>>
}
