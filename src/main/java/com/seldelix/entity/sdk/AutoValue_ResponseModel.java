/*
 * Carries the outcome of an operation as an immutable success flag, an optional payload of type T
 * and an optional Exception. The nested Builder keeps the flag as a boxed Boolean so build() can
 * tell "never set" from false. build() rejects a missing flag and otherwise hands all three values
 * to the private constructor. equals, hashCode and toString all use the same three fields.
 */
package com.seldelix.entity.sdk;

final class AutoValue_ResponseModel<T> extends ResponseModel<T> {

  private final boolean success;

  private final T data;

  private final Exception exception;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // The instanceof check ignores T, so responses with different type arguments compare equal
    // when the flag, data and exception match. Data and exception are compared null-safely, and
    // exceptions use their own equals.
    if (o instanceof ResponseModel) {
      ResponseModel<?> that = (ResponseModel<?>) o;
      return (this.success == that.isSuccess())
           && ((this.data == null) ? (that.getData() == null) : this.data.equals(that.getData()))
           && ((this.exception == null) ? (that.getException() == null) : this.exception.equals(that.getException()));
    }
    return false;
  }

  @Override
  public T getData() {
    return data;
  }

  @Override
  public Exception getException() {
    return exception;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the flag adds a
    // fixed, distinct value either way.
    h ^= success ? 1231 : 1237;
    h *= 1000003;
    h ^= (data == null) ? 0 : this.data.hashCode();
    h *= 1000003;
    h ^= (exception == null) ? 0 : this.exception.hashCode();
    return h;
  }

  @Override
  public boolean isSuccess() {
    return success;
  }

  @Override
  public String toString() {
    return "ResponseModel{"
         + "success=" + success + ", "
         + "data=" + data + ", "
         + "exception=" + exception
        + "}";
  }

  private AutoValue_ResponseModel(
      boolean success,
      T data,
      Exception exception) {
    this.success = success;
    this.data = data;
    this.exception = exception;
  }

  static final class Builder<T> extends ResponseModel.Builder<T> {
    /**
     * Boxed so that null means setSuccess was never called.
     */
    private Boolean success;
    private T data;
    private Exception exception;
    @Override
    public ResponseModel.Builder<T> setSuccess(boolean success) {
      this.success = success;
      return this;
    }
    @Override
    public ResponseModel.Builder<T> setData(T data) {
      this.data = data;
      return this;
    }
    @Override
    public ResponseModel.Builder<T> setException(Exception exception) {
      this.exception = exception;
      return this;
    }
    @Override
    public ResponseModel<T> build() {
      // Only success is required; data and exception may stay null. Calling build() without
      // setSuccess throws IllegalStateException with the message "Missing required properties:
      // success".
      String missing = "";
      if (this.success == null) {
        missing += " success";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ResponseModel<T>(
          this.success,
          this.data,
          this.exception);
    }
  }

}
