/*
 * Supplies SQL Server specifics to the generic JDBC repository: writing session context values,
 * escaping names for metadata lookups, and the identifier quote character.
 */
package com.selsavan.federated.agent.adapter.jdbc.sqlserver;

import com.selsavan.federated.agent.adapter.jdbc.JDBCDriverAdapterRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SqlServerRepository extends JDBCDriverAdapterRepository
{
    protected void setSessionContext(Connection connection, String key, String value) throws SQLException
    {
        // Key and value are bound as parameters rather than concatenated into the SQL;
        // revertSessionContext passes null as the value.
        String sql = "EXEC sp_set_session_context ?, ?";
        try(PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, key);
            ps.setString(2, value);

            ps.execute();
        }
    }

    @Override
    protected String handleSpecialCharacters(String name, String escapeString, MetadataContext context) {
        if (name == null) {
            return null;
        }

        String escapedName = name;

        // Schema lookups get a bracket-quoted identifier, for example a]b becomes [a]]b]; every
        // other context gets LIKE-pattern escaping.
        if(context == MetadataContext.GET_SCHEMAS) {
            // Replace ] with ]]
            escapedName = name.replaceAll("]", "]]");

            // Wrap in square brackets
            return "[" + escapedName + "]";
        } else {
            // Escape [ characters as [[]
            escapedName = escapedName.replaceAll("\\[", "[[]");

            // Wildcards are wrapped after [ has already been escaped, because the reverse order
            // would escape the new brackets again; for example, my_t%[x becomes my[_]t[%][[]x.
            char[] escapedCharacters = {'_', '%'};
            for (char escaped : escapedCharacters) {
                escapedName = escapedName.replaceAll(String.valueOf(escaped), "[" + escaped + "]");
            }

            return escapedName;
        }
    }

    @Override
    protected String getQuoteChar() {
        return "\"";
    }

}
