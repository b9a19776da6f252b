/*
 * Holds an immutable catalog name with an optional server, used as the leading part of a table
 * name. Unlike Column and Table it has no validation flags, and it stores the name exactly as
 * passed, whether from the builder, JSON or the constructor. Equality and hashing use the
 * lower-cased, quote-stripped name plus the server.
 */
package net.sf.jsqlparser.schema;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

/**
 * The catalog part of a table name. The name is not validated: catalogs arrive unquoted from
 * adapter metadata and settings (e.g. project ids with dashes) and the dialect deparsers quote them.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Database extends ASTNodeAccessImpl implements JsqlObject {

    protected final Server server;
    protected final String databaseName;

    @JsonCreator
    public Database(@JsonProperty(value = "server") Server server,
                    @JsonProperty(value = "databaseName") String databaseName) {
        this.server = server;
        this.databaseName = databaseName;
    }

    public Server getServer() {
        return server;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    @JsonIgnore
    public String getNormalizedName() {
        // Lower-cases, then applies JsqlUtil.removeQuotes; a null name stays null, so two nameless
        // databases compare equal on this part.
        return databaseName == null ? null : JsqlUtil.removeQuotes(databaseName.toLowerCase());
    }

    @Override
    public Database acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The server prints through its own toString, which is its raw name: server srv and name
        // db give srv.db.
        return server == null ? databaseName : server + "." + databaseName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Database)) {
            return false;
        }
        Database that = (Database) o;
        // Names are compared normalized, so db and DB are equal; servers are compared with
        // Server.equals, which normalizes too.
        return that.canEqual(this) && Objects.equals(getNormalizedName(), that.getNormalizedName())
                && Objects.equals(server, that.server);
    }

    @Override
    public int hashCode() {
        // Uses the same inputs as equals, keeping hashing consistent with it.
        return Objects.hash(getNormalizedName(), server);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Database;
    }

    @Override
    public Database.Builder newBuilder() {
        return builder(this);
    }

    public static Database.Builder builder() {
        return new Database.Builder();
    }

    public static Database.Builder builder(Database database) {
        return new Database.Builder(database);
    }

    public static Database database(String databaseName) {
        // Unlike Column.column and Table.table, the name is not passed through quoteName, and
        // build does no check, so the text is kept verbatim.
        return builder().withDatabaseName(databaseName).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Server server;
        private String databaseName;

        private Builder() {
        }

        private Builder(Database database) {
            if (database == null) {
                return;
            }
            this.server = database.server;
            this.databaseName = database.databaseName;
            // Copies the AST node along with the fields, so newBuilder().build() gives an equal
            // object tied to the same node.
            this.node = database.node;
        }

        public Builder withServer(Server server) {
            this.server = server;
            return this;
        }

        public Builder withDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        @Override
        public Database build() {
            // No validation happens here; any name, null included, is accepted.
            Database database = new Database(server, databaseName);
            database.setASTNode(node);
            return database;
        }
    }
}
