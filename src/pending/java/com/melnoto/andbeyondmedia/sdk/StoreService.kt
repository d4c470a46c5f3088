/*
 * Stores an SDK config and a detected country as Gson JSON in SharedPreferences under separate
 * keys; setting null removes the key, and getters return null when it is absent or empty.
 */
package com.melnoto.andbeyondmedia.sdk

import android.content.SharedPreferences

import com.google.gson.Gson

internal class StoreService(private val prefs: SharedPreferences) {

    fun setConfig(value:SDKConfig?){
        val editor = prefs.edit()
        if(value == null || editor.putString("CONFIG", Gson().toJson(value)) == null) editor.remove("CONFIG")
        // apply writes to disk in the background, but later reads already see the change.
        editor.apply()
    }
    fun getConfig():SDKConfig?{
        val string = prefs.getString("CONFIG","") ?: ""
        return if(string.isEmpty()) null
        else Gson().fromJson(string, SDKConfig::class.java)
    }
    fun setDetectedCountry(value:CountryModel?){
        val editor = prefs.edit()
        if(value == null || editor.putString("COUNTRY", Gson().toJson(value)) == null) editor.remove("COUNTRY")
        editor.apply()
    }
    fun getDetectedCountry():CountryModel?{
        val string = prefs.getString("COUNTRY","") ?: ""
        return if(string.isEmpty()) null
        else Gson().fromJson(string, CountryModel::class.java)
    }
}
