/*
 * Concrete DeviceSettingDetailModel pairing a default locale string with a time zone string, both
 * required. Setters throw NullPointerException on null, and build() throws IllegalStateException
 * naming any field never set. A built instance therefore never holds a null, so equals and
 * hashCode call the fields' methods without null checks.
 */
package com.seldelix.entity.sdk;

final class AutoValue_DeviceSettingDetailModel extends DeviceSettingDetailModel {

  private final String deviceDefaultLocale;

  private final String timeZone;

  private AutoValue_DeviceSettingDetailModel(
      String deviceDefaultLocale,
      String timeZone) {
    this.deviceDefaultLocale = deviceDefaultLocale;
    this.timeZone = timeZone;
  }

  @Override
  public String getDeviceDefaultLocale() {
    return deviceDefaultLocale;
  }

  @Override
  public String getTimeZone() {
    return timeZone;
  }

  @Override
  public String toString() {
    return "DeviceSettingDetailModel{"
        + "deviceDefaultLocale=" + deviceDefaultLocale + ", "
        + "timeZone=" + timeZone
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any DeviceSettingDetailModel and compares through its getters, so equality is by
    // value across implementations.
    if (o instanceof DeviceSettingDetailModel) {
      DeviceSettingDetailModel that = (DeviceSettingDetailModel) o;
      return (this.deviceDefaultLocale.equals(that.getDeviceDefaultLocale()))
           && (this.timeZone.equals(that.getTimeZone()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines the two strings by multiplying by 1000003 and XORing in each hash in turn. It uses
    // the same fields equals compares, so equal instances hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= deviceDefaultLocale.hashCode();
    h$ *= 1000003;
    h$ ^= timeZone.hashCode();
    return h$;
  }

  static final class Builder extends DeviceSettingDetailModel.Builder {
    private String deviceDefaultLocale;
    private String timeZone;
    @Override
    public DeviceSettingDetailModel.Builder setDeviceDefaultLocale(String deviceDefaultLocale) {
      if (deviceDefaultLocale == null) {
        throw new NullPointerException("Null deviceDefaultLocale");
      }
      this.deviceDefaultLocale = deviceDefaultLocale;
      return this;
    }
    @Override
    public DeviceSettingDetailModel.Builder setTimeZone(String timeZone) {
      if (timeZone == null) {
        throw new NullPointerException("Null timeZone");
      }
      this.timeZone = timeZone;
      return this;
    }
    @Override
    public DeviceSettingDetailModel build() {
      // Collects unset fields, each with a leading space. With neither field set, the message
      // reads "Missing required properties: deviceDefaultLocale timeZone".
      String missing = "";
      if (deviceDefaultLocale == null) {
        missing += " deviceDefaultLocale";
      }
      if (timeZone == null) {
        missing += " timeZone";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_DeviceSettingDetailModel(
          this.deviceDefaultLocale,
          this.timeZone);
    }
  }

}
