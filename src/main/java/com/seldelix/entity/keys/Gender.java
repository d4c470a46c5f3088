/*
 * The stored values are lowercase, unlike name(). Reading them back therefore needs a match on
 * getValue, not valueOf.
 */
package com.seldelix.entity.keys;

/**
 * Gender of a user profile; the profile stores getValue().
 */
public enum Gender {

    MALE("male"),
    FEMALE("female"),
    OTHER("other");

    private final String value;

    Gender(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
