/*
 * Concrete ApplicationDetailModel holding the two version strings, with value-based equals and
 * hashCode. Its Builder accepts null for either field and never rejects a build, so both fields
 * may be null, and every comparison and hash step handles that case.
 */
package com.seldelix.entity.sdk;

final class AutoValue_ApplicationDetailModel extends ApplicationDetailModel {

  private final String versionName;

  private final String versionCode;

  private AutoValue_ApplicationDetailModel(
      String versionName,
      String versionCode) {
    this.versionName = versionName;
    this.versionCode = versionCode;
  }

  @Override
  public String getVersionName() {
    return versionName;
  }

  @Override
  public String getVersionCode() {
    return versionCode;
  }

  @Override
  public String toString() {
    return "ApplicationDetailModel{"
        + "versionName=" + versionName + ", "
        + "versionCode=" + versionCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Matches any ApplicationDetailModel, not only this class, and reads the other side through
    // its getters. Another implementation with equal strings therefore counts as equal.
    if (o instanceof ApplicationDetailModel) {
      ApplicationDetailModel that = (ApplicationDetailModel) o;
      return ((this.versionName == null) ? (that.getVersionName() == null) : this.versionName.equals(that.getVersionName()))
           && ((this.versionCode == null) ? (that.getVersionCode() == null) : this.versionCode.equals(that.getVersionCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and then XORs in the next field's hash, with null counting
    // as 0. For example, with both fields null the result is 1 * 1000003 * 1000003, and that
    // product overflows int and wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (versionName == null) ? 0 : versionName.hashCode();
    h$ *= 1000003;
    h$ ^= (versionCode == null) ? 0 : versionCode.hashCode();
    return h$;
  }

  static final class Builder extends ApplicationDetailModel.Builder {
    private String versionName;
    private String versionCode;
    @Override
    public ApplicationDetailModel.Builder setVersionName(String versionName) {
      this.versionName = versionName;
      return this;
    }
    @Override
    public ApplicationDetailModel.Builder setVersionCode(String versionCode) {
      this.versionCode = versionCode;
      return this;
    }
    @Override
    public ApplicationDetailModel build() {
      return new AutoValue_ApplicationDetailModel(
          versionName,
          versionCode);
    }
  }

}
