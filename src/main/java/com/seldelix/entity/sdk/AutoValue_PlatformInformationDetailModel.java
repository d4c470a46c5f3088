/*
 * Concrete PlatformInformationDetailModel bundling the application, device, SDK and device-setting
 * models with an optional primary email and a notifications flag. Callers build the four nested
 * models first and pass them to the builder, whose setters throw NullPointerException on null for
 * everything except primaryEmailID. build() then throws IllegalStateException listing every
 * required field still unset, so a built instance always holds the five required values. equals,
 * hashCode and toString delegate to the nested models' own implementations.
 */
package com.seldelix.entity.sdk;

final class AutoValue_PlatformInformationDetailModel extends PlatformInformationDetailModel {

  private final ApplicationDetailModel applicationDetailModel;

  private final DeviceDetailModel deviceDetailModel;

  private final SdkDetailModel sdkDetailModel;

  private final DeviceSettingDetailModel deviceSettingDetailModel;

  private final String primaryEmailID;

  /**
   * Boxed Boolean, yet required: a built instance never holds null here, so equals and hashCode
   * call its methods directly.
   */
  private final Boolean notificationsEnabled;

  private AutoValue_PlatformInformationDetailModel(
      ApplicationDetailModel applicationDetailModel,
      DeviceDetailModel deviceDetailModel,
      SdkDetailModel sdkDetailModel,
      DeviceSettingDetailModel deviceSettingDetailModel,
      String primaryEmailID,
      Boolean notificationsEnabled) {
    this.applicationDetailModel = applicationDetailModel;
    this.deviceDetailModel = deviceDetailModel;
    this.sdkDetailModel = sdkDetailModel;
    this.deviceSettingDetailModel = deviceSettingDetailModel;
    this.primaryEmailID = primaryEmailID;
    this.notificationsEnabled = notificationsEnabled;
  }

  @Override
  public ApplicationDetailModel getApplicationDetailModel() {
    return applicationDetailModel;
  }

  @Override
  public DeviceDetailModel getDeviceDetailModel() {
    return deviceDetailModel;
  }

  @Override
  public SdkDetailModel getSdkDetailModel() {
    return sdkDetailModel;
  }

  @Override
  public DeviceSettingDetailModel getDeviceSettingDetailModel() {
    return deviceSettingDetailModel;
  }

  @Override
  public String getPrimaryEmailID() {
    return primaryEmailID;
  }

  @Override
  public Boolean getNotificationsEnabled() {
    return notificationsEnabled;
  }

