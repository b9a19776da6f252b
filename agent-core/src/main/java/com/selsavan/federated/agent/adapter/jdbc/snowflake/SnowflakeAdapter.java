/*
 * Connects the agent to Snowflake through its JDBC driver and makes sure each session ends up with
 * a usable warehouse. connectDriver adds keep-alive, an application tag and known session
 * parameters to the connection properties, then connects through the superclass. ensureWarehouse
 * then lists warehouses on that connection. It rejects a requested warehouse that is not current,
 * or reconnects with the default or first warehouse when none is current. URL construction serves
 * a password provider and an OAuth provider family, building the host from an account name or a
 * cleaned user-supplied host, and selected driver error codes are mapped to authorization
 * failures.
 */
package com.selsavan.federated.agent.adapter.jdbc.snowflake;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapter;
import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverVersionValidator;
import com.selsavan.federated.agent.adapter.jdbc.JDBCUrlBuilder;
import com.selsavan.federated.agent.exception.AgentIllegalConnectionException;
import com.selsavan.federated.agent.exception.AgentNotConnectedException;
import com.selsavan.federated.agent.exception.AgentRequestException;
import com.selsavan.federated.agent.exception.RemoteServiceAuthorizationException;
import com.selsavan.federated.agent.translation.snowflake.SnowflakeTranslator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Properties;

import net.sf.jsqlparser.util.deparser.domo.engine.SessionParameter;
import net.sf.jsqlparser.util.deparser.domo.engine.snowflake.SnowflakeSessionParameters;

import org.apache.commons.lang3.StringUtils;

public class SnowflakeAdapter extends JDBCDriverAdapter<SnowflakeAdapterMetadata, SnowflakeAdapterRepository, SnowflakeTranslator>
{
    private static final String CONFIG_KEY_ACCOUNT = "account";
    private static final String CONFIG_KEY_WAREHOUSE = "warehouse";
    private static final String CONFIG_KEY_ROLE = "role";

    /**
     * A single validator is shared by every adapter instance and returned by
     * getDriverVersionValidator.
     */
    protected static JDBCDriverVersionValidator versionValidator = new JDBCDriverVersionValidator("Snowflake", 3, 13, 33);

    public SnowflakeAdapter()
    {
        super();
    }

    protected SnowflakeAdapter(SnowflakeAdapter template)
    {
        super(template);
    }

    /**
     * The requested warehouse is captured and trimmed before connecting, so ensureWarehouse can
     * compare it with the warehouse the server reports as current.
     */
    @Override
    public void connectDriver(String url, Properties info, Map<String, String> userProperties) throws AgentNotConnectedException
    {
        String warehouse = info.getProperty(CONFIG_KEY_WAREHOUSE);
        if (warehouse != null) {
            warehouse = warehouse.trim();
        }
        // Keep the connection active
        info.setProperty("CLIENT_SESSION_KEEP_ALIVE", "true");
        // Tell Snowflake that the connection is coming from Domo
        info.setProperty("application", "domo");

        // Add session parameters from SnowflakeSessionParameters
        for (SessionParameter param : SnowflakeSessionParameters.getKnownParameters()) {
            // Parameters whose value is null are skipped. Every other value is copied with all
            // single quotes stripped, so 'UTC' is stored as UTC.
            String value = param.getValue(null);
            if (value != null) {
                // Remove quotes from string properties, so that JDBC parses them correctly.
                info.setProperty(param.getName(), value.replace("'", ""));
            }
        }

        // The warehouse check needs a live connection, so it can only run after the superclass has
        // connected.
        super.connectDriver(url, info, userProperties);

        // Ensure a warehouse is selected, falling back to the default or first available one.
        ensureWarehouse(warehouse, url, info, userProperties);
    }

