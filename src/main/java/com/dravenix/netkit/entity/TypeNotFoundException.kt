/*
 * Declares an exception subclass carrying no message, cause or extra fields.
 */
package com.dravenix.netkit.entity

class TypeNotFoundException : Exception()
