/*
 * A checked exception for encryption failures, with the four usual Exception constructors; callers
 * must catch or declare it.
 */
package com.selsavan.federated.agent.exception;

public class EncryptionException extends Exception {
  public EncryptionException() {
  }

  public EncryptionException(String message) {
    super(message);
  }

  public EncryptionException(String message, Throwable cause) {
    super(message, cause);
  }

  public EncryptionException(Throwable cause) {
    super(cause);
  }
}
