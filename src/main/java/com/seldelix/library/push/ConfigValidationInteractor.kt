/*
 * Validates push configuration options. A null icon id counts as valid, and a non-null small or
 * large icon id passes only when Resources.getIdentifier, asked for a drawable in the app package,
 * returns a nonzero id.
 */
package com.seldelix.library.push

import android.content.Context
import com.seldelix.library.notifications.share.GrxPushConfigOptions

class ConfigValidationInteractor(private val context: Context) {

    private fun isIconValid(iconResId: Int?): Boolean {
        return iconResId?.let { resourceExists(it) } ?: true
    }

    private fun resourceExists(resId: Int): Boolean {
        return context.resources.getIdentifier(
                resId.toString(),
                "drawable",
                context.packageName
        ) != 0
    }

    fun isValid(configOptions: GrxPushConfigOptions): Boolean {
        return isIconValid(configOptions.smallIconIdRes) && isIconValid(configOptions.largeIconIdRes)
    }
}
