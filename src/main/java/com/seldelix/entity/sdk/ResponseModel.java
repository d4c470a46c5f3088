/*
 * Declares a generic immutable outcome made of a success flag, a payload of type T and an
 * Exception, built through builder() or the createResponse shortcut.
 */
package com.seldelix.entity.sdk;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ResponseModel<T> {

    public abstract boolean isSuccess();

    public abstract T getData();

    public abstract Exception getException();

    public static <T> Builder<T> builder() {
        return new AutoValue_ResponseModel.Builder<>();
    }

    public static <T> ResponseModel<T> createResponse(boolean success, T data, Exception exception) {
        // Sets all three properties, so the builder's required-success check always passes. Data
        // and exception may be null, as in createResponse(false, null, e) for a failure.
        return ResponseModel.<T>builder().setSuccess(success).setData(data).setException(exception).build();
    }

    @AutoValue.Builder
    public static abstract class Builder<T> {

        public abstract Builder<T> setSuccess(boolean success);

        public abstract Builder<T> setData(T data);

        public abstract Builder<T> setException(Exception exception);

        public abstract ResponseModel<T> build();

    }
}
