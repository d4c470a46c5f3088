/*
 * Sends a POST through Volley and parses the JSON reply into a fresh instance of the given model
 * class, which reads itself from a lenient JsonReader. The parsed model goes to the listener on
 * delivery. Headers and body set through setHeadersAndBody replace the superclass defaults, while
 * null values keep them.
 */
package app.net.json

import android.util.JsonReader
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.ixvevel.np.android.volley.NetworkResponse
import com.ixvevel.np.android.volley.ParseError
import com.ixvevel.np.android.volley.RawResponse
import com.ixvevel.np.android.volley.VolleyRequest
import com.android.volley.toolbox.HttpHeaderParser
import com.ixvevel.np.data.model.JsonModel
import java.io.ByteArrayInputStream
import java.io.InputStreamReader

open class JsonRequest<T : JsonModel>(
    private val modelClass: Class<T>,
    url: String?,
    private val listener: NetworkResponse.ResponseListener<T>,
    errorListener: NetworkResponse.ErrorListener?
) : VolleyRequest<T>(Request.Method.POST, url, errorListener) {

    private var headers: Map<String, String>? = null
    private var body: ByteArray? = null

    override fun parseNetworkResponse(response: RawResponse): NetworkResponse<T> {
        // Uses the charset from the response headers, defaulting to UTF-8; if building that reader
        // fails, the platform default charset is used instead.
        val reader = try {
            val charset = HttpHeaderParser.parseCharset(response.headers, "utf-8")
            InputStreamReader(ByteArrayInputStream(response.data), charset)
        } catch (e: Exception) {
            InputStreamReader(ByteArrayInputStream(response.data))
        }

        // Any failure here, including model creation or malformed JSON, becomes a ParseError
        // rather than a crash.
        try {
            val jsonReader = JsonReader(reader)
            jsonReader.isLenient = true
            val model = createModel()
            model.readFrom(jsonReader)

            return NetworkResponse.success(response, model, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: Exception) {
            return NetworkResponse.error(ParseError(response, e))
        }

    }

    /**
     * Needs a no-argument constructor on modelClass that newInstance can call; otherwise the
     * thrown exception ends up as a ParseError.
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    protected fun createModel(): T {
        return modelClass.newInstance()
    }

    override fun deliverResponse(response: com.ixvevel.np.android.volley.NetworkResponse<T>, model: T) {
        listener.onResponse(response, model)
    }

    fun setHeadersAndBody(headers: Map<String, String>?, body: ByteArray?) {
        this.headers = headers
        this.body = body
    }

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray? {
        return body ?: super.getBody()
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        return headers ?: super.getHeaders()
    }

    /**
     * The content type is always JSON, whatever body was set.
     */
    override fun getBodyContentType(): String {
        return "application/json; charset=UTF-8"
    }

}
