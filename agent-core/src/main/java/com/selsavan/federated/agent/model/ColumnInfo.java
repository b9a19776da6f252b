/*
 * Holds the column list answered for one table, each entry a name and a column type.
 */
package com.selsavan.federated.agent.model;

import java.util.List;

public class ColumnInfo {

    private List<ColumnMetadata> columns;

    public List<ColumnMetadata> getColumns() {
        return columns;
    }

    public void setColumns(List<ColumnMetadata> columns) {
        this.columns = columns;
    }
}
