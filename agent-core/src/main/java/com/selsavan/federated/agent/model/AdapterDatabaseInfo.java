package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of the catalog, schema and table tree. displayName labels the kind of the children
 * ("Schemas", "Tables"). The children are kept by name, in insertion order, so values and
 * valuesMap are two views of the same nodes.
 */
public class AdapterDatabaseInfo {

    public enum Type {
        catalog,
        schema,
        table
    }

    private String name;
    private Type type;
    private String displayName;
    private final Map<String, AdapterDatabaseInfo> valuesMap = new LinkedHashMap<>();
    private boolean valuesLimitExceeded;

    public AdapterDatabaseInfo() {
    }

    public AdapterDatabaseInfo(String displayName, Type type, String name) {
        this.displayName = displayName;
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<AdapterDatabaseInfo> getValues() {
        return new ArrayList<>(valuesMap.values());
    }

    /**
     * Replaces the children; children of the same name are merged into the last of them.
     */
    public void setValues(List<AdapterDatabaseInfo> values) {
        valuesMap.clear();
        if (values != null) {
            for (AdapterDatabaseInfo value : values) {
                valuesMap.put(value.getName(), value);
            }
        }
    }

    /**
     * The live children by name.
     */
    @JsonIgnore
    public Map<String, AdapterDatabaseInfo> getValuesMap() {
        return valuesMap;
    }

    public boolean isValuesLimitExceeded() {
        return valuesLimitExceeded;
    }

    public void setValuesLimitExceeded(boolean valuesLimitExceeded) {
        this.valuesLimitExceeded = valuesLimitExceeded;
    }
}
