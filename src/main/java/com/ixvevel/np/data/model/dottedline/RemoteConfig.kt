/*
 * Fills a config object from one JSON object by streaming it with JsonReader: readFrom consumes
 * the whole object, copies each recognised string field into its property and returns the same
 * instance. Properties can only be set through readFrom and stay null when a key is absent or its
 * value is JSON null.
 */
package com.ixvevel.np.data.model.dottedline

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.JsonModel

/**
 * Holder for feed URLs read from JSON.
 */
class RemoteConfig : JsonModel {

    var breakingNewsUrl: String? = null
        private set

    var budgetFeed: String? = null
        private set

    var assemblyElectionFeed: String? = null
        private set

    var topWebWidgetUrl: String? = null
        private set

    var electionRootFeedUrl: String? = null
        private set

    var loksabhaElectionFeed: String? = null
        private set

    override fun readFrom(reader: JsonReader): RemoteConfig {
        reader.beginObject()

        while (reader.hasNext()) {
            val key = reader.nextName()
            // A JSON null is skipped before the key is matched, so nextString is never called on
            // it and the property keeps its earlier value.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }

            when (key) {
                "breaking_news_url" -> breakingNewsUrl = reader.nextString()
                "budgetfeed" -> budgetFeed = reader.nextString()
                "assembelyElectionfeed" -> assemblyElectionFeed = reader.nextString()
                "topWebWidgetUrl" -> topWebWidgetUrl = reader.nextString()
                "electionRootFeedUrl" -> electionRootFeedUrl = reader.nextString()
                "loksabhaElectionFeed" -> loksabhaElectionFeed = reader.nextString()
                else -> reader.skipValue()
            }
        }

        reader.endObject()
        return this
    }
}
