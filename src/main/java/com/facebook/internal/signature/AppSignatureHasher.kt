package com.facebook.internal.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Provides methods for computing the SHA-1 hash of the application's signatures.
 *
 */
object AppSignatureHasher {

    /**
     * Returns the Base-64 encoded SHA-1 hashes of the application's signatures. Separates hashes
     * by colons.
     *
     * @param ctx Context for the current application.
     * @return Base-64 encoded hash of the application's signatures, or an empty string.
     */
    @JvmStatic
    fun getSignatureHashes(ctx: Context): String {
        return try {
            val sigs = ctx.packageManager
                .getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
                .signatures
            val builder = StringBuilder()
            // An unavailable "SHA1" algorithm makes the whole result an empty string, as does an
            // unknown package.
            val md = MessageDigest.getInstance("SHA1")

            for (sig in sigs.orEmpty()) {
                // digest() resets md, so each signature is hashed on its own rather than chained
                // onto the previous one.
                md.update(sig.toByteArray())
                // Base64.DEFAULT ends each encoded hash with a line break, which sits before its
                // colon.
                builder.append(Base64.encodeToString(md.digest(), Base64.DEFAULT))
                builder.append(":")
            }
            // Drops the trailing colon; with no signatures the builder stays empty and "" is
            // returned.
            if (builder.isNotEmpty()) {
                builder.setLength(builder.length - 1)
            }
            builder.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }
}
