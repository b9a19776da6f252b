/*
 * Carries an already translated query for a datasource, together with the tables it reads, on top
 * of the shared request fields of CommonRequestProperties. Jackson builds it through the single
 * constructor. That constructor copies the incoming table list into the object's own list, so the
 * field is never null after construction. Later setters replace values without that guard.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslatedQueryRequest extends CommonRequestProperties {
    private String datasourceId;
    private String query;
    private boolean countAllRowsQuery = false;
    /**
     * Starts as an empty list, so a null or missing queryTables input gives an empty list rather
     * than null.
     */
    private List<QueryTable> queryTables = new ArrayList<>();

    @JsonCreator
    public TranslatedQueryRequest(@JsonProperty("customer") String customer,
                                  @JsonProperty("configId") String configId,
                                  @JsonProperty("configType") String configType,
                                  @JsonProperty("userId") String userId,
                                  @JsonProperty("datasourceId") String datasourceId,
                                  @JsonProperty("query") String query,
                                  @JsonProperty("countAllRowsQuery") boolean countAllRowsQuery,
                                  @JsonProperty("queryTables") List<QueryTable> queryTables,
                                  @JsonProperty("userProperties") Map<String, String> userProperties) {
        super(customer, configId, configType, userId, userProperties);
        this.datasourceId = datasourceId;
        this.query = query;
        this.countAllRowsQuery = countAllRowsQuery;
        // Copies the elements, so later changes to the caller's list do not reach this request. A
        // null input leaves the list empty.
        if (null != queryTables)
            this.queryTables.addAll(queryTables);
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(String datasourceId) {
        this.datasourceId = datasourceId;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public boolean isCountAllRowsQuery() {
        return countAllRowsQuery;
    }

    public void setCountAllRowsQuery(boolean countAllRowsQuery) {
        this.countAllRowsQuery = countAllRowsQuery;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this request.
     */
    public List<QueryTable> getQueryTables() {
        return queryTables;
    }

    /**
     * Stores the given reference as is, without copying, so passing null here makes getQueryTables
     * return null.
     */
    public void setQueryTables(List<QueryTable> queryTables) {
        this.queryTables = queryTables;
    }
}
