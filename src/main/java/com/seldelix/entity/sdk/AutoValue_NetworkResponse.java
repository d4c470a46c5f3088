/*
 * Concrete NetworkResponse holding a success flag, an int count and an optional response string.
 * The builder stores the primitives boxed so build() can demand that success and count both be set
 * explicitly, while response may stay null. Equals and hashCode therefore null-check response
 * only.
 */
package com.seldelix.entity.sdk;

final class AutoValue_NetworkResponse extends NetworkResponse {

  private final boolean success;

  private final int count;

  private final String response;

  private AutoValue_NetworkResponse(
      boolean success,
      int count,
      String response) {
    this.success = success;
    this.count = count;
    this.response = response;
  }

  @Override
  public boolean getSuccess() {
    return success;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public String getResponse() {
    return response;
  }

  @Override
  public String toString() {
    return "NetworkResponse{"
        + "success=" + success + ", "
        + "count=" + count + ", "
        + "response=" + response
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof NetworkResponse) {
      NetworkResponse that = (NetworkResponse) o;
      return (this.success == that.getSuccess())
           && (this.count == that.getCount())
           && ((this.response == null) ? (that.getResponse() == null) : this.response.equals(that.getResponse()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // A boolean contributes 1231 for true and 1237 for false, the same values Boolean.hashCode
    // uses.
    h$ ^= success ? 1231 : 1237;
    h$ *= 1000003;
    // count is XORed in directly. For example, success true, count 0 and response null give
    // ((1000003 ^ 1231) * 1000003) * 1000003, with int overflow wrapping.
    h$ ^= count;
    h$ *= 1000003;
    h$ ^= (response == null) ? 0 : response.hashCode();
    return h$;
  }

  static final class Builder extends NetworkResponse.Builder {
    /**
     * Boxed so an unset flag is null rather than false. A response built with setSuccess(false)
     * still passes build().
     */
    private Boolean success;
    private Integer count;
    private String response;
    @Override
    public NetworkResponse.Builder setSuccess(boolean success) {
      this.success = success;
      return this;
    }
    @Override
    public NetworkResponse.Builder setCount(int count) {
      this.count = count;
      return this;
    }
    @Override
    public NetworkResponse.Builder setResponse(String response) {
      this.response = response;
      return this;
    }
    @Override
    public NetworkResponse build() {
      String missing = "";
      if (success == null) {
        missing += " success";
      }
      if (count == null) {
        missing += " count";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_NetworkResponse(
          this.success,
          this.count,
          this.response);
    }
  }

}
