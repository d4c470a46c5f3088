/*
 * Reads a dashboard JSON object into private fields: fuel prices, air-quality figures, weather
 * text and deep links. Four image ids come in the same object. After the whole object is read,
 * ImageUrlBuilder.resolvePhotoPath turns them into image paths using the UrlConfig given to setup.
 * So setup has to run before readFrom, or urls is still null when the paths are resolved.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import app.article.parser.ImageUrlBuilder
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.config.UrlConfig
import java.io.IOException
import java.text.ParseException

@Suppress("unused")
class DashboardInfo : JsonModel {
    private var cityKey: String? = null
    private var urls: UrlConfig? = null
    private var petrol: String? = null
    private var diesel: String? = null
    /**
     * Stays null when "petrol_change" is absent or null; otherwise it is true only for the exact
     * text "+", so "-" gives false.
     */
    private var petrolChange: Boolean? = null
    private var fuelDeepLink: String? = null
    private var aqiText: String? = null
    /**
     * Stays 0 when "pollutionAQI" is absent or null; otherwise it is set from
     * ContentUtils.parseInt on the string value.
     */
    private var pollutionAqi: Int = 0
    private var pollutionStatus: String? = null
    private var pollutionDeepLink: String? = null
    private var temp: String? = null
    private var weather: String? = null
    private var imageWhite: String? = null
    private var imageBlack: String? = null
    private var imageDay: String? = null
    private var imageNight: String? = null
    private var weatherDeepLink: String? = null

    /**
     * Stores the URL config that readFrom later uses to resolve image paths, and the city key.
     */
    fun setup(urls: UrlConfig, cityKey: String?) {
        this.urls = urls
        this.cityKey = cityKey
    }

    @Throws(IOException::class, ParseException::class)
    override fun readFrom(reader: JsonReader): JsonModel {
        reader.beginObject()
        // Image ids are kept in locals and resolved only after the loop, so the order of keys in
        // the object does not matter.
        var idWhite: String? = null
        var idBlack: String? = null
        var idDay: String? = null
        var idNight: String? = null
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }

            when (name) {
                "petrol" -> petrol = reader.nextString()
                "diesel" -> diesel = reader.nextString()
                "petrol_change" -> petrolChange = "+" == reader.nextString()
                "fuelDeepLink" -> fuelDeepLink = reader.nextString()
                "pollutionAQI" -> pollutionAqi = ContentUtils.parseInt(reader.nextString())
                "aqiText" -> aqiText = reader.nextString()
                "pollutionStatus" -> pollutionStatus = reader.nextString()
                "pollutionDeepLink" -> pollutionDeepLink = reader.nextString()
                "temp" -> temp = reader.nextString()
                "weather" -> weather = reader.nextString()
                "imageId_white" -> idWhite = reader.nextString()
                "imageId_black" -> idBlack = reader.nextString()
                "imageId_drawer_day" -> idDay = reader.nextString()
                "imageId_drawer_night" -> idNight = reader.nextString()
                "weatherDeepLink" -> weatherDeepLink = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // Every path is resolved even when its id never arrived; in that case resolvePhotoPath
        // receives a null id.
        this.imageBlack = ImageUrlBuilder.resolvePhotoPath(urls, idBlack)
        this.imageWhite = ImageUrlBuilder.resolvePhotoPath(urls, idWhite)
        this.imageDay = ImageUrlBuilder.resolvePhotoPath(urls, idDay)
        this.imageNight = ImageUrlBuilder.resolvePhotoPath(urls, idNight)

        return this
    }

    companion object
}
