/*
 * Carries a translated query for one table, with the columns the result is expected to have, on
 * top of the shared request fields of CommonRequestProperties. Jackson builds it through the
 * single constructor. That constructor copies the expected columns into the object's own list, so
 * that field is never null after construction. queryTable has no such guard and may be null.
 * Setters later replace values directly.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TranslatedTablePreviewRequest extends CommonRequestProperties {
    private String datasourceId;
    private String query;
    /**
     * Has no initializer, unlike TranslatedQueryRequest, but as a primitive it is false until set.
     */
    private boolean countAllRowsQuery;
    private QueryTable queryTable;
    /**
     * Starts empty, so a missing or null expectedColumns input gives an empty list.
     */
    private List<ColumnMetadata> expectedColumns = new ArrayList<>();

    @JsonCreator
    public TranslatedTablePreviewRequest(@JsonProperty("customer") String customer,
                                         @JsonProperty("configId") String configId,
                                         @JsonProperty("configType") String configType,
                                         @JsonProperty("userId") String userId,
                                         @JsonProperty("datasourceId") String datasourceId,
                                         @JsonProperty("query") String query,
                                         @JsonProperty("countAllRowsQuery") boolean countAllRowsQuery,
                                         @JsonProperty("queryTable") QueryTable queryTable,
                                         @JsonProperty("expectedColumns") List<ColumnMetadata> expectedColumns,
                                         @JsonProperty("userProperties") Map<String, String> userProperties) {
        super(customer, configId, configType, userId, userProperties);
        this.datasourceId = datasourceId;
        this.query = query;
        this.countAllRowsQuery = countAllRowsQuery;
        this.queryTable = queryTable;
        // Copies the elements instead of keeping the caller's list. A null input leaves the list
        // empty.
        if ( null != expectedColumns )
            this.expectedColumns.addAll(expectedColumns);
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

    public QueryTable getQueryTable() {
        return queryTable;
    }

    public void setQueryTable(QueryTable queryTable) {
        this.queryTable = queryTable;
    }

    /**
     * Returns the internal list, so changes made by the caller alter this request.
     */
    public List<ColumnMetadata> getExpectedColumns() {
        return expectedColumns;
    }

    /**
     * Stores the reference without copying, so passing null makes the getter return null.
     */
    public void setExpectedColumns(List<ColumnMetadata> expectedColumns) {
        this.expectedColumns = expectedColumns;
    }
}
