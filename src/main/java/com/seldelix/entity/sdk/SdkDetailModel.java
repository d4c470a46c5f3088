/*
 * Declares an immutable record of an SDK's platform, version and build number, built through a
 * builder that starts with the platform already filled in.
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SdkDetailModel {

    public static Builder builder() {
        // Presets platform to "android", so callers need set only SDKVersion and SDKBuild before
        // build(). Calling setPlatform again overwrites it.
        return new AutoValue_SdkDetailModel.Builder().setPlatform("android");
    }

    public abstract String getPlatform();

    public abstract String getSDKVersion();

    public abstract int getSDKBuild();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder setPlatform(String platform);

        public abstract Builder setSDKVersion(String SDKVersion);

        public abstract Builder setSDKBuild(int SDKBuild);

        public abstract SdkDetailModel build();
    }
}
