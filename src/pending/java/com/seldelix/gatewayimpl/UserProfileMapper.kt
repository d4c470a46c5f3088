/*
 * Builds a GrowthRxUserProfile from a map of property names to loosely typed values, on a builder
 * the caller supplies. Each key is matched against the ProfileField keys and routed to the
 * matching typed setter after a lenient conversion. A value of the wrong type reaches the setter
 * as null instead of raising an error. Keys that match no field are stored as custom attributes
 * according to their runtime type, and the profile is built once every entry has been applied.
 */
package com.seldelix.gatewayimpl

import sdk.core.entity.profile.Gender
import sdk.core.entity.profile.ProfileField
import sdk.core.entity.user.GrowthRxUserProfile
import app.common.DateFormatter
import app.gateway.EventFactory

class UserProfileMapper : EventFactory {

    /**
     * Strings, booleans and ints are stored unchanged. A list is stored only if every element is a
     * String, so a list like ["a", 1] is stored as a null string instead. Any other type, such as
     * a Long or Double, also becomes a null string under its key.
     */
    private fun putValue(builder: GrowthRxUserProfile.Builder, key: String, value: Any?) {
        when (value) {
            is String -> builder.putString(key, value)
            is Boolean -> builder.putBoolean(key, value)
            is Int -> builder.putInt(key, value)
            is List<*> -> {
                // Only lists made up entirely of strings are kept
                val listValue: List<String>? = value?.filterIsInstance<String>()
                if (listValue?.size == value.size) builder.putStringList(key, listValue)
                else builder.putString(key, null)
            }
            else -> builder.putString(key, null)
        }
    }

    /**
     * Compares the raw string with each gender's key; any other value, including null, gives a
     * null gender.
     */
    private fun toGender(value: String?): Gender? = when (value) {
        Gender.MALE.key() -> Gender.MALE
        Gender.FEMALE.key() -> Gender.FEMALE
        else -> null
    }

    override fun buildEvent(seldeLixUserProfileBuilder: GrowthRxUserProfile.Builder, properties: HashMap<String, Any?>): GrowthRxUserProfile {
        val builder = seldeLixUserProfileBuilder

        // An empty map skips the loop, so the result holds only what the builder already
        // contained.
        properties?.let { profileAttrs ->
            if (properties.size > 0) {
                for ((key, value) in profileAttrs) {
                    when (key) {
                        ProfileField.FIRST_NAME.key() -> builder.firstName(value?.asString())
                        ProfileField.LAST_NAME.key() -> builder.lastName(value?.asString())
                        ProfileField.GENDER.key() -> builder.gender(toGender(value?.asString()))
                        // The date is parsed with the pattern yyyy-MM-dd, so a value like
                        // "1990-05-21" is expected.
                        ProfileField.DATE_OF_BIRTH.key() -> builder.dateOfBirth(DateFormatter.parseDate(value?.asString(), "yyyy-MM-dd"))
                        ProfileField.AGE.key() -> builder.age(value?.asInteger())
                        ProfileField.ADDRESS.key() -> builder.address(value?.asString())
                        ProfileField.PIN_CODE.key() -> builder.pinCode(value?.asInteger())
                        ProfileField.GCM_ID.key() -> builder.gcmId(value?.asString())
                        ProfileField.FCM_ID.key() -> builder.fcmId(value?.asString())
                        ProfileField.UA_CHANNEL_ID.key() -> builder.uaChannelId(value?.asString())
                        ProfileField.DISABLE_PUSH.key() -> builder.disablePush(value?.asBoolean())
                        ProfileField.DISABLE_EMAIL.key() -> builder.disableEmail(value?.asBoolean())
                        ProfileField.DISABLE_SMS.key() -> builder.disableSms(value?.asBoolean())
                        ProfileField.EMAIL_ID.key() -> builder.emailId(value?.asString())
                        ProfileField.MOBILE_NUMBER.key() -> builder.mobileNumber(value?.asString())
                        ProfileField.ACQUISITION_SOURCE.key() -> builder.acquisitionSource(value?.asString())
                        ProfileField.APP_STORE.key() -> builder.appStore(value?.asString())
                        ProfileField.CARRIER.key() -> builder.carrier(value?.asString())
                        ProfileField.UTM_SOURCE.key() -> builder.utmSource(value?.asString())
                        ProfileField.UTM_MEDIUM.key() -> builder.utmMedium(value?.asString())
                        ProfileField.UTM_CAMPAIGN.key() -> builder.utmCampaign(value?.asString())
                        ProfileField.UTM_CONTENT.key() -> builder.utmContent(value?.asString())

                        else -> putValue(builder, key, value)
                    }
                }
            }
        }
        return builder.build()

    }

    /**
     * Accepts Int, Long and Double. A Long or Double is narrowed with toInt, so 25.9 gives 25 and
     * a Long outside the Int range keeps only its low 32 bits. A string such as "25" gives null.
     */
    private fun Any?.asInteger(): Int? = when (this) {
        is Int -> this
        is Long -> this.toInt()
        is Double -> this.toInt()
        else -> null
    }

    /**
     * These are strict casts: the string "true" is not a Boolean and the number 5 is not a String,
     * so both give null.
     */
    private fun Any?.asString(): String? = this as? String

    private fun Any?.asBoolean(): Boolean? = this as? Boolean

}
