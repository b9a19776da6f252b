/*
 * The answer to a query or table preview, filled through setters and written as JSON.
 * @JsonPropertyOrder makes Jackson write the five properties in the listed order, with rows last.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * The same properties, in the same order, as the streamed results.
 */
@JsonPropertyOrder({"postProcessed", "columnMetadata", "statement", "sqlDialect", "rows"})
public class QueryResult {

    // The service test expects true for queries sent through executePossiblyUntranslatedQuery.
    private boolean postProcessed;
    private List<ColumnMetadata> columnMetadata;
    private String statement;
    private String sqlDialect;
    // One inner array per row, with one element per column in columnMetadata order. For example,
    // ids 1 and 2 with the alias cost are written as [[1,10],[2,20]] under columns id,cost.
    private Object[][] rows;

    public boolean isPostProcessed() {
        return postProcessed;
    }

    public void setPostProcessed(boolean postProcessed) {
        this.postProcessed = postProcessed;
    }

    public List<ColumnMetadata> getColumnMetadata() {
        return columnMetadata;
    }

    public void setColumnMetadata(List<ColumnMetadata> columnMetadata) {
        this.columnMetadata = columnMetadata;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getSqlDialect() {
        return sqlDialect;
    }

    public void setSqlDialect(String sqlDialect) {
        this.sqlDialect = sqlDialect;
    }

    public Object[][] getRows() {
        return rows;
    }

    public void setRows(Object[][] rows) {
        this.rows = rows;
    }
}
