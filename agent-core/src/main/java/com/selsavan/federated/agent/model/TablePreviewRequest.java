/*
 * A table preview request read from JSON by Jackson through the annotated constructor. The
 * constructor hands the common properties to the base class and keeps the datasource id, table
 * location, optional query, columns and paging values. getFullyQualifiedTableName joins catalog,
 * schema and table with QueryTable.qualify.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Without a query, the adapter selects the given columns of the table, limit rows from offset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TablePreviewRequest extends CommonRequestProperties {

    /**
     * Spelled datasourceId here, so the JSON must use that exact name. QueryTable, unlike this
     * class, also accepts the dataSourceId spelling.
     */
    private String datasourceId;
    private String catalog;
    private String schema;
    private String table;
    private String query;
    /**
     * Entries may carry only a name, as in the service test's [{"name":"id"}]; the type is then
     * null.
     */
    private List<ColumnMetadata> columns;
    /**
     * A primitive, so a JSON without limit gives 0 rather than null.
     */
    private int limit;
    /**
     * A boxed Integer, so an absent offset stays null and can be told apart from an explicit 0.
     * The service test sends limit 1 and offset 1 and gets back only the second row.
     */
    private Integer offset;

    @JsonCreator
    public TablePreviewRequest(@JsonProperty("customer") String customer,
                               @JsonProperty("configId") String configId,
                               @JsonProperty("configType") String configType,
                               @JsonProperty("userId") String userId,
                               @JsonProperty("datasourceId") String datasourceId,
                               @JsonProperty("catalog") String catalog,
                               @JsonProperty("schema") String schema,
                               @JsonProperty("table") String table,
                               @JsonProperty("query") String query,
                               @JsonProperty("columns") List<ColumnMetadata> columns,
                               @JsonProperty("limit") int limit,
                               @JsonProperty("offset") Integer offset,
                               @JsonProperty("userProperties") Map<String, String> userProperties) {
        super(customer, configId, configType, userId, userProperties);
        this.datasourceId = datasourceId;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.query = query;
        this.columns = columns;
        this.limit = limit;
        this.offset = offset;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getQuery() {
        return query;
    }

    public List<ColumnMetadata> getColumns() {
        return columns;
    }

    public int getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    /**
     * Ignored by Jackson so the derived name is not written as a property. For pg's fields (schema
     * public, table agent_items), it gives public.agent_items.
     */
    @JsonIgnore
    public String getFullyQualifiedTableName() {
        return QueryTable.qualify(catalog, schema, table);
    }
}
