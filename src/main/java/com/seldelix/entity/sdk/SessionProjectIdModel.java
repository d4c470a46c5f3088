/*
 * Declares an immutable pair of session and project IDs. builder() returns
 * AutoValue_SessionProjectIdModel.Builder, which rejects null IDs and requires both before
 * build().
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SessionProjectIdModel {

    public static Builder builder() {
        return new AutoValue_SessionProjectIdModel.Builder();
    }

    public abstract String getSessionID();

    public abstract String getProjectID();

    @AutoValue.Builder
    public static abstract class Builder {
        public abstract Builder setSessionID(String sessionID);

        public abstract Builder setProjectID(String projectID);

        public abstract SessionProjectIdModel build();
    }
}
