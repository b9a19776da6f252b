/*
 * Holds an optional start condition, a connect condition and a NOCYCLE flag, and toString
 * assembles them into one clause. Neither expression is checked, so either may be null. A null
 * start drops the START WITH part, and a null connect prints as "null". Equality and hashing use
 * all three fields. The Builder can start empty or from a copy of an existing node, including its
 * parser node.
 */
package net.sf.jsqlparser.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * Oracle [START WITH x] CONNECT BY [NOCYCLE] y, printed without a leading space.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OracleHierarchicalExpression extends ASTNodeAccessImpl implements Expression {

    /**
     * Null means the printed clause has no START WITH part.
     */
    protected final Expression startExpression;
    protected final Expression connectExpression;
    /**
     * When true, NOCYCLE is printed right after CONNECT BY.
     */
    protected final boolean noCycle;

    /**
     * Stores all three values as given, with no validation.
     */
    @JsonCreator
    protected OracleHierarchicalExpression(@JsonProperty(value = "startExpression") Expression startExpression,
                                           @JsonProperty(value = "connectExpression") Expression connectExpression,
                                           @JsonProperty(value = "noCycle") boolean noCycle) {
        this.startExpression = startExpression;
        this.connectExpression = connectExpression;
        this.noCycle = noCycle;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public OracleHierarchicalExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    public Expression getStartExpression() {
        return startExpression;
    }

    public Expression getConnectExpression() {
        return connectExpression;
    }

    public boolean isNoCycle() {
        return noCycle;
    }

    @Override
    public String toString() {
        // With start x, connect y and noCycle true, this yields "START WITH x CONNECT BY NOCYCLE
        // y"; with start null and noCycle false, it yields "CONNECT BY y".
        return (startExpression != null ? "START WITH " + startExpression + " " : "")
                + "CONNECT BY " + (noCycle ? "NOCYCLE " : "") + connectExpression;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof OracleHierarchicalExpression)) {
            return false;
        }
        OracleHierarchicalExpression that = (OracleHierarchicalExpression) o;
        // The flag is compared first as a cheap primitive test; the two expressions then use
        // null-tolerant equality.
        return that.canEqual(this) && noCycle == that.noCycle
                && Objects.equals(startExpression, that.startExpression)
                && Objects.equals(connectExpression, that.connectExpression);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(startExpression, connectExpression, noCycle);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof OracleHierarchicalExpression;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        // The no-argument constructor leaves every field at its default, just as builder(null)
        // would.
        return new Builder();
    }

    public static Builder builder(OracleHierarchicalExpression oracleHierarchicalExpression) {
        return new Builder(oracleHierarchicalExpression);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Expression startExpression;
        private Expression connectExpression;
        /**
         * Defaults to false, so NOCYCLE is omitted unless withNoCycle(true) is called.
         */
        private boolean noCycle;

        private Builder() {
        }

        private Builder(OracleHierarchicalExpression source) {
            if (source == null) {
                return;
            }
            this.startExpression = source.startExpression;
            this.connectExpression = source.connectExpression;
            this.noCycle = source.noCycle;
            this.node = source.node;
        }

        public Builder withStartExpression(Expression startExpression) {
            this.startExpression = startExpression;
            return this;
        }

        public Builder withConnectExpression(Expression connectExpression) {
            this.connectExpression = connectExpression;
            return this;
        }

        public Builder withNoCycle(boolean noCycle) {
            this.noCycle = noCycle;
            return this;
        }

        @Override
        public OracleHierarchicalExpression build() {
            // No checks run, so a builder with no connect expression still builds and prints
            // "CONNECT BY null".
            OracleHierarchicalExpression expression = new OracleHierarchicalExpression(startExpression,
                    connectExpression, noCycle);
            expression.setASTNode(node);
            return expression;
        }
    }
}
