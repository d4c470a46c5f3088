/*
 * Keeps per-day frequency caps for full-size ads on article and gallery detail screens in shared
 * preferences. The bundle given to setConfig supplies each kind's cap (fcap) and required session
 * gap. Impressions are stored per kind as a "timestamp:count" string, and detail sessions as
 * separate counters bumped by countSession. The remaining-count methods clear a kind's state once
 * its stamp is older than 24 hours. Otherwise they report 0 while the cap is reached or too few
 * sessions have passed, and fcap minus impressions otherwise. When AdsPrefManager's
 * reward-disabled flag is set, the config getters return null and the writers skip their updates.
 */
package com.ixvevel.np.shared.adcontrol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvevel.np.data.model.ads.AdConfigBundle;
import com.ixvevel.np.data.model.ads.AdDataConfig;
import com.ixvevel.np.data.model.ads.ArticleAdConfig;
import com.ixvevel.np.data.model.ads.PhotoAdConfig;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.ui.PrefsHelper;

public class FullSizeFrequencyCap {
    private final Context context;
    /**
     * Stays null until setConfig receives non-null data. Several methods dereference it, so
     * setConfig must run before they are called.
     */
    private AdConfigBundle config;

    public FullSizeFrequencyCap(Context context) {
        // Holds the application context, so the instance does not keep the caller's Activity
        // alive.
        this.context = context.getApplicationContext();
    }


    /**
     * Returns the instance held by AdsManager rather than creating a new one.
     */
    public static FullSizeFrequencyCap getInstance(Context context) {
        return AdsManager.getInstance(context).getFullSizeFrequencyCap();
    }

    /**
     * A null adDataConfig keeps the previous bundle. The countSession(false) call changes no
     * counters, because both bump methods act only on true.
     */
    public void setConfig(AdDataConfig adDataConfig) {
        if (adDataConfig != null) {
            config = adDataConfig.getFullsizeAd();
        }
        countSession(false);
    }
    /*
     * Disable rewarded ad entirely
     */

    private boolean isDisabled() {
        return AdsPrefManager.getInstance(context).isRewardDisabled();
    }

    /**
     * Counts a detail session for the article and gallery caps.
     *
     * @param detailScreenViewShown true when a detail screen was shown, otherwise false.
     */
    public void countSession(boolean detailScreenViewShown) {
        if (isDisabled()) {
            return;
        }
        bumpArticleSessions(detailScreenViewShown);
        bumpGallerySessions(detailScreenViewShown);
    }

    public ArticleAdConfig getArticleConfig() {
        if (config == null) {
            return null;
        }
        if (isDisabled()) {
            return null;
        }
        return config.getArticle();
    }

    public PhotoAdConfig getGalleryConfig() {
        if (config == null) {
            return null;
        }
        if (isDisabled()) {
            return null;
        }
        return config.getPhoto();
    }

