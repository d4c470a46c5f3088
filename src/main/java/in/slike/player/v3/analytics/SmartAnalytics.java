package in.slike.player.v3.analytics;

import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.SA;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.CoreUtilsBase;

/**
 * Sends player events to Smart Analytics and, when enabled, to Google Analytics through GAManager.
 */
public class SmartAnalytics {
    private boolean isTesting = false;
    private boolean isGAEnabled = true;

    /**
     * Enable the smart analytics
     *
     * @param isGoogleAnalyticsEnabled
     */
    public SmartAnalytics(boolean isGoogleAnalyticsEnabled) {
        // When enabled, registers the default tracker from the configured GA ID at construction
        // time.
        isGAEnabled = isGoogleAnalyticsEnabled;
        if (isGAEnabled) {
            GAManager.get().setDefaultTracker(CoreUtilsBase.getLastContextUsingReflection(), ConfigLoader.get().getConfig().getGaID());
        }
    }

    /**
     * Create s analytics instance
     */
    public SmartAnalytics() {
    }

    /**
     * Send the analytics data in the format of smart analytics.
     *
     * @param config
     * @param event
     * @param status
     * @param adStatus
     */
    public void sendAnalyticsData(MediaConfig config, int event, Status status, AdsStatus adStatus) {
        // The event code is unused here, and the ad status is passed through.
        if (!isTesting)
            SA.get().sendDataNew(config, status, adStatus);
    }


    /**
     * Auto config detects the event for the Smart analytics and Google Analytics are enabled
     *
     * @param config
     * @param event
     * @param status
     */
    public void sendAnalyticsData(MediaConfig config, int event, Status status) {
        // Smart Analytics always receives the data. The GA forwarding depends on isGAEnabled,
        // which the no-argument constructor leaves true without setting up a default tracker.
        if (!isTesting) {
            SA.get().sendDataNew(config, status, null);
            if (isGAEnabled)
                GAManager.get().sendGAnalytics(config, event, status);
        }
    }
}