  @Override
  public String toString() {
    // Each nested model is printed through its own toString. When the application model is an
    // AutoValue_ApplicationDetailModel, for example, this part reads
    // "applicationDetailModel=ApplicationDetailModel{versionName=..., versionCode=...}".
    return "PlatformInformationDetailModel{"
        + "applicationDetailModel=" + applicationDetailModel + ", "
        + "deviceDetailModel=" + deviceDetailModel + ", "
        + "sdkDetailModel=" + sdkDetailModel + ", "
        + "deviceSettingDetailModel=" + deviceSettingDetailModel + ", "
        + "primaryEmailID=" + primaryEmailID + ", "
        + "notificationsEnabled=" + notificationsEnabled
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PlatformInformationDetailModel) {
      PlatformInformationDetailModel that = (PlatformInformationDetailModel) o;
      // Nested models are compared with their own equals, so separate nested instances with equal
      // contents still match. primaryEmailID is the only optional field, and so the only one
      // compared null-safely.
      return (this.applicationDetailModel.equals(that.getApplicationDetailModel()))
           && (this.deviceDetailModel.equals(that.getDeviceDetailModel()))
           && (this.sdkDetailModel.equals(that.getSdkDetailModel()))
           && (this.deviceSettingDetailModel.equals(that.getDeviceSettingDetailModel()))
           && ((this.primaryEmailID == null) ? (that.getPrimaryEmailID() == null) : this.primaryEmailID.equals(that.getPrimaryEmailID()))
           && (this.notificationsEnabled.equals(that.getNotificationsEnabled()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the six field hashes in declaration order by multiplying by 1000003 and XORing, with a
    // null email contributing 0. For the nested value classes shown here, their hashes come from
    // the same scheme.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= applicationDetailModel.hashCode();
    h$ *= 1000003;
    h$ ^= deviceDetailModel.hashCode();
    h$ *= 1000003;
    h$ ^= sdkDetailModel.hashCode();
    h$ *= 1000003;
    h$ ^= deviceSettingDetailModel.hashCode();
    h$ *= 1000003;
    h$ ^= (primaryEmailID == null) ? 0 : primaryEmailID.hashCode();
    h$ *= 1000003;
    h$ ^= notificationsEnabled.hashCode();
    return h$;
  }

  /**
   * One builder can be reused: build() reads the current fields each time, so calling it twice
   * without changes yields two equal instances.
   */
  static final class Builder extends PlatformInformationDetailModel.Builder {
    private ApplicationDetailModel applicationDetailModel;
    private DeviceDetailModel deviceDetailModel;
    private SdkDetailModel sdkDetailModel;
    private DeviceSettingDetailModel deviceSettingDetailModel;
    private String primaryEmailID;
    private Boolean notificationsEnabled;
    @Override
    public PlatformInformationDetailModel.Builder setApplicationDetailModel(ApplicationDetailModel applicationDetailModel) {
      if (applicationDetailModel == null) {
        throw new NullPointerException("Null applicationDetailModel");
      }
      this.applicationDetailModel = applicationDetailModel;
      return this;
    }
    @Override
    public PlatformInformationDetailModel.Builder setDeviceDetailModel(DeviceDetailModel deviceDetailModel) {
      if (deviceDetailModel == null) {
        throw new NullPointerException("Null deviceDetailModel");
      }
      this.deviceDetailModel = deviceDetailModel;
      return this;
    }
    @Override
    public PlatformInformationDetailModel.Builder setSdkDetailModel(SdkDetailModel sdkDetailModel) {
      if (sdkDetailModel == null) {
        throw new NullPointerException("Null sdkDetailModel");
      }
      this.sdkDetailModel = sdkDetailModel;
      return this;
    }
    @Override
    public PlatformInformationDetailModel.Builder setDeviceSettingDetailModel(DeviceSettingDetailModel deviceSettingDetailModel) {
      if (deviceSettingDetailModel == null) {
        throw new NullPointerException("Null deviceSettingDetailModel");
      }
      this.deviceSettingDetailModel = deviceSettingDetailModel;
      return this;
    }
    /**
     * No null check here, so the email may be left unset or cleared by passing null.
     */
    @Override
    public PlatformInformationDetailModel.Builder setPrimaryEmailID(String primaryEmailID) {
      this.primaryEmailID = primaryEmailID;
      return this;
    }
    @Override
    public PlatformInformationDetailModel.Builder setNotificationsEnabled(Boolean notificationsEnabled) {
      if (notificationsEnabled == null) {
        throw new NullPointerException("Null notificationsEnabled");
      }
      this.notificationsEnabled = notificationsEnabled;
      return this;
    }
    @Override
    public PlatformInformationDetailModel build() {
      // Same missing-field report as the nested builders. For example, with only the device and
      // SDK models set, the message is "Missing required properties: applicationDetailModel
      // deviceSettingDetailModel notificationsEnabled".
      String missing = "";
      if (applicationDetailModel == null) {
        missing += " applicationDetailModel";
      }
      if (deviceDetailModel == null) {
        missing += " deviceDetailModel";
      }
      if (sdkDetailModel == null) {
        missing += " sdkDetailModel";
      }
      if (deviceSettingDetailModel == null) {
        missing += " deviceSettingDetailModel";
      }
      if (notificationsEnabled == null) {
        missing += " notificationsEnabled";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes the builder's current references straight to the constructor, whose fields are
      // final. A later setter call on this builder therefore does not change an instance already
      // built.
      return new AutoValue_PlatformInformationDetailModel(
          this.applicationDetailModel,
          this.deviceDetailModel,
          this.sdkDetailModel,
          this.deviceSettingDetailModel,
          this.primaryEmailID,
          this.notificationsEnabled);
    }
  }

}
