/*
 * Holds one party's chart row: a name, a color and a seat count string read from JSON, plus won
 * and total values that the chart reads as base value, value and delta. readFrom fills only
 * partyName, count and color, and parses color through ContentUtils with a fallback color string.
 * The leading flag stays false unless other code sets it, and it is what isHighlighted reports.
 */
package com.ixvevel.np.data.model.election

import android.text.TextUtils
import android.util.JsonReader
import android.util.JsonToken
import app.article.parser.ContentUtils
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.chart.ElectionChartSection

/**
 * One party's row in a constituency chart; won and total are not in the JSON and must be set
 * afterwards through setBaseValue and setValue.
 */
class PartyResult: JsonModel, ElectionChartSection {

    var partyName: String? = null
        private set

    private var color: Int = 0

    fun setColor(color: Int) {
        this.color = color
    }

    var leading: Boolean = false

    private var count: String? = null

    private var won: Float = 0f

    private var total: Float = 0f

    override fun getColor(): Int = color

    override fun isHighlighted(): Boolean = leading

    override fun getBaseValue(): Float = this.won

    override fun getValue(): Float = this.total

    /**
     * Gives the gap between the two values; for example, won 3 and total 10 give 7.
     */
    override fun getDelta(): Float = this.total - this.won

    /**
     * Throws NullPointerException when no non-null current value was read, so callers can check
     * isCountEmpty first.
     */
    override fun getCount(): String = count!!

    /**
     * Null, "" and "0" all count as empty, but "00" does not.
     */
    fun isCountEmpty(): Boolean = TextUtils.isEmpty(count) || "0" == count

    fun setCount(count: String?) {
        this.count = count
    }

    override fun readFrom(reader: JsonReader): PartyResult {
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            if (reader.peek() === JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            when (name) {
                "partyName" -> partyName = reader.nextString()
                "current" -> count = reader.nextString()
                "color" -> color = ContentUtils.parseColor(reader.nextString(), "#a9a9a9")
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return this
    }

    override fun setBaseValue(won: Float): PartyResult {
        this.won = won
        return this
    }

    override fun setValue(total: Float): PartyResult {
        this.total = total
        return this
    }
}
