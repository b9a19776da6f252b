/*
 * Models "EXPLAIN select", an AST node that wraps a required Select. It is built through a
 * constructor that rejects null, and that constructor serves direct calls, Jackson, and the
 * Builder alike. Dispatch to the statement visitor and to both JsqlVisitor kinds passes only this
 * node. Visiting the wrapped Select is left to the visitor, through getStatement(). Equality and
 * hashing use only the Select.
 */
package net.sf.jsqlparser.statement;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.select.Select;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ExplainStatement extends ASTNodeAccessImpl implements Statement {

    /**
     * This field is typed as Select, so only queries can be explained. It is never null once
     * constructed.
     */
    protected final Select statement;

    @JsonCreator
    public ExplainStatement(@JsonProperty("statement") Select statement) {
        // This check also guards JSON input without "statement", and any Builder whose withSelect
        // was not called.
        if (statement == null) {
            throw new IllegalArgumentException("illegal ExplainStatement statement can't be null");
        }
        this.statement = statement;
    }

    public Select getStatement() {
        return statement;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        return visitor.visitStatement(this);
    }

    @Override
    public ExplainStatement acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The output is the Select's own text after the keyword. For example, a select printing
        // "SELECT 1" gives "EXPLAIN SELECT 1".
        return "EXPLAIN " + statement;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ExplainStatement that && that.canEqual(this)
                && Objects.equals(statement, that.statement);
    }

    @Override
    public int hashCode() {
        return Objects.hash(statement);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ExplainStatement;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ExplainStatement source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Select statement;

        private Builder() {
        }

        private Builder(ExplainStatement source) {
            // A null source yields an empty builder, and build() will throw unless withSelect is
            // called.
            if (source == null) {
                return;
            }
            this.statement = source.statement;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withSelect(Select statement) {
            this.statement = statement;
            return this;
        }

        @Override
        public ExplainStatement build() {
            // A null select makes the constructor throw here.
            ExplainStatement result = new ExplainStatement(statement);
            result.setASTNode(node);
            return result;
        }
    }
}
