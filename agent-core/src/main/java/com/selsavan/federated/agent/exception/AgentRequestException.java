/*
 * Base checked exception for failed agent requests, carrying a status code plus an optional
 * translated query, SQL dialect, SQL error code and SQL state. Constructors without SQL error
 * fields derive them from an SQLException cause. The Jackson creator takes them as given, so a
 * copy built from JSON keeps the values it was sent.
 */
package com.selsavan.federated.agent.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.SQLException;

/**
 * Fields in incoming JSON that no creator parameter names are skipped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AgentRequestException
    extends Exception
{
  private int status;
  private String translatedQuery;
  private String sqlDialect;
  /**
   * Boxed so that null can mean no SQL error information.
   */
  private Integer sqlErrorCode;
  private String sqlErrorState;

  public AgentRequestException(int status, String translatedQuery, String sqlDialect)
  {
    super();
    this.status = status;
    this.translatedQuery = translatedQuery;
    this.sqlDialect = sqlDialect;
  }

  public AgentRequestException(int status, String message, String translatedQuery, String sqlDialect)
  {
    super(message);
    this.status = status;
    this.translatedQuery = translatedQuery;
    this.sqlDialect = sqlDialect;
  }

  public AgentRequestException(@JsonProperty("status") int status,
      @JsonProperty("message") String message,
      @JsonProperty("cause") Throwable cause,
      @JsonProperty("translatedQuery") String translatedQuery,
      @JsonProperty("sqlDialect") String sqlDialect)
  {
    this(status, message, cause, translatedQuery, sqlDialect, null, null);
    // Runs after delegation has stored null codes, so an SQLException cause overwrites them; any
    // other cause leaves them null.
    populateSQLExceptionData(cause);
  }

  @JsonCreator
  public AgentRequestException(@JsonProperty("status") int status,
      @JsonProperty("message") String message,
      @JsonProperty("cause") Throwable cause,
      @JsonProperty("translatedQuery") String translatedQuery,
      @JsonProperty("sqlDialect") String sqlDialect,
      @JsonProperty("sqlErrorCode") Integer sqlErrorCode,
      @JsonProperty("sqlErrorState") String sqlErrorState)
  {
    super(message, cause);
    this.status = status;
    this.translatedQuery = translatedQuery;
    this.sqlDialect = sqlDialect;
    this.sqlErrorCode = sqlErrorCode;
    this.sqlErrorState = sqlErrorState;
  }

  public AgentRequestException(int status, Throwable cause)
  {
    // Passes an empty message so getMessage is not the cause's toString, which the one-argument
    // Throwable constructor would give.
    super("", cause);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

  public String getTranslatedQuery()
  {
    return translatedQuery;
  }

  public String getSqlDialect() {
    return sqlDialect;
  }

  public Integer getSqlErrorCode() {
    return sqlErrorCode;
  }

  public String getSqlErrorState() {
    return sqlErrorState;
  }

  private void populateSQLExceptionData(Throwable cause) {
    // Only the direct cause is checked, not deeper links of the cause chain.
    if (cause instanceof SQLException) {
      this.sqlErrorCode = ((SQLException)cause).getErrorCode();
      this.sqlErrorState = ((SQLException)cause).getSQLState();
    }
  }
}
