/*
 * Request for one table's columns, read from JSON by Jackson through the annotated constructor.
 * The constructor hands the five common properties to the base class and keeps catalog, schema and
 * table. Unknown JSON properties are ignored.
 */
package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnInfoRequest extends CommonRequestProperties {

    private String catalog;
    private String schema;
    private String table;

    @JsonCreator
    public ColumnInfoRequest(@JsonProperty("customer") String customer,
                             @JsonProperty("configId") String configId,
                             @JsonProperty("configType") String configType,
                             @JsonProperty("userId") String userId,
                             @JsonProperty("catalog") String catalog,
                             @JsonProperty("schema") String schema,
                             @JsonProperty("table") String table,
                             @JsonProperty("userProperties") Map<String, String> userProperties) {
        super(customer, configId, configType, userId, userProperties);
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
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

    /**
     * Ignored by Jackson so the derived name is not written back as a property. With catalog
     * "test", no schema and table "agent_items", QueryTable.qualify drops the null part and gives
     * test.agent_items.
     */
    @JsonIgnore
    public String getFullyQualifiedTableName() {
        return QueryTable.qualify(catalog, schema, table);
    }
}
