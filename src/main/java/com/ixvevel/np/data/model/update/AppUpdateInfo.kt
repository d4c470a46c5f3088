/*
 * Reads user-facing update prompt texts from a JSON object into read-only string fields, which
 * stay null when their key is missing or null. Most JSON keys carry an "inApp" prefix that the
 * field names drop; appUpdateDownloadedText and installText do not.
 */
package com.ixvevel.np.data.model.update

import android.util.JsonReader
import android.util.JsonToken
import com.ixvevel.np.data.model.EmptyDataSetException
import com.ixvevel.np.data.model.JsonModel
import org.json.JSONException
import java.io.IOException
import java.text.ParseException

class AppUpdateInfo : JsonModel {
    var newUpdateAvailableText: String? = null
        private set
    var readyInstallText: String? = null
        private set
    var updateTitle: String? = null
        private set
    var downloadText: String? = null
        private set
    var downloadingText: String? = null
        private set
    var restartText: String? = null
        private set
    var updateDownloadedText: String? = null
        private set
    var installText: String? = null
        private set

    @Throws(
        IOException::class,
        ParseException::class,
        JSONException::class,
        EmptyDataSetException::class
    )
    override fun readFrom(reader: JsonReader): AppUpdateInfo {
        reader.beginObject()

        while (reader.hasNext()) {
            val name = reader.nextName()
            // A null has to be consumed with skipValue, because nextString throws on a null token.
            if (reader.peek() == JsonToken.NULL) {
                reader.skipValue()
                continue
            }
            // Each value is read with nextString, so a JSON number arrives as its text, while a
            // boolean, array or object under a known key makes the reader throw.
            when (name) {
                "inAppRestartText" -> restartText = reader.nextString()

                "inAppNewUpdateAvailableText" -> newUpdateAvailableText = reader.nextString()

                "inAppReadyInstallText" -> readyInstallText = reader.nextString()

                "inAppDownloadingText" -> downloadingText = reader.nextString()

                "inAppDownloadText" -> downloadText = reader.nextString()

                "appUpdateDownloadedText" -> {
                    updateDownloadedText = reader.nextString()
                }

                "inAppUpdateTitle" -> updateTitle = reader.nextString()

                "installText" -> installText = reader.nextString()

                else ->                     // Skip object appropriately for unknown name
                    reader.skipValue()
            }
        }

        reader.endObject()

        return this
    }
}
