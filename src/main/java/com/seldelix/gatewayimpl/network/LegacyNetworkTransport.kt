package com.seldelix.gatewayimpl.network

/**
 * Transport for systems older than API 21, which the app's minimum SDK never reaches; it posts
 * the same way.
 */
class LegacyNetworkTransport : ModernNetworkTransport()
