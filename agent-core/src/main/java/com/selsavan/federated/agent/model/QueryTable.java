/*
 * Maps a datasource id used in a query to the catalog, schema and table the adapter reads. Jackson
 * fills the four named fields, and every other JSON property goes through the any-setter into
 * additionalProperties and is written back through the any-getter. getFullyQualifiedTableName and
 * the package-level qualify build the dotted name. ColumnInfoRequest and TablePreviewRequest reuse
 * qualify for the same format.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table a query reads: the query names it by its datasource id, and the adapter reads it at
 * catalog.schema.table. Other JSON properties (for example billingProject) are kept in
 * additionalProperties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryTable {

    /**
     * On reading, both "dataSourceId" and "datasourceId" fill this field. On writing, the property
     * name is dataSourceId.
     */
    @JsonAlias("datasourceId")
    private String dataSourceId;
    private String catalog;
    private String schema;
    private String table;
    /**
     * A LinkedHashMap keeps the extra properties in the order they arrived, so they are written
     * back in that order. A repeated name keeps only its last value.
     */
    private Map<String, Object> additionalProperties = new LinkedHashMap<>();

    public QueryTable() {
    }

    public QueryTable(String dataSourceId, String catalog, String schema, String table) {
        this.dataSourceId = dataSourceId;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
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

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Jackson calls this for each JSON property that matches none of the named fields, so those
     * properties are kept rather than dropped by ignoreUnknown.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    @JsonIgnore
    public String getFullyQualifiedTableName() {
        return qualify(catalog, schema, table);
    }

    /**
     * [catalog.][schema.]table, empty parts left out.
     */
    static String qualify(String catalog, String schema, String table) {
        // Each prefix part is appended with its dot only when it is non-null and non-empty. For
        // example, (null, "public", "agent_items") gives public.agent_items, and ("", "", "t")
        // gives t. A null table is appended as the text null.
        StringBuilder builder = new StringBuilder();
        if (catalog != null && !catalog.isEmpty()) {
            builder.append(catalog).append(".");
        }
        if (schema != null && !schema.isEmpty()) {
            builder.append(schema).append(".");
        }
        return builder.append(table).toString();
    }
}
