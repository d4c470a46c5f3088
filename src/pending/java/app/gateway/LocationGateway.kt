package app.gateway

import app.sdk.common.model.LocationModel
import app.sdk.common.model.Response
import h.a.b_2

interface LocationGateway {

    /**
     * A successful Response may still carry null data, and callers skip it.
     */
    val location: b_2<Response<LocationModel>>
}
