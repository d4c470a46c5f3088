/*
 * getId defaults to null, so any caller keying models by id must allow for null.
 */
package com.library.basemodels;

import java.io.Serializable;

/**
 * Base of the settings and event models read from the server; they travel serialized. A model
 * with an id of its own overrides getId.
 */
public class BusinessObject implements Serializable {

    public String getId() {
        return null;
    }
}
