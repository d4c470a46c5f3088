/*
 * Plain Exception subclass that adds nothing beyond its message.
 */
package com.seldelix.gatewayimpl

class ProfileEmptyException(message: String) : Exception(message)