    /**
     * Reads only article state. With a stored stamp, the 24-hour logic decides. With none, the
     * configured fcap is returned. Any exception, such as from a config that was never set or a
     * malformed stored value, is logged and the method returns 0.
     */
    public int getRemainingCount() {
        int remaining = 0;
        try {
            final SharedPreferences prefs = PrefsHelper.getPrefs(context);
            String value = prefs.getString("key_full_size_fcap", null);
            if (!TextUtils.isEmpty(value)) {
                remaining = getArticleRemaining(value);
            } else {
                remaining = getArticleConfig().getFcap();
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return remaining;
    }

    /**
     * value must be the stored "timestamp:count" gallery string. Unlike getRemainingCount, this
     * method catches no parse or null errors itself.
     */
    public int getGalleryRemaining(String value) {
        int remaining ;
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        final int index = value.indexOf(":");
        final long timeStamp = Long.parseLong(value.substring(0, index));
        // 86400000 ms is 24 hours. Past that, the stamp and the gallery counters are cleared and
        // the full fcap is available again.
        if (System.currentTimeMillis() - timeStamp > 86400000L) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(
                    "key_full__gallery_size_fcap", null);
            editor.putInt("key_full_size_gallery_ad_session", 0);
            editor.putInt("key_full_size_detail_gallery_session_count", 0);
            editor.apply();
            remaining = config.getPhoto().getFcap();
        } else {
            final int sessionCount = prefs.getInt("key_full_size_detail_gallery_session_count", 0);
            // Example with fcap 3 and gap 2, within 24 hours: 3 impressions give 0; 1 impression
            // after 1 session gives 0, since the gap is unmet; 1 impression after 2 sessions gives
            // 2.
            if (config.getPhoto().getFcap() == getGalleryCap()) {
                remaining = 0;
            }else if (config.getPhoto().getSessionGap() > sessionCount){
                remaining = 0;
            }else {
                remaining = getRemainingGalleryCap();
            }
        }
        return remaining;
    }

    private int getArticleRemaining(String value) {
        int remaining;
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        final int index = value.indexOf(":");
        final long timeStamp = Long.parseLong(value.substring(0, index));
        // Past 24 hours the article stamp and counters are cleared and the full fcap is returned,
        // even though the cleared values are written with apply.
        if (System.currentTimeMillis() - timeStamp > 86400000L) {
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_full_size_fcap", null);
            editor.putInt("key_full_size_article_ad_screen", 0);
            editor.putInt("key_full_size_detail_article_session_count", 0);
            editor.apply();
            remaining = config.getArticle().getFcap();
        } else {
            final int sessionCount = prefs.getInt("key_full_size_detail_article_session_count", 0);
            if (config.getArticle().getFcap() == getArticleCap()) {
                remaining = 0;
            }else if (config.getArticle().getSessionGap() > sessionCount){
                remaining = 0;
            }else{
                remaining = getRemainingArticleCap();
            }
        }
        return remaining;
    }

    private int getRemainingArticleCap() {
        int cap = getArticleCap();
        return config.getArticle().getFcap() - cap;
    }

    private int getRemainingGalleryCap() {
        int cap = getGalleryCap();
        return config.getPhoto().getFcap() - cap;
    }

    /**
     * Parses the count after the colon and clamps it to fcap, so a stored 5 with fcap 3 reads as
     * 3. No stored value gives 0. The stamp's age is not checked here.
     */
    private int getArticleCap() {
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String value = prefs.getString("key_full_size_fcap", null);
        int cap = 0;
        if (!TextUtils.isEmpty(value)) {
            cap = Integer.parseInt(value.substring(value.indexOf(":") + 1));
            cap = Math.min(cap, config.getArticle().getFcap());
        }

        return cap;
    }

    private int getGalleryCap() {
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String value = prefs.getString("key_full__gallery_size_fcap", null);
        int cap = 0;
        if (!TextUtils.isEmpty(value)) {
            cap = Integer.parseInt(value.substring(value.indexOf(":") + 1));
            cap = Math.min(cap, config.getPhoto().getFcap());
        }

        return cap;
    }

    /**
     * Counts only when a detail screen was actually shown.
     */
    private void bumpArticleSessions(boolean detailScreenViewShown) {
        if (detailScreenViewShown && !isDisabled()) {
            final SharedPreferences prefs = PrefsHelper.getPrefs(context);
            int sessionCount = prefs.getInt("key_full_size_detail_article_session_count", 0);
            sessionCount++;
            setArticleSessionCount(sessionCount);

        }

    }

    private void bumpGallerySessions(boolean detailScreenViewShown) {
        if (detailScreenViewShown && !isDisabled()) {
            final SharedPreferences prefs = PrefsHelper.getPrefs(context);
            int sessionCount = prefs.getInt("key_full_size_detail_gallery_session_count", 0);
            sessionCount++;
            setGallerySessionCount(sessionCount);
        }
    }

    public void setArticleSessionCount(int sessionCount) {
        if (!isDisabled()) {
            final SharedPreferences prefs = PrefsHelper.getPrefs(context);
            prefs.edit()
                    .putInt("key_full_size_detail_article_session_count", sessionCount)
                    .apply();
        }
    }

    public void setGallerySessionCount(int sessionCount) {

        if (!isDisabled()) {
            final SharedPreferences prefs = PrefsHelper.getPrefs(context);
            prefs.edit()
                    .putInt("key_full_size_detail_gallery_session_count", sessionCount)
                    .apply();
        }
    }

    /**
     * True only when the configured fcap differs from both the clamped impression count and the
     * loaded-ad counter. For example, fcap 3 with 1 impression and 2 loads gives true, while 3
     * loads gives false.
     */
    public boolean isCapChanged() {
        int cap = getArticleCap();
        int configCap = config.getArticle().getFcap();
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        int loadedCap = prefs.getInt("key_full_size_article_detail_ad_loaded", 0);
        return configCap != cap && configCap != loadedCap;
    }

    /**
     * Increments the loaded-ad counter that isCapChanged compares against. No method in this class
     * resets it.
     */
    public void recordAdLoaded() {
        if (isDisabled()) {
            return;
        }
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        int loadedCount = prefs.getInt("key_full_size_article_detail_ad_loaded", 0);
        loadedCount++;
        prefs.edit().putInt("key_full_size_article_detail_ad_loaded", loadedCount).apply();

    }

    /**
     * Reads the clamped count, adds one, and stores it with the current time. Each impression
     * therefore also restarts the 24-hour window from now.
     */
    public void recordArticleImpression() {
        if (isDisabled()) {
            return;
        }
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        int impressionCount = getArticleCap();
        impressionCount++;

        String value = System.currentTimeMillis() + ":" + impressionCount;

        prefs.edit().putString("key_full_size_fcap", value).apply();
    }

    /**
     * Same as the article version, but using the gallery key and the gallery cap.
     */
    public void recordGalleryImpression() {
        if (isDisabled()) {
            return;
        }
        final SharedPreferences prefs = PrefsHelper.getPrefs(context);
        int impressionCount = getGalleryCap();
        impressionCount++;
        String value = System.currentTimeMillis() + ":" + impressionCount;
        prefs.edit().putString("key_full__gallery_size_fcap", value).apply();
    }

}
