/*
 * Holds four publicly settable text fields for a cube entry. Its readFrom returns the instance
 * without touching the reader, so the caller must assign every value.
 */
package com.ixvevel.np.data.model.cube

import android.util.JsonReader
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import com.ixvevel.np.data.model.cube.card.CubeItem
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

/**
 * Cube entry with four text fields; parsing reads nothing from the reader.
 */
class ElectionEntry : CubeItem(), JsonModel {
    var name2: String? = null

    var subtitle: String? = null

    var value: String? = null

    var label: String? = null

    /**
     * Consumes no tokens, so a caller whose reader sits at an object must skip that value itself
     * to keep the stream in step.
     */
    @Throws(IOException::class, ParseException::class, JSONException::class, EmptyDataSetException::class)
    override fun readFrom(reader: JsonReader): ElectionEntry = this
}
