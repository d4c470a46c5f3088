/*
 * Combines a profile builder and a property map into one SeldeLixUserProfile.
 */
package app.gateway

import com.seldelix.entity.tracker.SeldeLixUserProfile

interface EventFactory {

    fun buildEvent(builder: SeldeLixUserProfile.Builder, map: HashMap<String, Any>): SeldeLixUserProfile
}
