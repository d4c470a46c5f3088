/*
 * Contract for Serializable models that parse themselves from a streaming JsonReader; the two
 * title hooks do nothing unless a model overrides them.
 */
package com.ixvevel.np.data.model;

import android.util.JsonReader;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;

public interface JsonModel extends Serializable {

    default void finishTitle() {
    }

    JsonModel readFrom(JsonReader reader) throws IOException, ParseException, JSONException, EmptyDataSetException;

    default void prepareTitle() {
    }
}
