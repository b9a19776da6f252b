package com.selsavan.federated.agent.adapter.jdbc;

import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * The connection pool settings shared by the JDBC adapters. No validation query is set here:
 * adapters add their own, and without one the pool validates through Connection.isValid.
 */
public class AdapterConnectionPoolProperties {

    /**
     * A new instance on every call, since adapters fill in their driver, URL and properties.
     */
    public PoolProperties getNewConnectionPool() {
        PoolProperties properties = new PoolProperties();
        properties.setInitialSize(1);
        properties.setMinIdle(0);
        properties.setMaxIdle(10);
        // The metadata walk borrows one connection per worker thread besides the caller's.
        properties.setMaxActive(20);
        properties.setMaxWait(30000);
        properties.setTestOnBorrow(true);
        properties.setValidationInterval(30000);
        return properties;
    }
}
