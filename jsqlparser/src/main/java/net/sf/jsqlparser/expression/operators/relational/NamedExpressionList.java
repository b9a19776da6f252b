/*
 * Holds keyword-introduced function arguments as two parallel immutable lists, one of names and
 * one of expressions. The constructor checks that the lists are the same length and that every
 * name contains only letters, underscores and spaces; otherwise it throws. `toString` walks both
 * lists by index to render the parenthesized argument text. Equality and hashing use both lists.
 * The builder collects the two lists and validates them through the constructor when `build` is
 * called.
 */
package net.sf.jsqlparser.expression.operators.relational;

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
import net.sf.jsqlparser.util.ImmutableUtil;

/**
 * Function arguments introduced by keywords, e.g. the {@code (x FROM 2 FOR 3)} of SUBSTRING. Each
 * expression has a name; an empty name prints the expression alone.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class NamedExpressionList extends ASTNodeAccessImpl implements ItemsList {

    /**
     * Position i names the expression at position i; the constructor guarantees both lists have
     * the same size.
     */
    protected final ImmutableList<String> names;
    protected final ImmutableList<Expression> expressions;

    @JsonCreator
    public NamedExpressionList(@JsonProperty(value = "names") List<String> names,
                               @JsonProperty(value = "expressions") List<Expression> expressions) {
        this.names = ImmutableUtil.toImmutable(names);
        this.expressions = ImmutableUtil.toImmutable(expressions);
        // `toString` indexes `names` by expression position, so a mismatch is rejected here rather
        // than failing later. Example: two names for three expressions throws "2 names for 3
        // expressions".
        if (this.names.size() != this.expressions.size()) {
            throw new IllegalArgumentException("illegal named expression list: "
                    + this.names.size() + " names for " + this.expressions.size() + " expressions");
        }
        for (String name : this.names) {
            // The pattern allows only ASCII letters, underscores and spaces, so "FROM" and "FOR"
            // pass, while "FOR2" throws because of the digit.
            if (!name.matches("[A-Za-z_ ]*")) {
                throw new IllegalArgumentException(String.format("illegal named expression list name \"%s\"", name));
            }
        }
    }

    public ImmutableList<String> getNames() {
        return names;
    }

    public ImmutableList<Expression> getExpressions() {
        return expressions;
    }

    @Override
    public ItemsList accept(ItemsListVisitor itemsListVisitor) {
        return itemsListVisitor.visitItemsList(this);
    }

    @Override
    public NamedExpressionList acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Trace: names ["", "FROM", "FOR"] with expressions [x, 2, 3] gives "(x FROM 2 FOR 3)".
        // Items are separated by single spaces, and an empty name adds no keyword.
        StringBuilder b = new StringBuilder("(");
        for (int i = 0; i < expressions.size(); i++) {
            if (i > 0) {
                b.append(' ');
            }
            if (!names.get(i).isEmpty()) {
                b.append(names.get(i)).append(' ');
            }
            b.append(expressions.get(i));
        }
        return b.append(')').toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NamedExpressionList)) {
            return false;
        }
        NamedExpressionList that = (NamedExpressionList) o;
        // Both lists are compared in order, and `canEqual` is checked on the other object so that
        // subclasses can keep equality symmetric.
        return that.canEqual(this) && Objects.equals(names, that.names) && Objects.equals(expressions, that.expressions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(names, expressions);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof NamedExpressionList;
    }

    @Override
    public NamedExpressionList.Builder newBuilder() {
        return builder(this);
    }

    public static NamedExpressionList.Builder builder() {
        return new NamedExpressionList.Builder();
    }

    public static NamedExpressionList.Builder builder(NamedExpressionList namedExpressionList) {
        return new NamedExpressionList.Builder(namedExpressionList);
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private List<String> names;
        private List<Expression> expressions;

        private Builder() {
        }

        /**
         * With a null source, the names, expressions and AST node stay null until the `with`
         * methods set them.
         */
        private Builder(NamedExpressionList namedExpressionList) {
            if (namedExpressionList == null) {
                return;
            }
            // The source's lists are immutable, so sharing them with the builder is enough;
            // `build` passes them back through the checking constructor.
            this.names = namedExpressionList.names;
            this.expressions = namedExpressionList.expressions;
            this.node = namedExpressionList.node;
        }

        @JsqlBuilderMethod(required = true, type = JsqlValidationTypes.NAMED_EXP_LIST)
        public Builder withNames(List<String> names) {
            this.names = names;
            return this;
        }

        public Builder withExpressions(List<Expression> expressions) {
            this.expressions = expressions;
            return this;
        }

        @Override
        public NamedExpressionList build() {
            // The size and name-pattern checks run here, so an inconsistent builder throws
            // IllegalArgumentException at build time, not when the setters are called.
            NamedExpressionList namedExpressionList = new NamedExpressionList(names, expressions);
            namedExpressionList.setASTNode(node);
            return namedExpressionList;
        }
    }
}
