/*
 * Returns a new insertion-ordered copy of a profile property map without first name, last name,
 * email, mobile number and address keys. The input map is left unchanged.
 */
package gdpr.filter

import com.seldelix.entity.keys.ProfileProperties

class ProfilePropertiesFilter {

    private val restrictedProfileKeys = arrayOf(
        ProfileProperties.FIRST_NAME.value,
        ProfileProperties.LAST_NAME.value,
        ProfileProperties.EMAIL_ID.value,
        ProfileProperties.MOBILE_NUMBER.value,
        ProfileProperties.ADDRESS.value
    )

    fun removeRestrictedProperties(properties: Map<String, Any>): Map<String, Any> {
        return LinkedHashMap<String, Any>().apply {
            for ((key, value) in properties) {
                // Matching ignores letter case, so a key that differs from a listed value only in
                // capitals is still dropped.
                val isRestricted = restrictedProfileKeys.any { restrictedKey -> restrictedKey.equals(key, ignoreCase = true) }

                if (!isRestricted) {
                    put(key, value)
                }
            }
        }
    }

}
