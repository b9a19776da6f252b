package com.selsavan.federated.agent.exception;

import java.sql.SQLException;

/**
 * A SQLException that is thrown when the agent read limit is exceeded.
 */
public class ReadLimitExceededException extends SQLException {
  public ReadLimitExceededException(String message, SQLException cause) {
    // Copies the cause's SQL state and vendor code; a null cause throws NullPointerException.
    super(message, cause.getSQLState(), cause.getErrorCode(), cause);
  }
}
