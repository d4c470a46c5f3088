/*
 * Pairs a session ID with a project ID as an immutable value. Both setters of the nested Builder
 * throw NullPointerException on null, and build() throws IllegalStateException naming any ID that
 * was never set, so both fields are always non-null. equals and hashCode call the fields' own
 * methods directly on that basis.
 */
package com.seldelix.entity.sdk;

final class AutoValue_SessionProjectIdModel extends SessionProjectIdModel {

  private final String sessionID;

  private final String projectID;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SessionProjectIdModel) {
      SessionProjectIdModel that = (SessionProjectIdModel) o;
      // Any SessionProjectIdModel with an equal session ID and an equal project ID matches. Each
      // ID is compared only with its counterpart, never swapped.
      return (this.sessionID.equals(that.getSessionID()))
           && (this.projectID.equals(that.getProjectID()));
    }
    return false;
  }

  @Override
  public String getProjectID() {
    return projectID;
  }

  @Override
  public String getSessionID() {
    return sessionID;
  }

  @Override
  public int hashCode() {
    // Field order matters: swapping the two ID values generally changes the hash, in line with
    // equals comparing each ID only to its counterpart.
    int h = 1;
    h *= 1000003;
    h ^= this.sessionID.hashCode();
    h *= 1000003;
    h ^= this.projectID.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "SessionProjectIdModel{"
         + "sessionID=" + sessionID + ", "
         + "projectID=" + projectID
        + "}";
  }

  private AutoValue_SessionProjectIdModel(
      String sessionID,
      String projectID) {
    this.sessionID = sessionID;
    this.projectID = projectID;
  }

  static final class Builder extends SessionProjectIdModel.Builder {
    private String sessionID;
    private String projectID;
    @Override
    public SessionProjectIdModel.Builder setSessionID(String sessionID) {
      if (sessionID == null) {
        throw new NullPointerException("Null sessionID");
      }
      this.sessionID = sessionID;
      return this;
    }
    @Override
    public SessionProjectIdModel.Builder setProjectID(String projectID) {
      if (projectID == null) {
        throw new NullPointerException("Null projectID");
      }
      this.projectID = projectID;
      return this;
    }
    @Override
    public SessionProjectIdModel build() {
      // With neither ID set, the message reads "Missing required properties: sessionID projectID".
      String missing = "";
      if (this.sessionID == null) {
        missing += " sessionID";
      }
      if (this.projectID == null) {
        missing += " projectID";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_SessionProjectIdModel(
          this.sessionID,
          this.projectID);
    }
  }

}
