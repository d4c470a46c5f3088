/*
 * Builds feed requests whose responses carry the worker's feed and skip ad and widget parsing.
 */
package com.ixvevel.np.shared.flashNews

import request.ModelRequest

import response.FeedResponse

class FeedRequest(url: String, private val manager: FlashNewsWorkManager, clazz: Class<FeedResponse>) :
    ModelRequest<FeedResponse>(clazz, url, manager, manager)
{
    /**
     * Reads the feed as each response is created, so applyMasterFeed must have set it first.
     */
    override fun newResponseInstance(): FeedResponse {
        val instance = super.newResponseInstance().also {
            it.setFeed(manager.feed)
            it.setParseAds(false)
            it.setParseWidgets(false)
        }
        return instance
    }
}
