package com.ixvevel.np.shared.utils

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Button

import com.ixvevel.np.android.volley.ParseError
import com.ixvevel.np.android.volley.TimeoutError
import com.ixvevel.np.android.volley.VolleyError
import com.ixvevel.np.core.fragment.BaseFragment
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.UnKnownException
import com.ixvevel.np.data.model.config.LocalizedStrings
import com.ixvevel.np.networking.NetworkManager
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.R
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.ui.widget.LanguageFontTextView
import com.calvebex.tracking.analytics.GoogleAnalyticsTracker

import java.io.IOException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.UnknownHostException
import java.text.ParseException

object ErrorTracker {
    /**
     * Unwraps UnKnownException to its cause. The order matters: a 2xx status with any unmatched
     * error is labelled a parse error, since data arrived but could not be used, and only then is
     * 403 checked.
     */
    private fun getErrorCategory(e: Throwable?, statusCode: Int): String {
        return if (e is UnKnownException) {
            getErrorCategory(e.cause, statusCode)
        } else if (e is TimeoutError) {
            "TimeoutException"
        } else if (e is SocketException) {
            "SocketException"
        } else if (e is UnknownHostException) {
            "UnknownHostException"
        } else if (e is EmptyDataSetException) {
            "EmptyDataException"
        } else if (e is ParseException || e is IllegalStateException || e is IOException || (HttpURLConnection.HTTP_OK <= statusCode && statusCode <= 299)) {
            "ParseException"
        } else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            "Geoblocking"
        } else {
            "Server Error"
        }
    }

    /**
     * Builds "cacheKey-type-message", e.g. "key-SocketException-Connection reset"; a 403 replaces
     * the type with "-Geoblocking-".
     */
    private fun buildErrorCause(e: VolleyError, exceptionType: String?): String {
        val errorCause = StringBuilder()
        try {
            errorCause.append(NetworkManager.getInstance().getCacheKey())
        } catch (ex: Exception) {
            AppLogger.printException(ex)
        }

        if (e.a().d == HttpURLConnection.HTTP_FORBIDDEN) {
            errorCause.append("-Geoblocking-")
        } else {
            if (!exceptionType.isNullOrEmpty()) {
                errorCause.append("-")
                    .append(exceptionType)
                    .append("-")
            }
        }

        // A cause message, if any, is used instead of the status text
        val exceptionMsg = e.cause?.message
        if (!TextUtils.isEmpty(exceptionMsg)) {
            errorCause.append(exceptionMsg)
        } else {
            // With no message, a 2xx status means the body failed to parse; any other status is a
            // load failure.
            if (HttpURLConnection.HTTP_OK <= e.a().d && e.a().d <= 299) {
                errorCause.append("Parsing failed")
            } else {
                errorCause.append("Load Failed")
            }
        }

        return errorCause.toString()
    }

    /**
     * Returns 1 for geoblocking (403), 3 for an empty data set, 2 for a parse error and 0 otherwise.
     */
    @JvmStatic
    fun getErrorType(error: VolleyError): Int {
        // 403 is checked first, so a geoblocked empty response still yields 1.
        return if (error.a().d == HttpURLConnection.HTTP_FORBIDDEN) 1 else if (error.cause is EmptyDataSetException) 3 else if (error is ParseError) 2 else 0

    }

    /**
     * Reports the innermost class name through one UnKnownException wrapper, or the VolleyError's
     * own class when there is no cause.
     */
    private fun getExceptionName(e: VolleyError): String {
        return if (e.cause == null) {
            e.javaClass.simpleName
        } else if (e.cause is UnKnownException) {
            if ((e.cause as UnKnownException).cause != null) {
                (e.cause as UnKnownException).cause?.javaClass?.simpleName.orEmpty()
            } else {
                e.cause?.javaClass?.simpleName.orEmpty()
            }
        } else {
            e.cause?.javaClass?.simpleName.orEmpty()
        }
    }

    @JvmStatic
    fun trackError(
        eventName: String, context: Context?, e: VolleyError?,
        screenPath: String
    ) {
        // Does nothing without an error or context, or while the network manager is not ready.
        if (e != null && context != null && NetworkManager.getInstance().isReady()) {
            // The category comes from the cause when present, so wrapped timeouts or socket errors
            // are classified correctly.
            val throwable = if (e.cause != null) e.cause else e

            val statusCode = e.a().d
            val category = getErrorCategory(throwable, statusCode)
            val exceptionType = getExceptionName(e)
            val errorUrl = e.a().i.J()
            val errorCause = buildErrorCause(e, exceptionType)

            AppLogger.error(
                "VolleyError", "category=$category" +
                        " exceptionType=$exceptionType" +
                        " errorCause=$errorCause" +
                        " screenName=$screenPath" +
                        " statusCode=$statusCode" +
                        " url=$errorUrl"
            )

            var errorCause2 = errorCause
            // Only server errors get the status code added to the cause, e.g. "...Load
            // Failed-status code-500".
            if ("Server Error" == category) {
                errorCause2 += "-status code-" + e.a().d
            }
            sendErrorEvent(context, eventName, category, errorUrl, errorCause2, screenPath)
        }
    }

    private fun sendErrorEvent(
        context: Context, eventName: String,
        category: String, errorUrl: String, errorCause: String, screenPath: String
    ) {
        try {
            val params = HashMap<String, String?>()
            params[GoogleAnalyticsTracker.dimUrls] = errorUrl
            AnalyticsTracker.trackEventFull(
                context, "$eventName-$category",
                errorCause, screenPath, params
            )
        } catch (ex: Exception) {
            AppLogger.printException(ex)
        }
    }

    /**
     * Shows the holder's network error view with the message for the given error type.
     */
    @JvmStatic
    fun showNetworkError(context: Context?, holder: BaseFragment.ViewHolder?, language: Int, errorType: Int) {
        // Returns silently without a context or holder error view; only type 1 hides the retry
        // button, and unknown types show the load error text.
        if (context == null) return
        val errorLayout = holder?.getNetworkErrorView() ?: return
        val localizedStrings: LocalizedStrings =
            MasterFeedManager.FACTORY.getLocalizedStrings(context)
        val errorTextView =
            errorLayout.findViewById<LanguageFontTextView?>(R.id.network_error_text)
        errorTextView?.setLanguage(language)

        if (errorType == 1) {
            if (errorTextView != null) {
                errorTextView.text = localizedStrings.getGeoBlockedMessage()
            }
            val geoRetryButton = errorLayout.findViewById<Button?>(R.id.retryButton)
            geoRetryButton?.visibility = View.GONE
        } else if (errorType == 3) {
            if (errorTextView != null) {
                errorTextView.text = localizedStrings.getNoDataMessage()
            }
        } else if (errorType == 0 || errorType == 2) {
            if (errorTextView != null) {
                errorTextView.text = localizedStrings.getLoadErrorMessage()
            }
        } else {
            if (errorTextView != null) {
                errorTextView.text = localizedStrings.getLoadErrorMessage()
            }
        }
        errorLayout.visibility = View.VISIBLE
    }
}
