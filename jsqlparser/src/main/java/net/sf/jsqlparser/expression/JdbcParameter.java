/*
 * Represents a JDBC bind placeholder, either a plain ? or a numbered ?N, with an optional Integer
 * index stored without any check. toString renders the placeholder from the index. Equality and
 * hashing use only the index, so any two unnumbered placeholders are equal. Builder copies an
 * instance's index and parser node, and build creates a fresh instance carrying that node.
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

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class JdbcParameter extends ASTNodeAccessImpl implements Expression {

    /**
     * Null means an anonymous ? placeholder. Any Integer, including zero or a negative number, is
     * accepted as is.
     */
    protected final Integer index;

    @JsonCreator
    protected JdbcParameter(@JsonProperty(value = "index") Integer index) {
        this.index = index;
    }

    public Integer getIndex() {
        return index;
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public JdbcParameter acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // An index of 3 renders as ?3, and a null index renders as ?.
        return index == null ? "?" : "?" + index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JdbcParameter)) {
            return false;
        }
        JdbcParameter that = (JdbcParameter) o;
        // Objects.equals treats two null indexes as equal, and canEqual lets a subclass decline
        // the comparison.
        return that.canEqual(this) && Objects.equals(index, that.index);
    }

    @Override
    public int hashCode() {
        return Objects.hash(index);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof JdbcParameter;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(JdbcParameter jdbcParameter) {
        return new Builder(jdbcParameter);
    }

    public static final class Builder extends Buildable {
        private SimpleNode node;
        private Integer index;

        private Builder(JdbcParameter jdbcParameter) {
            if (jdbcParameter == null) {
                return;
            }
            this.index = jdbcParameter.index;
            this.node = jdbcParameter.node;
        }

        public Builder withIndex(Integer index) {
            this.index = index;
            return this;
        }

        @Override
        public JdbcParameter build() {
            // An empty builder leaves the index null, which yields a plain ? placeholder.
            JdbcParameter jdbcParameter = new JdbcParameter(index);
            jdbcParameter.setASTNode(node);
            return jdbcParameter;
        }
    }
}
