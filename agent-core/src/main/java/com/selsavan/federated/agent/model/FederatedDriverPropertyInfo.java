/*
 * A plain holder with setters and getters for one driver property, mirroring the five fields of
 * java.sql.DriverPropertyInfo: its name, description, current value, whether it is required, and
 * its allowed values.
 */
package com.selsavan.federated.agent.model;

import java.util.List;

/**
 * A JDBC driver property, as java.sql.DriverPropertyInfo describes it.
 */
public class FederatedDriverPropertyInfo {

    private String name;
    private String description;
    private String value;
    /**
     * False unless set to true.
     */
    private boolean required;
    /**
     * Null unless set. It holds the allowed values when the property takes one of a fixed set, as
     * DriverPropertyInfo.choices does.
     */
    private List<String> choices;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public List<String> getChoices() {
        return choices;
    }

    public void setChoices(List<String> choices) {
        this.choices = choices;
    }
}
