/*
 * Holds two query options, whether columns and whether rows are marked non-empty, as a mutable
 * bean that Jackson fills through its no-arg constructor and setters. Both flags default to false.
 * Equality, hashing and the text form use only these two values.
 */
package com.selsavan.datashared.mdx.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * NON_NULL never drops these primitive booleans, so both are always written; ignoreUnknown lets
 * JSON with extra fields still load.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MdxContext {
    private boolean nonEmptyColumns = false;
    private boolean nonEmptyRows = false;

    public MdxContext() {
    }

    public MdxContext(boolean nonEmptyColumns, boolean nonEmptyRows) {
        this.nonEmptyColumns = nonEmptyColumns;
        this.nonEmptyRows = nonEmptyRows;
    }

    public boolean isNonEmptyColumns() {
        return nonEmptyColumns;
    }

    public void setNonEmptyColumns(boolean nonEmptyColumns) {
        this.nonEmptyColumns = nonEmptyColumns;
    }

    public boolean isNonEmptyRows() {
        return nonEmptyRows;
    }

    public void setNonEmptyRows(boolean nonEmptyRows) {
        this.nonEmptyRows = nonEmptyRows;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals a plain MdxContext.
        if (o == null || getClass() != o.getClass()) return false;
        MdxContext that = (MdxContext) o;
        return isNonEmptyColumns() == that.isNonEmptyColumns() && isNonEmptyRows() == that.isNonEmptyRows();
    }

    @Override
    public int hashCode() {
        return Objects.hash(isNonEmptyColumns(), isNonEmptyRows());
    }

    @Override
    public String toString() {
        // Example: new MdxContext(true, false) prints MdxContext[nonEmptyColumns=true,
        // nonEmptyRows=false].
        return new StringJoiner(", ", MdxContext.class.getSimpleName() + "[", "]")
                .add("nonEmptyColumns=" + nonEmptyColumns)
                .add("nonEmptyRows=" + nonEmptyRows)
                .toString();
    }
}
