// Stand-in for Google Analytics' hit builders: builds the hit's parameter map, with its hit type.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String value) {
            hit.put("&cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class TimingBuilder {
        private final Map<String, String> hit = new HashMap<>();

        {
            hit.put("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            hit.put("&utc", category);
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            hit.put("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            hit.put("&utl", label);
            return this;
        }

        public TimingBuilder setValue(long value) {
            hit.put("&utt", Long.toString(value));
            return this;
        }

        public TimingBuilder setCustomDimension(int index, String value) {
            hit.put("&cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder {
        private final Map<String, String> hit = new HashMap<>();

        {
            hit.put("&t", "screenview");
        }

        /**
         * Stores the whole URL under &cc, while the real builder parses its utm parameters into
         * separate campaign fields.
         */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            hit.put("&cc", url);
            return this;
        }

        public ScreenViewBuilder setCustomDimension(int index, String value) {
            hit.put("&cd" + index, value);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
