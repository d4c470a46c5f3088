/*
 * Holds four optional UTM tracking strings as an immutable value. The nested Builder collects them
 * through chained setters, and build() passes whatever was set, nulls included, to the private
 * constructor. equals, hashCode and toString all cover the same four fields in the same order. As
 * a result, two instances holding the same values compare equal and hash alike.
 */
package com.seldelix.entity.sdk;

/**
 * Package-private and final, so callers reach it only through ReferrerDetailModel.builder() and
 * see it as the abstract type.
 */
final class AutoValue_ReferrerDetailModel extends ReferrerDetailModel {

  private final String utmSource;

  private final String utmMedium;

  private final String utmCampaign;

  private final String utmContent;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the getters of any ReferrerDetailModel, not just this class. Each field is
    // null-safe: two nulls match, but a null and a non-null do not.
    if (o instanceof ReferrerDetailModel) {
      ReferrerDetailModel that = (ReferrerDetailModel) o;
      return ((this.utmSource == null) ? (that.getUtmSource() == null) : this.utmSource.equals(that.getUtmSource()))
           && ((this.utmMedium == null) ? (that.getUtmMedium() == null) : this.utmMedium.equals(that.getUtmMedium()))
           && ((this.utmCampaign == null) ? (that.getUtmCampaign() == null) : this.utmCampaign.equals(that.getUtmCampaign()))
           && ((this.utmContent == null) ? (that.getUtmContent() == null) : this.utmContent.equals(that.getUtmContent()));
    }
    return false;
  }

  @Override
  public String getUtmCampaign() {
    return utmCampaign;
  }

  @Override
  public String getUtmContent() {
    return utmContent;
  }

  @Override
  public String getUtmMedium() {
    return utmMedium;
  }

  @Override
  public String getUtmSource() {
    return utmSource;
  }

  @Override
  public int hashCode() {
    // Each field is folded in by multiplying by 1000003 and XOR-ing its hash, with null
    // contributing 0. An instance with all four fields null hashes to 1000003^4 after int overflow
    // wraps, which keeps it consistent with equals treating nulls as equal.
    int h = 1;
    h *= 1000003;
    h ^= (utmSource == null) ? 0 : this.utmSource.hashCode();
    h *= 1000003;
    h ^= (utmMedium == null) ? 0 : this.utmMedium.hashCode();
    h *= 1000003;
    h ^= (utmCampaign == null) ? 0 : this.utmCampaign.hashCode();
    h *= 1000003;
    h ^= (utmContent == null) ? 0 : this.utmContent.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "ReferrerDetailModel{"
         + "utmSource=" + utmSource + ", "
         + "utmMedium=" + utmMedium + ", "
         + "utmCampaign=" + utmCampaign + ", "
         + "utmContent=" + utmContent
        + "}";
  }

  private AutoValue_ReferrerDetailModel(
      String utmSource,
      String utmMedium,
      String utmCampaign,
      String utmContent) {
    this.utmSource = utmSource;
    this.utmMedium = utmMedium;
    this.utmCampaign = utmCampaign;
    this.utmContent = utmContent;
  }

  /**
   * Does no validation: unset fields stay null, and build() may be called with nothing set, giving
   * an instance whose getters all return null. Every setter returns this builder so calls chain.
   */
  static final class Builder extends ReferrerDetailModel.Builder {
    private String utmSource;
    private String utmMedium;
    private String utmCampaign;
    private String utmContent;
    @Override
    public ReferrerDetailModel.Builder setUtmSource(String utmSource) {
      this.utmSource = utmSource;
      return this;
    }
    @Override
    public ReferrerDetailModel.Builder setUtmMedium(String utmMedium) {
      this.utmMedium = utmMedium;
      return this;
    }
    @Override
    public ReferrerDetailModel.Builder setUtmCampaign(String utmCampaign) {
      this.utmCampaign = utmCampaign;
      return this;
    }
    @Override
    public ReferrerDetailModel.Builder setUtmContent(String utmContent) {
      this.utmContent = utmContent;
      return this;
    }
    @Override
    public ReferrerDetailModel build() {
      return new AutoValue_ReferrerDetailModel(
          this.utmSource,
          this.utmMedium,
          this.utmCampaign,
          this.utmContent);
    }
  }

}
