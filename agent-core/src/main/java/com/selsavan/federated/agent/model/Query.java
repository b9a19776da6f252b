/*
 * Carries one query request for a datasource, on top of the shared customer, config and user
 * fields of CommonRequestProperties. A query can arrive as SQL text with optional catalog, schema
 * and table, as an already parsed JSqlParser Select with its QueryTable list, or as both. Each
 * public constructor fills one of these combinations and leaves the rest null. The skipTranslation
 * flag is set only by the JSON creator or its setter. All fields are plain mutable properties with
 * no checks, so callers find out which form is present by testing for null.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.statement.select.Select;

/**
 * Unknown JSON fields are dropped instead of failing deserialization, so senders may add
 * properties this class does not declare.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Query extends CommonRequestProperties {

    private String datasourceId;
    private String query;
    private String catalog;
    private String schema;
    private String table;
    /**
     * Stays false for every constructor except the JSON creator.
     */
    private boolean skipTranslation = false;
    private Select select;  // pre-parsed query object
    private List<QueryTable> queryTables;

    /**
     * Leaves every field null and skipTranslation false, so all values must come from setters.
     */
    public Query() {
    }

    /**
     * Text form: select and queryTables stay null.
     */
    public Query(String customer, String configId, String configType, String userId, String datasourceId, String query,
                 String catalog, String schema, String table, Map<String, String> userProperties) {
        super(customer, configId, configType, userId, userProperties);
        this.datasourceId = datasourceId;
        this.query = query;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    /**
     * Parsed form: query, catalog, schema and table stay null.
     */
    public Query(String customer, String configId, String configType, String userId, String datasourceId,
                 Select select, List<QueryTable> queryTables, Map<String, String> userProperties) {
        super(customer, configId, configType, userId, userProperties);
        this.datasourceId = datasourceId;
        this.select = select;
        this.queryTables = queryTables;
    }

    /**
     * Sets both forms at once, and skipTranslation still stays false.
     */
    public Query(String customer, String configId, String configType, String userId, String datasourceId, String query,
                 String catalog, String schema, String table, Select select, List<QueryTable> queryTables,
                 Map<String, String> userProperties) {
        super(customer, configId, configType, userId, userProperties);
        this.datasourceId = datasourceId;
        this.query = query;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.select = select;
        this.queryTables = queryTables;
    }

    /**
     * datasourceId is not a creator parameter, so when the JSON holds it Jackson fills it
     * afterwards through setDatasourceId. Under Jackson's default settings a missing
     * skipTranslation becomes false for this primitive parameter.
     */
    @JsonCreator
    public Query(@JsonProperty("customer") String customer,
                 @JsonProperty("configId") String configId,
                 @JsonProperty("configType") String configType,
                 @JsonProperty("userId") String userId,
                 @JsonProperty("query") String query,
                 @JsonProperty("catalog") String catalog,
                 @JsonProperty("schema") String schema,
                 @JsonProperty("table") String table,
                 @JsonProperty("skipTranslation") boolean skipTranslation,
                 @JsonProperty("select") Select select,
                 @JsonProperty("queryTables") List<QueryTable> queryTables,
                 @JsonProperty("userProperties") Map<String, String> userProperties) {
        super(customer, configId, configType, userId, userProperties);
        this.query = query;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.skipTranslation = skipTranslation;
        this.select = select;
        this.queryTables = queryTables;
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

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public Select getSelect() {
        return select;
    }

    public void setSelect(Select select) {
        this.select = select;
    }

    public List<QueryTable> getQueryTables() {
        return queryTables;
    }

    public void setQueryTables(List<QueryTable> queryTables) {
        this.queryTables = queryTables;
    }

    public boolean isSkipTranslation() {
        return skipTranslation;
    }

    public void setSkipTranslation(boolean skipTranslation) {
        this.skipTranslation = skipTranslation;
    }
}
