/*
 * Holds an SDK's platform name, version string and build number as an immutable value. The nested
 * Builder rejects null at each string setter, and build() checks that all three values were
 * supplied, so every instance has non-null fields. equals and hashCode rely on that and call
 * methods on the fields without null checks.
 */
package com.seldelix.entity.sdk;

final class AutoValue_SdkDetailModel extends SdkDetailModel {

  private final String platform;

  private final String SDKVersion;

  private final int SDKBuild;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SdkDetailModel) {
      SdkDetailModel that = (SdkDetailModel) o;
      // platform and SDKVersion cannot be null here, so equals is called on them directly, while
      // the build number is compared as a primitive.
      return (this.platform.equals(that.getPlatform()))
           && (this.SDKVersion.equals(that.getSDKVersion()))
           && (this.SDKBuild == that.getSDKBuild());
    }
    return false;
  }

  @Override
  public String getPlatform() {
    return platform;
  }

  @Override
  public int getSDKBuild() {
    return SDKBuild;
  }

  @Override
  public String getSDKVersion() {
    return SDKVersion;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.platform.hashCode();
    h *= 1000003;
    h ^= this.SDKVersion.hashCode();
    h *= 1000003;
    // The int build number is XOR-ed in as its own hash.
    h ^= this.SDKBuild;
    return h;
  }

  @Override
  public String toString() {
    return "SdkDetailModel{"
         + "platform=" + platform + ", "
         + "SDKVersion=" + SDKVersion + ", "
         + "SDKBuild=" + SDKBuild
        + "}";
  }

  private AutoValue_SdkDetailModel(
      String platform,
      String SDKVersion,
      int SDKBuild) {
    this.platform = platform;
    this.SDKVersion = SDKVersion;
    this.SDKBuild = SDKBuild;
  }

  static final class Builder extends SdkDetailModel.Builder {
    private String platform;
    private String SDKVersion;
    /**
     * Boxed so build() can detect an unset build number, since a primitive would default to 0 and
     * hide the omission.
     */
    private Integer SDKBuild;
    @Override
    public SdkDetailModel.Builder setPlatform(String platform) {
      // Throws at the setter rather than in build(), so the stack trace points at the caller that
      // passed null.
      if (platform == null) {
        throw new NullPointerException("Null platform");
      }
      this.platform = platform;
      return this;
    }
    @Override
    public SdkDetailModel.Builder setSDKVersion(String SDKVersion) {
      if (SDKVersion == null) {
        throw new NullPointerException("Null SDKVersion");
      }
      this.SDKVersion = SDKVersion;
      return this;
    }
    @Override
    public SdkDetailModel.Builder setSDKBuild(int SDKBuild) {
      this.SDKBuild = SDKBuild;
      return this;
    }
    @Override
    public SdkDetailModel build() {
      // Names every missing property in order; a builder with nothing set throws "Missing required
      // properties: platform SDKVersion SDKBuild". SdkDetailModel.builder() presets platform, so
      // through it only the other two can be missing.
      String missing = "";
      if (this.platform == null) {
        missing += " platform";
      }
      if (this.SDKVersion == null) {
        missing += " SDKVersion";
      }
      if (this.SDKBuild == null) {
        missing += " SDKBuild";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SdkDetailModel(
          this.platform,
          this.SDKVersion,
          this.SDKBuild);
    }
  }

}
