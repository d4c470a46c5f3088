/*
 * Main activity. onCreate inflates the layout and runs startup: config, ads, initializer
 * registration, session counters, lifecycle registration and delegate setup. Leaving takes two
 * steps: the first finish() shows the home content and opens a 2-second window, and a second
 * finish() inside that window launches the login flow and closes through finishActivity. onDestroy
 * reruns the SDK routine, stops tracking and migrates an offline flag before unregistering.
 */
package com.ixvevel.np.shared.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ixvevel.np.nplogger.NpLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.ssomodule.SsoManager;

import presenter.BasePresenter;

import core.AdsHelper;
import core.AnalyticsManager;
import core.AppLinkConfig;
import core.AppSettings;
import core.ConfigHelper;
import core.ConfigLoader;
import core.PushManager;
import core.SdkBootstrap;

import navigation.LoginLauncher;
import navigation.NavigationHelper;
import navigation.ShareHelper;

import cache.CacheManager;

import network.VolleyProvider;

import page.BasePage;

import startup.AppInitializer;

import broadcast.LocalBroadcast;

import prefs.PrefsHelper;

import timer.TimerManager;

import tracking.TrackingManager;

import lifecycle.LifecycleHelper;

import url.UrlParams;

public class LanguageMainActivity extends BaseActivity implements AppInitializer.ShareCallback {
   /**
    * Set by the first finish() call and cleared by a delayed task 2 seconds later. While it is
    * true, the next finish() actually exits.
    */
   private boolean exitPending;
   private Handler handler;

   private void initializeApp(Bundle savedInstanceState) {
      ConfigHelper.init(this);
      AdsHelper.init(this);
      AppInitializer.getInstance(this).register(this, this);
      this.updateSessionCounters(this.getApplicationContext());
      LifecycleHelper.register(this);
      NpLogger.log("MainActivity_onCreate");
      this.getActivityDelegate().setup(this, savedInstanceState);
   }

   private void launchSsoFlow() {
      LoginLauncher.launch(this, SsoManager.getInstance(this).getSession(), false);
   }

   /**
    * Copies the current session's brief into PREVIOUS_SESSION_BRIEFS, overwriting what was there,
    * then clears the current one. If no current value exists, both keys end up as empty strings.
    */
   private void rotateSessionBrief(Context context) {
      SharedPreferences preferences = PrefsHelper.getPrefs(context);
      String currentBrief = preferences.getString("CURRENT_SESSION_BRIEF", "");
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("PREVIOUS_SESSION_BRIEFS", currentBrief);
      editor.putString("CURRENT_SESSION_BRIEF", "");
      editor.apply();
   }

   /**
    * Called from both finishActivity and onDestroy, so a double-press exit can reach these steps
    * twice.
    */
   private void initializeSdks() {
      VolleyProvider.init(this);
      CacheManager.getInstance(this).clear();
      TimerManager.getInstance(this).start();
      AnalyticsManager.getInstance(this).start(this);
      SdkBootstrap.init(this);
      ConfigHelper.get(this).setEnabled(false);
      PushManager.getInstance(this).register(this);
      ConfigLoader.getInstance(this).setAutoRefresh(false);
   }

   /**
    * Created lazily on first use. The no-argument Handler binds to the calling thread's Looper,
    * normally the main thread for finish().
    */
   private Handler getHandler() {
      if (this.handler == null) {
         this.handler = new Handler();
      }
      return this.handler;
   }

   /**
    * The flash-card counter increments every session. The ad-disable counter starts from −1 and
    * increments only while it does not exceed ad_disable_max_count, or without limit when that max
    * is negative. For example, with max 0 a fresh install stores 0, the next session stores 1, and
    * it then stays at 1. maxCount is reused to hold the new count.
    */
   private void updateSessionCounters(Context context) {
      SharedPreferences preferences = PrefsHelper.getPrefs(context);
      SharedPreferences.Editor editor = preferences.edit();
      int count = preferences.getInt("flashCardAlertSessionnew", 0);
      editor.putInt("flashCardAlertSessionnew", count + 1);
      count = preferences.getInt("ad_disable_sessions", -1);
      int maxCount = preferences.getInt("ad_disable_max_count", 0);
      if (maxCount < 0 || count <= maxCount) {
         maxCount = count + 1;
         editor.putInt("ad_disable_sessions", maxCount);
      }

      editor.apply();
      this.rotateSessionBrief(context);
   }

