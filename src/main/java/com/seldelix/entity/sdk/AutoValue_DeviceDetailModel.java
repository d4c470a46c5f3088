/*
 * Concrete DeviceDetailModel holding manufacturer, model, OS version string, OS API level and
 * Android ID. Its Builder rejects null for the three required strings at set time. build() checks
 * that manufacturer, model, OS version and API level were all set, and lists every missing one in
 * a single IllegalStateException. Only androidID may be null, so equals and hashCode null-check
 * that field alone.
 */
package com.seldelix.entity.sdk;

final class AutoValue_DeviceDetailModel extends DeviceDetailModel {

  private final String deviceManufacturer;

  private final String deviceModel;

  private final String OSVersion;

  /**
   * Primitive here, while the builder keeps it as an Integer so that an unset level shows as null
   * instead of 0.
   */
  private final int OSAPILevel;

  private final String androidID;

  private AutoValue_DeviceDetailModel(
      String deviceManufacturer,
      String deviceModel,
      String OSVersion,
      int OSAPILevel,
      String androidID) {
    this.deviceManufacturer = deviceManufacturer;
    this.deviceModel = deviceModel;
    this.OSVersion = OSVersion;
    this.OSAPILevel = OSAPILevel;
    this.androidID = androidID;
  }

  @Override
  public String getDeviceManufacturer() {
    return deviceManufacturer;
  }

  @Override
  public String getDeviceModel() {
    return deviceModel;
  }

  @Override
  public String getOSVersion() {
    return OSVersion;
  }

  @Override
  public int getOSAPILevel() {
    return OSAPILevel;
  }

  @Override
  public String getAndroidID() {
    return androidID;
  }

  @Override
  public String toString() {
    return "DeviceDetailModel{"
        + "deviceManufacturer=" + deviceManufacturer + ", "
        + "deviceModel=" + deviceModel + ", "
        + "OSVersion=" + OSVersion + ", "
        + "OSAPILevel=" + OSAPILevel + ", "
        + "androidID=" + androidID
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DeviceDetailModel) {
      DeviceDetailModel that = (DeviceDetailModel) o;
      // Calls equals on the required fields directly, relying on the builder having refused nulls
      // for them. Only androidID gets the null-safe comparison.
      return (this.deviceManufacturer.equals(that.getDeviceManufacturer()))
           && (this.deviceModel.equals(that.getDeviceModel()))
           && (this.OSVersion.equals(that.getOSVersion()))
           && (this.OSAPILevel == that.getOSAPILevel())
           && ((this.androidID == null) ? (that.getAndroidID() == null) : this.androidID.equals(that.getAndroidID()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= deviceManufacturer.hashCode();
    h$ *= 1000003;
    h$ ^= deviceModel.hashCode();
    h$ *= 1000003;
    h$ ^= OSVersion.hashCode();
    h$ *= 1000003;
    // The int level is XORed in as it is, with no hashCode call.
    h$ ^= OSAPILevel;
    h$ *= 1000003;
    h$ ^= (androidID == null) ? 0 : androidID.hashCode();
    return h$;
  }

  static final class Builder extends DeviceDetailModel.Builder {
    private String deviceManufacturer;
    private String deviceModel;
    private String OSVersion;
    /**
     * Boxed so build() can tell "never set" (null) apart from a level of 0, which setOSAPILevel
     * stores as a boxed 0.
     */
    private Integer OSAPILevel;
    private String androidID;
    @Override
    public DeviceDetailModel.Builder setDeviceManufacturer(String deviceManufacturer) {
      if (deviceManufacturer == null) {
        throw new NullPointerException("Null deviceManufacturer");
      }
      this.deviceManufacturer = deviceManufacturer;
      return this;
    }
    @Override
    public DeviceDetailModel.Builder setDeviceModel(String deviceModel) {
      if (deviceModel == null) {
        throw new NullPointerException("Null deviceModel");
      }
      this.deviceModel = deviceModel;
      return this;
    }
    @Override
    public DeviceDetailModel.Builder setOSVersion(String OSVersion) {
      if (OSVersion == null) {
        throw new NullPointerException("Null OSVersion");
      }
      this.OSVersion = OSVersion;
      return this;
    }
    @Override
    public DeviceDetailModel.Builder setOSAPILevel(int OSAPILevel) {
      this.OSAPILevel = OSAPILevel;
      return this;
    }
    /**
     * No null check here: androidID is optional, and build() does not require it.
     */
    @Override
    public DeviceDetailModel.Builder setAndroidID(String androidID) {
      this.androidID = androidID;
      return this;
    }
    @Override
    public DeviceDetailModel build() {
      // Collects the names of unset required properties, each prefixed with a space. For example,
      // if only deviceModel and OSAPILevel are unset, the message becomes "Missing required
      // properties: deviceModel OSAPILevel".
      String missing = "";
      if (deviceManufacturer == null) {
        missing += " deviceManufacturer";
      }
      if (deviceModel == null) {
        missing += " deviceModel";
      }
      if (OSVersion == null) {
        missing += " OSVersion";
      }
      if (OSAPILevel == null) {
        missing += " OSAPILevel";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // OSAPILevel unboxes here without failing because the check above has already thrown when it
      // was null.
      return new AutoValue_DeviceDetailModel(
          this.deviceManufacturer,
          this.deviceModel,
          this.OSVersion,
          this.OSAPILevel,
          this.androidID);
    }
  }

}
