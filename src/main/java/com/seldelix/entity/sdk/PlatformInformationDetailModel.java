/*
 * Bundles what is gathered about the running platform into one immutable value: a notifications
 * flag, a primary email ID, and the SDK, application, device and device-settings sub-models. Each
 * sub-model is a value object built on its own and passed in whole. Building this one therefore
 * means building those four first, then calling builder() with one setter per getter.
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class PlatformInformationDetailModel {

    public static Builder builder() {
        return new AutoValue_PlatformInformationDetailModel.Builder();
    }

    public abstract Boolean getNotificationsEnabled();

    public abstract String getPrimaryEmailID();

    public abstract SdkDetailModel getSdkDetailModel();

    public abstract ApplicationDetailModel getApplicationDetailModel();

    public abstract DeviceDetailModel getDeviceDetailModel();

    public abstract DeviceSettingDetailModel getDeviceSettingDetailModel();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder setNotificationsEnabled(Boolean notificationsEnabled);

        public abstract Builder setPrimaryEmailID(String primaryEmailID);

        public abstract Builder setSdkDetailModel(SdkDetailModel sdkDetailModel);

        public abstract Builder setApplicationDetailModel(ApplicationDetailModel applicationDetailModel);

        public abstract Builder setDeviceDetailModel(DeviceDetailModel deviceDetailModel);

        public abstract PlatformInformationDetailModel build();

        /**
         * An ordinary chained setter like the others; its place after build() in the Builder has
         * no effect.
         */
        public abstract Builder setDeviceSettingDetailModel(DeviceSettingDetailModel deviceSettingDetailModel);
    }
}
