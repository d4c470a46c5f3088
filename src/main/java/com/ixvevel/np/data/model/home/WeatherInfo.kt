/*
 * Parses a weather JSON object into display strings for temperature, high/low range and rain
 * chance, plus resolved image paths. initialize must run before readFrom: it stores the UrlConfig
 * that readFrom passes to ImageUrlBuilder.resolvePhotoPath and blanks the temperature and high/low
 * texts. Raw values are gathered into locals during the read and formatted only after endObject,
 * so key order in the JSON does not matter.
 */
package com.ixvevel.np.data.model.home

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ImageUrlBuilder
import com.ixvevel.np.android.volley.ImageInfo
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig

class WeatherInfo : JsonModel {
    var city: String? = null
        private set
    private var weatherText: String? = null
    var temperatureText: String? = null
        private set
    var highLowText: String? = null
        private set
    private var daylight: String? = null
    var rainText: String? = null
        private set
    private var whiteImage: String? = null
    private var blackImage: String? = null
    private var dayImage: String? = null
    private var nightImage: String? = null

    private var resolver: UrlConfig? = null

    /**
     * Java callers see this as getWhiteImage(); a new ImageInfo is built from the resolved path on
     * each call.
     */
    @JvmName("getWhiteImage")
    fun getWhiteImageInfo():ImageInfo{
        return ImageUrlBuilder.buildImageFromUrl(whiteImage)
    }
    @JvmName("getBlackImage")
    fun getBlackImageInfo():ImageInfo{
        return ImageUrlBuilder.buildImageFromUrl(blackImage)
    }

    override fun readFrom(reader: JsonReader): WeatherInfo {
        reader.beginObject()
        var htemp: String? = null
        var ltemp: String? = null
        var rainfall: String? = null
        var temp: String? = null
        var imgDrawerDay: String? = null
        var imgDrawerNight: String? = null
        var imgBlack: String? = null
        var imgWhite: String? = null

        while (reader.hasNext()) {
            val name = reader.nextName()

            // Null values are skipped; a field that is absent or null leaves its text as before,
            // e.g. the blank set by initialize.
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "weather" -> this.weatherText = reader.nextString()
                "p" -> rainfall = reader.nextString()
                "temp" -> temp = reader.nextString()
                "htemp" -> htemp = reader.nextString()
                "ltemp" -> ltemp = reader.nextString()
                "dl" -> this.daylight = reader.nextString()
                "imageid_white" -> imgWhite = reader.nextString()
                "imageid_black" -> imgBlack = reader.nextString()

                "imageid_drawer_day" -> imgDrawerDay = reader.nextString()
                "imageid_drawer_night" -> imgDrawerNight = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // Rainfall "40" gives "Rain: 40%", and temp "31" gives "31°C".
        if (!TextUtils.isEmpty(rainfall)) {
            this.rainText = "Rain: $rainfall%"
        }
        if (!TextUtils.isEmpty(temp)) {
            this.temperatureText = "$temp°C"
        }
        // divider is set only when a high exists, so htemp "34" and ltemp "26" give "H 34 / L 26",
        // while ltemp "26" alone appends "L 26" to the blank from initialize.
        var divider = ""
        // "H m / L m"
        if (!TextUtils.isEmpty(htemp)) {
            this.highLowText = "H " + htemp!!
            divider = " / "
        }
        if (!TextUtils.isEmpty(ltemp)) {
            this.highLowText += divider + "L " + ltemp!!
        }

        // All four ids pass through the resolver even when absent, so each path is recomputed on
        // every read.
        this.blackImage = ImageUrlBuilder.resolvePhotoPath(resolver, imgBlack)
        this.whiteImage = ImageUrlBuilder.resolvePhotoPath(resolver, imgWhite)
        this.dayImage = ImageUrlBuilder.resolvePhotoPath(resolver, imgDrawerDay)
        this.nightImage = ImageUrlBuilder.resolvePhotoPath(resolver, imgDrawerNight)

        return this
    }

    fun initialize(rsv: UrlConfig?, city: String?) {
        this.resolver = rsv
        this.city = city
        temperatureText = ""
        highLowText = ""
    }


}
