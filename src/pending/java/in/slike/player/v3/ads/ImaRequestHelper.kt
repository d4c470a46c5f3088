/*
 * Rewrites a VAST ad-tag URL for one media item by splitting its query, setting description_url,
 * merging a built cust_params string, dropping correlator, adding vid_d and sometimes vid_t, then
 * reassembling it. The custom string is built from page settings, the stream vendor and the
 * section path, then has '=', '&' and ',' percent-encoded so it fits as one query value.
 * getVastURL also stores the ad unit in the player config and fills dur, descURL and title, so
 * their getters reflect only the latest call.
 */
package `in`.slike.player.v3.ads

import android.text.TextUtils

import `in`.slike.player.v3core.ConfigLoader
import `in`.slike.player.v3core.Stream
import `in`.slike.player.v3core.configs.ConfigResolver
import `in`.slike.player.v3core.configs.MediaConfig
import `in`.slike.player.v3core.configs.PageConfig
import `in`.slike.player.v3core.utils.CoreUtilsBase

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class ImaRequestHelper(private val config: MediaConfig) {

    /**
     * Stream duration in whole seconds, set by getVastURL only when the stream reports a positive
     * duration; otherwise it keeps its previous value, 0 at first.
     */
    var dur: Int = 0
        private set

    private var descURL: String = ""

    private var title: String = ""

    /**
     * Joins pid, section, vendor, sg, url, description_url and correlator as key=value pairs
     * separated by '&'; optional pairs are skipped when empty, and any exception gives an empty
     * string.
     */
    private fun buildCustomParam(pageConfig: PageConfig): String {
        try {
            // Used unless the stream registered for this media reports a non-empty vendor.
            var vendor = "prefetch"
            config?.let {
                val stream = ConfigLoader.get().getStream(it.id)
                if (stream != null && !TextUtils.isEmpty(stream.getVendor())) {
                    vendor = stream.getVendor()
                }
            }

            val section = pageConfig.section
            val sgParam: String = pageConfig.sgParams
            val appPackageName: String = CoreUtilsBase.getAppPackageName()
            val descUrl: String = pageConfig.descriptionURL
            val customParam = StringBuilder()

            customParam.append("pid")
            customParam.append("=")
            customParam.append(pageConfig.pid)

            customParam.append("&")
            customParam.append("section")
            customParam.append("=")
            // An empty section is written as "_" so the key still has a value.
            if (TextUtils.isEmpty(getCustomSection(section))) {
                customParam.append("_")
            } else {
                customParam.append(getCustomSection(section))
            }

            if (!TextUtils.isEmpty(vendor)) {
                customParam.append("&")
                        .append("vendor")
                        .append("=")
                        .append(vendor)
            }

            if (!TextUtils.isEmpty(sgParam)) {
                customParam.append("&")
                        .append("sg")
                        .append("=")
                        .append(sgParam)
            }

            if (!TextUtils.isEmpty(appPackageName)) {
                customParam.append("&")
                        .append("url")
                        .append("=")
                        .append(appPackageName)
            }

            if (!TextUtils.isEmpty(descUrl)) {
                customParam.append("&")
                        .append("description_url")
                        .append("=")
                        .append(descUrl)
            }

            // Current time in milliseconds, so each request carries a new value.
            customParam.append("&")
                    .append("correlator")
                    .append("=")
                    .append(System.currentTimeMillis())

            return customParam.toString()
        } catch (ignored: Exception) { }

        return ""
    }

    /**
     * Percent-encodes '=', '&' and ',' so the whole custom string can sit in one query value, e.g.
     * "pid=1&section=_" becomes "pid%3D1%26section%3D_"; null stays null.
     */
    private fun doEncodingConversion(customParamBuilder: String?): String? {
        var customParamBuilder = customParamBuilder
        if ((customParamBuilder ?: "").contains("=")) {
            customParamBuilder = customParamBuilder?.replace("=", "%3D")
        }

        if ((customParamBuilder ?: "").contains("&")) {
            customParamBuilder = customParamBuilder?.replace("&", "%26")
        }

        if ((customParamBuilder ?: "").contains(",")) {
            customParamBuilder = customParamBuilder?.replace(",", "%2C")
        }

        return customParamBuilder
    }

    fun getConfig(): MediaConfig {
        return config
    }

    /**
     * Turns a dotted path into its first one or two cumulative prefixes, joined by "_" and
     * separated by an encoded comma: "news.india.delhi" gives "news%2Cnews_india", "news" gives
     * "news", and null or empty gives "".
     */
    fun getCustomSection(section: String?): String {
        if (section == null) return ""
        if (section.isEmpty()) return ""

        val customSection = StringBuilder()

        // Trailing empty segments are dropped, so an input of only dots such as "." leaves no
        // segments and yields "".
        val segArray = section.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val segArraySize = segArray.size

        val temp = StringBuilder()
        if (segArraySize > 0) {
            var maxSegIndex = 2
            if (segArraySize <= maxSegIndex) {
                maxSegIndex = segArraySize
            }

            for (j in 0 until maxSegIndex) {
                if (temp.isNotEmpty()) {
                    // Clear the contents of the StringBuilder while retaining the same object.
                    temp.setLength(0)
                }

                var k = 0
                // Rebuilds prefix j from segments 0 through j, with "_" between segments but not
                // after the last.
                while (k <= j) {
                    temp.append(segArray[k])

                    if (k < j) {
                        temp.append("_")
                    }

                    k++
                }

                customSection.append(temp)

                if (j < maxSegIndex - 1) {
                    customSection.append("%2C")
                }
            }
        }

        return customSection.toString()
    }

    /**
     * Holds the description URL read by the latest getVastURL call; empty before any call.
     */
    fun getDescURL(): String? {
        return if (TextUtils.isEmpty(descURL)) "" else descURL
    }

    fun getTitle(): String? {
        return if (TextUtils.isEmpty(title)) "" else title
    }

    /**
     * Returns the rebuilt URL, or the input unchanged if a NullPointerException or
     * UnsupportedEncodingException is thrown before reassembly.
     */
    fun getVastURL(strVast: String): String {
        val pageConfig: PageConfig = ConfigLoader.get().pageConfig
        var strVast = strVast

        try {
            val queryPos = strVast.indexOf('?')
            // A URL with no '?' is all base and has no params to split.
            val vastBaseURL = if (queryPos < 0) strVast else strVast.substring(0, queryPos)
            val query = if (queryPos < 0) null else strVast.substring(queryPos + 1)
            val queryMap = IMAEventsHandler.splitQuery(query)

            descURL = pageConfig.descriptionURL
            if (!TextUtils.isEmpty(descURL)) {
                // Overwrites any description_url already in the tag with the encoded page value.
                queryMap["description_url"] = URLEncoder.encode(descURL, "UTF-8")
            }

            setIU(queryMap["iu"])

            var customParamBuilder = queryMap["cust_params"]

            if (TextUtils.isEmpty(customParamBuilder)) {
                queryMap["cust_params"] = doEncodingConversion(buildCustomParam(pageConfig))

            } else {//append to the cust_params already present in the URL
                // "%26" is an encoded '&', so the new pairs join the existing custom params inside
                // the same value.
                queryMap["cust_params"] = customParamBuilder.plus("%26").plus(doEncodingConversion(buildCustomParam(pageConfig)))
            }

            // The outer correlator is dropped because a fresh one travels inside cust_params.
            queryMap.remove("correlator")
            if (config != null) {
                val stream: Stream? = ConfigLoader.get().getStream(config.id)

                if (stream != null && stream.getDuration() > 0) {
                    // Milliseconds to whole seconds, truncated: 125600 gives 125.
                    dur = (stream.duration / 1000f).toInt()
                    queryMap["vid_d"] = dur.toString()
                }

                title = if (!TextUtils.isEmpty(config.seotitle)) config.seotitle else ConfigResolver.get().getMediaTitle(config)
                // The title is sent only when the incoming tag already had cust_params.
                if (!TextUtils.isEmpty(customParamBuilder)) queryMap["vid_t"] = URLEncoder.encode(title, "UTF-8")
            }

            val updatedVastBuilder = StringBuilder()
            updatedVastBuilder.append(vastBaseURL)
            updatedVastBuilder.append('?')

            for ((key, value) in queryMap) {
                updatedVastBuilder.append(key).append('=').append(value).append('&')
            }

            // Removes the trailing '&' left by the loop.
            updatedVastBuilder.deleteCharAt(updatedVastBuilder.length - 1)

            strVast = updatedVastBuilder.toString()
        } catch (e: NullPointerException) {
        } catch (e: UnsupportedEncodingException) {
        }

        return strVast
    }

    /**
     * Stores the tag's ad unit in the shared player config, or null when the tag has no iu.
     */
    fun setIU(iu: String?) {
        ConfigLoader.get().playerConfig.adIu = iu
    }
}
