package net.sf.jsqlparser.util.exception;

/**
 * Classes that implement ErrorMessageSanitizer ensure that no returned error messages may contain
 * unexpected and possibly harmful characters.
 *
 */
public interface ErrorMessageSanitizer {

  /**
   * Shared default that turns a null message into an empty string and returns any other message
   * unchanged.
   */
  ErrorMessageSanitizer NULL_SAFE = new NullSafeSanitizer();

  String sanitize(String message);

  class NullSafeSanitizer implements ErrorMessageSanitizer {

    @Override
    public String sanitize(String message) {
      return message != null ? message : "";
    }
  }

}
