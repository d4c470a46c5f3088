/*
 * Builds journey-tracking GET URLs from a JourneyData and sends them on the IO dispatcher. Each
 * public method joins a millisecond timestamp, the initialData pairs and any hashMap pairs into a
 * query string and passes it to getData. An exception inside either method is returned as its
 * string result.
 */
package `in`.slike.player.v3core.commoncore

import android.text.TextUtils
import com.dravenix.netkit.exception.HttpException
import method.HttpMethod
import netclient.NetKit
import `in`.slike.player.v3core.utils.CoreUtilsBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import request.HttpRequest
import response.HttpResponse
import response.ResponseCallback

internal class JourneyApi {
    private val TAG = "JourneyApi"

    // Fires the GET request; the response body is not passed back, the call always yields an empty string
    private suspend fun getData(url: String) = withContext(Dispatchers.IO) {
        val httpRequest = HttpRequest(url, HttpMethod.GET)
        NetKit.instance().register(httpRequest.requestId(), 2)
        httpRequest.execute(object : ResponseCallback {
            override fun onSuccess(response: HttpResponse) {
                response.body()
            }

            override fun onError(e: HttpException) {
            }
        })

        ""
    }

    /**
     * Emits each entry as "&key=value" in map iteration order, so {a=1} gives "&a=1"; an empty map
     * gives an empty builder.
     */
    private fun getStringfromHashMap(hashMap: HashMap<String, String>): StringBuilder {
        val sb = StringBuilder()
        hashMap.onEach {
            sb.append("&" + it.key + "=" + it.value)
        }
        return sb
    }

    suspend fun sendJourneyCode(
        jData: JourneyData,
        jType: String,
        staticData: String,
        baseUrl: String,
    ): String {
        try {
            var url = baseUrl
            // An empty baseUrl falls back to CoreUtilsBase.journeyBaseURL; if both are empty, "Url
            // empty" is returned and no request is sent.
            if (TextUtils.isEmpty(url)) {
                if (TextUtils.isEmpty(CoreUtilsBase.journeyBaseURL)) {
                    return "Url empty"
                }
                url = CoreUtilsBase.journeyBaseURL
            }

            val sb: String
            // This branch handles a null or empty hashMap: with url "u", jType "j" and jCode 5 the
            // URL starts "u?j=5&mstime=<now>", followed by the initialData pairs and staticData.
            if (jData.hashMap == null || jData.hashMap!!.isEmpty()) sb =
                url + "?" + jType + "=" + jData.jCode + "&mstime=" + System.currentTimeMillis()
                    .toString() + getStringfromHashMap(jData.initialData) + staticData
            else {
                // staticData is appended verbatim, so it must carry its own "&"; the hashMap pairs
                // follow it.
                val sb = jData.hashMap?.let { getStringfromHashMap(it) }
                val sb1 =
                    url + "?" + jType + "=" + jData.jCode + "&mstime=" + System.currentTimeMillis()
                        .toString() + getStringfromHashMap(jData.initialData) + staticData + sb
                return getData(sb1)
            }
            return getData(sb)
        } catch (e: Exception) {
            // A null exception message becomes the string "null".
            return e.message.toString()
        }
    }

    suspend fun sendStaticData(jData: JourneyData, baseUrl: String): String {
        try {
            val sb: String
            // A null hashMap adds nothing, and baseUrl has no fallback here.
            val sb2 = jData.hashMap?.let { getStringfromHashMap(it) } ?: ""
            sb = baseUrl + "?" +
                    "mstime=" + System.currentTimeMillis()
                .toString() + getStringfromHashMap(jData.initialData) + sb2

            return getData(sb)
        } catch (e: Exception) {
            return e.message.toString()
        }
    }
}
