/*
 * Declares an immutable record of two device settings, the time zone and the default locale, both
 * as strings. It is built through builder(), which returns
 * AutoValue_DeviceSettingDetailModel.Builder with one setter per getter.
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class DeviceSettingDetailModel {

    public static Builder builder() {
        return new AutoValue_DeviceSettingDetailModel.Builder();
    }

    public abstract String getTimeZone();

    public abstract String getDeviceDefaultLocale();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder setTimeZone(String timeZone);

        public abstract Builder setDeviceDefaultLocale(String deviceDefaultLocale);

        public abstract DeviceSettingDetailModel build();
    }
}
