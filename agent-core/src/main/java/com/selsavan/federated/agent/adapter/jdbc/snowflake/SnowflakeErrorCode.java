package com.selsavan.federated.agent.adapter.jdbc.snowflake;

/**
 * The vendor codes of the connection errors that mean bad credentials or role settings: the first
 * two are raised by the Snowflake JDBC driver, the others by the Snowflake service at login.
 */
public enum SnowflakeErrorCode {
    INVALID_CONNECT_STRING(200059),
    INVALID_CONNECTION_URL(200029),
    ROLE_NOT_EXISTENT_OR_AUTHORIZED(390189),
    ROLE_NOT_GRANTED(390186);

    private final int messageCode;

    SnowflakeErrorCode(int messageCode) {
        this.messageCode = messageCode;
    }

    public int getMessageCode() {
        return messageCode;
    }
}
