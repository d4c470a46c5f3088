package com.facebook.internal.resources.format

import android.content.res.Resources

/**
 * Utilities for working with resource IDs including those not part of the primary application.
 */
object ResourceIdFormatter {

    /**
     * @param resourceId Decimal integer resource reference.
     * @return Full formatted identifier such as "@android:drawable/mymsg" or a hex ID
     *   when [android.content.res.Resources] is not present.
     * @throws android.content.res.Resources.NotFoundException Resource does not exist.
     */
    @JvmStatic
    @Throws(Resources.NotFoundException::class)
    fun resolveName(resources: Resources?, resourceId: Int): String {
        // Without Resources no name can be looked up, so the raw ID comes back in hex form and
        // nothing is thrown.
        resources ?: return toHexId(resourceId)
        // For 0x7f0a0001 this gives 0x7f, so the package name is omitted; for 0x01080000 it gives
        // 0x01, so it is kept.
        val packageId = getPackageId(resourceId)
        // The package name is left out when the resource belongs to the application's own
        // package (0x7f).
        val missingPackageName = packageId == 0x7f
        val packageName = if (missingPackageName) "" else resources.getResourcePackageName(resourceId)
        val packageNameColon = if (missingPackageName) "" else ":"
        val type = resources.getResourceTypeName(resourceId)
        val entryName = resources.getResourceEntryName(resourceId)
        // The two 1s are for '@' and '/'. For "@android:drawable/mymsg" the capacity is
        // 1+7+1+8+1+5 = 23.
        val sb = StringBuilder(
            1 + packageName.length + packageNameColon.length + type.length + 1 + entryName.length
        )
        sb.append('@')
        sb.append(packageName)
        sb.append(packageNameColon)
        sb.append(type)
        sb.append('/')
        sb.append(entryName)
        return sb.toString()
    }

    /**
     * Safe version of [resolveName]
     *
     * @return Full formatted identifier such as "@android:drawable/mymsg" or a hex ID
     *   when [Resources] is not present or the resource does not exist.
     */
    @JvmStatic
    fun resolveNameSafe(resources: Resources?, resourceId: Int): String {
        return try {
            resolveName(resources, resourceId)
        } catch (e: Resources.NotFoundException) {
            // Only NotFoundException turns into the hex form; any other exception still
            // propagates.
            toHexId(resourceId)
        }
    }

    /**
     * Prepend a # token to the hex resource ID.
     */
    private fun toHexId(resourceId: Int): String {
        // Unsigned, unpadded hex: 0x7f0a0001 gives "#7f0a0001" and -1 gives "#ffffffff".
        return "#" + Integer.toHexString(resourceId)
    }

    /**
     * Get the package identifier of the given resource ID.
     *
     * @return The package identifier held in the top byte of the ID; 0x7f is the
     *   application's own package.
     */
    private fun getPackageId(resourceId: Int): Int {
        // ushr shifts in zeros, so IDs with the top bit set give 0x80..0xff rather than a negative
        // package ID.
        return resourceId ushr 24 and 0xff
    }
}
