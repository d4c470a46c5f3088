/*
 * Declares an immutable latitude/longitude pair held as boxed Double values. It is built through
 * builder(), which returns AutoValue_LocationModel.Builder with one chained setter per coordinate.
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LocationModel {

    public static Builder builder() {
        return new AutoValue_LocationModel.Builder();
    }

    public abstract Double getLatitude();

    public abstract Double getLongitude();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder setLatitude(Double latitude);

        public abstract Builder setLongitude(Double longitude);

        public abstract LocationModel build();

    }
}
