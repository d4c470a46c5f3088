/*
 * Base type for cube entries, carrying the category, order, position, name, key and small image
 * and ad URLs that the news and election items inherit. Its own readFrom reads nothing and returns
 * the instance, and the shown subclasses that parse JSON override it. The companion maps a string
 * key to a CardType.
 */
package com.ixvevel.np.data.model.cube.card

import android.text.TextUtils
import android.util.JsonReader
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Base for cube entries. [fromKey] maps a type key to a [CardType],
 * falling back to [CardType.AD].
 */
open class CubeItem : JsonModel {
    open var category: CardType? = null

    var order: Int = 0

    var name: String? = null

    var key: String? = null

    var position: Int = 0

    var smallImageUrl: String? = null

    var smallAdUrl: String? = null

    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): CubeItem = this

    companion object CategoryFactory {
        @JvmStatic
        fun fromKey(key: String?): CardType {
            // Null or empty keys and every unrecognised key resolve to AD. Matching is
            // case-sensitive, so "Election" with a capital letter also gives AD.
            if (TextUtils.isEmpty(key)) return CardType.AD
            return when (key) {
                "election" -> CardType.Election
                "cricket"  -> CardType.Cricket
                "news"     -> CardType.News
                "ad"       -> CardType.AD
                else       -> CardType.AD
            }
        }
    }
}
