/*
 * Builds a GET URL from a JourneyData's fields, the journey-type parameter name and a raw suffix,
 * sends it through one shared client, and returns the response text or the exception's message.
 */
package `in`.slike.player.commoncore

import io.ktor.client.HttpClient
import io.ktor.client.request.get

class JourneyApi {
    private companion object {
        private val httpClient = HttpClient()
    }

    suspend fun sendJourneyCode(jData: JourneyData, jType: String, staticData: String, baseUrl: String): String {
        try {
            var dataUrl  = "$baseUrl?lts="+ jData.lts + "&" + jType + "=" + jData.jCode + "&apikey="+ jData.apiKey + "&k=" + jData.mediaId + "&ss=" + jData.ss + staticData
            // The extra key/value parameter is added only when both strings are non-empty.
            if(jData.key != "" && jData.value != "") {
                dataUrl  = "$baseUrl?lts="+ jData.lts + "&" + jType + "=" + jData.jCode + "&apikey="+ jData.apiKey + "&k=" + jData.mediaId + "&ss=" + jData.ss + "&"+ jData.key +"=" + jData.value + staticData
            }
            if(jType == "aj") {
                println("MultiModule A: $dataUrl")
            } else {
                println("MultiModule V: $dataUrl")
            }
            val response: String = httpClient.get<Any>(dataUrl).toString()
            println("MultiModule R: $response")
            return response
        } catch (ex: Exception) {
            println("MultiModule E: ${ex.message}")
            // Failures come back as ordinary return text, so callers cannot tell them apart from a
            // response by type.
            return ex.message.toString()
        }
    }
}
