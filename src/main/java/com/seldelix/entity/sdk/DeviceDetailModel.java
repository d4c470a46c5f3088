/*
 * Declares an immutable description of a device: manufacturer, model, OS version, OS API level and
 * an Android ID. Instances come from builder(), which returns the concrete
 * AutoValue_DeviceDetailModel.Builder, and each getter here matches one setter on that builder.
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class DeviceDetailModel {

    public static Builder builder() {
        return new AutoValue_DeviceDetailModel.Builder();
    }

    public abstract String getDeviceManufacturer();

    public abstract String getDeviceModel();

    public abstract String getOSVersion();

    /**
     * A primitive int, so a built instance always has a value here.
     */
    public abstract int getOSAPILevel();

    public abstract String getAndroidID();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder setDeviceManufacturer(String deviceManufacturer);

        public abstract Builder setDeviceModel(String deviceModel);

        public abstract Builder setOSVersion(String osVersion);

        public abstract Builder setOSAPILevel(int osApiLevel);

        public abstract Builder setAndroidID(String androidID);

        public abstract DeviceDetailModel build();
    }
}
