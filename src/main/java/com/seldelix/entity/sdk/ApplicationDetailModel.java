/*
 * Immutable value holding an app's version name and version code as strings. It is created through
 * the nested Builder, whose build() returns the AutoValue_ApplicationDetailModel implementation.
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ApplicationDetailModel {
    public abstract String getVersionName();

    public abstract String getVersionCode();

    public static Builder builder() {
        return new AutoValue_ApplicationDetailModel.Builder();
    }

    public abstract static class Builder {
        public abstract Builder setVersionName(String versionName);

        public abstract Builder setVersionCode(String versionCode);

        public abstract ApplicationDetailModel build();
    }
}
