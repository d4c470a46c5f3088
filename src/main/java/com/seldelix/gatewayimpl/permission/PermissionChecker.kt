/*
 * Wraps ContextCompat's permission check in a Boolean that Java can call as a static method.
 */
package com.seldelix.gatewayimpl.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Whether the app holds a runtime permission.
 */
object PermissionChecker {

    /**
     * Any result other than PERMISSION_GRANTED, including a denied permission, gives false.
     */
    @JvmStatic
    fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
