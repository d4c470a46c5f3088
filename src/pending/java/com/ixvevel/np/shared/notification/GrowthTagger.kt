package com.ixvevel.np.shared.notification

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.ixvevel.np.baseutils.util.common.AppInfoUtils
import com.ixvevel.np.nplogger.AppLogger
import com.ixvevel.np.shared.adcontrol.MasterFeedManager
import com.ixvevel.np.shared.adcontrol.ThemeUtils
import com.ixvevel.np.shared.seldeLix.SeldeLixManager
import com.ixvevel.np.shared.prefs.PrefsHelper
import com.ixvevel.np.shared.utils.AppUtils
import com.ixvevel.ssomodule.SsoManager

object GrowthTagger {

    private fun buildTagString(map: HashMap<String, List<String>>): String {
        if (map.size <= 0) return ""
        val sb = StringBuilder()
        val iterator = map.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // For example, featureTags with "Opt In" and "loggedin" becomes "featureTags: Opt
            // In,loggedin.". Groups are split by a blank line, and HashMap gives no fixed group
            // order.
            sb.append(entry.key + ": " + TextUtils.join(",", entry.value) + ".")
            if (iterator.hasNext()) sb.append("\n\n")
        }
        return sb.toString()
    }

    private fun addGvmTags(preferences: SharedPreferences, tags: LinkedHashSet<String>) {
        val enabled = preferences.getBoolean("gvm_enabled", false)
        if (!enabled) return
        tags.add("funnies_enabled")
        val notificationEnabled = preferences.getBoolean("notificationEnabled", true)
        if (!notificationEnabled) {
            tags.add("gvmOff")
            return
        }
        // An explicit notification choice overrides the page-open fallback. With no choice saved,
        // opening the page counts as on and nothing counts as off.
        if (preferences.contains("key_gvm_notif_enabled")) {
            if (preferences.getBoolean("key_gvm_notif_enabled", false)) {
                tags.add("gvmOn")
            } else {
                tags.add("gvmOff")
            }
        } else {
            if (preferences.getBoolean("gvm_page_open", false)) tags.add("gvmOn")
        }
    }

    private fun addGamesTags(preferences: SharedPreferences, tags: MutableSet<String>) {
        if (!preferences.contains("game_enabled")) return

        tags.add("games_enabled")

        val notificationEnabled = preferences.getBoolean("notificationEnabled", true)
        if (!notificationEnabled) {
            tags.add("GamesOff")
            return
        }

        val gameEnabled = preferences.getBoolean("key_game_notif_enabled", false)
        // A missing game notification key counts as not turned off, so play and listing tags can
        // still be added.
        if (preferences.contains("key_game_notif_enabled") && !gameEnabled) {
            tags.add("GamesOff");
            return
        }

        if (preferences.getBoolean("game_played", false)) {
            tags.add("GamesPlay");
        }
        if (preferences.getBoolean("game_listing", false)) {
            tags.add("GamesList");
        }
    }

    private fun addGaanaTags(preferences: SharedPreferences, tags: LinkedHashSet<String>) {
        if (!preferences.contains("gaana_enabled"))
            return

        tags.add("Gaana_enabled")

        if (preferences.getBoolean("gaana_user", false)) {
            tags.add("Gaana_User")
        }

        // Any non-empty value counts. The value itself is not used.
        if (!TextUtils.isEmpty(preferences.getString("gaana_listen", ""))) {
            tags.add("Gaana_Listen")
        }

        var lang = preferences.getString("key_gaana_lang", "")
        if (!TextUtils.isEmpty(lang))
            // The language goes into the tag as is, e.g. "hi" gives "Gaana_Lang_hi".
            tags.add("Gaana_Lang_$lang")
    }


    private fun addCtnTags(
        preferences: SharedPreferences,
        tags: LinkedHashSet<String>
    ) {
        // A missing value reads as "normal" and gives NonPersonalised. A value not listed adds no
        // tag.
        var personalisedTag :String? = preferences.getString("ctn_personalized_current_value", "normal")
        if(personalisedTag != null) {
            when (personalisedTag) {
                "ctn" -> {
                    tags.add("CTNPersonalised")
                }
                "normalAB" -> {
                    tags.add("NonPersonalised")
                }
                "normal" -> {
                    tags.add("NonPersonalised")
                }
                "normalABColdStart" -> {
                    tags.add("NonPersonalisedColdStart")
                }
                "ctnColdStart" -> {
                    tags.add("CTNPersonalisedColdStart")
                }
            }
        }
    }

    private fun collectTags(context: Context?): LinkedHashSet<String> {
        // A LinkedHashSet drops duplicate tags and keeps the order in which the helpers add them.
        val tags = LinkedHashSet<String>()
        if (context == null) return tags
        var prefs = PrefsHelper.getPreferences(context)

        val notificationEnabled = prefs.getBoolean("notificationEnabled", true)
        if (notificationEnabled) {
            // Previously saved push tags are merged only while notifications are on. When opted
            // out, they are dropped from this set.
            val oldTags = prefs.getStringSet("notifcationPushTags", null)
            oldTags?.let { tags.addAll(it) }
            tags.add("Opt In")
        } else tags.add("Opt Out")

        tags.add("v_" + AppInfoUtils.getVersionName(context))
        tags.add(if (SsoManager.getInstance(context).user != null) "loggedin" else "loggedout")

        val theme: Int = ThemeUtils.getThemeType(context)
        tags.add(if (theme == 1) "Theme_Black" else "Theme_Default")

        val listen = prefs.contains("key_user_listen_on")
        if (listen) tags.add("listen")
        val yesNo: Boolean
        if (prefs.contains("eulaAccepted")) {
            yesNo = prefs.getBoolean("eulaAccepted", false)
            tags.add(if (yesNo) "Yesconsent" else "Noconsent")
        }

        if (prefs.contains("key_cricket_notif_enabled")) {
            tags.add(if (prefs.getBoolean("key_cricket_notif_enabled", false)) "Newcricon" else "Newcricoff")
        }

        if (prefs.getBoolean("key_brief_user", false))
            tags.add("BriefUser");

        if ("Briefs-01".equals(prefs.getString("keyDefaultHomeSection", ""), ignoreCase = true))
            tags.add("BriefDefault");

        if (prefs.getBoolean("notificationLiveEnabled", true))
            tags.add("election live notifications")

        tags.add("live notifications")

        //ad update tag
        val adPref = prefs.getString("ad_disable_enable_ga", null)
        if (!TextUtils.isEmpty(adPref))
            tags.add(if ("true" == adPref) "adEnabled" else "adDisabled")

        if (AppUtils.isInEuropeanUnion(context)) {
            if (prefs.getBoolean("key_is_tac_accepted", false)) {
                tags.add("EU_CONSENT_GIVEN")
                tags.add("EU_CONSENT_NONPERSONALIZED")
            }
        }

        val cityName = prefs.getString("pref_city_display_name_eng", null)
        if (cityName != null && !TextUtils.isEmpty(cityName)) {
            // The city display name goes in as a raw tag, so groupTags files it under interests if
            // it matches one, or else under others.
            tags.add(cityName)
        }

        // These helpers only add to the set. Their order affects only the order of tags within
        // each group.
        addGvmTags(prefs, tags)
        addGamesTags(prefs, tags)
        addGaanaTags(prefs, tags)
        addCtnTags(prefs, tags)


        return tags
    }

    private fun groupTags(context: Context, tags: Set<String>): HashMap<String, List<String>> {
        val result = HashMap<String, List<String>>()

        val interests = LinkedHashSet<String>()
        val features = LinkedHashSet<String>()
        val others = LinkedHashSet<String>()

        val supportedInterests = MasterFeedManager.FACTORY.getMasterFeed(context).interestTags
        val filteredInterests = LinkedHashSet(supportedInterests)

        for (tag in tags) {
            // A tag in the master feed's interest list is counted as an interest before the fixed
            // feature and other lists are checked.
            if (filteredInterests.contains(tag)) interests.add(tag)
            else when {
                tag == "SoundDisabled" -> features.add(tag)
                tag == "VibrateEnabled" -> features.add(tag)
                tag == "Opt In" -> features.add(tag)
                tag == "Opt Out" -> features.add(tag)
                tag == "BriefUser" -> features.add(tag)
                tag == "Disabled sticky notification" -> features.add(tag)
                tag == "adEnabled" -> features.add(tag)
                tag == "adDisabled" -> features.add(tag)
                tag == "LocationNotAvailable" -> features.add(tag)
                tag == "Noconsent" -> others.add(tag)
                tag == "Yesconsent" -> others.add(tag)
                tag == "Theme_Default" -> features.add(tag)
                tag == "Theme_Black" -> features.add(tag)
                tag == "BriefDefault" -> features.add(tag)
                tag == "loggedout" -> features.add(tag)
                tag == "loggedin" -> features.add(tag)
                tag == "election live notifications" -> features.add(tag)
                tag == "live notifications" -> features.add(tag)
                tag == "EU_CONSENT_GIVEN" -> others.add(tag)
                tag == "EU_CONSENT_NONPERSONALIZED" -> others.add(tag)
                tag == "RemindToLocate24" -> features.add(tag)
                tag == "RemindToLocate48" -> features.add(tag)
                else -> others.add(tag)
            }
        }

        // Empty groups are left out, so the map may have fewer than three keys.
        if (interests.size > 0) result["interestTags"] = ArrayList(interests)
        if (features.size > 0) result["featureTags"] = ArrayList(features)
        if (others.size > 0) result["otherTags"] = ArrayList(others)

        return result
    }


    fun updateTags(context: Context?) {
        try {
            // Users in the European Union are never tagged or tracked here.
            if (context != null && !AppUtils.isInEuropeanUnion(context)) {
                val tags = collectTags(context)
                // Defensive only: collectTags always adds Opt In or Opt Out once it has a context.
                if (tags.size <= 0) return
                val editor = PrefsHelper.getPreferences(context).edit()
                val map = groupTags(context, tags)
                var manager = SeldeLixManager.getInstance(context)
                manager.trackEvent(map)
                val uiId = manager.trackerId
                // An empty tracker id leaves the stored id unchanged, while the tag string is
                // always overwritten.
                if (!TextUtils.isEmpty(uiId)) editor.putString("GROWTH_RX_UI_ID", uiId)
                editor.putString("GROWTH_RX_TAGS", buildTagString(map))
                editor.apply()
            }
        } catch (e: Exception) {
            AppLogger.printException(e)
        }
    }
}
