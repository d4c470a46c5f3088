/*
 * Provides a nullable session id and a non-null session key.
 */
package app.gateway

interface SessionIdGateway {

    val sessionId: String?

    val sessionKey: String
}
