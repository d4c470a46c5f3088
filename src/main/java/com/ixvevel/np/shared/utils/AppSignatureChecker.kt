/*
 * Decides whether the running app should be treated as tampered with. isTampered skips all checks
 * when the debug_enabled resource is true. Otherwise it checks only builds whose manifest
 * meta-data names one specific pre-install value. For those builds, a rooted device, or a signing
 * certificate whose hash differs from the key given by LogKeyProvider, counts as tampering.
 * Certificate hashes come from the package manager's signing information, which is read one way
 * before Android P and another way from P onward.
 */
package com.ixvevel.np.shared.utils

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Log

import com.google.firebase.crashlytics.internal.common.CommonUtils
import com.ixvevel.np.nplogger.LogKeyProvider
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.PubCacheUtils

import java.security.MessageDigest

object AppSignatureChecker {
    /**
     * Hashes the certificate bytes with the JCA "SHA" digest and hex-encodes the result with
     * PubCacheUtils.toHex.
     */
    private fun hashSignature(signature: Signature): String {
        val messageDigest = MessageDigest.getInstance("SHA")
        messageDigest.update(signature.toByteArray())
        return PubCacheUtils.toHex(messageDigest.digest())
    }

    /**
     * Returns true only if some certificate hash equals the key from LogKeyProvider. Any
     * exception, such as a null signingInfo, gives false.
     */
    private fun isSignatureValid(context: Context): Boolean {
        try {
            val cert: MutableList<String> = mutableListOf()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val signingInfo =
                    context.packageManager.getPackageInfo(
                        context.packageName,
                        PackageManager.GET_SIGNING_CERTIFICATES
                    ).signingInfo
                // With several signers, every current signer is hashed. With one signer, the whole
                // certificate history is hashed, so an older rotated-out certificate can also
                // match.
                if (signingInfo!!.hasMultipleSigners()) {
                    val apkContentsSigners = signingInfo.apkContentsSigners
                    for (signature in apkContentsSigners) {
                        cert.add(hashSignature(signature));
                    }
                } else {
                    val signingCertificateHistory = signingInfo.signingCertificateHistory
                    for (signature in signingCertificateHistory) {
                        cert.add(hashSignature(signature))
                    }
                }
            } else {
                // Before Android P, the legacy signatures array is the only source of
                // certificates.
                val signatures = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                ).signatures
                for (signature in signatures!!) {
                    cert.add(hashSignature(signature))
                }
            }

            Log.d("AppSignature", cert.toString())
            val key = LogKeyProvider.getLoggerKey(context)
            if (cert.contains(key)) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    @JvmStatic
    fun isTampered(context: Context): Boolean {
        // Builds with debug_enabled set are never reported as tampered.
        if (context.resources.getBoolean(R.bool.debug_enabled))
            return false

        // Only preinstalled builds are checked further
        if (isSideloadedOem(context)) {
            // A rooted device is reported without its signature being checked.
            if (CommonUtils.isRooted(context)) {
                return true
            }

            if (!isSignatureValid(context)) {
                return true
            }
        }
        return false
    }

    /**
     * Returns true only when the AF_PRE_INSTALL_NAME meta-data string equals one fixed value.
     * Missing meta-data, a missing key or a lookup exception all give false.
     */
    private fun isSideloadedOem(context: Context): Boolean {
        try {
            val bundle = context.packageManager
                .getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                ).metaData

            val oem = bundle?.getString("AF_PRE_INSTALL_NAME")
            Log.d("TamperUtils", "OEM:$oem")
            if (oem != null && oem == "mSeva")
                return true

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
