/*
 * A plain tree answered for a connected database: catalogs hold schemas, and schemas hold tables.
 * It is filled through setters and read through getters, with two display-name strings beside the
 * tree. Every setter stores the list it is given as is, and a list that was never set is read back
 * as null, so code that walks the tree needs every level filled.
 */
package com.selsavan.federated.agent.model;

import java.util.List;

/**
 * The catalogs of a connected database, with their schemas and tables.
 */
public class DatabaseInfo {

    private List<Catalog> catalogs;
    private String catalogDisplayName;
    private String schemaDisplayName;

    public List<Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    public String getCatalogDisplayName() {
        return catalogDisplayName;
    }

    public void setCatalogDisplayName(String catalogDisplayName) {
        this.catalogDisplayName = catalogDisplayName;
    }

    public String getSchemaDisplayName() {
        return schemaDisplayName;
    }

    public void setSchemaDisplayName(String schemaDisplayName) {
        this.schemaDisplayName = schemaDisplayName;
    }

    /**
     * One catalog by name. Callers that stream over its schemas, as the service test does with
     * flatMap, fail on a catalog whose schemas were never set.
     */
    public static class Catalog {

        private String name;
        private List<Schema> schemas;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Schema> getSchemas() {
            return schemas;
        }

        public void setSchemas(List<Schema> schemas) {
            this.schemas = schemas;
        }
    }

    /**
     * One schema by name, holding the tables listed under it.
     */
    public static class Schema {

        private String name;
        private List<Table> tables;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Table> getTables() {
            return tables;
        }

        public void setTables(List<Table> tables) {
            this.tables = tables;
        }
    }

    /**
     * A leaf of the tree. The service test matches its name case-insensitively against
     * agent_items.
     */
    public static class Table {

        private String name;
        /**
         * The JDBC table type, for example TABLE or VIEW.
         */
        private String type;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
