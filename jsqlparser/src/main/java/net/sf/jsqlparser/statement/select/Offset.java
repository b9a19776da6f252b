/*
 * Models an OFFSET clause as a non-negative count, an optional JDBC parameter expression and an
 * optional ROW or ROWS keyword. The constructor is the one place where the count is range-checked
 * and the keyword normalised, and both Jackson and Builder.build() pass through it. toString
 * prints the parameter in place of the count when one is set, and appends the keyword after a
 * space. The offset(long) factory builds a bare count through the Builder.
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
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * OFFSET n [ROW|ROWS]; a JDBC parameter expression, when set, stands in for n.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Offset extends ASTNodeAccessImpl implements JsqlObject {

    protected final long offset;
    protected final Expression offsetJdbcParameter;
    protected final String offsetParam;

    @JsonCreator
    public Offset(@JsonProperty("offset") long offset,
                  @JsonProperty("offsetJdbcParameter") Expression offsetJdbcParameter,
                  @JsonProperty("offsetParam") String offsetParam) {
        // Zero is allowed and prints as "OFFSET 0". A negative count such as -1 is rejected here,
        // whether it comes from a direct call, a builder or JSON.
        if (offset < 0) {
            throw new IllegalArgumentException("illegal Offset " + offset);
        }
        // Null means no keyword. The check ignores case because the value is upper-cased first:
        // "rows" is stored as "ROWS", while "RECORDS" or an empty string throws.
        if (offsetParam != null) {
            offsetParam = offsetParam.toUpperCase();
            if (!offsetParam.equals("ROWS") && !offsetParam.equals("ROW")) {
                throw new IllegalArgumentException("illegal Offset row keyword " + offsetParam);
            }
        }
        this.offset = offset;
        this.offsetJdbcParameter = offsetJdbcParameter;
        this.offsetParam = offsetParam;
    }

    public long getOffset() {
        return offset;
    }

    public Expression getOffsetJdbcParameter() {
        return offsetJdbcParameter;
    }

    public String getOffsetParam() {
        return offsetParam;
    }

    @Override
    public Offset acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // When a parameter is set, the numeric count is still stored and compared in equals but
        // not printed. For example, count 0, a parameter printing as ? and keyword ROWS give
        // "OFFSET ? ROWS".
        return "OFFSET " + (offsetJdbcParameter != null ? offsetJdbcParameter.toString() : String.valueOf(offset))
                + (offsetParam != null ? " " + offsetParam : "");
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Offset that && that.canEqual(this) && offset == that.offset
                && Objects.equals(offsetJdbcParameter, that.offsetJdbcParameter)
                && Objects.equals(offsetParam, that.offsetParam);
    }

    @Override
    public int hashCode() {
        return Objects.hash(offset, offsetJdbcParameter, offsetParam);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Offset;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Offset source) {
        return new Builder(source);
    }

    /**
     * offset(5) gives "OFFSET 5" with no keyword and no parameter.
     */
    public static Offset offset(long offset) {
        return builder().withOffset(offset).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private long offset;
        private Expression offsetJdbcParameter;
        private String offsetParam;

        private Builder() {
        }

        /**
         * A null source leaves count 0 with no parameter or keyword, which builds a valid "OFFSET
         * 0".
         */
        private Builder(Offset source) {
            if (source == null) {
                return;
            }
            this.offset = source.offset;
            this.offsetJdbcParameter = source.offsetJdbcParameter;
            this.offsetParam = source.offsetParam;
            this.node = source.node;
        }

        @JsqlBuilderMethod(type = JsqlValidationTypes.LONG)
        public Builder withOffset(long offset) {
            this.offset = offset;
            return this;
        }

        public Builder withOffsetJdbcParameter(Expression offsetJdbcParameter) {
            this.offsetJdbcParameter = offsetJdbcParameter;
            return this;
        }

        /**
         * Any string is accepted here; the ROW or ROWS check happens only when build() calls the
         * constructor.
         */
        @JsqlBuilderMethod(type = JsqlValidationTypes.ROW_OR_ROWS)
        public Builder withOffsetParam(String offsetParam) {
            this.offsetParam = offsetParam;
            return this;
        }

        @Override
        public Offset build() {
            Offset result = new Offset(offset, offsetJdbcParameter, offsetParam);
            result.setASTNode(node);
            return result;
        }
    }
}
