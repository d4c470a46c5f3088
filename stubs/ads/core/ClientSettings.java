// Stand-in for a missing internal of the bundled Colombia ad SDK (the settings it sends with its
// ad requests): the ad network is not rebuilt.
package ads.core;

/**
 * Holds one shared set of client values: each setter stores its value as given and its getter
 * returns it; operator name and density have no getter.
 */
public final class ClientSettings {
    private static final ClientSettings INSTANCE = new ClientSettings();
    private String aaid;
    private int limitAdTracking;
    private String networkType;
    private String userAgent, networkOperatorName, density, packageName, appVersion;
    private String bidderToken;

    private ClientSettings() {}

    public static ClientSettings getInstance() { return INSTANCE; }

    public String getAaid() { return aaid; }

    public void setAaid(String aaid) { this.aaid = aaid; }

    public int getLimitAdTracking() { return limitAdTracking; }

    public void setLimitAdTracking(int lat) { limitAdTracking = lat; }

    public String getNetworkType() { return networkType; }

    public void setNetworkType(String type) { networkType = type; }

    public String getUserAgent() { return userAgent; }

    public void setUserAgent(String ua) { userAgent = ua; }

    public void setNetworkOperatorName(String name) { networkOperatorName = name; }

    public void setDensity(String d) { density = d; }

    public String getPackageName() { return packageName; }

    public void setPackageName(String name) { packageName = name; }

    public String getAppVersion() { return appVersion; }

    public void setAppVersion(String v) { appVersion = v; }

    public String getBidderToken() { return bidderToken; }

    public void setBidderToken(String token) { bidderToken = token; }
}
