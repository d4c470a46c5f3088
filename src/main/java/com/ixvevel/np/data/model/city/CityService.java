/*
 * Consumes the city service reply by skipping it whole, which leaves the reader after the value.
 * The url table and display name come only from setConfig.
 */
package com.ixvevel.np.data.model.city;

import android.util.JsonReader;

import com.ixvevel.np.data.model.JsonModel;
import com.ixvevel.np.data.model.config.UrlConfig;

import java.io.IOException;

/**
 * The city service reply for the user's chosen city: the feed's url table and the city's display
 * name are set before the reply is read; the reply's own fields are not used yet.
 */
public class CityService implements JsonModel {
    private UrlConfig urlConfig;
    private String cityDisplayName;

    public void setConfig(UrlConfig urlConfig, String cityDisplayName) {
        this.urlConfig = urlConfig;
        this.cityDisplayName = cityDisplayName;
    }

    @Override
    public CityService readFrom(JsonReader reader) throws IOException {
        // skipValue consumes the entire value, nested objects included, so a caller reading a
        // larger stream stays in step.
        reader.skipValue();
        return this;
    }
}
