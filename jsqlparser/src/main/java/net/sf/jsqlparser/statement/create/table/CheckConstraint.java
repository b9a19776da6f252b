/*
 * Models a table CHECK constraint as an immutable name, owning table and condition expression, of
 * which only the expression is required. The builder gathers the parts, can be seeded from an
 * existing constraint together with its parse node, and rebuilds through the checking constructor.
 * toString prints the optional CONSTRAINT name prefix and the parenthesized expression, while
 * equals and hashCode also take the table into account.
 */
package net.sf.jsqlparser.statement.create.table;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.schema.Table;

/**
 * "[CONSTRAINT name] CHECK (expression)"; the table names the owner and is not printed.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckConstraint extends ASTNodeAccessImpl implements JsqlObject {

    /**
     * Optional; null leaves out the whole CONSTRAINT prefix.
     */
    protected final String name;
    /**
     * Optional and never printed, yet part of equals and hashCode, so two constraints with the
     * same text but different tables are unequal.
     */
    protected final Table table;
    protected final Expression expression;

    /**
     * Reached by Jackson and Builder.build; only a null expression is refused, so name and table
     * may both be null.
     */
    @JsonCreator
    public CheckConstraint(@JsonProperty("name") String name,
                           @JsonProperty("table") Table table,
                           @JsonProperty("expression") Expression expression) {
        if (expression == null) {
            throw new IllegalArgumentException("illegal CheckConstraint expression can't be null");
        }
        this.name = name;
        this.table = table;
        this.expression = expression;
    }

    public String getName() {
        return name;
    }

    public Table getTable() {
        return table;
    }

    public Expression getExpression() {
        return expression;
    }

    @Override
    public CheckConstraint acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // With name chk_pos and an expression printing as x > 0 this yields "CONSTRAINT chk_pos
        // CHECK (x > 0)", and with a null name just "CHECK (x > 0)"; the expression text comes
        // from its own toString.
        return (name == null ? "" : "CONSTRAINT " + name + " ") + "CHECK (" + expression + ")";
    }

    @Override
    public boolean equals(Object o) {
        // The parse node is not compared; canEqual is asked of the other object so equality stays
        // symmetric when a subclass overrides it.
        return this == o || o instanceof CheckConstraint that && that.canEqual(this)
                && Objects.equals(name, that.name) && Objects.equals(table, that.table)
                && Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, table, expression);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof CheckConstraint;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(CheckConstraint source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private String name;
        private Table table;
        private Expression expression;

        private Builder() {
        }

        /**
         * Copies all three parts and the parse node; a null source leaves every field null, and
         * building from that fails on the missing expression.
         */
        private Builder(CheckConstraint source) {
            if (source == null) {
                return;
            }
            this.name = source.name;
            this.table = source.table;
            this.expression = source.expression;
            this.node = source.node;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withTable(Table table) {
            this.table = table;
            return this;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.EXPRESSION)
        public Builder withExpression(Expression expression) {
            this.expression = expression;
            return this;
        }

        @Override
        public CheckConstraint build() {
            // The node is set after the constructor's check, so a builder without an expression
            // throws before any node is attached.
            CheckConstraint result = new CheckConstraint(name, table, expression);
            result.setASTNode(node);
            return result;
        }
    }
}
