package com.selsavan.federated.agent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Written by Gson (from the fields) in streamed results and by Jackson elsewhere, so the fields
 * and the properties carry the same names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnMetadata {

    private String name;
    private DomoColumnType type;

    public ColumnMetadata() {
    }

    public ColumnMetadata(String name, DomoColumnType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DomoColumnType getType() {
        return type;
    }

    public void setType(DomoColumnType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return name;
    }
}
