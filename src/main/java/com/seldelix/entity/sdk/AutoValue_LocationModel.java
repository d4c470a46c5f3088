/*
 * Concrete LocationModel carrying latitude and longitude as boxed Doubles. Both are required:
 * setters reject null, and build() throws naming whichever was never set. Because of that, equals
 * and hashCode use the values directly.
 */
package com.seldelix.entity.sdk;

final class AutoValue_LocationModel extends LocationModel {

  private final Double latitude;

  private final Double longitude;

  private AutoValue_LocationModel(
      Double latitude,
      Double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  @Override
  public Double getLatitude() {
    return latitude;
  }

  @Override
  public Double getLongitude() {
    return longitude;
  }

  @Override
  public String toString() {
    return "LocationModel{"
        + "latitude=" + latitude + ", "
        + "longitude=" + longitude
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LocationModel) {
      LocationModel that = (LocationModel) o;
      // Double.equals compares bit patterns, so 0.0 and -0.0 differ here and NaN equals NaN,
      // unlike == on primitive doubles.
      return (this.latitude.equals(that.getLatitude()))
           && (this.longitude.equals(that.getLongitude()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Double.hashCode folds the 64-bit pattern into an int, and each coordinate is mixed in by
    // multiplying by 1000003 and then XORing.
    h$ ^= latitude.hashCode();
    h$ *= 1000003;
    h$ ^= longitude.hashCode();
    return h$;
  }

  /**
   * Both fields stay null until their setter is called, and build() treats null as missing.
   */
  static final class Builder extends LocationModel.Builder {
    private Double latitude;
    private Double longitude;
    @Override
    public LocationModel.Builder setLatitude(Double latitude) {
      if (latitude == null) {
        throw new NullPointerException("Null latitude");
      }
      this.latitude = latitude;
      return this;
    }
    @Override
    public LocationModel.Builder setLongitude(Double longitude) {
      if (longitude == null) {
        throw new NullPointerException("Null longitude");
      }
      this.longitude = longitude;
      return this;
    }
    @Override
    public LocationModel build() {
      // For example, with only latitude set the exception message is "Missing required properties:
      // longitude".
      String missing = "";
      if (latitude == null) {
        missing += " latitude";
      }
      if (longitude == null) {
        missing += " longitude";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_LocationModel(
          this.latitude,
          this.longitude);
    }
  }

}
