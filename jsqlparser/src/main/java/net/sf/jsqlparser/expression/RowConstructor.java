/*
 * Represents a row value: an optional name followed directly by an expression list, printed with
 * no space between them. A non-null name must be accepted by JsqlUtil.parseName or the constructor
 * throws, while a null name skips the check and is left out when printing. Like the other nodes
 * here, it is immutable, and a change means building a copy through newBuilder(). Equality and
 * hashing use the name and the list.
 */
package net.sf.jsqlparser.expression;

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
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.util.JsqlUtil;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RowConstructor extends ASTNodeAccessImpl implements Expression {

    /**
     * May be null; when set, JsqlUtil.parseName has accepted it.
     */
    protected final String name;
    protected final ExpressionList exprList;

    @JsonCreator
    protected RowConstructor(
            @JsonProperty(value = "name") String name,
            @JsonProperty(value = "exprList") ExpressionList exprList) {
        // Only a non-null name is checked, and a null result from JsqlUtil.parseName counts as
        // rejection; the list is not checked at all.
        if (name != null && JsqlUtil.parseName(name) == null) {
            throw new IllegalArgumentException(String.format("illegal row constructor name \"%s\"", name));
        }
        this.name = name;
        this.exprList = exprList;
    }

    public String getName() {
        return name;
    }

    public ExpressionList getExprList() {
        return exprList;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public RowConstructor acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // The name is joined to the list text with no space, so the name ROW and a list printing
        // as (1, 2) give ROW(1, 2); with no name only the list text remains.
        return (name == null ? "" : name) + exprList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RowConstructor)) {
            return false;
        }
        RowConstructor that = (RowConstructor) o;
        // Uses canEqual on the other object for subclass symmetry and compares name and list
        // null-safely, so two unnamed rows with equal lists are equal.
        return that.canEqual(this)
                && Objects.equals(name, that.name)
                && Objects.equals(exprList, that.exprList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, exprList);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof RowConstructor;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(RowConstructor rowConstructor) {
        return new Builder(rowConstructor);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private String name;
        private ExpressionList exprList;

        private Builder(RowConstructor rowConstructor) {
            if (rowConstructor == null) {
                return;
            }
            this.name = rowConstructor.name;
            this.exprList = rowConstructor.exprList;
            // Copies the parse node as well, keeping a rebuilt copy linked to the same parse-tree
            // node.
            this.node = rowConstructor.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.ROW_CONSTRUCTOR_NAME)
        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withExprList(ExpressionList exprList) {
            this.exprList = exprList;
            return this;
        }

        @Override
        public RowConstructor build() {
            // The name is checked here, so an unacceptable name from withName only fails when
            // build() runs.
            RowConstructor rowConstructor = new RowConstructor(name, exprList);
            rowConstructor.setASTNode(node);
            return rowConstructor;
        }
    }
}