   private void showHomeContent() {
      NavigationHelper.openHome(this, AppSettings.getInstance(this).getHomeConfig());
   }

   private void resetExitPending() {
      this.exitPending = false;
   }

   /**
    * Sets offline_text_to_display to true only when offline_first_time exists and
    * offline_text_to_display does not. An existing value is never overwritten.
    */
   private void migrateOfflineTextFlag() {
      SharedPreferences preferences = PrefsHelper.getPrefs(this);
      boolean hasFirstTime;
      if (preferences.contains("offline_first_time")) {
         hasFirstTime = true;
      } else {
         hasFirstTime = false;
      }

      boolean hasTextToDisplay;
      if (preferences.contains("offline_text_to_display")) {
         hasTextToDisplay = true;
      } else {
         hasTextToDisplay = false;
      }

      if (hasFirstTime && !hasTextToDisplay) {
         preferences.edit().putBoolean("offline_text_to_display", true).apply();
      }

   }

   /**
    * Calls super.finish() directly so it bypasses the double-press logic in the finish() override
    * and really closes the activity.
    */
   public void finishActivity() {
      this.initializeSdks();
      TimerManager.getInstance(this).stop(this);
      super.finish();
   }

   @Override
   protected BasePresenter createPresenter() {
      return new HomePresenter();
   }

   @Override
   public void finish() {
      // The first call shows the home content instead of closing; a second call within 2 seconds finishes.
      if (!this.exitPending) {
         this.getHandler().post(() -> this.showHomeContent());
         this.exitPending = true;
         this.getHandler().postDelayed(() -> this.resetExitPending(), 2000L);
      } else {
         this.launchSsoFlow();
         this.finishActivity();
      }

   }

   @Override
   public void shareAppLink(String link, boolean addDeepLinkFlag) {
      try {
         String shareLink = link;
         // When the flag is set, the link gains appsflyerDp=true. Any failure while building or
         // sharing the link is logged and swallowed, so the caller sees no error.
         if (addDeepLinkFlag) {
            shareLink = UrlParams.addParam(link, "appsflyerDp", "true");
         }

         AppLinkConfig linkConfig = AppLinkConfig.forContext(this);
         Resources resources = this.getResources();
         int titleRes = R.string.app_link_title;
         ShareHelper.share(this, null, shareLink, "", linkConfig.link, linkConfig.image, resources.getString(titleRes), "Top");
      } catch (Exception e) {
         NpLogger.logException(e);
      }

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request code 126 is rebroadcast locally. The broadcast carries the request and result
      // codes but not the returned data Intent.
      if (requestCode == 126) {
         Intent resultIntent = new Intent("ACTION_ACTIVITY_RESULT");
         resultIntent.putExtra("requestCode", requestCode);
         resultIntent.putExtra("resultCode", resultCode);
         LocalBroadcast.getInstance(this).send(resultIntent);
      }

   }

   @Override
   public void onBackPressed() {
      try {
         BasePage currentPage = this.getCurrentPage();
         // With no current page, or a blocking one, back is consumed and nothing happens.
         // Otherwise the page is dismissed before the default back handling runs.
         if (currentPage != null && !currentPage.isBlocking()) {
            currentPage.dismiss();
            super.onBackPressed();
         }

      } catch (Exception e) {
         NpLogger.logException(e);
      }
   }

   @Override
   public void onConfigurationChanged(@NonNull Configuration configuration) {
      super.onConfigurationChanged(configuration);
      // 48 is Android's night-mode mask, and 16 and 32 are its not-night and night values. Any
      // delivered configuration change with a defined night mode therefore restarts the activity.
      int nightMode = configuration.uiMode & 48;
      if (nightMode == 16 || nightMode == 32) {
         this.restartActivity();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_main);
      this.initializeApp(savedInstanceState);
   }

   @Override
   protected void onDestroy() {
      this.initializeSdks();
      TrackingManager.stop(this);
      this.migrateOfflineTextFlag();
      LifecycleHelper.unregister(this);
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();
   }
}
