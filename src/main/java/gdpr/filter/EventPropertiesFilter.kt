/*
 * Removes advertising and Android identifiers, location, locale, timezone and source keys from an
 * event property map and returns the remaining entries as a new map.
 */
package gdpr.filter

import com.seldelix.entity.keys.EventProperties

class EventPropertiesFilter {

    private val restrictedEventKeys = arrayOf(
        EventProperties.ADVERTISEMENT_ID.value,
        EventProperties.ANDROID_ID.value,
        EventProperties.CITY.value,
        EventProperties.COUNTRY.value,
        EventProperties.DEVICE_LOCALE.value,
        EventProperties.DEVICE_TIMEZONE.value,
        EventProperties.LATITUDE.value,
        EventProperties.LONGITUDE.value,
        EventProperties.REGION.value,
        EventProperties.SOURCE.value
    )


    fun removeRestrictedProperties(properties: Map<String, Any>): Map<String, Any> {
        // A new LinkedHashMap keeps the input order, leaves the input map unchanged, and gives an
        // empty map for empty input.
        return LinkedHashMap<String, Any>().apply {
            for ((key, value) in properties) {
                // Keys are matched without regard to letter case, so a key that differs from a
                // listed value only in capitals is still removed.
                val isRestricted = restrictedEventKeys.any { restrictedKey -> restrictedKey.equals(key, ignoreCase = true) }

                if (!isRestricted) {
                    put(key, value)
                }
            }
        }
    }
}
