/*
 * Reads one market quote object and reduces its variously named fields to a single set of values.
 * readFrom gathers every candidate key into locals. It then picks name, value and change through
 * ContentUtils.firstNonEmpty, and formats the percent and unit. The sign of the change is kept in
 * isNegative, while percentChange is stored without minus signs.
 */
package com.ixvevel.np.data.model.dottedline

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel
import java.io.IOException
import java.util.Locale

class SensexItem(val feedKey: String) : JsonModel {
    var name: String? = null
        private set
    var value: String? = null
        private set
    var change: String? = null
        private set
    var percentChange: String? = null
        private set
    var isNegative: Boolean = false
        private set
    var unit: String? = null
        private set

    /**
     * True when change is non-empty and contains a minus sign anywhere; for example "-120.5" gives
     * true and "120.5" gives false.
     */
    private val isNegativeChange: Boolean
        get() = !TextUtils.isEmpty(change) && change!!.contains("-")

    /**
     * Removes every "-" so that only isNegative carries the sign; for example "-1.25" becomes
     * "1.25", and null or empty input gives an empty string.
     */
    private fun formatPercent(p: String?): String {
        return if (TextUtils.isEmpty(p)) "" else p.toString().replace("-", "")
    }

    /**
     * Puts the unit after the rupee sign and lowercases the whole text with the device locale, so
     * "KG" becomes "(₹/kg)". Null or empty input is returned unchanged.
     */
    private fun formatUnit(u: String?): String? {
        if (!TextUtils.isEmpty(u)) {
            return "(\u20B9/$u)".lowercase(Locale.getDefault())
        }
        return u
    }

    @Throws(IOException::class)
    override fun readFrom(reader: JsonReader): SensexItem {
        var nameData: String? = null
        var indexName: String? = null
        var commodityName: String? = null
        var priceVal: String? = null
        var lastTraded: String? = null
        var bidPrice: String? = null
        var netChangeLower: String? = null
        var netChangeUpper: String? = null
        var percentRaw: String? = null
        var priceUnit: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "name" -> nameData = reader.nextString()
                "IndexName" -> indexName = reader.nextString()
                "CommodityName" -> commodityName = reader.nextString()
                "CurrentIndexValue" -> priceVal = reader.nextString()
                "LastTradedPrice" -> lastTraded = reader.nextString()
                "bidprice" -> bidPrice = reader.nextString()
                "netChange" -> netChangeLower = reader.nextString()
                "NetChange" -> netChangeUpper = reader.nextString()
                "PercentChange" -> percentRaw = reader.nextString()
                "PriceQuotationUnit" -> priceUnit = reader.nextString()
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        // The candidates go to firstNonEmpty in a fixed order: "name" before "IndexName" before
        // "CommodityName". The price and change keys follow the same pattern.
        name = ContentUtils.firstNonEmpty(nameData, indexName, commodityName)
        value = ContentUtils.firstNonEmpty(priceVal, lastTraded, bidPrice)
        change = ContentUtils.firstNonEmpty(netChangeLower, netChangeUpper)
        percentChange = formatPercent(percentRaw)
        // Must run after change is assigned above, since isNegativeChange reads that property.
        isNegative = isNegativeChange
        unit = formatUnit(priceUnit)
        return this
    }
}
