package app.gateway

import com.seldelix.entity.sdk.LocationModel
import com.seldelix.entity.sdk.ResponseModel as Response
import io.reactivex.Observable

interface LocationGateway {

    /**
     * A successful Response may still carry null data, and callers skip it.
     */
    val location: Observable<Response<LocationModel>>
}
