/*
 * Checked exception that carries a failure category and an optional response body alongside the
 * message. The two-argument constructor passes a null body to the three-argument one. The
 * Throwable constructor leaves both the category and the body null.
 */
package com.selsavan.federated.agent.http.exception;

public class RequestFailedException extends Exception {
  private FailureType failureType;
  private String failureBody;

  public enum FailureType {
    NETWORKING,
    CLIENT_ERROR,
    SERVER_ERROR,
    UNAUTHORIZED,
    NOT_FOUND,
    UNKNOWN,
    UPLOAD_ERROR,
    INDEXING_ERROR,
  }

  public RequestFailedException(String message, FailureType failureType) {
    this(message, failureType, null);
  }

  public RequestFailedException(String message, FailureType failureType, String failureBody) {
    // The body is appended after a newline. String concatenation turns a null body into the text
    // null, so the message then ends with a newline followed by null.
    super(message + "\n" + failureBody);

    this.failureType = failureType;
    this.failureBody = failureBody;
  }

  /**
   * Both fields stay null here, so getFailureType returns null for wrapped causes.
   */
  public RequestFailedException(Throwable e) {
    super(e);
  }

  public FailureType getFailureType() {
    return this.failureType;
  }

  public String getFailureBody() {
    return this.failureBody;
  }

  @Override
  public String toString() {
    return "RequestFailedException{"
        + "failureType="
        + failureType
        + ", failureBody='"
        + failureBody
        + '\''
        + '}';
  }
}
