/*
 * Holds an immutable server name, the first part of a four-part table name, stored and printed
 * exactly as given. It takes part in Database equality through equals, which compares the
 * lower-cased, quote-stripped name. Its builder copies it together with its AST node.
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
 * The server part of a four-part name (server.database.schema.table), printed as given.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Server extends ASTNodeAccessImpl implements JsqlObject {

    protected final String serverName;

    @JsonCreator
    public Server(@JsonProperty(value = "serverName") String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    @JsonIgnore
    public String getNormalizedName() {
        // Lower-cased, then passed through JsqlUtil.removeQuotes; a null name stays null.
        return serverName == null ? null : JsqlUtil.removeQuotes(serverName.toLowerCase());
    }

    @Override
    public Server acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Returns the raw name, so a Database with this server prints it verbatim before the dot.
        return serverName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Server)) {
            return false;
        }
        Server that = (Server) o;
        // Only the normalized name counts, so Srv and srv are equal and hash alike.
        return that.canEqual(this) && Objects.equals(getNormalizedName(), that.getNormalizedName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getNormalizedName());
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Server;
    }

    @Override
    public Server.Builder newBuilder() {
        return builder(this);
    }

    public static Server.Builder builder() {
        return new Server.Builder();
    }

    public static Server.Builder builder(Server server) {
        return new Server.Builder(server);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String serverName;

        private Builder() {
        }

        private Builder(Server server) {
            // A null source yields an empty builder.
            if (server == null) {
                return;
            }
            this.serverName = server.serverName;
            this.node = server.node;
        }

        public Builder withServerName(String serverName) {
            this.serverName = serverName;
            return this;
        }

        @Override
        public Server build() {
            // No check runs, so any name, null included, is accepted.
            Server server = new Server(serverName);
            server.setASTNode(node);
            return server;
        }
    }
}
