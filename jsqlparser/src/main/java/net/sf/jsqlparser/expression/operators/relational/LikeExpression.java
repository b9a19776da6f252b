/*
 * Represents a SQL pattern-match node for LIKE or ILIKE, with optional NOT, BINARY and a
 * one-character ESCAPE. The constructor checks the escape length and rejects ILIKE combined with
 * BINARY, unless the caller skips the checks or marks the input as already validated. The result
 * is kept in `validated`, which is serialized under "v". On deserialization, "v" is read back as
 * `preValidated`, so a node that was written after passing its checks is not checked again. The
 * builder copies every flag from a source node and rebuilds through the checking path. `toString`
 * adds the ESCAPE clause after the inherited operand text.
 */
package net.sf.jsqlparser.expression.operators.relational;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.sf.jsqlparser.JsqlMutableVisitor;
import net.sf.jsqlparser.JsqlVisitor;
import net.sf.jsqlparser.ValidatedJsqlObject;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitor;

/**
 * {@code a [NOT] LIKE [BINARY] b [ESCAPE 'c']} or {@code a [NOT] ILIKE b}. A plain LIKE follows the
 * platform's (MySQL) collation and is case-insensitive; BINARY makes it case-sensitive. The escape
 * is the bare character, printed quoted.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LikeExpression extends BinaryExpression implements ValidatedJsqlObject {

    /**
     * Set from the JSON "v" property or by callers that know the values were already checked; when
     * true, the constructor runs no checks.
     */
    protected final boolean preValidated;
    /**
     * True only when the checks ran and passed, or when `preValidated` was true; it is false when
     * `skipValidation` was requested without `preValidated`.
     */
    protected final boolean validated;
    protected final boolean not;
    protected final boolean caseInsensitive;
    protected final boolean binary;
    protected final String escape;

    /**
     * Deserialization never skips validation outright: checks run unless the incoming "v" is true.
     * Example: a builder-made node has `validated` true, so it is written with v = 1 and read back
     * with the checks bypassed.
     */
    @JsonCreator
    protected LikeExpression(@JsonProperty(value = "v") boolean preValidated,
            @JsonProperty(value = "leftExpression") Expression leftExpression,
            @JsonProperty(value = "rightExpression") Expression rightExpression,
            @JsonProperty(value = "not") boolean not,
            @JsonProperty(value = "caseInsensitive") boolean caseInsensitive,
            @JsonProperty(value = "binary") boolean binary,
            @JsonProperty(value = "escape") String escape) {
        this(false, preValidated, leftExpression, rightExpression, not, caseInsensitive, binary, escape);
    }

    protected LikeExpression(boolean skipValidation, boolean preValidated, Expression leftExpression,
            Expression rightExpression, boolean not, boolean caseInsensitive, boolean binary, String escape) {
        super(leftExpression, rightExpression);
        this.preValidated = preValidated;
        // Both bypass paths copy `preValidated`, so skip = true with preValidated = false gives an
        // unchecked node whose `validated` is false.
        if (skipValidation || preValidated) {
            this.validated = preValidated;
        }
        else {
            // A null escape means there is no ESCAPE clause. Any non-null escape must be exactly
            // one character, so a two-character string such as "ab" throws.
            if (escape != null && escape.length() != 1) {
                throw new IllegalArgumentException(String.format("illegal like expression escape \"%s\"", escape));
            }
            // ILIKE and LIKE BINARY exclude each other; with both flags set, the keyword text
            // would read "ILIKE BINARY".
            if (caseInsensitive && binary) {
                throw new IllegalArgumentException("illegal like expression: ILIKE can't be BINARY");
            }
            this.validated = true;
        }
        this.not = not;
        this.caseInsensitive = caseInsensitive;
        this.binary = binary;
        this.escape = escape;
    }

    @Override
    @JsonIgnore
    public boolean isPreValidated() {
        return preValidated;
    }

    /**
     * The flag is written as a number under "v", which is the name the JSON creator reads into
     * `preValidated`.
     */
    @JsonProperty(value = "v")
    @JsonFormat(shape = JsonFormat.Shape.NUMBER)
    @Override
    public boolean isValidated() {
        return validated;
    }

    public boolean isNot() {
        return not;
    }

    /** Written as ILIKE. */
    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    /** Written as LIKE BINARY: a case-sensitive match. */
    public boolean isBinary() {
        return binary;
    }

    public String getEscape() {
        return escape;
    }

    @Override
    public String getStringExpression() {
        // Example: not = true, binary = true gives "NOT LIKE BINARY"; caseInsensitive = true gives
        // "ILIKE". The BINARY suffix never follows ILIKE on a checked node.
        return (not ? "NOT " : "") + (caseInsensitive ? "ILIKE" : "LIKE") + (binary ? " BINARY" : "");
    }

    @Override
    public Expression accept(ExpressionVisitor expressionVisitor) {
        return expressionVisitor.visitExpr(this);
    }

    @Override
    public LikeExpression acceptJsqlVisitor(JsqlMutableVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public void acceptJsqlVisitor(JsqlVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        // Single quotes inside the escape are doubled, so an escape of ' prints as ESCAPE ''''; a
        // null escape adds nothing.
        return super.toString() + (escape != null ? " ESCAPE '" + escape.replace("'", "''") + "'" : "");
    }

    @Override
    public boolean equals(Object o) {
        // The flags and the escape are compared only after the inherited comparison succeeds.
        // `preValidated` and `validated` take no part in equality.
        if (!super.equals(o)) {
            return false;
        }
        LikeExpression that = (LikeExpression) o;
        return not == that.not && caseInsensitive == that.caseInsensitive && binary == that.binary
                && Objects.equals(escape, that.escape);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that `equals` compares, leaving out the validation flags, so
        // equal nodes get equal hashes.
        return Objects.hash(not, caseInsensitive, binary, escape, super.hashCode());
    }

    @Override
    public Builder newBuilder() {
        return builder(this);
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(LikeExpression likeExpression) {
        return new Builder(likeExpression);
    }

    public static final class Builder extends BinaryExpression.Builder<Builder> {

        private boolean not;
        private boolean caseInsensitive;
        private boolean binary;
        private String escape;

        /**
         * With a null source, the flags stay false and the escape stays null, which gives a plain
         * LIKE with no ESCAPE clause.
         */
        private Builder(LikeExpression likeExpression) {
            super(likeExpression);
            if (likeExpression != null) {
                this.not = likeExpression.not;
                this.caseInsensitive = likeExpression.caseInsensitive;
                this.binary = likeExpression.binary;
                this.escape = likeExpression.escape;
            }
        }

        public Builder withNot(boolean not) {
            this.not = not;
            return this;
        }

        public Builder withCaseInsensitive(boolean caseInsensitive) {
            this.caseInsensitive = caseInsensitive;
            return this;
        }

        public Builder withBinary(boolean binary) {
            this.binary = binary;
            return this;
        }

        public Builder withEscape(String escape) {
            this.escape = escape;
            return this;
        }

        @Override
        public LikeExpression build() {
            // Passes false for both skip and preValidated, so every built node goes through the
            // escape and ILIKE/BINARY checks and may throw IllegalArgumentException. The AST node
            // is carried over from the builder.
            LikeExpression likeExpression = new LikeExpression(false, false, leftExpression, rightExpression,
                    not, caseInsensitive, binary, escape);
            likeExpression.setASTNode(node);
            return likeExpression;
        }
    }
}
