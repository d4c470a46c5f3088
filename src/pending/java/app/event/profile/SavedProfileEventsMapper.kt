package app.event.profile

import com.seldelix.entity.constants.SeldeLixEventTypes
import com.seldelix.entity.constants.ProfileProperties
import com.seldelix.entity.constants.ProfileProperties.*
import com.seldelix.entity.tracker.SeldeLixProjectEvent
import com.seldelix.entity.tracker.SeldeLixUserProfile
import app.gateway.EventFactory
import app.gateway.EventGroupingGateway
import app.gateway.PreferenceGateway
import kotlin.y.n

/**
 * This class is responsible to merge multiple ProfileEvents saved in eventGroup and generate a new
 * ProfileEvent containing the merged seldeLixUserProfile
 */
class SavedProfileEventsMapper(private val profileToByteArrayGateway: EventGroupingGateway,
                               private val createProfileFromMapGateway: EventFactory,
                               private val preferenceGateway: PreferenceGateway) {
    /**
     * Adds every property of the given profile that is set and not yet present to the HashMap of
     * profile properties; a property already in the map is kept. The merged HashMap is later handed
     * to EventFactory together with a SeldeLixUserProfile builder.
     */
    private fun collectProfileProperties(profile: SeldeLixUserProfile, profileMap: HashMap<String, Any>): HashMap<String, Any> {
        // map is the same instance as profileMap, so it is changed in place and that same instance
        // is returned.
        val map = profileMap
        // Every ProfileProperties value is visited; a value without its own branch falls to else
        // and adds nothing.
        for (profileField in ProfileProperties.values()) {
            when (profileField) {
                FIRST_NAME -> {
                    if (!map.containsKey(FIRST_NAME.key)) {
                        // Null or empty strings are skipped, so an empty name never blocks a later
                        // non-empty one.
                        profile.firstName?.takeIf { it.isNotEmpty() }?.let { map.put(FIRST_NAME.key, it) }
                    }
                }
                LAST_NAME -> {
                    if (!map.containsKey(LAST_NAME.key)) {
                        profile.lastName?.takeIf { it.isNotEmpty() }?.let { map.put(LAST_NAME.key, it) }
                    }
                }
                GENDER -> {
                    if (!map.containsKey(GENDER.key)) {
                        profile.gender?.takeIf { it.isNotEmpty() }?.let { map.put(GENDER.key, it) }
                    }
                }
                DATE_OF_BIRTH -> {
                    if (!map.containsKey(DATE_OF_BIRTH.key)) {
                        profile.dateOfBirth?.takeIf { it.isNotEmpty() }?.let { map.put(DATE_OF_BIRTH.key, it) }
                    }
                }
                AGE -> {
                    // -1 marks an unset age
                    if (!map.containsKey(AGE.key) && profile.age != null && profile.age != -1) {
                        // The null and -1 checks above guard this assertion.
                        profile.age!!.let { map.put(AGE.key, it) }
                    }
                }
                ADDRESS -> {
                    if (!map.containsKey(ADDRESS.key)) {
                        profile.address?.takeIf { it.isNotEmpty() }?.let { map.put(ADDRESS.key, it) }
                    }
                }
                PIN_CODE -> {
                    // -1 marks an unset pin code
                    if (!map.containsKey(PIN_CODE.key) && profile.pinCode != null && profile.pinCode != -1) {
                        profile.pinCode!!.let { map.put(PIN_CODE.key, it) }
                    }
                }
                GCM_ID -> {
                    if (!map.containsKey(GCM_ID.key)) {
                        profile.gcmId?.takeIf { it.isNotEmpty() }?.let { map.put(GCM_ID.key, it) }
                    }
                }
                FCM_ID -> {
                    if (!map.containsKey(FCM_ID.key)) {
                        profile.fcmId?.takeIf { it.isNotEmpty() }?.let { map.put(FCM_ID.key, it) }
                    }
                }
                UA_CHANNEL_ID -> {
                    if (!map.containsKey(UA_CHANNEL_ID.key)) {
                        profile.uaChannelId?.takeIf { it.isNotEmpty() }?.let { map.put(UA_CHANNEL_ID.key, it) }
                    }
                }
                DISABLE_PUSH -> {
                    if (!map.containsKey(DISABLE_PUSH.key)) {
                        // Booleans are added whenever non-null, false included, so an earlier
                        // false keeps a later true out.
                        profile.disablePush?.let { map.put(DISABLE_PUSH.key, it) }
                    }
                }
                DISABLE_EMAIL -> {
                    if (!map.containsKey(DISABLE_EMAIL.key)) {
                        profile.disableEmail?.let { map.put(DISABLE_EMAIL.key, it) }
                    }
                }
                DISABLE_SMS -> {
                    if (!map.containsKey(DISABLE_SMS.key)) {
                        profile.disableSms?.let { map.put(DISABLE_SMS.key, it) }
                    }
                }
                EMAIL_ID -> {
                    if (!map.containsKey(EMAIL_ID.key)) {
                        profile.emailId?.takeIf { it.isNotEmpty() }?.let { map.put(EMAIL_ID.key, it) }
                    }
                }
                MOBILE_NUMBER -> {
                    if (!map.containsKey(MOBILE_NUMBER.key)) {
                        profile.mobileNumber?.takeIf { it.isNotEmpty() }?.let { map.put(MOBILE_NUMBER.key, it) }
                    }
                }
                ACQUISITION_SOURCE -> {
                    if (!map.containsKey(ACQUISITION_SOURCE.key)) {
                        profile.acquisitionSource?.takeIf { it.isNotEmpty() }?.let { map.put(ACQUISITION_SOURCE.key, it) }
                    }
                }
                APP_STORE -> {
                    if (!map.containsKey(APP_STORE.key)) {
                        profile.appStore?.takeIf { it.isNotEmpty() }?.let { map.put(APP_STORE.key, it) }
                    }
                }
                CARRIER -> {
                    if (!map.containsKey(CARRIER.key)) {
                        profile.carrier?.takeIf { it.isNotEmpty() }?.let { map.put(CARRIER.key, it) }
                    }
                }
                UTM_SOURCE -> {
                    if (!map.containsKey(UTM_SOURCE.key)) {
                        profile.utmSource?.takeIf { it.isNotEmpty() }?.let { map.put(UTM_SOURCE.key, it) }
                    }
                }
                UTM_MEDIUM -> {
                    if (!map.containsKey(UTM_MEDIUM.key)) {
                        profile.utmMedium?.takeIf { it.isNotEmpty() }?.let { map.put(UTM_MEDIUM.key, it) }
                    }
                }
                UTM_CAMPAIGN -> {
                    if (!map.containsKey(UTM_CAMPAIGN.key)) {
                        profile.utmCampaign?.takeIf { it.isNotEmpty() }?.let { map.put(UTM_CAMPAIGN.key, it) }
                    }
                }
                UTM_CONTENT -> {
                    if (!map.containsKey(UTM_CONTENT.key)) {
                        profile.utmContent?.takeIf { it.isNotEmpty() }?.let { map.put(UTM_CONTENT.key, it) }
                    }
                }
                else -> {
                    // Do nothing
                }
            }
        }
        if (!profile.customPropertiesMap.isEmpty()) {
            profile.customPropertiesMap?.let {
                // Custom keys share one map with the standard keys, so a custom entry whose key is
                // already present is dropped.
                for (entry in it) {
                    if (!map.containsKey(entry.key)) {
                        map.put(entry.key, entry.value)
                    }
                }
            }
        }
        return map
    }

    /**
     * This function takes a list of eventGroups. Each eventGroup consists of a list of SeldeLixProjectEvent (of PROFILE type).
     * For each eventGroup, the profileProperties of its events are collected in a HashMap and a new SeldeLixProjectEvent
     * (of PROFILE type) is built from them through buildProfileEvent. This function returns the list of newly
     * created SeldeLixProjectEvents.
     */
    private fun mergeEventGroups(eventGroups: List<List<SeldeLixProjectEvent>>): List<SeldeLixProjectEvent> {
        // One merged event per non-empty group; for example three groups with one empty give two
        // events.
        val mergedEvents: ArrayList<SeldeLixProjectEvent> = arrayListOf()
        for (eventGroup in eventGroups) {
            mergeProfileEvents(eventGroup, mergedEvents)
        }
        return mergedEvents
    }

    private fun mergeProfileEvents(eventGroup: List<SeldeLixProjectEvent>, finalList: ArrayList<SeldeLixProjectEvent>) {
        // An empty group adds nothing, so the result can be shorter than the input.
        if (eventGroup.isNotEmpty()) {
            var profileMap: HashMap<String, Any> = HashMap()
            // The first event's projectId is used for the whole merged event.
            val packageName = eventGroup[0].projectId()
            // Events are visited in the order n.j0 gives; since the first value seen for a key is
            // kept, that order decides which value wins.
            for (event in n.j0(eventGroup)) {
                // The cast throws if a grouped event's base event is not a SeldeLixUserProfile.
                val profile = event.seldeLixBaseEvent as SeldeLixUserProfile
                profileMap = collectProfileProperties(profile, profileMap)
            }
            finalList.add(buildProfileEvent(packageName, profileMap))
        }
    }

    /**
     * EventFactory has a function named buildEvent to generate SeldeLixBaseEvent from a builder and a HashMap.
     * This function passes an empty SeldeLixUserProfile builder and wraps the result in a PROFILE event.
     */
    private fun buildProfileEvent(packageName: String, profileMap: HashMap<String, Any>): SeldeLixProjectEvent {
            // For example, visiting {firstName "x"} then {firstName "y", age 30} builds a profile
            // with firstName "x" and age 30.
            return SeldeLixProjectEvent.create(packageName, createProfileFromMapGateway.buildEvent(SeldeLixUserProfile.builder(), profileMap), SeldeLixEventTypes.PROFILE)
    }

    /**
     * This function returns list of merged ProfileEvents
     */
    fun restoreEvents(savedEvents: ArrayList<ByteArray>): List<SeldeLixProjectEvent> {
        // Returns a list of created ProfileEvent
        return mergeEventGroups(profileToByteArrayGateway.groupEvents(savedEvents))
    }
}
