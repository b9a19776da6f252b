/*
 * Models a LIMIT clause with an optional row count, an optional offset, and a flag that picks one
 * of two offset syntaxes for printing. No field is checked, so any of them may be null. toString
 * turns a null count into ALL and leaves the offset out when it is null. The limit(long) factory
 * wraps a number as a LongValue and builds it through the Builder. The Builder copies or sets each
 * field plus the AST node before calling the constructor. equals and hashCode cover all three
 * fields, including the flag even when there is no offset.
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
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.parser.ASTNodeAccessImpl;
import net.sf.jsqlparser.parser.SimpleNode;

/**
 * LIMIT n, with an offset either as "LIMIT m, n" or, when usingOffsetKeyword, "LIMIT n OFFSET m".
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Limit extends ASTNodeAccessImpl implements JsqlObject {

    protected final Expression rowCount;
    protected final Expression offset;
    protected final boolean usingOffsetKeyword;

    @JsonCreator
    public Limit(@JsonProperty("rowCount") Expression rowCount,
                 @JsonProperty("offset") Expression offset,
                 @JsonProperty("usingOffsetKeyword") boolean usingOffsetKeyword) {
        this.rowCount = rowCount;
        this.offset = offset;
        this.usingOffsetKeyword = usingOffsetKeyword;
    }

    public Expression getRowCount() {
        return rowCount;
    }

    public Expression getOffset() {
        return offset;
    }

    public boolean isUsingOffsetKeyword() {
        return usingOffsetKeyword;
    }

    @Override
    public Limit acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * A missing row count prints as ALL.
     */
    @Override
    public String toString() {
        // Example: a null row count, offset 5 and usingOffsetKeyword true give "LIMIT ALL OFFSET
        // 5"; with the flag false they give "LIMIT 5, ALL".
        String count = rowCount == null ? "ALL" : rowCount.toString();
        // When offset is null the flag does not change the printed text, yet equals still compares
        // it, so two limits that print alike can be unequal.
        if (offset == null) {
            return "LIMIT " + count;
        }
        // The comma form prints the offset first: rowCount 10 and offset 20 give "LIMIT 20, 10",
        // while the keyword form gives "LIMIT 10 OFFSET 20".
        return usingOffsetKeyword ? "LIMIT " + count + " OFFSET " + offset : "LIMIT " + offset + ", " + count;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Limit that && that.canEqual(this)
                && usingOffsetKeyword == that.usingOffsetKeyword && Objects.equals(rowCount, that.rowCount)
                && Objects.equals(offset, that.offset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowCount, offset, usingOffsetKeyword);
    }

    @Override
    public boolean canEqual(Object o) {
        return o instanceof Limit;
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(Limit source) {
        return new Builder(source);
    }

    /**
     * A shortcut for a plain "LIMIT n": limit(10) prints "LIMIT 10" and has no offset.
     */
    public static Limit limit(long rowCount) {
        return builder().withRowCount(LongValue.longValue(rowCount)).build();
    }

    public static final class Builder extends Buildable {

        private SimpleNode node;
        private Expression rowCount;
        private Expression offset;
        private boolean usingOffsetKeyword;

        private Builder() {
        }

        /**
         * A null source leaves both expressions null and the flag false, which builds a Limit that
         * prints "LIMIT ALL".
         */
        private Builder(Limit source) {
            if (source == null) {
                return;
            }
            this.rowCount = source.rowCount;
            this.offset = source.offset;
            this.usingOffsetKeyword = source.usingOffsetKeyword;
            this.node = source.node;
        }

        @JsqlBuilderMethod(type = JsqlValidationTypes.EXPRESSION)
        public Builder withRowCount(Expression rowCount) {
            this.rowCount = rowCount;
            return this;
        }

        @JsqlBuilderMethod(type = JsqlValidationTypes.EXPRESSION)
        public Builder withOffset(Expression offset) {
            this.offset = offset;
            return this;
        }

        public Builder withUsingOffsetKeyword(boolean usingOffsetKeyword) {
            this.usingOffsetKeyword = usingOffsetKeyword;
            return this;
        }

        @Override
        public Limit build() {
            Limit result = new Limit(rowCount, offset, usingOffsetKeyword);
            result.setASTNode(node);
            return result;
        }
    }
}
