/*
 * Wraps a function call used in a FROM clause, together with an optional alias and pivot, as an
 * immutable node. The constructor requires the function, and the nested Builder goes through the
 * constructor on build, so a builder never produces a TableFunction without one. newBuilder seeds
 * a builder from this node's fields and parse-tree node for copy-and-change edits. toString prints
 * the function text directly, with no surrounding parentheses, followed by the alias and the
 * pivot.
 */
package net.sf.jsqlparser.statement.select;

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
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * A function call used as a FROM item.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableFunction extends ASTNodeAccessImpl implements FromItem {

    /**
     * Required; the constructor rejects null.
     */
    protected final Function function;
    protected final Alias alias;
    /**
     * Optional PIVOT clause; null prints nothing.
     */
    protected final Pivot pivot;

    @JsonCreator
    public TableFunction(@JsonProperty("function") Function function, @JsonProperty("alias") Alias alias,
            @JsonProperty("pivot") Pivot pivot) {
        // Only the function is mandatory; the alias and the pivot stay null when absent.
        if (function == null) {
            throw new IllegalArgumentException("illegal TableFunction function can't be null");
        }
        this.function = function;
        this.alias = alias;
        this.pivot = pivot;
    }

    public Function getFunction() {
        return function;
    }

    @Override
    public Alias getAlias() {
        return alias;
    }

    public Pivot getPivot() {
        return pivot;
    }

    @Override
    public FromItem accept(FromItemVisitor visitor) {
        return visitor.visitFromItem(this);
    }

    @Override
    public TableFunction acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The alias is appended with no separator and the pivot after a single space; with both
        // null, the result is exactly the function's own string.
        return function + (alias != null ? alias.toString() : "") + (pivot != null ? " " + pivot : "");
    }

    @Override
    public boolean equals(Object o) {
        // that.canEqual(this) lets a subclass narrow equality without breaking symmetry. All three
        // fields are compared with Objects.equals, so a null alias or pivot matches only null.
        return this == o || o instanceof TableFunction that && that.canEqual(this)
                && Objects.equals(function, that.function) && Objects.equals(alias, that.alias)
                && Objects.equals(pivot, that.pivot);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals.
        return Objects.hash(function, alias, pivot);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof TableFunction;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(TableFunction source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Function function;
        private Alias alias;
        private Pivot pivot;

        private Builder() {
        }

        /**
         * A null source gives an empty builder, and its build throws because the function is
         * missing.
         */
        private Builder(TableFunction source) {
            if (source == null) {
                return;
            }
            this.function = source.function;
            this.alias = source.alias;
            this.pivot = source.pivot;
            // Carries the parse-tree node over so that the rebuilt node still points at it.
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT)
        public Builder withFunction(Function function) {
            this.function = function;
            return this;
        }

        public Builder withAlias(Alias alias) {
            this.alias = alias;
            return this;
        }

        public Builder withPivot(Pivot pivot) {
            this.pivot = pivot;
            return this;
        }

        @Override
        public TableFunction build() {
            // The constructor's validation runs before the node is attached.
            TableFunction result = new TableFunction(function, alias, pivot);
            result.setASTNode(node);
            return result;
        }
    }
}
