/*
 * Holds the reply to a request: an id, the responding server's address and an integer status. It
 * carries either a result of any type or error details, along with the SQL dialect and translated
 * query tied to an error. It is a plain mutable bean that Jackson reads and writes through its
 * getters and setters, and unknown JSON fields are ignored.
 */
package com.selsavan.federated.agent.model;

import com.selsavan.bedrock.i18n.annotation.LocalizationIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@LocalizationIgnore
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseWrapper {
    private String id;
    private String toe;
    private String originatingServerAddress;
    /**
     * This is a primitive, so it reads 0 until set.
     */
    private int status;
    private String error;
    private String errorJson;
    private String errorSqlDialect;
    private String errorTranslatedQuery;
    /**
     * Typed as Object, so its serialized form depends on the runtime value stored here.
     */
    private Object result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToe() {
        return toe;
    }

    public void setToe(String toe) {
        this.toe = toe;
    }

    public String getOriginatingServerAddress() {
        return originatingServerAddress;
    }

    public void setOriginatingServerAddress(String originatingServerAddress) {
        this.originatingServerAddress = originatingServerAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorJson() {
        return errorJson;
    }

    public void setErrorJson(String errorJson) {
        this.errorJson = errorJson;
    }

    public String getErrorSqlDialect() {
        return errorSqlDialect;
    }

    public void setErrorSqlDialect(String errorSqlDialect) {
        this.errorSqlDialect = errorSqlDialect;
    }

    public String getErrorTranslatedQuery() {
        return errorTranslatedQuery;
    }

    public void setErrorTranslatedQuery(String errorTranslatedQuery) {
        this.errorTranslatedQuery = errorTranslatedQuery;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    /**
     * Prints errorTranslatedQuery under the label errorTranslatedSql and leaves out errorJson, so
     * searches through logged output must use that label.
     */
    @Override
    public String toString() {
        return "ResponseWrapper{" +
            "id='" + id + '\'' +
            ", toe='" + toe + '\'' +
            ", originatingServerAddress='" + originatingServerAddress + '\'' +
            ", status=" + status +
            ", result=" + result +
            ", error='" + error + '\'' +
            ", errorSqlDialect='" + errorSqlDialect + '\'' +
            ", errorTranslatedSql='" + errorTranslatedQuery + '\'' +
            '}';
    }
}
