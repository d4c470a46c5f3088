/*
 * Declares an immutable holder for four UTM strings: source, medium, campaign and content.
 * builder() returns AutoValue_ReferrerDetailModel.Builder, which accepts null for any of them and
 * requires none before build().
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ReferrerDetailModel {

    public static Builder builder() {
        return new AutoValue_ReferrerDetailModel.Builder();
    }

    public abstract String getUtmSource();

    public abstract String getUtmMedium();

    public abstract String getUtmCampaign();

    public abstract String getUtmContent();

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder setUtmSource(String utmSource);

        public abstract Builder setUtmMedium(String utmMedium);

        public abstract Builder setUtmCampaign(String utmCampaign);

        public abstract Builder setUtmContent(String utmContent);

        public abstract ReferrerDetailModel build();
    }
}
