/*
 * Holds one aggregate of a PIVOT clause: a required Function and an optional alias, fixed at
 * construction. Jackson and the Builder both reach the same constructor, which rejects a missing
 * function. toString prints the function followed by the alias text. Equality and hashing use only
 * those two fields, not the parse node.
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
import net.sf.jsqlparser.JsqlObject;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * An aggregate of a PIVOT clause, "SUM(x) [AS alias]".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionItem extends ASTNodeAccessImpl implements JsqlObject {

    protected final Function function;
    protected final Alias alias;

    @JsonCreator
    public FunctionItem(@JsonProperty("function") Function function, @JsonProperty("alias") Alias alias) {
        // Checking here lets toString and equals use the function without null checks; a null
        // alias is allowed and then prints nothing.
        if (function == null) {
            throw new IllegalArgumentException("illegal FunctionItem function can't be null");
        }
        this.function = function;
        this.alias = alias;
    }

    public Function getFunction() {
        return function;
    }

    public Alias getAlias() {
        return alias;
    }

    @Override
    public FunctionItem acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // String concatenation calls the function's toString, and the alias text follows directly
        // with no separator added here.
        return function + (alias != null ? alias.toString() : "");
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets two null aliases match, and canEqual on the other object allows a
        // subclass to refuse the match.
        return this == o || o instanceof FunctionItem that && that.canEqual(this)
                && Objects.equals(function, that.function) && Objects.equals(alias, that.alias);
    }

    @Override
    public int hashCode() {
        return Objects.hash(function, alias);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof FunctionItem;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(FunctionItem source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Function function;
        private Alias alias;

        private Builder() {
        }

        /**
         * Copies function, alias and parse node, so newBuilder followed by build gives an equal
         * item tied to the same node; a null source leaves all fields unset.
         */
        private Builder(FunctionItem source) {
            if (source == null) {
                return;
            }
            this.function = source.function;
            this.alias = source.alias;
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

        @Override
        public FunctionItem build() {
            // A builder whose function was never set fails here with IllegalArgumentException from
            // the constructor.
            FunctionItem result = new FunctionItem(function, alias);
            result.setASTNode(node);
            return result;
        }
    }
}
