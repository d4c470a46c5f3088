package com.ixvevel.np.shared.analytics;

import android.content.Context;

import com.google.android.gms.analytics.f_2;
import com.ixvevel.np.android.volley.NetworkResponse;
import com.ixvevel.np.networking.NetworkManager;
import com.ixvevel.np.nplogger.AppLogger;
import com.ixvevel.np.shared.R;
import com.ixvevel.np.shared.adcontrol.PublicationId;
import com.ixvevel.np.shared.utils.AnalyticsTracker;
import com.calvebex.tracking.analytics.GoogleAnalyticsTracker;

/**
 * Measures the time from creation to the first hit. Later calls to sendHit do nothing.
 */
public class LaunchTimeTracker {
  private final long startTime;
  private final String configId;
  private String publication;
  private String screen;
  private String errorSuffix="";
  private boolean sent;
  private String screenName;
  private String screenType;

  private LaunchTimeTracker(String configId) {
    this.startTime = System.currentTimeMillis();
    this.configId = configId;
  }

  public static LaunchTimeTracker create() {
    return new LaunchTimeTracker(NetworkManager.getInstance().getCacheKey());
  }

  private void setPublication(String publication) {
    this.publication = publication;
  }

  void sendHit(Context ctx) {
    if (sent) return;
    long timeMillis = System.currentTimeMillis() - startTime;
    // Whole seconds used only in the debug log, e.g. 2750 ms gives 2.
    long secondsExpired = timeMillis / 1000;
    f_2 builder = new f_2();
    builder.f(configId).h(timeMillis)
        .i(publication)
        .g(screen + errorSuffix)
        .d(GoogleAnalyticsTracker.dimScreenName,screenName)
        .d(GoogleAnalyticsTracker.dimScreenType,screenType);
    AnalyticsTracker.trackProperties(ctx, builder.a());
    AppLogger.debug("SpeedHit_Screen",
            "Publication: " + publication + " Launch Time: " + secondsExpired + " Screen: " + screen+errorSuffix+" Screen Name: "+screenName+" Screen Type: "+screenType);
    sent = true;
  }

  public void sendForPublication(Context ctx, PublicationId publicationId) {
    // Without a context nothing is sent, and the tracker stays unsent.
    if (ctx == null) return;
    setPublication(publicationId.languageId + "-" + ctx.getString(R.string.app_name));
    sendHit(ctx);
  }

  public LaunchTimeTracker setError(NetworkResponse err) {
    // The suffix is added when the response is null, and any non-null response clears it.
    this.errorSuffix = err == null ? "_error" : "";
    return this;
  }

  public LaunchTimeTracker setScreenName(String screenName) {
    this.screenName = screenName;
    return this;
  }

  public LaunchTimeTracker setScreenType(String screenType) {
    this.screenType = screenType;
    return this;
  }

  public LaunchTimeTracker setScreen(String screen) {
    this.screen = screen;
    return this;
  }
}
