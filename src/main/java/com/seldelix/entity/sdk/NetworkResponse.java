/*
 * Declares the immutable result of a network call: a success flag, a response string and a count.
 * The two createResponse factories wrap builder() so a result can be made in one call, and they
 * differ only in whether the response text is set.
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class NetworkResponse {

    public abstract boolean getSuccess();

    public abstract String getResponse();

    public abstract int getCount();

    /**
     * Sets only the flag and the count; setResponse is never called on this path.
     */
    public static NetworkResponse createResponse(boolean success, int count) {
        return NetworkResponse.builder().setSuccess(success).setCount(count).build();
    }

    /**
     * Same as the two-argument form but also stores the response text. The order of the setter
     * calls has no effect on the built value.
     */
    public static NetworkResponse createResponse(boolean success,String response, int count) {
        return NetworkResponse.builder().setSuccess(success).setCount(count).setResponse(response).build();
    }

    public static Builder builder() {
        return new AutoValue_NetworkResponse.Builder();
    }

    @AutoValue.Builder
    public static abstract class Builder {

        public abstract Builder setSuccess(boolean success);

        public abstract Builder setResponse(String response);

        public abstract Builder setCount(int count);

        public abstract NetworkResponse build();

    }

}
