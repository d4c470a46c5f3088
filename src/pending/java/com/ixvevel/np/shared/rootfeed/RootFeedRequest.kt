package com.ixvevel.np.shared.rootfeed

import app.request.JsonBodyModelRequest
import com.ixvevel.np.data.model.config.AppConfig

/**
 * The loader serves as both response and error listener.
 */
class RootFeedRequest(
    private val playStoreEnabled: Boolean,
    private val showCoachmark: Boolean,
    private val requestUrl: String,
    private val listener: RootFeedLoader,
    clazz: Class<AppConfig>
) : JsonBodyModelRequest<AppConfig>(clazz, requestUrl, listener, listener) {
    @Throws(IllegalAccessException::class, InstantiationException::class)
    override fun newModelInstance(): AppConfig {
        // Every new model gets the play-store and coachmark flags captured when this request was
        // built.
        val modelInstance = super.newModelInstance()
        modelInstance.setFlags(playStoreEnabled, showCoachmark)
        return modelInstance
    }
}
