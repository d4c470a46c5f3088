/*
 * Provides static access to five SharedPreferences files: SettingPrefsFile for server config, the
 * ad ID and sponsored state; NonResetPref for opt-out and dsmi; FbPrefs and GooglePrefs for
 * network dimension IDs; and the ads file checked by hasPref. Getters read the static fields
 * directly, so initPrefs, or a getEditor call for that file, must have run after a context was
 * set. Writers go through getEditor, which opens files lazily and returns null without a context;
 * each writer then does nothing. The two expiry checks compare stored second timestamps against
 * one shared expiry value.
 */
package ads.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvevel.colombia.android.service.ColombiaAdManager;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUnitParser {
    /**
     * Server config, the ad ID and limit flag, sponsored state and adapter flags; null until
     * initPrefs or getEditor opens it.
     */
    public static SharedPreferences settingPrefs;
    public static SharedPreferences adsPrefs;
    /**
     * Opt-out and dsmi live here; startInitThread clears only the ads file, so these values
     * survive it.
     */
    public static SharedPreferences nonResetPrefs;
    /**
     * The default for sov in every read and save path.
     */
    public static final int audioBannerType = ColombiaAdManager.ITEM_TYPE.AUDIO_BANNER.getIntVal();
    /**
     * dliaValue and dlvValue are the fallbacks for dlia and dlv in both save methods. Setting them
     * before a save decides what is stored when the server omits those keys.
     */
    public static int dliaValue = 0;
    public static int dlvValue = 0;
    public static SharedPreferences googlePrefs;
    public static SharedPreferences fbPrefs;

    public static int getCl() {
        return settingPrefs.getInt("cl",200);
    }

    public static String getSa() {
        return settingPrefs.getString("sa","");
    }

    public static String getVea() {
        return settingPrefs.getString("vea","");
    }

    /**
     * Stored as text by both save methods, so it is parsed here; a non-numeric value such as low
     * falls back to 20.
     */
    public static int getVdoBattery(){
        try{
            return Integer.parseInt(settingPrefs.getString("vdo_battery","20"));
        }catch (NumberFormatException e){
            return Integer.parseInt("20");
        }


    }

    public static String[] getVdoSlow() {
        try {
            // Pattern.quote is needed because a bare | is regex alternation, and split would then
            // cut between every character. "2G|3G" gives [2G, 3G]; trailing empty parts are
            // dropped, so "2G|" gives [2G].
            return settingPrefs.getString("vdo_slow", "2G|undefined").split(Pattern.quote("|"));
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return "2G|undefined".split(Pattern.quote("|"));
        }
    }

    public static String getAdxExcludeAud() {
        return settingPrefs.getString("ADX_EXCLUDE_AUD","fmt");
    }

    public static String getFbExcludeAud() {
        return settingPrefs.getString("FB_EXCLUDE_AUD","fpo");
    }

    public static String getOptUrl(){
        return settingPrefs.getString("optUrl","");
    }

    public static String getOptImg(){
        return settingPrefs.getString("optImg","");
    }

    public static boolean isSponsored() {
        return settingPrefs.getBoolean("sponsored", false);
    }

    /**
     * Flag and timestamp go in one apply, so both change together in memory; the timestamp's unit
     * is whatever the caller passes.
     */
    public static void setSponsored(boolean sponsored, long timestamp) {
        SharedPreferences.Editor editor = getEditor("SettingPrefsFile");
        if (editor != null) {
            editor.putBoolean("sponsored", sponsored)
                    .putLong("sponsoredTimestamp", timestamp)
                    .apply();
        }
    }

    public static void setOptedOut(boolean optedOut) {
        SharedPreferences.Editor editor = getEditor("NonResetPref");
        if (editor != null) {
            editor.putBoolean("optout", optedOut)
                    .apply();
        }
    }

    public static void setDsmi(boolean dsmi) {
        SharedPreferences.Editor editor = getEditor("NonResetPref");
        if (editor != null) {
            editor.putBoolean("dsmi", dsmi)
                    .apply();
        }
    }

    public static boolean isOptedOut() {
        return nonResetPrefs.getBoolean("optout", false);
    }

    public static boolean isDsmi() {
        return nonResetPrefs.getBoolean("dsmi", false);
    }

    /**
     * 0 when setSponsored has never run.
     */
    public static long getSponsoredTimestamp() {
        return settingPrefs.getLong("sponsoredTimestamp", 0);
    }

    public static int getSov() {
        return settingPrefs.getInt("sov", audioBannerType);
    }

    public static String getSaversAuds(){
        return settingPrefs.getString("SAVERS_AUDS","");
    }

    /**
     * Opens each file once and keeps any that getEditor already opened. A non-null context from
     * AdFeatureFlags.setContext is required, or this throws.
     */
    public static void initPrefs() {
        Context mContext = AdFeatureFlags.getAppContext();
        if (nonResetPrefs == null) {
            nonResetPrefs = mContext.getSharedPreferences("NonResetPref", Context.MODE_PRIVATE);
        }
        if (settingPrefs == null) {
            settingPrefs = mContext.getSharedPreferences("SettingPrefsFile", Context.MODE_PRIVATE);
        }
        if (adsPrefs == null) {
            adsPrefs = mContext.getSharedPreferences("ColombiaAdsPref", Context.MODE_PRIVATE);
        }
        if (googlePrefs == null) {
            googlePrefs = mContext.getSharedPreferences("GooglePrefs", Context.MODE_PRIVATE);
        }
        if (fbPrefs == null) {
           fbPrefs = mContext.getSharedPreferences("FbPrefs", Context.MODE_PRIVATE);
        }
    }

    public static boolean hasPref(String key) {
        return adsPrefs.contains(key);
    }

    /**
     * Tells an unset dsmi apart from one stored as false, which isDsmi cannot do.
     */
    public static boolean hasDsmi() {
        return nonResetPrefs.contains("dsmi");
    }

    /**
     * True once either save method has run, since both write colombia.
     */
    public static boolean hasColombiaConfig() {
        return settingPrefs.contains("colombia");
    }

    /**
     * A missing key counts as enabled; any stored value other than 1, such as 0, disables it.
     */
    public static boolean isColombiaEnabled() {
        return settingPrefs.getInt("colombia", 1) == 1;
    }

    public static boolean isMediationExpired() {
        long saveTime = settingPrefs.getLong("mediationTime", 0);
        // Times are seconds since the epoch, because saveMediationTime divides milliseconds by
        // 1000, and a zero save time means never saved, so expired. Example: saved at 1000 with
        // expiry 432000, it expires once now reaches 433000. With no config saved, expiry reads 0,
        // so any past save counts as expired.
        return (saveTime == 0 || ((System.currentTimeMillis() / 1000) >= (saveTime + getExpiry())));
    }

    public static boolean isConfigExpired() {
        long saveTime = settingPrefs.getLong("configTime", 0);
        // Same test against configTime, which both save methods set; config and mediation share
        // one expiry.
        return (saveTime == 0 || ((System.currentTimeMillis() / 1000) >= (saveTime + getExpiry())));
    }

    /**
     * In seconds; both save methods default it to 5*24*3600 = 432000, five days.
     */
    public static long getExpiry() {
        return settingPrefs.getLong("expiry", 0);
    }

    /**
     * Writes the same defaults that saveConfig falls back to, so getters agree whether or not the
     * server answered. Unlike saveConfig, it resets the four cache counters to 0 and leaves
     * SAVERS_AUDS, vea, optImg and optUrl unwritten. It stores gam_timeout 1000 as is, where
     * saveConfig multiplies the server value.
     */
    public static void saveDefaultConfig() {
        final SharedPreferences.Editor editor = getEditor("SettingPrefsFile");
        if (editor != null) {
            editor.putLong("configTime", System.currentTimeMillis() / 1000).putLong("expiry", 5 * 24 * 3600)
                    .putInt("colombia", 1)
                    .putInt("maxRetry", 3)
                    .putInt("maxRetryInterval", 15 * 1000)
                    .putInt("mpv", 5)
                    .putInt("mtv", 0)
                    .putInt("dlia", dliaValue)
                    .putInt("dlv", dlvValue)
                    .putInt("it", 5000)
                    .putInt("sov", audioBannerType)
                    .putInt("ctaTime", 10)
                    .putInt("cl",200)
                    .putString("sa","")
                    .putString("ADX_EXCLUDE_AUD","fmt")
                    .putString("ADX_MULTIWIDGET_EXCLUDE_AUD","hhj")
                    .putString("FB_EXCLUDE_AUD","fpo")
                    .putString("FB_MULTIWIDGET_EXCLUDE_AUD","hhi")
                    .putInt("ADX_CACHE_COUNT",0)
                    .putInt("ADX_MW_CACHE_COUNT",0)
                    .putInt("FB_CACHE_COUNT",0)
                    .putInt("FB_MW_CACHE_COUNT",0)
                    .putInt("oac",2)
                    .putString("logo","")
                    .putString("vdo_battery","20")
                    .putString("vdo_slow","2G|undefined")
                    .putInt("gam_timeout", 1000)
                    .apply();
        }
    }

    public static void saveMediationTime() {
        SharedPreferences.Editor editor = getEditor("SettingPrefsFile");
        if (editor != null) {
            editor.putLong("mediationTime", System.currentTimeMillis() / 1000).apply();
        }
    }

    public static int getMpv() {
        return settingPrefs.getInt("mpv",5);
    }

    public static int getMtv() {
        return settingPrefs.getInt("mtv",0);
    }

    public static int getOac() {
        return settingPrefs.getInt("oac",2);
    }

    public static int getMaxRetry() {
        return settingPrefs.getInt("maxRetry",3);
    }

    public static int getMaxRetryInterval() {
        return settingPrefs.getInt("maxRetryInterval",15000);
    }

    public static int getTimeout() {
        return settingPrefs.getInt("it", 5000);
    }

    /**
     * Keyed by the cmDimId text that saveNetworkDims wrote, so dropId must match it; empty string
     * when absent.
     */
    public static String getGoogleDimId(long dropId) {
        return googlePrefs.getString(String.valueOf(dropId), "");
    }

    /**
     * Reads the propertyId int that saveNetworkDims stored under a dimId key; 0 when absent.
     */
    public static int getFbFlag(String s) {
        return fbPrefs.getInt(s,0);
    }

    public static String getFbDimId(long dropId) {
        return fbPrefs.getString(String.valueOf(dropId), "");
    }

    /**
     * Stores true under the given key; no method here writes false.
     */
    public static void setFlag(String adapterFlag) {
        final SharedPreferences.Editor editor = getEditor("SettingPrefsFile");
        if (editor != null) {
            editor.putBoolean(adapterFlag, true)
                    .apply();
        }
    }

    public static void clearPrefs(String prefs) {
        SharedPreferences.Editor editor = getEditor(prefs);
        if (editor != null) {
            // commit writes synchronously, so the file is cleared on disk before the call returns;
            // an unknown name or a missing context clears nothing.
            editor.clear().commit();
        }
    }


    /**
     * Missing keys fall back to the same defaults as saveDefaultConfig, and org.json opt getters
     * also fall back when a value has the wrong type. SAVERS_AUDS, vea, optImg and optUrl have no
     * explicit default and store an empty string when absent. The cache counters are not written
     * and keep their earlier values.
     */
    public static void saveConfig(final JSONObject resultJson) {
        final SharedPreferences.Editor editor = getEditor("SettingPrefsFile");
        if (editor == null) {
            return;
        }
        int timeout=1000;
        try {
            // The server value is multiplied by 1000, so gam_timeout 3 gives 3000. A missing or
            // non-integer value leaves 1000, matching saveDefaultConfig.
            timeout=(resultJson.getInt("gam_timeout"))*1000;
        } catch (Exception ignore) {
        }
        editor.putLong("configTime", System.currentTimeMillis() / 1000)
                .putLong("expiry", resultJson.optLong("expiry", 5 * 24 * 3600))
                .putInt("colombia", resultJson.optInt("colombia", 1))
                .putInt("maxRetry", resultJson.optInt("maxRetry", 3))
                .putInt("maxRetryInterval", resultJson.optInt("maxRetryInterval", 15 * 1000))
                .putInt("mpv", resultJson.optInt("mpv", 5))
                .putInt("mtv", resultJson.optInt("mtv", 0))
                .putInt("dlia", resultJson.optInt("dlia", dliaValue))
                .putInt("dlv", resultJson.optInt("dlv", dlvValue))
                .putInt("it", resultJson.optInt("it", 5000))
                .putInt("sov", resultJson.optInt("sov", audioBannerType))
                .putInt("ctaTime", resultJson.optInt("ctaTime", 10))
                .putInt("cl",resultJson.optInt("cl",200))
                .putString("sa",resultJson.optString("sa",""))
                .putString("SAVERS_AUDS", resultJson.optString("SAVERS_AUDS"))
                .putString("vea",resultJson.optString("vea"))
                .putString("optImg",resultJson.optString("optImg"))
                .putString("optUrl",resultJson.optString("optUrl"))
                .putString("ADX_EXCLUDE_AUD",resultJson.optString("ADX_EXCLUDE_AUD","fmt"))
                .putString("ADX_MULTIWIDGET_EXCLUDE_AUD",resultJson.optString("ADX_MULTIWIDGET_EXCLUDE_AUD","hhj"))
                .putString("FB_EXCLUDE_AUD",resultJson.optString("FB_EXCLUDE_AUD","fpo"))
                .putString("FB_MULTIWIDGET_EXCLUDE_AUD",resultJson.optString("FB_MULTIWIDGET_EXCLUDE_AUD","hhi"))
                .putInt("oac",resultJson.optInt("oac",2))
                .putString("logo",resultJson.optString("logo",""))
                .putString("vdo_battery",resultJson.optString("vdo_battery","20"))
                .putString("vdo_slow",resultJson.optString("vdo_slow","2G|undefined"))
                .putInt("gam_timeout",timeout)
                .apply();
    }


    /**
     * Editors are fetched first and the JSON is parsed next, so malformed input throws
     * JSONException before anything is written. Writes add to each file, and keys not in this
     * response stay in place. Example: an entry with ntwkId 3793, cmDimId 42, dimId abc and
     * creatives x makes getGoogleDimId(42) return abc and getAdxCreatives(42) return x.
     */
    public static void saveNetworkDims(String resultString) throws JSONException {
        final SharedPreferences.Editor fbEditor = getEditor("FbPrefs");
        final SharedPreferences.Editor adxEditor = getEditor("GooglePrefs");
        JSONObject resultJson = new JSONObject(resultString);
        JSONArray networkDims = resultJson.optJSONArray("ntwDims");

        if (networkDims != null) {
            for (int i = 0; i < networkDims.length(); i++) {
                JSONObject dim = networkDims.optJSONObject(i);
                String id = dim.optString("ntwkId");

                // Only ntwkId 16293 and 3793 are kept; other entries are skipped. FbPrefs gets two
                // entries per dim: cmDimId to dimId as a string, and dimId to propertyId as an
                // int, which getFbFlag reads.
                if (id.equalsIgnoreCase("16293") && fbEditor != null) {
                    fbEditor.putString(dim.optString("cmDimId"), dim.optString("dimId"));
                    fbEditor.putInt(dim.optString("dimId"), dim.optInt("propertyId"));
                } else if (id.equalsIgnoreCase("3793") && adxEditor != null) {
                    adxEditor.putString(dim.optString("cmDimId"), dim.optString("dimId"));
                    adxEditor.putString(dim.optString("cmDimId") + "adxCreatives", dim.optString("creatives"));
                }

            }
        }

        // Both editors are applied even when ntwDims is absent, in which case nothing is written.
        if (fbEditor != null) fbEditor.apply();
        if (adxEditor != null) adxEditor.apply();
    }

    public static String getLogo() {
        return settingPrefs.getString("logo","");
    }

    public static String getAdxCreatives(long dropId) {
        return googlePrefs.getString(String.valueOf(dropId)+ "adxCreatives", "");
    }

    /**
     * A null aaid writes nothing, so the last stored ID and flag stay. Either way, the stored
     * values are then copied to ClientSettings. The read right after apply sees the new values
     * because apply updates the in-memory map at once.
     */
    public static void saveAaid(String aaid, Integer lite) {
        if (aaid != null) {
            SharedPreferences.Editor editor = getEditor("SettingPrefsFile");
            if (editor != null) {
                editor.putString("aaid", aaid)
                        .putInt("lite", lite)
                        .apply();
            }
        }
        ClientSettings.getInstance().setAaid(settingPrefs.getString("aaid",null));
        ClientSettings.getInstance().setLimitAdTracking(settingPrefs.getInt("lite",0));
    }

    /**
     * Already scaled by saveConfig; 1000 when unset.
     */
    public static int getGamTimeout(){
        return  settingPrefs.getInt("gam_timeout",1000);
    }

    /**
     * Returns null without a context or for an unrecognized name. Otherwise it opens the matching
     * file on first use, so that file's getters work afterwards. Names are matched
     * case-sensitively.
     */
    public static SharedPreferences.Editor getEditor(final String prefName) {
        if (!AdFeatureFlags.hasContext()) {
            return null;
        }
        Context mContext = AdFeatureFlags.getAppContext();
        switch (prefName) {
            case "ColombiaAdsPref":
                if (adsPrefs == null) adsPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                return adsPrefs.edit();
            case "NonResetPref":
                if (nonResetPrefs == null)
                    nonResetPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                return nonResetPrefs.edit();
            case "SettingPrefsFile":
                if (settingPrefs == null)
                    settingPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                return settingPrefs.edit();
            case "FbPrefs":
                if (fbPrefs == null)
                    fbPrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                return fbPrefs.edit();
            case "GooglePrefs":
                if (googlePrefs == null)
                    googlePrefs = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                return googlePrefs.edit();
        }
        return null;
    }

}
