/*
 * Lists the SQL dialects known to the agent, each paired with a display name that getName returns.
 */
package com.selsavan.federated.agent.model;

public enum SqlDialect {
    BIGQUERY("BigQuery"),
    DB2("DB2"),
    DOMOSQL("DomoSQL"),
    DRUID("Druid"),
    H2("H2"),
    HANA("Hana"),
    MYSQL("MySQL"),
    ORACLE("Oracle"),
    POSTGRES("Postgres"),
    PRESTO("Presto"),
    REDSHIFT("Redshift"),
    SNOWFLAKE("Snowflake"),
    SPARKSQL("SparkSQL"),
    SQLSERVER("SQLServer"),
    TERADATA("Teradata"),
    VERTICA("Vertica"),
    WATSON("Watson");

    /**
     * Differs from name(), which returns the constant itself, for example SQLSERVER versus
     * SQLServer.
     */
    private final String name;

    private SqlDialect(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
