package gdpr.filter

import com.seldelix.entity.keys.EventProperties as EventPropertyKey

class EventPropertiesFilter {

    /**
     * Keys stripped from event properties: advertising and device ids, location, locale, timezone
     * and source.
     */
    private val restrictedEventKeys = arrayOf(
        EventPropertyKey.ADVERTISEMENT_ID.value,
        EventPropertyKey.ANDROID_ID.value,
        EventPropertyKey.CITY.value,
        EventPropertyKey.COUNTRY.value,
        EventPropertyKey.DEVICE_LOCALE.value,
        EventPropertyKey.DEVICE_TIMEZONE.value,
        EventPropertyKey.LATITUDE.value,
        EventPropertyKey.LONGITUDE.value,
        EventPropertyKey.REGION.value,
        EventPropertyKey.SOURCE.value
    )


    /**
     * Returns a new map in the input's order, leaving the input unchanged; keys match ignoring
     * case, e.g. "city" and "CITY" are both removed.
     */
    fun removeRestrictedProperties(properties: Map<String, Any>): Map<String, Any> {
        return LinkedHashMap<String, Any>().apply {
            for ((key, value) in properties) {
                val isRestricted = restrictedEventKeys.any { restrictedKey -> restrictedKey.equals(key, ignoreCase = true) }

                if (!isRestricted) {
                    put(key, value)
                }
            }
        }
    }
}
