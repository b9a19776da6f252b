/*
 * Builds one line of text from an optional prefix, an optional SQL error code and the messages of
 * a throwable and each of its causes. For example, prefix "Agent error", code 42, message "bad"
 * and a cause with message "syntax" give "Agent error, code 42: bad syntax", and with no prefix
 * the text starts "Code 42". The throwable must not be null, and a null cause message is appended
 * as the text null.
 */
package com.selsavan.federated.agent.exception;

public class ExceptionUtil {
  public static String getReadableErrorMessage(String messagePrefix, Throwable throwable) {
    StringBuilder builder = new StringBuilder();
    if (null != messagePrefix) {
      builder.append(messagePrefix);
    }

    if (throwable instanceof AgentRequestException) {
      AgentRequestException agentEx = (AgentRequestException) throwable;
      if (agentEx.getSqlErrorCode() != null) {
        if (null != messagePrefix) {
          builder.append(", code ");
        } else {
          builder.append("Code ");
        }
        builder.append(agentEx.getSqlErrorCode());
      }
    }

    builder.append(": ");

    boolean first = true;
    if (null != throwable.getMessage()) {
      builder.append(throwable.getMessage());
      first = false;
    }
    while ((throwable = throwable.getCause()) != null) {
      if (!first) {
        builder.append(" ");
      }
      builder.append(throwable.getMessage());
      first = false;
    }
    return builder.toString();
  }
}