    /**
     * Reads SHOW WAREHOUSES once, noting the first row's name and the names flagged "Y" in
     * is_default and is_current, then decides. Example: rows A (no flags) and B (is_default Y),
     * nothing current and nothing requested, so B is put into info and the adapter reconnects.
     * With nothing requested and no rows at all, it disconnects and throws. A requested warehouse
     * never triggers a reconnect.
     */
    protected void ensureWarehouse(String warehouse, String url, Properties info, Map<String, String> userProperties) throws AgentNotConnectedException
    {
        String currentWarehouse = null;
        String defaultWarehouse = null;
        String firstWarehouse = null;

        // The connection is closed when this block ends. An SQLException while opening or closing
        // it is reported with the URL, while one from the query or from reading rows gets the
        // warehouse message.
        try (Connection connection = this.getConnection()){
            try(Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SHOW WAREHOUSES"))
            {
                while (rs.next()) {
                    String warehouseName = rs.getString("name");
                    if (firstWarehouse == null) {
                        firstWarehouse = warehouseName;
                    }
                    if ("Y".equals(rs.getString("is_default"))) {
                        defaultWarehouse = warehouseName;
                    }
                    if ("Y".equals(rs.getString("is_current"))) {
                        currentWarehouse = warehouseName;
                    }
                }
            } catch (SQLException e) {
                throw new AgentNotConnectedException("Error retrieving available warehouses", e);
            }
        } catch(SQLException e){
            throw new AgentNotConnectedException("Error opening connection to snowflake instance. URL: " + url, e);
        }

        if (StringUtils.isNotBlank(warehouse)) {
            // The comparison ignores case, so a requested "analytics" matches a current
            // "ANALYTICS". On a mismatch the adapter is disconnected before throwing, so it is not
            // left connected without the requested warehouse.
            if (!warehouse.equalsIgnoreCase(currentWarehouse)) {
                disconnectAdapter();
                throw new AgentNotConnectedException(
                        String.format("Warehouse '%s' does not exist or is not authorized. Please choose a different warehouse.", warehouse));
            }
        } else if (null == currentWarehouse) {
            String warehouseToUse;
            if (null != defaultWarehouse) {
                logger.debug(String.format("No Snowflake warehouse selected - connecting using default warehouse '%s'", defaultWarehouse));
                warehouseToUse = defaultWarehouse;
            } else {
                logger.warn(String.format("No Snowflake warehouse selected or defaulted - connecting using first warehouse '%s'", firstWarehouse));
                warehouseToUse = firstWarehouse;
            }

            if (null == warehouseToUse) {
                disconnectAdapter();
                throw new AgentNotConnectedException("No Snowflake warehouse is available. Please choose a warehouse.");
            }

            // The chosen name is stored under the same "warehouse" key that connectDriver read,
            // and the adapter then disconnects and connects again through the superclass.
            info.put("warehouse", warehouseToUse);
            disconnectAdapter();
            super.connectDriver(url, info, userProperties);
        }
    }

    /**
     * The password provider must match exactly, while the OAuth provider matches by prefix, so any
     * type beginning with "snowflake-federated-oauth" takes the OAuth path. A null type skips both
     * checks and goes to the superclass.
     */
    @Override
    protected String constructJDBCURL(String dataProviderType, Map<String, String> configurations) throws AgentRequestException
    {
        if (SnowflakeAdapterMetadata.SNOWFLAKE_FEDERATED_PROVIDER.getProviderType().equals(dataProviderType)) {
            return constructSnowflakeFederatedURL(configurations, false);
        } else if (dataProviderType != null && dataProviderType.startsWith(SnowflakeAdapterMetadata.SNOWFLAKE_FEDERATED_OAUTH_PROVIDER.getProviderType())) {
            return constructSnowflakeFederatedURL(configurations, true);
        }
        return super.constructJDBCURL(dataProviderType, configurations);
    }

    private String constructSnowflakeFederatedURL(Map<String, String> configurations, boolean oauth) throws AgentIllegalConnectionException
    {
        // The role is read before any key is removed, so the blank check below uses the original
        // value.
        String role = configurations.get(CONFIG_KEY_ROLE);
        if (oauth) {
            configurations.put("authenticator", "oauth");
            // Moves the value from "access_token" to "token"; when there is no access token,
            // "token" is put with the null that remove returned.
            configurations.put("token", configurations.remove("access_token"));
            if (StringUtils.isNotBlank(role)) {
                // role-any is a placeholder, not a valid JDBC role value. Drop the role if we see it.
                if (role.trim().equals("role-any")) {
                    configurations.remove(CONFIG_KEY_ROLE);
                }
            }
        }
        // Drop a blank role rather than pass it in the JDBC URL
        if (StringUtils.isBlank(role)) {
            configurations.remove(CONFIG_KEY_ROLE);
        }

        return new JDBCUrlBuilder("jdbc:snowflake://")
        {
            @Override
            protected void appendHost(Map<String, String> configurations, StringBuilder url) throws AgentIllegalConnectionException
            {
                // Removing account, host and port means later builder steps no longer see them in
                // the map. With an account, the host is the trimmed account plus
                // ".snowflakecomputing.com" and no port is added. Otherwise the cleaned host gets
                // a port: 443 when the value is blank or not a number, so "abc" gives ":443",
                // while " 8443 " gives ":8443".
                String account = configurations.remove(CONFIG_KEY_ACCOUNT);

                String host;
                if (StringUtils.isNotBlank(account)) {
                    // If we have an account, build the host name from the account.
                    host = sanitizeValue(account.trim()) + ".snowflakecomputing.com";
                } else {
                    // No account. Build the hostname from the host provided by the user.
                    host = cleanDomain(sanitizeValue(configurations.remove("host")));

                    int port;
                    try {
                        String portValue = configurations.remove("port");
                        port = StringUtils.isBlank(portValue) ? 443 : Integer.parseInt(portValue.trim());
                    } catch (NumberFormatException e) {
                        port = 443;
                    }
                    host = host + ":" + port;
                }

                url.append(host);
            }

            @Override
            protected void appendPort(Map<String, String> configurations, StringBuilder url)
            {
                // The port, if any, is appended together with the host.
            }
        }.withDefaultPort(443)
                .databaseOptional()
                .build(configurations);
    }

    @Override
    public SnowflakeTranslator getNewSqlTranslator()
    {
        return new SnowflakeTranslator();
    }

    @Override
    protected SnowflakeAdapterMetadata getNewAdapterMetadata()
    {
        return new SnowflakeAdapterMetadata(driver);
    }

    @Override
    protected SnowflakeAdapterRepository getNewAdapterRepository()
    {
        return new SnowflakeAdapterRepository();
    }

    @Override
    protected JDBCDriverVersionValidator getDriverVersionValidator()
    {
        return versionValidator;
    }

    @Override
    public SnowflakeAdapter clone()
    {
        return new SnowflakeAdapter(this);
    }


    /**
     * Uses get rather than remove, so unlike the URL builder it leaves the map intact. The account
     * path trims without sanitizing, and the host path only runs cleanDomain.
     */
    @Override
    protected String extractHostnameFromConfig(Map<String, String> configurations)
    {
        // If the user specified an account, then calculate the proper host.
        String account = configurations.get(CONFIG_KEY_ACCOUNT);
        if (StringUtils.isNotBlank(account)) {
            return account.trim() + ".snowflakecomputing.com";
        }

        // No account found. Use the host the user provided, if any.
        return cleanDomain(configurations.get("host"));
    }

    @Override
    protected Integer extractPortFromConfig(Map<String, String> configurations)
    {
        // A missing port yields null, and a non-numeric value throws NumberFormatException,
        // whereas the URL path falls back to 443.
        String portString = configurations.get("port");
        if(null != portString) {
            return Integer.valueOf(portString);
        }
        return null;
    }

    /**
     * The "tls" key is therefore left in the map, and constructSnowflakeFederatedURL never calls
     * this method.
     */
    @Override
    protected void handleTSLConfig(Map<String, String> configurations)
    {
        // TLS config is not applied for Snowflake
    }


    /**
     * Four driver error codes, covering a bad connect string or URL and a missing, unauthorized or
     * ungranted role, become RemoteServiceAuthorizationException; every other code is decoded by
     * the superclass.
     */
    @Override
    protected AgentNotConnectedException decodeConnectionException(SQLException ex)
    {
        int errorCode = ex.getErrorCode();
        if (errorCode == SnowflakeErrorCode.INVALID_CONNECT_STRING.getMessageCode() ||
                errorCode == SnowflakeErrorCode.INVALID_CONNECTION_URL.getMessageCode() ||
                errorCode == SnowflakeErrorCode.ROLE_NOT_EXISTENT_OR_AUTHORIZED.getMessageCode() ||
                errorCode == SnowflakeErrorCode.ROLE_NOT_GRANTED.getMessageCode()) {
            return new RemoteServiceAuthorizationException(ex);
        }

        return super.decodeConnectionException(ex);
    }

    protected String cleanDomain(String uncleanedDomain)
    {
        if (null == uncleanedDomain) {
            return null;
        }
        String domain = uncleanedDomain;

        if(domain.contains("/")) {
            domain = uncleanedDomain.toLowerCase();
            if (domain.startsWith("http://") || domain.startsWith("https://")) {
                domain = domain.replace("http://", "");
                domain = domain.replace("https://", "");
            }

            int index = domain.indexOf("/");
            if (-1 != index) {
                domain = domain.substring(0, index);
            }
        }
        return domain;
    }
}
