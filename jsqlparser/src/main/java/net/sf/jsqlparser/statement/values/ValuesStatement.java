/*
 * Represents a VALUES row of expressions that can stand as a whole statement or as the body of a
 * select, so it answers both statement visitors and select visitors. The constructor requires a
 * non-empty list and freezes it. toString prints "VALUES " followed by the expressions, and
 * equality and hashing depend on that list alone. The Builder can start empty or from an existing
 * statement, including its AST node, and builds through the same check.
 */
package net.sf.jsqlparser.statement.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import net.sf.jsqlparser.Buildable;
import net.sf.jsqlparser.JsqlBuilderMethod;
import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlValidationTypes;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.StatementVisitor;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * "VALUES (a, b, ...)", as a statement of its own or as a select body.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValuesStatement extends ASTNodeAccessImpl implements Statement, SelectBody {

    /**
     * Holds at least one expression, in the order given.
     */
    protected final ImmutableList<Expression> expressions;

    @JsonCreator
    public ValuesStatement(@JsonProperty("expressions") List<Expression> expressions) {
        // Null and empty input are both rejected with IllegalArgumentException before conversion.
        if (expressions == null || expressions.isEmpty()) {
            throw new IllegalArgumentException("illegal ValuesStatement needs at least one expression");
        }
        this.expressions = ImmutableUtil.toImmutable(expressions);
    }

    public ImmutableList<Expression> getExpressions() {
        return expressions;
    }

    @Override
    public Statement accept(StatementVisitor visitor) {
        // Dispatch used when this is a top-level statement.
        return visitor.visitStatement(this);
    }

    @Override
    public SelectBody accept(SelectVisitor visitor) {
        // Dispatch used when this serves as a select body, such as the body of a WithItem.
        return visitor.visitSelect(this);
    }

    @Override
    public ValuesStatement acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        return "VALUES " + PlainSelect.getStringList(expressions, true, true);
    }

    @Override
    public boolean equals(Object o) {
        // Uses canEqual on the other object so a subclass may decline equality; the AST node is
        // not compared.
        return this == o || o instanceof ValuesStatement that && that.canEqual(this)
                && Objects.equals(expressions, that.expressions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expressions);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof ValuesStatement;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(ValuesStatement source) {
        return new Builder(source);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<Expression> expressions;

        private Builder() {
        }

        private Builder(ValuesStatement source) {
            // A null source leaves the list unset, so build() throws until withExpressions
            // supplies a non-empty list.
            if (source == null) {
                return;
            }
            this.expressions = source.expressions;
            this.node = source.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.JSQL_OBJECT_LIST)
        public Builder withExpressions(List<Expression> expressions) {
            this.expressions = expressions;
            return this;
        }

        @Override
        public ValuesStatement build() {
            // Runs the non-empty check again, then attaches the copied AST node.
            ValuesStatement result = new ValuesStatement(expressions);
            result.setASTNode(node);
            return result;
        }
    }
}
