/*
 * Describes the MySQL adapter: type key mysql, one mysql-federated provider, three accepted driver
 * classes, an example URL without a database part, and default port 3306.
 */
package com.selsavan.federated.agent.adapter.jdbc.mysql;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterMetadata;
import com.selsavan.federated.agent.model.FederatedProvider;
import com.google.common.collect.Lists;

import java.sql.Driver;
import java.util.Collections;
import java.util.List;

public class MySqlAdapterMetadata extends JDBCDriverAdapterMetadata {

    private static final String ADAPTER_TYPE = "mysql";
    private static final String ADAPTER_NAME = "MySQL";

    /**
     * MySqlAdapter matches requested provider types against this constant's mysql-federated type
     * to choose its URL construction.
     */
    public static final FederatedProvider MYSQL_FEDERATED_PROVIDER = new FederatedProvider("mysql-federated", "Username/Password");

    private List<FederatedProvider> providers = Collections.singletonList(MYSQL_FEDERATED_PROVIDER);
    /**
     * Lists the com.mysql.cj, com.mysql and MariaDB driver classes in a fixed order; the
     * unmodifiable wrapper stops callers of getDriverClassNames from changing it.
     */
    private List<String> driverClassNames = Collections.unmodifiableList(Lists.newArrayList(
				"com.mysql.cj.jdbc.Driver",
				"com.mysql.jdbc.Driver",
				"org.mariadb.jdbc.Driver"
    ));

    public MySqlAdapterMetadata(Driver driver) {
        super(driver);
    }

    @Override
    public String getAdapterType() {
        return ADAPTER_TYPE;
    }

    @Override
    public String getAdapterName() {
        return ADAPTER_NAME;
    }

    @Override
    public List<String> getDriverClassNames() {
        return driverClassNames;
    }

    @Override
    public List<FederatedProvider> getSupportedFederatedProviders() {
        return providers;
    }

    @Override
    protected String getDriverFamily() {
        return "MySQL";
    }

    @Override
    protected String getExampleUrl() {
        // Omits the database path, in line with the adapter building its URL with
        // databaseIgnored().
        return "jdbc:mysql://[host]:[port]";
    }

    @Override
    public String getAdapterClass() {
        return MySqlAdapter.class.getName();
    }

    @Override
    public int getDefaultPort() {
        return 3306;
    }

    @Override
    public boolean isWhitelistingSupported() {
        return true;
    }



}
