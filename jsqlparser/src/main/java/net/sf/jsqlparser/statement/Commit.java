/*
 * Models the "COMMIT" statement, an AST node with no fields of its own. It dispatches itself to
 * the statement visitor and to both JsqlVisitor kinds by passing `this`. Any two Commit instances
 * that accept each other through canEqual are equal. The Builder only carries over the parser
 * node.
 */
package net.sf.jsqlparser.statement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Commit extends ASTNodeAccessImpl implements Statement {

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public Commit acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "COMMIT";
    }

    @Override
    public boolean equals(Object o) {
        // With no fields, equality reduces to the canEqual check, so the parser node does not make
        // two commits differ.
        return this == o || o instanceof Commit that && that.canEqual(this);
    }

    @Override
    public int hashCode() {
        // A per-class constant keeps hashCode consistent with equals, because all equal Commits
        // get the same hash.
        return Commit.class.hashCode();
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Commit;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Commit source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;

        private Builder() {
        }

        private Builder(Commit source) {
            // For a null source the node stays null, which matches the no-arg builder.
            if (source != null) {
                this.node = source.node;
            }
        }

        @Override
        public Commit build() {
            Commit result = new Commit();
            result.setASTNode(node);
            return result;
        }
    }
}
