// Stand-in for a missing internal of the bundled Colombia ad SDK (the settings it sends with its
// ad requests): the ad network is not rebuilt.
package ads.core;

public final class ClientSettings {
    private static final ClientSettings INSTANCE = new ClientSettings();
    private String aaid;
    private int limitAdTracking;
    private int networkType;
    private String bidderToken;

    private ClientSettings() {}

    public static ClientSettings getInstance() { return INSTANCE; }

    public String getAaid() { return aaid; }

    public void setAaid(String aaid) { this.aaid = aaid; }

    public int getLimitAdTracking() { return limitAdTracking; }

    public void setLimitAdTracking(int lat) { limitAdTracking = lat; }

    public int getNetworkType() { return networkType; }

    public void setNetworkType(int type) { networkType = type; }

    public String getBidderToken() { return bidderToken; }

    public void setBidderToken(String token) { bidderToken = token; }
}
